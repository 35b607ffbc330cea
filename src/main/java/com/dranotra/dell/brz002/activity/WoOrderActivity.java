/*
 * Lists the user's orders with paging and pull-to-refresh, and lets the user open an order, ask
 * for a refund, or delete an order whose status is 0. List and delete requests are sent with
 * OkNet, and each reply is wrapped in a response bean and posted on EventBus, where main-thread
 * handlers update lst_info and the refresh layout. The activity is also the adapter's listener, so
 * row taps, long presses and refund taps arrive here with the row position. pos links a delete
 * confirmation to its result, and a successful refund event triggers a fresh load.
 */
package com.dranotra.dell.brz002.activity;

import ResponseBean.ResponseOrderBean;
import ResponseBean.ResponseOrderDelBean;
import ResponseBean.ResponseRefundBean;

import adapter.OrderAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bean.OrderModel;

import com.dranotra.dell.brz002.R;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libconsult.activity.OrderInfoActivity;
import custom.wbr.com.libconsult.activity.RefundActivity;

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

public class WoOrderActivity extends BaseActivity implements OrderAdapter.OrderAdapterListener {
    private SmartRefreshLayout smartRefreshLayout;
    private ListView lsv_info;
    /**
     * Rows per page; closeRefresh treats a reply shorter than this as the last page.
     */
    private final int size = 10;
    /**
     * Zero-based page last requested; loadData sets it, and the handlers read it and may step it
     * back.
     */
    private int page = 0;
    private List<OrderModel> lst_info;
    private OrderAdapter orderAdapter;
    /**
     * Row whose deletion was last confirmed; the delete-result handler removes this index.
     */
    private int pos = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // Views and the refresh listener are bound here, and the event subscription starts before
        // doBusiness sends the first request.
        bindViews();
        EventManager.register(this);
    }

    @Override
    public void doBusiness() {
        // lst_info and orderAdapter must exist before loadData, since the order-list handler uses
        // both.
        lst_info = new ArrayList<>();
        orderAdapter = new OrderAdapter(this, lst_info, this);
        lsv_info.setAdapter(orderAdapter);
        loadData(true);
    }

    @Override
    public void onItemClick(int position) {
        // pos is recorded here as well, but only the delete-result handler reads it.
        pos = position;
        startActivity(OrderInfoActivity.jumpIntent(this, lst_info.get(position).getOrderId(),
                lst_info.get(position).getOrderType(), lst_info.get(position).getBuyCost()
                , lst_info.get(position).getOrderStatus()));
    }

    @Override
    public void onLongClick(int position) {
        // Only orders with status 0 can be deleted; any other status gets a toast instead of the
        // dialog.
        if (lst_info.get(position).getOrderStatus() == 0) {
            pos = position;
            new BaseDialog.Builder(this)
                    .setContentView(R.layout.dialog_custom)
                    .setText(R.id.dialog_confirm, "删除")
                    .setText(R.id.dialog_message, "是否删除")
                    .setOnClickListener(R.id.dialog_cancel, new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View v) {
                            dialog.dismiss();
                        }
                    })
                    .setOnClickListener(R.id.dialog_confirm, new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View v) {
                            dialog.dismiss();

                            Map<String, Object> map = new HashMap<>();
                            // The request uses the row at the position captured when the dialog
                            // opened, and its result is posted as a ResponseOrderDelBean that
                            // carries only code and message.
                            map.put("orderId", lst_info.get(position).getOrderId());
                            map.put("orderStatus", lst_info.get(position).getOrderStatus());
                            OkNet.post().url(SpfUser.getBaseUrl() + "order/delete")
                                    .upJson(map)
                                    .build().enqueue(new BaseResultCall() {
                                @Override
                                public void onComplete(BaseResult result) {
                                    ResponseOrderDelBean bean = new ResponseOrderDelBean();
                                    bean.setCode(result.getResultCode());
                                    bean.setMsg(result.getResultMsg());
                                    EventBus.getDefault().post(bean);
                                }
                            });
                        }
                    })
                    .create()
                    .show();

        } else
            ToastUtils.showToast(this, "订单状态不允许删除，请核对");
    }

    /**
     * Opens the refund screen with the order id, pay account and cost; a later ResponseRefundBean
     * with code 1 reloads the list.
     */
    @Override
    public void onRefund(int position) {
        //退款
        startActivity(RefundActivity.jumpIntent(this, lst_info.get(position).getOrderId()
                , lst_info.get(position).getPayAccount(), lst_info.get(position).getBuyCost()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseOrderDelBean event) {
        mDialog.hide();
        if (event != null) {
            switch (event.getCode()) {
                case 1:
                    lst_info.remove(pos);
                    orderAdapter.notifyDataSetChanged();
                    ToastUtils.showToast(this, event.getMsg());
                    break;
                default:
                    ToastUtils.showToast(this, event.getMsg());
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseRefundBean event) {
        // Only a successful refund triggers autoRefresh, which reloads from page 0 through
        // onRefresh.
        if (event != null && event.getCode() == 1) {
            smartRefreshLayout.autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseOrderBean event) {
        mDialog.hide();
        if (event != null) {
            switch (event.getCode()) {
                case 1:
                    if (page == 0) {
                        lst_info.clear();
                    }
                    List<OrderModel> orderList = event.getData().getOrderList();
                    if (orderList != null) lst_info.addAll(orderList);
                    orderAdapter.notifyDataSetChanged();
                    closeRefresh(orderList);
                    break;
                default:
                    // The refresh branch is taken when page is 0 or the layout is still
                    // Refreshing, so a refresh is ended as a refresh even if page is nonzero; only
                    // a failed load-more steps page back, so the next load-more asks for the same
                    // page again.
                    if (page == 0 || smartRefreshLayout.getState() == RefreshState.Refreshing) {
                        smartRefreshLayout.finishRefresh(false);
                    } else {
                        page--;
                        smartRefreshLayout.finishLoadMore(false);
                    }
                    ToastUtils.showToast(this, event.getMsg());
                    break;
            }
        }
    }

    /**
     * Uses the same refresh-or-load-more test as the failure path; fewer than size rows, or a null
     * list, marks no more data, so 4 rows with size 10 ends paging.
     */
    private void closeRefresh(List<?> list) {
        if (page == 0 || smartRefreshLayout.getState() == RefreshState.Refreshing) {
            if (list != null && list.size() >= size) {
                smartRefreshLayout.finishRefresh();
            } else {
                smartRefreshLayout.finishRefreshWithNoMoreData();
            }
        } else if (list != null && list.size() >= size) {
            smartRefreshLayout.finishLoadMore();
        } else {
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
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
        MobclickAgent.onPageEnd(getString(R.string.WoOrderActivity)); // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(getString(R.string.WoOrderActivity)); // 统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    /**
     * Sets the title and back button, attaches the empty view, and wires pull-to-refresh to
     * loadData(true) and load-more to loadData(false).
     */
    private void bindViews() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我的订单");
        lsv_info = findViewById(R.id.lsv_info);
        View emptyView = findViewById(R.id.emptyView);
        lsv_info.setEmptyView(emptyView);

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
        // isRe true resets to page 0 and false advances one page; for example, after pages 0 and 1
        // a load-more asks for page 2.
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
        map.put("orderStatus", "");
        OkNet.post().url(SpfUser.getBaseUrl() + "order/list").
                upJson(map).
                build().
                enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        TypeToken<List<OrderModel>> typeToken = new TypeToken<List<OrderModel>>() {
                        };
                        List<OrderModel> method = result.convert("orderList", typeToken.getType());
                        if (method == null) method = new ArrayList<>();
                        ResponseOrderBean orderBean = new ResponseOrderBean();
                        ResponseOrderBean.DataBean data = new ResponseOrderBean.DataBean();
                        data.setOrderList(method);
                        data.setPage(result.getValueFromData("page", 0));
                        data.setTotalPage(result.getValueFromData("totalPage", 0));
                        orderBean.setCode(result.getResultCode());
                        orderBean.setData(data);
                        EventBus.getDefault().post(orderBean);
                    }
                });
    }
}
