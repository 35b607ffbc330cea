/*
 * Hosts two history pages, a chart and a list, in a ViewPager2 driven by a TabLayout, and offers a
 * toolbar menu leading to other self-test histories. Swiping is disabled, so pages change through
 * tab selection, which refreshState turns into an unanimated jump to page 0 or 1; the page
 * callback then selects the matching tab. Selecting a tab that is already selected does not fire
 * onTabSelected, so the two listeners do not loop. The right toolbar icon opens a popup whose rows
 * each dismiss it and open another history screen.
 */
package custom.wbr.com.funclibselftesting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import bean.SelfTest;

import com.google.android.material.tabs.TabLayout;

import custom.wbr.com.libcommonview.base.BaseActivity;

import java.util.Objects;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.utils.DpSpPxUtils;

/**
 * 6MWT历史记录
 */
public class SelfTest6mwtHistoryActivity extends BaseActivity {

    private ImageView ivToolbarLeft;
    private TextView tvToolbarTitle;
    private ImageView ivToolbarRight;
    private ViewPager2 mViewpager;
    private TabLayout mTabLayout;
    private PopupWindow popupWindowSelect;
    /**
     * Keeps the tab strip in step when the page changes; requireNonNull throws if the position has
     * no tab, so the tab count must cover both adapter pages.
     */
    private final ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback(){
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            Objects.requireNonNull(mTabLayout.getTabAt(position)).select();
        }
    };

    public static Intent jumpIntent(Context context) {
        return new Intent(context, SelfTest6mwtHistoryActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_6mwt_history;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, View mContentView) {
        ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        ivToolbarRight = findViewById(R.id.iv_toolbar_right);

        mViewpager = findViewById(R.id.viewpager);
        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 maps to page 0 and any other tab to page 1.
                refreshState(tab.getPosition() == 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Registered here and removed in onDestroy, so the callback does not stay on the pager
        // after the activity ends.
        mViewpager.registerOnPageChangeCallback(mOnPageChangeCallback);
        mViewpager.setUserInputEnabled(false);
    }

    @Override
    public void doBusiness() {
        tvToolbarTitle.setText("6MWT历史记录");
        ivToolbarRight.setImageResource(R.drawable.s_s_44_20000_20);
        ivToolbarRight.setVisibility(View.VISIBLE);
        // The click handler receives the icon itself, which the popup uses as its position anchor.
        ivToolbarRight.setOnClickListener(this::showWindowSelect);
        ivToolbarLeft.setVisibility(View.VISIBLE);
        ivToolbarLeft.setOnClickListener(v -> finish());
        mViewpager.setAdapter(new SelfTest6mwtHistoryAdapter(this));
    }


    private void refreshState(boolean isLeft) {
        mViewpager.setCurrentItem(isLeft ? 0 : 1, false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewpager.unregisterOnPageChangeCallback(mOnPageChangeCallback);
    }

    /**
     * Builds a new popup on every call and keeps only the latest one in popupWindowSelect, which
     * the row handlers dismiss.
     */
    private void showWindowSelect(View v) {
        View popupView;
        RelativeLayout rlFev1;
        RelativeLayout rlOxygen;
        RelativeLayout rlMmrc;
        RelativeLayout rlCat;
        RelativeLayout rlCopd;
        RelativeLayout rl6mwt;
        RelativeLayout rlBmi;
        try {
            popupView = LayoutInflater.from(mActivity).inflate(R.layout.layout_popupwindow_selftest, null);
            rlFev1 = popupView.findViewById(R.id.rl_fev1);
            rlOxygen = popupView.findViewById(R.id.rl_oxygen);
            rlMmrc = popupView.findViewById(R.id.rl_mmrc);
            rlCat = popupView.findViewById(R.id.rl_cat);
            rlCopd = popupView.findViewById(R.id.rl_copd);
            rl6mwt = popupView.findViewById(R.id.rl_6mwt);
            rlBmi = popupView.findViewById(R.id.rl_bmi);
            // Width is 180dp and height is six rows of 45dp each.
            popupWindowSelect = new PopupWindow(popupView, DpSpPxUtils.dip2px(this, 180), 6 * DpSpPxUtils.dip2px(this, 45));
            popupWindowSelect.setFocusable(true);
            popupWindowSelect.setOutsideTouchable(true);
            // A background drawable is set so that outside touches and back presses can dismiss
            // the focusable popup.
            popupWindowSelect.setBackgroundDrawable(new ColorDrawable());
            popupWindowSelect.setClippingEnabled(true);
            int[] location = new int[2];
            v.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
            // Places the popup 10dp below the anchor's bottom edge. Example: an anchor at y 60px
            // and 120px tall, with dip2px giving 30px for 10dp, yields 60 + 120 + 30 = 210px.
            int dy = location[1] + v.getHeight() + DpSpPxUtils.dip2px(this, 10);
            // TOP with END makes the 10dp x offset count from the right edge of the window.
            popupWindowSelect.showAtLocation(v, Gravity.TOP | Gravity.END, DpSpPxUtils.dip2px(this, 10), dy);
            rlBmi.setVisibility(View.VISIBLE);
            // Each row dismisses the popup before starting the next screen, so it is not still
            // showing when the user comes back.
            rlBmi.setOnClickListener(v1 -> {
                popupWindowSelect.dismiss();
                ActivityJump.jumpBMI(mActivity);
            });
            rlFev1.setVisibility(View.VISIBLE);
            rlFev1.setOnClickListener(v1 -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestFev1HistoryActivity.jumpIntent(mActivity));
            });
            rlOxygen.setVisibility(View.VISIBLE);
            rlOxygen.setOnClickListener(v1 -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestBloodOxygenHistoryActivity.jumpIntent(mActivity));
            });
            rlMmrc.setVisibility(View.VISIBLE);
            rlMmrc.setOnClickListener(v1 -> {
                popupWindowSelect.dismiss();
                // The constant passed selects which test type the shared history screen lists.
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(mActivity,
                        SelfTest.TYPE_mMRC));
            });
            rlCat.setVisibility(View.VISIBLE);
            rlCat.setOnClickListener(v1 -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(mActivity,
                        SelfTest.TYPE_CAT));
            });
            rlCopd.setVisibility(View.VISIBLE);
            rlCopd.setOnClickListener(v1 -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(mActivity,
                        SelfTest.TYPE_COPD));
            });
        } catch (Exception e) {
            // Any failure while inflating or showing is only printed, so the menu simply does not
            // appear.
            e.printStackTrace();
        }

    }

}
