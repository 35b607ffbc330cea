/*
 * Shows the user's income and expense records as a paged list with pull-to-refresh and load-more.
 * loadData posts the page request to bill/list, turns the reply into a ResponseBillBean and posts
 * it on EventBus. The main-thread handler then merges the rows into lst_info and ends the refresh
 * indicator. page is shared between the request and the handler, which steps it back when a
 * load-more fails.
 */
package com.dranotra.dell.brz002.activity;

import ResponseBean.ResponseBillBean;

import adapter.WoInComeAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bean.BillModel;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

public class WoInComeActivity extends AppCompatActivity {
    private SmartRefreshLayout smartRefreshLayout;
    private ListView lsv_info;
    /**
     * Rows per page; closeRefresh treats a reply shorter than this as the last page.
     */
    private final int size = 10;
    /**
     * Zero-based page last requested; set by loadData and read by the handler to tell a refresh
     * from a load-more.
     */
    private int page = 0;
    private List<BillModel> lst_info;
    private WoInComeAdapter woInComeAdapter;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseBillBean event) {
        if (event != null) {
            switch (event.getCode()) {
                case 1:
                    List<BillModel> billList = event.getData().getBillList();
                    // A page-0 result replaces the list and later pages append to it.
                    if (page == 0) {
                        lst_info.clear();
                    }
                    if (billList != null) {
                        lst_info.addAll(billList);
                    }
                    woInComeAdapter.notifyDataSetChanged();
                    closeRefresh(billList);
                    break;
                case 2:
                    startActivity(UserLoginActivity.jumpIntent(this));
                    // falls through to also show the message
                default:
                    ToastUtils.showToast(this, event.getMsg());
                    // On failure a refresh just ends as failed, while a load-more also moves page
                    // back so the next load-more retries the same page; failing on page 2 leaves
                    // page at 1, and the retry asks for 2 again.
                    if (page == 0) {
                        smartRefreshLayout.finishRefresh(false);
                    } else {
                        page--;
                        smartRefreshLayout.finishLoadMore(false);
                    }
                    break;
            }
        }
    }

    /**
     * Ends whichever indicator matches page and marks no more data when the reply held fewer than
     * size rows: with size 10, a reply of 7 rows or a null list ends with no more data, and 10
     * rows leaves load-more enabled.
     */
    private void closeRefresh(List<?> billList) {
        if (page == 0) {
            if (billList != null && billList.size() >= size) {
                smartRefreshLayout.finishRefresh();
            } else {
                smartRefreshLayout.finishRefreshWithNoMoreData();
            }
        } else if (billList != null && billList.size() >= size) {
            smartRefreshLayout.finishLoadMore();
        } else {
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list);
        bindViews();
        setListener();
        // The subscription is set up before the first request goes out, and lst_info and the
        // adapter exist before it, since the handler uses both.
        EventManager.register(this);
        lst_info = new ArrayList<>();
        // The adapter shares lst_info, so the handler's clear and addAll calls are what it shows.
        woInComeAdapter = new WoInComeAdapter(this, lst_info);
        lsv_info.setAdapter(woInComeAdapter);
        loadData(true);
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
        MobclickAgent.onPageEnd(getString(R.string.WoInComeActivity)); // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(getString(R.string.WoInComeActivity)); // 统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    private void bindViews() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("收支明细");
        lsv_info = findViewById(R.id.lsv_info);
        View emptyView = findViewById(R.id.emptyView);
        lsv_info.setEmptyView(emptyView);
    }


    private void setListener() {
        // smartRefreshLayout is only assigned here, so setListener must run before the handler or
        // closeRefresh touch it.
        smartRefreshLayout = findViewById(R.id.smartRefresh);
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

    private void loadData(boolean isRe) {
        if (isRe) {
            page = 0;
        } else {
            page++;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        // The literal 10 matches size, which closeRefresh compares with the returned row count to
        // detect the last page.
        map.put("size", 10);
        OkNet.post().url(SpfUser.getBaseUrl() + "bill/list").
                upJson(map).
                build().
                enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        // The TypeToken keeps the List<BillModel> element type, so billList is
                        // read from the reply as a typed list.
                        TypeToken<List<BillModel>> typeToken = new TypeToken<List<BillModel>>() {
                        };
                        List<BillModel> billList = result.convert("billList", typeToken.getType());
                        // A missing list becomes an empty one, so the handler gets a non-null list
                        // from this path.
                        if (billList == null) billList = new ArrayList<>();
                        ResponseBillBean bean = new ResponseBillBean();
                        ResponseBillBean.DataBean data = new ResponseBillBean.DataBean();
                        data.setBillList(billList);
                        data.setPage(result.getValueFromData("page", 0));
                        data.setTotalPage(result.getValueFromData("totalPage", 0));
                        bean.setCode(result.getResultCode());
                        bean.setMsg(result.getResultMsg());
                        bean.setData(data);
                        EventBus.getDefault().post(bean);
                    }
                });

    }
}
