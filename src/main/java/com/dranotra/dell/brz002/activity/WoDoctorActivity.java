/*
 * Shows a paged, pull-to-refresh list of doctor follow records and lets the user open a chat with
 * a doctor or delete a follow. Requests go out through MYTJManagerApi with page parameters, and
 * results are handled as EventBus events on the main thread, which fill lst_info and redraw the
 * adapter. The type field switches between two views: 0 lists only records whose applyStatus
 * matches the agreed value and allows long-press deletion, while 1 lists the unfiltered
 * application history. The pos field carries the long-pressed row from the delete dialog to the
 * delete-result handler.
 */
package com.dranotra.dell.brz002.activity;

import adapter.WoDoctorAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.DoctorEntity;
import bean.ResonseFollowDeleteBean;
import bean.ResponseFollowBean;
import bean.ResponseFollowListBean;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.dranotra.dell.brz002.manager.MYTJManagerApi;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

public class WoDoctorActivity extends BaseActivity {

    private SmartRefreshLayout smartRefreshLayout;
    private ListView lsv_info;
    /**
     * Page size sent with each request and passed to closeRefresh, which compares it with the
     * number of returned rows to judge whether more pages remain.
     */
    private final int size = 20;
    /**
     * page is the zero-based page last requested, pos is the row chosen for deletion, and type is
     * the view mode (0 agreed doctors, 1 application history); type starts from the bundle and is
     * toggled by the title buttons.
     */
    private int page = 0, pos = 0, type = 0;
    /**
     * Backing list shared with woDoctorAdapter; it is changed in place and each change is followed
     * by notifyDataSetChanged so the adapter shows it.
     */
    List<ResponseFollowBean> lst_info;
    private WoDoctorAdapter woDoctorAdapter;
    private ImageView title_right;

    @Override
    public int getLayoutId() {
        return R.layout.activity_doctor_list;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // The bundle may be absent, in which case type stays 0 and the screen opens on the
        // agreed-doctor view.
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        smartRefreshLayout = findViewById(R.id.smartRefresh);
        title_right = findViewById(R.id.title_right);
        // The history button is only offered in view 0, because view 1 is reached through it.
        title_right.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        lsv_info = findViewById(R.id.lsv_info);
        View emptyView = findViewById(R.id.emptyView);
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers below receive
        // results while the screen exists.
        EventManager.register(this);

        lsv_info.setEmptyView(emptyView);
        setListener();

        title_right.setImageDrawable(getResources().getDrawable(R.drawable.s_s_44_20000_20));
        lst_info = new ArrayList<>();
        // The adapter holds this same lst_info instance, so later clear, addAll and remove calls
        // on lst_info are what it displays.
        woDoctorAdapter = new WoDoctorAdapter(this, lst_info);
        lsv_info.setAdapter(woDoctorAdapter);
    }

    @Override
    public void doBusiness() {
        // The first load is a refresh, which resets page to 0.
        loadData(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseFollowListBean message) {
        if (message != null) {
            switch (message.getCode()) {
                case 1:
                    // A page-0 result replaces the list and later pages append, so page must still
                    // hold the value loadData sent when this result arrives.
                    if (page == 0) {
                        lst_info.clear();
                    }
                    List<ResponseFollowBean> followList = message.getData().getFollowList();
                    // The adapter is given the current view mode before redrawing, since type may
                    // have changed after the adapter was created.
                    woDoctorAdapter.setType(type);
                    // A null followList adds nothing but is still passed to closeRefresh below.
                    if (followList != null) lst_info.addAll(followList);
                    woDoctorAdapter.notifyDataSetChanged();
                    // closeRefresh is inherited; it gets the returned rows together with page and
                    // size to end the refresh or load-more indicator.
                    closeRefresh(smartRefreshLayout, followList, page, size);
                    break;
                case 2:
                    startActivity(UserLoginActivity.jumpIntent(this));
                    break;
                default:
                    ToastUtils.showToast(this, message.getMsg());
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResonseFollowDeleteBean message) {
        // The progress dialog shown when deletion was confirmed is hidden first, whatever the
        // outcome.
        mDialog.hide();
        if (message != null) {
            switch (message.getCode()) {
                case 1:
                    lst_info.remove(pos);
                    woDoctorAdapter.setType(type);
                    woDoctorAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    startActivity(UserLoginActivity.jumpIntent(this));
                    break;
                default:
                    ToastUtils.showToast(this, message.getMsg());
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(getString(R.string.WoDoctorActivity)); // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(getString(R.string.WoDoctorActivity)); // 统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    private void setListener() {
        // In history view the back button returns to view 0 and reloads instead of closing the
        // screen; from view 0 it finishes the activity.
        findViewById(R.id.title_left).setOnClickListener((View v) -> {
            if (type == 1) {
                type = 0;
                ((TextView) findViewById(R.id.tv_title)).setText("我的医生");
                title_right.setVisibility(View.VISIBLE);
                // autoRefresh triggers onRefresh, which calls loadData(true) with the new type.
                smartRefreshLayout.autoRefresh();

            } else
                finish();
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我的医生");
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to history view; the button is made INVISIBLE, so it still takes up its
                // space in the title bar.
                type = 1;
                ((TextView) findViewById(R.id.tv_title)).setText("申请历史");
                title_right.setVisibility(View.INVISIBLE);
                smartRefreshLayout.autoRefresh();

            }
        });
        // Long-press deletion is only offered in view 0; returning true consumes the long press in
        // both views, so it is not also handled as a click.
        lsv_info.setOnItemLongClickListener((parent, view, position, id) -> {
            if (type == 0) {
                pos = position;
                new BaseDialog.Builder(this)
                        .setContentView(R.layout.dialog_custom)
                        .setText(R.id.dialog_confirm, "删除")
                        .setText(R.id.dialog_message, "是否删除")
                        .setOnClickListener(R.id.dialog_cancel, new BaseDialog.OnClickListener() {
                            @Override
                            public void onClick(BaseDialog mdialog, View view) {
                                mdialog.dismiss();
                            }
                        })
                        .setOnClickListener(R.id.dialog_confirm, new BaseDialog.OnClickListener() {
                            @Override
                            public void onClick(BaseDialog mdialog, View view) {
                                mdialog.dismiss();
                                mDialog.show("正在删除");
                                MYTJManagerApi mytjManagerApi = new MYTJManagerApi();
                                Map<String, Object> map = new HashMap<>();
                                // The id is read from the row at position when the user confirms,
                                // while pos is the row the result handler later removes.
                                map.put("followId", lst_info.get(position).getFollowId());
                                mytjManagerApi.followDelete(map);
                            }
                        }).create().show();
            }
            return true;
        });
        // Tapping a row copies its doctor fields into a DoctorEntity marked valid and opens
        // FollowChatActivity with it.
        lsv_info.setOnItemClickListener((parent, view, position, id) -> {
            ResponseFollowBean data = lst_info.get(position);
            DoctorEntity entity = new DoctorEntity();
            entity.docId = data.getDocId();
            entity.applyStatus = data.getApplyStatus();
            entity.docName = data.getDocName();
            entity.hosName = data.getHosName();
            entity.imgStr = data.getImgStr();
            entity.imgUrl = data.getImgUrl();
            entity.proTitle = data.getProTitle();
            entity.validFlag = true;
            startActivity(FollowChatActivity.jumpIntent(mActivity, entity));
        });
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
    }

    /**
     * isRe true resets to page 0 and false advances one page; for example, after pages 0 and 1 the
     * next load-more asks for page 2.
     */
    private void loadData(boolean isRe) {
        if (isRe) {
            page = 0;
        } else {
            page++;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("size", size);
        // View 0 filters by the agreed applyStatus string resource; view 1 sends no applyStatus
        // and so gets every record.
        if (type == 0)
            map.put("applyStatus", getResources().getString(R.string.follow_list_applyStatus_agree));
        MYTJManagerApi managerApi = new MYTJManagerApi();
        managerApi.followList(map);
    }
}
