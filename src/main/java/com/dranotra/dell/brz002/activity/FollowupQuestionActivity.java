/*
 * Shows the user's follow-up questionnaires as a paged list with pull-to-refresh, load-more, tap
 * to open and long-press to delete. loadData fetches one page of ten: page 0 results go through
 * mListMutableLiveData and replace the adapter's contents, while later pages go through
 * mMoreMutableLiveData and are appended. Requests for page 0 are made only from the callback
 * registered with the state layout's onLoading, and every reload path here goes through
 * showLoading. The activity listens on the event bus from initView until onDestroy and reloads
 * when an EventFollowForm arrives.
 */
package com.dranotra.dell.brz002.activity;

import adapter.FollowFormQuestionsAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.FollowFormQuestions;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.event.EventFollowForm;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;

public class FollowupQuestionActivity extends BaseActivity {

    private SmartRefreshLayout mRefreshLayout;
    private StateLayout mStateLayout;
    private FollowFormQuestionsAdapter mQuestionAdapter;
    /**
     * A first page and a later page need different handling: one replaces the list and ends the
     * refresh, the other appends and ends load-more.
     */
    private final MutableLiveData<List<FollowFormQuestions>> mListMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<FollowFormQuestions>> mMoreMutableLiveData = new MutableLiveData<>();
    /**
     * Zero-based index of the last page requested.
     */
    private int mCurrentPage = 0;

    public static Intent jumpIntent(Activity activity){
        return new Intent(activity,FollowupQuestionActivity.class);
    }

    @Override
    public void initView(Bundle bundle, View view) {
        // Unregistered in onDestroy, so onMessageEvent is live for the activity's whole life.
        EventManager.register(this);

        ImageView iv_toolbar_left = findViewById(R.id.iv_toolbar_left);
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        ImageView iv_toolbar_right = findViewById(R.id.iv_toolbar_right);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mStateLayout = findViewById(R.id.state_layout);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        iv_toolbar_left.setVisibility(View.VISIBLE);
        iv_toolbar_left.setOnClickListener(v -> finish());

        tv_toolbar_title.setText("随访问卷");

        iv_toolbar_right.setVisibility(View.VISIBLE);
        iv_toolbar_right.setImageResource(R.drawable.s_s_44_20000_20);
        iv_toolbar_right.setOnClickListener(v -> startActivity(FollowFormAnswersActivity.jumpIntent(mActivity)));

        mQuestionAdapter = new FollowFormQuestionsAdapter(R.layout.item_follow_question);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mQuestionAdapter);
        recyclerView.addItemDecoration(new IDividerItemDecoration(mActivity, RecyclerView.VERTICAL)
                .setDividerColor(Color.parseColor("#e5e5e5"))
                .setVerticalDividerHeight(DpSpPxUtils.dip2px(mActivity,1)));

        // Restarts paging at page 0, and page 0 responses replace the list instead of appending to
        // it.
        mStateLayout.onLoading(v -> {
            mCurrentPage = 0;
            loadData(mCurrentPage);
        });
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh does not request data itself; it switches to the loading state
                // and relies on the callback above for the page-0 request.
                mStateLayout.showLoading();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number goes up before the request and is lowered again if that page fails.
                mCurrentPage++;
                loadData(mCurrentPage);
            }
        });

        // postValue from the network callback delivers the list to this observer on the main
        // thread. An empty first page shows the empty state.
        mListMutableLiveData.observe(this, list -> {
            mQuestionAdapter.setNewInstance(list);
            mRefreshLayout.finishRefresh();
            if (list.isEmpty()) {
                mStateLayout.showEmpty();
            } else {
                mStateLayout.showContent();
            }
        });

        // An empty later page means the data has run out. For example, after pages 0 and 1 return
        // ten items each, page 2 returning nothing stops further load-more. The empty state
        // appears only if the adapter holds nothing at all.
        mMoreMutableLiveData.observe(this, list -> {
            mQuestionAdapter.addData(list);
            if (list.isEmpty()) {
                if (mQuestionAdapter.getData().size() == 0){
                    mStateLayout.showEmpty();
                }
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_follow_form_answers;
    }

    @Override
    public void doBusiness() {
        mStateLayout.showLoading();
        // Tapping opens the questionnaire's web form by its id. getItemOrNull returns null for a
        // position outside the data, and then nothing opens.
        mQuestionAdapter.setOnItemClickListener((adapter, view, position) -> {
            FollowFormQuestions item = mQuestionAdapter.getItemOrNull(position);
            if(item != null){
                startActivity(CustomWebUrlActivity.jumpIntent(mActivity,"随访问卷",SpfUser.getFormUrl(item.id)));
            }
        });
        mQuestionAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            new BaseDialog.Builder(mActivity)
                    .setContentView(R.layout.dialog_custom)
                    .setText(R.id.dialog_message,"是否确定删除该随访问卷?")
                    .setOnClickListener(R.id.dialog_cancel,(dialog, v) -> dialog.dismiss())
                    .setOnClickListener(R.id.dialog_confirm,(dialog, v) -> {
                        dialog.dismiss();
                        delFollowQuestion(position);
                    })
                    .create().show();
            // Returning true consumes the long press so the tap listener does not also fire.
            return true;
        });
    }

    /**
     * Removes the row at once and then asks the server to delete it. The item is read before
     * removeAt because removal shifts later rows up.
     */
    private void delFollowQuestion(int position){
        FollowFormQuestions item = mQuestionAdapter.getItemOrNull(position);
        mQuestionAdapter.removeAt(position);
        if (mQuestionAdapter.getData().isEmpty()) {
            mStateLayout.showEmpty();
        }

        if(item != null){
            Map<String, String> params = new HashMap<>();
            params.put("userId", ""+SpfUser.getInstance().getCurrUserId());
            params.put("id",""+item.id);
            params.put("type",""+2);
            OkNet.post().url(SpfUser.getDoctorUrl() + "followMsg/delete").params(params).build().enqueue(new BaseResultCall() {
                @Override
                public void onComplete(BaseResult baseResult) {
                    if(baseResult.isSuccess()){
                        ToastUtils.showToast(mActivity.getApplicationContext(),"已删除");
                    }else{
                        if(baseResult.isLogout()){
                            ActivityJump.jumpUserLoginActivity(mActivity);
                        }else{
                            ToastUtils.showToast(mActivity.getApplicationContext(),baseResult.getResultMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * Every page uses the same endpoint with userId, status "0" and size 10. The page number
     * decides which LiveData receives the result and which refresh-layout callback ends on
     * failure.
     */
    private void loadData(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", "10");
        params.put("userId", ""+SpfUser.getInstance().getCurrUserId());
        params.put("status","0");
        OkNet.post().params(params).url(SpfUser.getDoctorUrl() + "followMsg/followFormList").build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult baseResult) {
                if(baseResult.isSuccess()){
                    List<FollowFormQuestions> list = baseResult.convert("followFormList",new TypeToken<List<FollowFormQuestions>>(){}.getType());
                    // A missing list is treated as empty so the observers still end the refresh or
                    // load-more.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (page == 0) {
                        mListMutableLiveData.postValue(list);
                    } else {
                        mMoreMutableLiveData.postValue(list);
                    }
                }else{
                    if (page == 0) {
                        mRefreshLayout.finishRefresh(false);
                    } else {
                        // For example, if load-more raised the index from 1 to 2 and the request
                        // fails, it drops back to 1, so the next load-more asks for page 2 again.
                        mCurrentPage--;
                        mRefreshLayout.finishLoadMore(false);
                    }
                    if(baseResult.isLogout()){
                        // showLoadError runs before the login screen opens, so the list area does
                        // not stay in its loading state.
                        showLoadError();
                        ActivityJump.jumpUserLoginActivity(mActivity);
                    }else{
                        showLoadError();
                        ToastUtils.showToast(mActivity.getApplicationContext(),baseResult.getResultMsg());
                    }
                }
            }
        });
    }

    /**
     * The error view replaces the list only when nothing has been loaded; otherwise the rows
     * already shown stay visible.
     */
    private void showLoadError() {
        if (mQuestionAdapter.getData().isEmpty()) {
            mStateLayout.showError();
        } else {
            mStateLayout.showContent();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user returns to a screen with an empty list, a reload starts only if a token is
        // stored.
        if (mQuestionAdapter.getItemCount() == 0){
            if(!TextUtils.isEmpty(SpfUser.getInstance().getCurrUserToken()))
            {
                mStateLayout.showLoading();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventFollowForm event) {
        mStateLayout.showLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }
}
