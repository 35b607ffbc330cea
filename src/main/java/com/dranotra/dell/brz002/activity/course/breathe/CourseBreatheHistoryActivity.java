/*
 * Shows a paginated list of the current user's breathing-training results for one course, fetched
 * from the doctor server's trainResult/list endpoint. Both the first load and pull-to-refresh go
 * through the state layout: entering its loading state fires loadData(true), while the adapter's
 * load-more module calls loadData(false). loadData keeps a zero-based page counter shared across
 * calls. Its response callback either replaces the adapter's list and shows the empty or content
 * state, or appends a page and then ends or completes the load-more.
 */
package com.dranotra.dell.brz002.activity.course.breathe;

import adapter.CourseHistoryAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.CourseResult;

import com.dranotra.dell.brz002.R;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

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

public class CourseBreatheHistoryActivity extends BaseActivity {
    private ImageView mIvToolbarClose;
    private TextView mTvToolbarTitle;
    private SmartRefreshLayout mRefreshLayout;
    private StateLayout mStateLayout;

    private CourseHistoryAdapter historyAdapter;
    /**
     * Zero-based page of the last request; a refresh resets it, each load-more advances it, and a
     * failed load-more steps it back.
     */
    private int currentPage;
    /**
     * Course id sent as the courseId request parameter; it is set only from a saved state bundle.
     */
    private String sessionId;

    /**
     * Builds the launch intent, carrying the course id under the courseId extra key.
     */
    public static Intent jumpIntent(Context context, String courseId) {
        Intent intent = new Intent(context, CourseBreatheHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to "0" when the saved bundle lacks the key.
            sessionId = savedInstanceState.getString("courseId", "0");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_breathe_history;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void initView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        mIvToolbarClose = findViewById(R.id.iv_toolbar_close);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        mStateLayout = findViewById(R.id.stateLayout);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        // Entering the loading state, on the first load or a refresh, always requests page 0.
        mStateLayout.onLoading((state) -> loadData(true));

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(historyAdapter = new CourseHistoryAdapter());
    }

    @Override
    public void doBusiness() {
        mTvToolbarTitle.setText("呼吸训练历史记录");
        mIvToolbarClose.setImageResource(R.drawable.ic_baseline_arrow_left);
        mIvToolbarClose.setVisibility(View.VISIBLE);
        mIvToolbarClose.setOnClickListener(v -> finish());
        // A pull-to-refresh does not load directly; it switches to the loading state, whose
        // callback runs the refresh load, and finishRefresh in the response stops the spinner.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mStateLayout.showLoading());
        mStateLayout.showLoading();
        // Scrolling to the end requests the next page through loadData(false).
        historyAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadData(false));
    }

    /**
     * With refresh true it restarts at page 0 and replaces the list; with false it requests the
     * next page and appends it.
     */
    private void loadData(boolean refresh) {
        if (refresh) {
            currentPage = 0;
        } else {
            // Example: after a refresh loads page 0, two load-mores request pages 1 and 2; if page
            // 2 fails the counter returns to 1, so a retry asks for page 2 again.
            currentPage += 1;
        }

        // Requests ten results per page for the current user and this course.
        OkNet.post().url(SpfUser.getDoctorUrl() + "trainResult/list").params("courseId", sessionId).params("userId", SpfUser.getInstance().getCurrUserId()).params("page", currentPage).params("size", 10).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // A failed later page steps the page number back and fails the load-more, keeping
                // the loaded list.
                if (!refresh && !result.isSuccess()) {
                    currentPage -= 1;
                    historyAdapter.getLoadMoreModule().loadMoreFail();
                }
                // A logged-out result leaves the list and refresh spinner as they are.
                if (result.isLogout()) {
                    ActivityJump.jumpUserLoginActivity(mActivity);
                    return;
                }
                // An error shows a toast; on refresh it falls through, so the list is still updated
                // from whatever the result yields.
                if (result.isError()) {
                    ToastUtils.showToast(mActivity, result.getResultMsg());
                    if (!refresh) {
                        return;
                    }
                }
                List<CourseResult> trainResultList = result.convert("trainResultList", new TypeToken<List<CourseResult>>() {
                }.getType());
                // A missing list counts as empty, so an error on refresh shows the empty state.
                if (trainResultList == null) {
                    trainResultList = new ArrayList<>();
                }
                if (refresh) {
                    mRefreshLayout.finishRefresh();
                    historyAdapter.setNewInstance(trainResultList);
                    if (trainResultList.isEmpty()) {
                        mStateLayout.showEmpty();
                    } else {
                        mStateLayout.showContent();
                    }
                } else {
                    // A page shorter than ten still keeps load-more open; only an empty page ends
                    // it, so the end is found by one extra request.
                    historyAdapter.addData(trainResultList);
                    if (trainResultList.isEmpty()) {
                        historyAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        historyAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }
        });
    }
}
