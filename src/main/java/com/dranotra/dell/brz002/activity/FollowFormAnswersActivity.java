/*
 * Shows the current user's past questionnaire answers as a paged list, ten rows per page, and
 * opens one in a web page when its row is tapped. Each load goes through the state layout:
 * doBusiness, pull-to-refresh and onRestart only call showLoading, and the onLoading callback then
 * resets the page to 0 and calls loadData. loadData posts page 0 to one LiveData, which replaces
 * the adapter contents, and later pages to another, which appends them. The refresh layout's
 * load-more raises the page counter, and a failed later page lowers it again.
 */
package com.dranotra.dell.brz002.activity;

import adapter.FollowFormAnswersAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.FollowFormAnswers;

import com.dranotra.dell.brz002.R;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

public class FollowFormAnswersActivity extends BaseActivity {
    private FollowFormAnswersAdapter mAnswersAdapter;
    /**
     * Takes page 0 results; its observer replaces the whole adapter list and settles the state
     * layout on content or empty.
     */
    private final MutableLiveData<List<FollowFormAnswers>> mListMutableLiveData = new MutableLiveData<>();
    /**
     * Takes results for page 1 and later; its observer appends them and ends paging when a page
     * comes back empty.
     */
    private final MutableLiveData<List<FollowFormAnswers>> mMoreMutableLiveData = new MutableLiveData<>();
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Zero-based page index sent as "page"; it always names the last page requested, so a failed
     * load-more steps it back and a retry asks for the same page.
     */
    private int mCurrentPage = 0;
    private StateLayout mStateLayout;

    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, FollowFormAnswersActivity.class);
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        ImageView ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mStateLayout = findViewById(R.id.state_layout);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        ivToolbarLeft.setVisibility(View.VISIBLE);
        ivToolbarLeft.setOnClickListener(view -> finish());
        tvToolbarTitle.setText("历史问卷");
        mAnswersAdapter = new FollowFormAnswersAdapter(R.layout.item_follow_form_answers);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAnswersAdapter);
        // The only place page 0 is requested, so every reload in this class goes through
        // showLoading and this callback.
        mStateLayout.onLoading(v -> {
            mCurrentPage = 0;
            loadData(mCurrentPage);
        });
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Raised before the request, e.g. after page 0 a load-more asks for page 1;
                // loadData lowers it again if that request fails.
                mCurrentPage++;
                loadData(mCurrentPage);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mStateLayout.showLoading();
            }
        });
        mListMutableLiveData.observe(this, follows -> {
            mAnswersAdapter.setNewInstance(follows);
            mRefreshLayout.finishRefresh();
            if (follows.isEmpty()) {
                mStateLayout.showEmpty();
            } else {
                mStateLayout.showContent();
            }
        });
        mMoreMutableLiveData.observe(this, follows -> {
            // The rows are appended first, so the size check below also counts rows from earlier
            // pages; an empty first page shows the empty state there.
            mAnswersAdapter.addData(follows);
            if (follows.isEmpty()) {
                if (mAnswersAdapter.getData().size() == 0) {
                    mStateLayout.showEmpty();
                }
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void doBusiness() {
        mStateLayout.showLoading();
        mAnswersAdapter.setOnItemClickListener((adapter, view, position) -> {
            FollowFormAnswers item = mAnswersAdapter.getItemOrNull(position);
            if (item != null) {
                // followMsgId selects which answer sheet the web page shows.
                startActivity(CustomWebUrlActivity.jumpIntent(mActivity, "随访问卷", SpfUser.getFormUrl(item.followMsgId)));
            }
        });
    }

    /**
     * Requests one page of ten answers for the current user id and routes the result by page
     * number.
     */
    private void loadData(int page) {
        OkNet.post()
                .url(SpfUser.getDoctorUrl() + "respondents/list")
                .params("page", String.valueOf(page))
                .params("size", "10")
                .params("userId", SpfUser.getInstance().getCurrUserId() + "")
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult baseResult) {
                if (baseResult.isSuccess()) {
                    List<FollowFormAnswers> respondentList = baseResult.convert("respondentsList", new TypeToken<List<FollowFormAnswers>>() {
                    }.getType());
                    // A missing list counts as empty, so page 0 shows the empty state and a later
                    // page ends paging instead of failing.
                    if (respondentList == null) {
                        respondentList = new ArrayList<>();
                    }
                    if (page == 0) {
                        mListMutableLiveData.postValue(respondentList);
                    } else {
                        mMoreMutableLiveData.postValue(respondentList);
                    }
                } else {
                    // On failure nothing is posted, so the refresh indicator is not finished here;
                    // a failed later page keeps the loaded list and only finishes the load-more.
                    if (page == 0) {
                        mStateLayout.showError();
                    } else {
                        mCurrentPage--;
                        mRefreshLayout.finishLoadMore(false);
                    }
                    // A logged-out result opens the login screen in place of the error toast.
                    if (baseResult.isLogout()) {
                        ActivityJump.jumpUserLoginActivity(mActivity);
                    } else {
                        ToastUtils.showToast(mActivity.getApplicationContext(), baseResult.getResultMsg());
                    }
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on return only when the list is empty and a token is stored, e.g. after the user
        // logs in from the login screen.
        if (mAnswersAdapter.getItemCount() == 0) {
            if (!TextUtils.isEmpty(SpfUser.getInstance().getCurrUserToken())) {
                mStateLayout.showLoading();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_follow_form_answers;
    }
}
