/*
 * Shows a paged list of comments for the id passed as docId, filled by pull-to-refresh and
 * load-more. Each pull posts page, size and commentedId to comment/list. The reply is wrapped in a
 * ResponseArgumentBean and posted on the default EventBus, and onMessageEvent, running on the main
 * thread, updates the shared list, the adapter and totalPage. Refresh resets page to 0 so the
 * handler clears the list, and load-more advances page only while it is below totalPage. onCreate
 * must build loadingUtils and the adapter before autoRefresh, since the refresh listener and the
 * handler use both.
 */
package com.dranotra.dell.brz002.activity;

import ResponseBean.ResponseArgumentBean;

import adapter.ArgumentAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import custom.wbr.com.libcommonview.LoadingUtils;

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

/**
 * 我的评价
 */

public class UsArgumentListActivity extends AppCompatActivity {

    private ListView lsv_argument;
    private SmartRefreshLayout smartRefreshLayout;

    private List<ResponseArgumentBean.DataBean.CommentListBean> lst_argument;
    private ArgumentAdapter adapter;

    private LoadingUtils loadingUtils;

    /**
     * Items requested per page, sent as size with every request.
     */
    private final int size = 5;
    /**
     * Zero-based page last requested; the handler treats 0 as a fresh load and clears the list
     * first.
     */
    private int page = 0;
    /**
     * Set from each successful reply and stays 0 until the first one arrives, so a load-more
     * before then only closes the footer and shows the no-more toast.
     */
    private int totalPage = 0;


    /**
     * The docId extra is read back on each request and sent as commentedId.
     */
    public static Intent jumpIntent(Activity context,String docId){
        Intent intent = new Intent(context,UsArgumentListActivity.class);
        intent.putExtra("docId",docId);
        return intent;
    }


    /**
     * Receives every ResponseArgumentBean posted on the default bus, so replies from both refresh
     * and load-more land here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseArgumentBean eventBusBean){
        // Hides the spinner and ends whichever header or footer animation is running before
        // looking at the result, so the screen settles even on a failure code.
        loadingUtils.hide();
        closeSmartRefresh();

        if(eventBusBean != null){
            // Code 1 adds the page to the list, code 2 opens the login screen, and any other code
            // shows the server message as a toast.
            switch (eventBusBean.getCode()){
                case 1:

                    // Replacing instead of appending on page 0 keeps a refresh from duplicating
                    // rows already shown.
                    if(page == 0){
                        lst_argument.clear();
                    }

                    totalPage = eventBusBean.getData().getTotalPage();
                    lst_argument.addAll(eventBusBean.getData().getCommentList());
                    adapter.notifyDataSetChanged();

                    break;

                case 2:
                    startActivity(UserLoginActivity.jumpIntent(this));
                    break;

                default:
                    ToastUtils.showToast(this,eventBusBean.getMsg());
            }
        }

    }


    private void bindView(){

        ((TextView)findViewById(R.id.tv_title)).setText("我的评价");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        smartRefreshLayout = findViewById(R.id.smartRefresh);
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this));
        // Keeps the list in place while the Material header spins above it.
        smartRefreshLayout.setEnableHeaderTranslationContent(false);

        lsv_argument = findViewById(R.id.lsv_argument);


    }


    private void setListener(){
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting page before the request makes the reply clear the list in
                // onMessageEvent.
                page = 0;
                loadingUtils.show("正在加载评价信息，请等待...");

                Map<String ,Object> map = new HashMap<>();
                map.put("commentedId",getIntent().getExtras().getString("docId"));
                map.put("page",page);
                map.put("size",size);

                OkNet.post()
                        .url(SpfUser.getBaseUrl()+"comment/list")
                        .upJson(map)
                        .build()
                        .enqueue(new BaseResultCall() {
                            @Override
                            public void onComplete(BaseResult baseResult) {
                                // Reply code, message and converted data go into one bean, so the
                                // main-thread subscriber handles success and failure in one place.
                                ResponseArgumentBean eventBean = new ResponseArgumentBean();
                                ResponseArgumentBean.DataBean dataBean = baseResult.convert(new TypeToken<ResponseArgumentBean.DataBean>(){}.getType());
                                eventBean.setCode(baseResult.getResultCode());
                                eventBean.setData(dataBean);
                                eventBean.setMsg(baseResult.getResultMsg());
                                EventBus.getDefault().post(eventBean);

                            }
                        });


            }
        });



        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With totalPage 3, successive pulls request pages 1, 2 and 3, and the next pull
                // only shows the no-more toast.
                if(page < totalPage){
                    loadingUtils.show("正在加载评价信息，请等待...");
                    page++;

                    Map<String ,Object> map = new HashMap<>();
                    map.put("commentedId",getIntent().getExtras().getString("docId"));
                    map.put("page",page);
                    map.put("size",size);

                    OkNet.post()
                            .url(SpfUser.getBaseUrl()+"comment/list")
                            .upJson(map)
                            .build()
                            .enqueue(new BaseResultCall() {
                                @Override
                                public void onComplete(BaseResult baseResult) {
                                    ResponseArgumentBean eventBean = new ResponseArgumentBean();
                                    ResponseArgumentBean.DataBean dataBean = baseResult.convert(new TypeToken<ResponseArgumentBean.DataBean>(){}.getType());
                                    eventBean.setCode(baseResult.getResultCode());
                                    eventBean.setData(dataBean);
                                    eventBean.setMsg(baseResult.getResultMsg());
                                    EventBus.getDefault().post(eventBean);

                                }
                            });

                }else{
                    // No request is made on this branch, so no reply will close the footer and it
                    // has to be closed here.
                    closeSmartRefresh();
                    ToastUtils.showToast(UsArgumentListActivity.this,"没有更多数据了");
                }


            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_argument_list);
        bindView();
        setListener();


        // Registered before autoRefresh so the first reply has a subscriber.
        EventBus.getDefault().register(this);

        lst_argument = new ArrayList<>();
        adapter = new ArgumentAdapter(this,lst_argument);
        lsv_argument.setAdapter(adapter);
        lsv_argument.setEmptyView(findViewById(R.id.emptyView));


        loadingUtils = LoadingUtils.newBuilder().withContext(this).build();
        // Fires the refresh listener, which loads page 0.
        smartRefreshLayout.autoRefresh();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }



    /**
     * Checks the state so only the animation actually running is finished; the same helper serves
     * refresh replies, load-more replies and the no-more case.
     */
    private void closeSmartRefresh(){
        if(smartRefreshLayout.getState() == RefreshState.Refreshing){
            smartRefreshLayout.finishRefresh();
        }

        if(smartRefreshLayout.getState() == RefreshState.Loading){
            smartRefreshLayout.finishLoadMore();
        }
    }
}
