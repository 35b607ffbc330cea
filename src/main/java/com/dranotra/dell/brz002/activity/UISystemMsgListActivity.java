/*
 * Fetches the current user's system messages from the server one page at a time into a
 * pull-to-refresh list and reports them as read. The first page loads on a background executor
 * when the screen opens. The refresh and load-more handlers reuse getSysMsg, which moves the
 * shared page counter, makes a blocking POST, and hands its result to the main thread. A finished
 * load also calls asRead, which queues a separate request. Tapping an item marks it as looked at
 * locally and, for two message types, opens another screen; onResume and onPause bracket the page
 * for MobclickAgent analytics.
 */
package com.dranotra.dell.brz002.activity;

import adapter.SystemMsgAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.SysMsgBean;

import com.dranotra.dell.brz002.R;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.Logger;

/**
 * 系统消息列表
 */
public class UISystemMsgListActivity extends BaseActivity {


    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mSmartRefresh;
    /**
     * Zero-based index of the last page requested; only getSysMsg changes it, setting 0 on
     * refresh, adding one on load-more, and subtracting it again when a load-more fails.
     */
    private int page = 0;
    private SystemMsgAdapter msgAdapter;
    private TextView mTvToolbarTitle,mTvToolbarRight;
    private ImageView mIvToolbarLeft,mIvToolbarClose,mIvToolbarRight;
    private Toolbar mAppToolbar;

    public static Intent jumpIntent(Activity context) {
        Intent intent = new Intent(context, UISystemMsgListActivity.class);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_msg_list;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mRecyclerView = findViewById(R.id.recyclerView);
        mSmartRefresh = findViewById(R.id.smartRefresh);
        mIvToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        mIvToolbarClose = (ImageView) findViewById(R.id.iv_toolbar_close);
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mIvToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        mTvToolbarRight = (TextView) findViewById(R.id.tv_toolbar_right);
        mAppToolbar = (Toolbar) findViewById(R.id.app_toolbar);


        mTvToolbarTitle.setText("系统消息");
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        msgAdapter = new SystemMsgAdapter();


    }

    @Override
    public void doBusiness() {
        mIvToolbarLeft.setOnClickListener((v) ->{
            finish();
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        mRecyclerView.setAdapter(msgAdapter);
        msgAdapter.setEmptyView(R.layout.view_empty);
        // The divider is added only when no decoration is attached yet, so running the setup again
        // does not draw duplicate lines.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }

        mSmartRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A null list means the request failed and the page counter was already rolled
                // back, so finishLoadMore(false) lets the user retry the same page; an empty list
                // means the server has no more pages.
                ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                    List<SysMsgBean> sysMsgBeans = getSysMsg(false);
                    ArchTaskExecutor.getInstance().postToMainThread(() -> {
                        if (sysMsgBeans == null) {
                            mSmartRefresh.finishLoadMore(false);
                            return;
                        }
                        msgAdapter.addData(sysMsgBeans);
                        if (sysMsgBeans.isEmpty()) {
                            mSmartRefresh.finishLoadMoreWithNoMoreData();
                        } else {
                            mSmartRefresh.finishLoadMore();
                        }
                        asRead();
                    });
                });
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                    List<SysMsgBean> sysMsgBeans = getSysMsg(true);
                    ArchTaskExecutor.getInstance().postToMainThread(() -> {
                        // On refresh, getSysMsg never returns null, because a failed refresh
                        // yields an empty list and so clears the adapter.
                        msgAdapter.setNewInstance(sysMsgBeans);
                        mSmartRefresh.finishRefresh();
                    });
                    // Here asRead is called on the background thread right after the UI update is
                    // posted, not inside the main-thread block; it only queues a request.
                    asRead();
                });
            }
        });

        // The first load does not go through the refresh layout, so no finishRefresh call is
        // needed afterwards.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            List<SysMsgBean> sysMsgBeans = getSysMsg(true);
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                msgAdapter.setNewInstance(sysMsgBeans);
                asRead();
            });
        });

        msgAdapter.setOnItemClickListener((adapter, view, position) -> {
            // getItemOrNull protects against a position that no longer maps to an item; setData
            // rebinds the row so the new lookFlag takes effect, and message types other than 60
            // and 40 only get the local flag.
            SysMsgBean item = msgAdapter.getItemOrNull(position);
            if (item != null) {
                item.lookFlag = true;
                msgAdapter.setData(position, item);
                switch (item.msgType) {
                    case 60:
                        ActivityJump.jumpWoFamily(UISystemMsgListActivity.this);
                        break;
                    case 40:
                        ActivityJump.jumpWoDoctor(UISystemMsgListActivity.this, 1);
                        break;
                }
            }
        });
    }

    /**
     * Blocks on the network, so it must be called off the main thread, as every caller does
     * through executeOnDiskIO. For example, after two load-mores page is 2; a failing third raises
     * it to 3, then lowers it back to 2 and returns null. A logged-out result opens the login
     * screen and then follows the same failure path.
     */
    private List<SysMsgBean> getSysMsg(boolean isRefresh) {
        if (isRefresh) {
            page = 0;
        } else {
            page++;
        }
        String url = SpfUser.getDoctorUrl() + "sysmsg/findByPage";
        Map<String, String> params = new HashMap<>();
        params.put("docId", String.valueOf(SpfUser.getInstance().getCurrUserId()));
        params.put("page", String.valueOf(page));
        // Fixed page size of 10 messages.
        params.put("size", "10");
        //网络请求加载系统消息列表
        BaseResult doctorRespBeanBaseResult = OkNet.post().params(params).url(url).build().executeBaseResult();
        if (doctorRespBeanBaseResult.isLogout()) {
            ActivityJump.jumpUserLoginActivity(this);
        } else if (doctorRespBeanBaseResult.isSuccess()) {
            List<SysMsgBean> sysMsgList = doctorRespBeanBaseResult.convert("sysMsgList", new TypeToken<List<SysMsgBean>>() {
            }.getType());
            if (sysMsgList != null) {
                return sysMsgList;
            }
        }
        if (!isRefresh) {
            page--;
            return null;
        }
        return new ArrayList<>();
    }

    /**
     * Sends the read report without waiting and logs only on success; readTime is the device's
     * current local time.
     */
    private void asRead() {
        String url = SpfUser.getDoctorUrl() + "common/asRead";
        Map<String, String> params = new HashMap<>();
        params.put("type", "10");
        params.put("readTime", TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        params.put("acceptId", String.valueOf(SpfUser.getInstance().getCurrUserId()));
        OkNet.post().params(params).url(url).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()) Logger.d("已读");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* 手动采集页面 */
        MobclickAgent.onPageStart(getString(R.string.UISystemMsgListActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /* 手动采集页面 */
        MobclickAgent.onPageEnd(getString(R.string.UISystemMsgListActivity));
        MobclickAgent.onPause(this);
    }
}
