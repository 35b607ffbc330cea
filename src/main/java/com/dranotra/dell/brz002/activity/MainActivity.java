/*
 * Runs the home screen: a ViewPager2 whose page changes only through the bottom bar, and a title
 * bar with a weather area on the left and a system-message area on the right. Subscriber methods
 * annotated for EventBus react to sync, weather, logout, avatar upload, user info and
 * message-count events. initView registers the activity and wires the views. doBusiness then adds
 * the click handlers, selects the start tab and requests the unread follow-message count. That
 * count is posted as an EventMsgCount, and onMsgCount turns it into a red dot on tab 2. Every tab
 * change goes through setChioceItem, which rebuilds the title bar before moving the pager.
 */
package com.dranotra.dell.brz002.activity;

import adapter.HomeAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import bean.HomeTipBean;

import cn.jpush.android.api.JPushInterface;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.event.EventMsgCount;
import com.dranotra.dell.brz002.event.EventSysMsgCount;
import com.dranotra.dell.brz002.event.EventUserAvatar;
import com.dranotra.dell.brz002.event.EventUserInfo;
import com.dranotra.dell.brz002.event.EventWeather;
import com.dranotra.dell.brz002.manager.MedClockManager;
import com.dranotra.dell.jpush.Msg;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.widget.AppBottomBar;
import custom.wbr.com.libdb.BrzDbWeather;
import custom.wbr.com.libdb.DBUser;
import custom.wbr.com.libnewwork.UploadImageResult;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventAppSync;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.event.EventUserLogout;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

public class MainActivity extends BaseActivity {

    /**
     * Time in ms of the last back press that showed the exit toast; at 0 the first press always
     * shows it.
     */
    private long startTime = 0;
    /**
     * Tab chosen at start; it stays 0 unless initData finds "index" in the bundle.
     */
    private int startIndex;
    private AppBottomBar mAppBottomBar;
    private LinearLayout mLlLeft, mLlCenter;
    private TextView mTvTitle, mTvTemp, mTvPm;
    private ImageView mImgvXiala, mImgvCloud;
    private ViewPager2 mViewPager;
    private LinearLayout mLlRight;
    private TextView mTvSys;
    private HomeAdapter mHomeAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session calls are paired with the one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initView so no handler reaches this destroyed instance.
        EventManager.unregister(this);
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        EventManager.register(this);
        setAlias();
        mViewPager = findViewById(R.id.viewPager);
        mTvTemp = findViewById(R.id.tv_temp);
        mTvPm = findViewById(R.id.tv_pm);
        mLlLeft = findViewById(R.id.ll_left);
        mTvTitle = findViewById(R.id.tv_title);
        mImgvXiala = findViewById(R.id.imgv_xiala);
        mLlCenter = findViewById(R.id.ll_center);
        mTvSys = findViewById(R.id.tv_sys);
        mLlRight = findViewById(R.id.ll_right);
        mAppBottomBar = findViewById(R.id.app_bottom_bar);
        mHomeAdapter = new HomeAdapter(this);
        mImgvCloud = findViewById(R.id.imgv_cloud);
        // Keeps pages within four positions of the current one alive, so tab switches do not
        // rebuild them. Swiping is off, so the pager can only move together with the title bar.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mHomeAdapter);
        mViewPager.setUserInputEnabled(false);
        // Every bar selection refreshes the title bar first and then jumps to the page without
        // animation.
        mAppBottomBar.setSelectedListener(index -> setChioceItem(index));
    }

    @Override
    public void doBusiness() {
        mLlRight.setOnClickListener(v -> {
            // The unread marker is hidden as soon as the list is opened; a later EventSysMsgCount
            // can show it again.
            mTvSys.setVisibility(View.GONE);
            startActivity(UISystemMsgListActivity.jumpIntent(mActivity));
        });
        mLlLeft.setOnClickListener(v -> {
            showWindowSelect(mImgvCloud);
        });
        // Selects the tab read from the start bundle, 0 by default.
        mAppBottomBar.selectTab(startIndex);
        // The reply is posted as EventMsgCount and handled in onMsgCount.
        loadMsgCount();
    }

    /**
     * Exposes the base class's loading dialog so hosted pages can show or hide it.
     */
    public LoadingUtils getLoadingUtils() {
        return mDialog;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // With no bundle, startIndex keeps its default 0.
        if (bundle != null) {
            startIndex = bundle.getInt("index", 0);
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms finish the activity. For example, presses at 10000 and 11500
        // are 1500 apart, so the second one finishes. A second press at 12500 only shows the toast
        // again and restarts the window.
        if (currentTime - startTime >= 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            startTime = currentTime;
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventAppSync eventAppSync) {
        // Weather is redrawn only once the sync reports it has finished.
        if (eventAppSync.finish) {
            refreshWeather();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventUserLogout eventUserLogout) {
        // The dialog is hidden for every logout, but only a non-manual logout opens login and
        // closes this screen.
        mDialog.hide();
        if (!eventUserLogout.manual) {
            ActivityJump.jumpUserLoginActivity(this);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Msg msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HomeTipBean msg) {
        // A home tip always switches to tab 1 through the bar, so the title follows too.
        mAppBottomBar.selectTab(1);
    }

    /**
     * 上传图像
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadImageResult imgResult) {
        // Only results with image source "2001" are handled. Any code other than 1 shows the
        // server message.
        Logger.d("main", "文件上传完毕");
        mDialog.hide();
        if (imgResult != null) {
            if (TextUtils.equals(imgResult.getImgSource(), "2001")) {
                if (imgResult.getCode() != 1) {
                    ToastUtils.showToast(this, imgResult.getMsg());
                } else {
                    //上传成功，缓存头像名称并提交到服务器
                    SpfUser.getInstance().setCurrUserAvatar(imgResult.getData().get("0"));
                    // Posted after the name is cached, so listeners read the new avatar.
                    EventBus.getDefault().post(new EventUserAvatar());
                    Map<String, String> params = new HashMap<>();
                    params.put("token", SpfUser.getInstance().getCurrUserToken());
                    params.put("imgStr", imgResult.getData().get("0"));
                    params.put("imgUrl", imgResult.getData().get("1"));
                    params.put("imgSource", "2001");
                    params.put("imgType", "");
                    saveimg(params);

                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventWeather eventWeather) {
        refreshWeather();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventSysMsgCount eventSysMsgCount) {
        // The marker shows only for a count above 0.
        mTvSys.setVisibility(eventSysMsgCount.count > 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventUserInfo eventUserInfo) {
        // Only page 1 shows the real name in the title, so the other pages keep their fixed
        // titles.
        if (mViewPager.getCurrentItem() == 1) {
            mTvTitle.setText(SpfUser.getInstance().getCurrUserRealName());
        }
    }

    private void refreshWeather() {
        // Nothing is drawn while finishing. The cached current weather, if any, supplies the icon,
        // the temperature with ℃ and the PM value, and these updates run through postToMainThread.
        if (isFinishing()) {
            return;
        }
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            BrzDbWeather brzDbWeather = BrzDbWeather.getCurrWeather();
            if (brzDbWeather != null) {
                LoaderFactory.getInstance().getImage().displayImage(brzDbWeather.getRealImgUrl(), mImgvCloud);
                mTvTemp.setText(brzDbWeather.currTem + "℃");
                mTvPm.setText("PM " + brzDbWeather.air);
            }
        });
    }

    private void showWindowSelect(View parent) {
        // With no cached weather the tap does nothing.
        final BrzDbWeather brzDbWeather = BrzDbWeather.getCurrWeather();
        if (brzDbWeather == null) {
            return;
        }
        try {
            Context mContext = getApplicationContext();
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
            View view = layoutInflater.inflate(R.layout.ui_popup_weather, null);
            // The width comes from pop_weather_width, and the height is half of pop_med_height.
            PopupWindow popupWindow = new PopupWindow(view, (int) MainActivity.this.getResources().getDimension(R.dimen.pop_weather_width), (int) MainActivity.this.getResources().getDimension(R.dimen.pop_med_height) / 2);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // Focusable, outside-touchable and a background drawable together let a touch outside
            // close the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            // Drops 20 px below the cloud icon that serves as the anchor.
            popupWindow.showAsDropDown(parent, 0, 20);
            ImageView imgv_weather = view.findViewById(R.id.imgv_weather);
            TextView tv_cityName = view.findViewById(R.id.tv_cityName);
            TextView tv_tempPm = view.findViewById(R.id.tv_tempPm);
            TextView tv_weatherInfo = view.findViewById(R.id.tv_weatherInfo);

            LoaderFactory.getInstance().getImage().displayImage(brzDbWeather.getRealImgUrl(), imgv_weather);
            tv_cityName.setText(brzDbWeather.city);
            tv_tempPm.setText(brzDbWeather.currTem + "℃" + "|PM " + brzDbWeather.air);
            tv_weatherInfo.setText(brzDbWeather.airTips);
            MobclickAgent.onEvent(mActivity, getString(R.string.weather_click));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void refreshTitle(int position) {
        // The left area shows on pages 0 and 1, the right area on every page except 2. The
        // dropdown arrow and the tap that opens user info editing apply only on page 1. Each call
        // replaces the title click listener with one holding this position.
        mLlLeft.setVisibility((position == 0 || position == 1) ? View.VISIBLE : View.INVISIBLE);
        mLlRight.setVisibility((position != 2) ? View.VISIBLE : View.INVISIBLE);
        mLlCenter.setOnClickListener(v -> {
            if (position == 1) {
                startActivity(new Intent(mActivity, UIUserInfoEditActivity.class));
            }
        });
        mImgvXiala.setVisibility((position == 1) ? View.VISIBLE : View.GONE);
        if (position == 0) {
            mTvTitle.setText("首页");
        } else if (position == 1) {
            mTvTitle.setText(SpfUser.getInstance().getCurrUserRealName());
        } else if (position == 2) {
            mTvTitle.setText("服务");
        } else if (position == 3) {
            mTvTitle.setText("我的");
        }
    }

    private void saveimg(Map<String, String> params) {
        // Sends the avatar fields as JSON. If the activity is still valid the result message is
        // always toasted, and a logout result also opens login.
        OkNet.post().url(SpfUser.getBaseUrl() + "user/saveimg").upJson(params).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (!isValidContext()) {
                    return;
                }
                ToastUtils.showToast(mActivity, result.getResultMsg());
                if (result.isLogout()) {
                    ActivityJump.jumpUserLoginActivity(mActivity);
                }
            }
        });
    }

    private void setAlias() {
        // When notifications are enabled and push is stopped, the user id is set as the alias with
        // sequence 1 and push resumes. The med clock is set whenever notifications are enabled;
        // otherwise push is stopped.
        if (DBUser.getInstance().getCurrentUserPref().isNotifyOpen()) {
            if (JPushInterface.isPushStopped(getApplicationContext())) {
                String alias = "" + SpfUser.getInstance().getCurrUserId();
                if (!alias.isEmpty()) {
                    JPushInterface.setAlias(getApplicationContext(), 1, alias);
                }
                JPushInterface.resumePush(getApplicationContext());
            }
            MedClockManager.setClock(this);
        } else {
            JPushInterface.stopPush(getApplicationContext());
        }
    }

    private void setChioceItem(int index) {
        refreshTitle(index);
        mViewPager.setCurrentItem(index, false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen reloads the count, so the red dot stays current.
        loadMsgCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgCount(EventMsgCount eventMsgCount) {
        // The red dot on tab 2 shows only for a positive follow-message count.
        mAppBottomBar.showOrHideRedDot(2, eventMsgCount.followMsgCount>0);
    }

    private void loadMsgCount() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + SpfUser.getInstance().getCurrUserId());
        // The current token is sent both as sign and as token.
        params.put("sign", SpfUser.getInstance().getCurrUserToken());
        params.put("token", SpfUser.getInstance().getCurrUserToken());

        OkNet.post().url(SpfUser.getDoctorUrl() + "followMsg/unreadCount").params(params).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // A missing unreadCount gives 0, which hides the dot.
                int count = result.getValueFromData("unreadCount", 0);
                EventBus.getDefault().post(new EventMsgCount().setFollowMsgCount(count));
            }
        });
    }
}
