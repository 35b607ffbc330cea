/*
 * Shows the course catalogue as a paged list of ten courses per page, starting from page 0, with
 * pull-to-refresh and load-more. The first display and a pull both call showLoading, and
 * loadData(true) is registered as the StateLayout loading callback; the adapter's load-more
 * callback calls loadData(false). loadData replaces the list on refresh and appends to it on
 * load-more. Tapping an item opens CourseHomeActivity for that course.
 */
package com.dranotra.dell.brz002.activity.course;

import adapter.CourseAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.CourseModel;

import com.dranotra.dell.brz002.R;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 课程列表
 */
public class CourseListActivity extends BaseActivity {
    private StateLayout mStateLayout;
    private SmartRefreshLayout mRefreshLayout;
    private CourseAdapter courseAdapter;
    private TextView mTvToolbarTitle;
    private ImageView mIvToolbarLeft;
    /**
     * Zero-based number of the page last requested; refresh resets it to 0.
     */
    private int currentPage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_list;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mStateLayout = findViewById(R.id.stateLayout);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mIvToolbarLeft = findViewById(R.id.iv_toolbar_left);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(courseAdapter = new CourseAdapter(false));
        // Transparent 5dp dividers, so they only add spacing between items.
        recyclerView.addItemDecoration(
                new IDividerItemDecoration(mActivity, 1)
                        .setDividerColor(0x00000000)
                        .setHorizontalDividerWidth(DpSpPxUtils.dip2px(mActivity, 5))
                        .setVerticalDividerHeight(DpSpPxUtils.dip2px(mActivity, 5)));
        mStateLayout.onLoading(v -> loadData(true));
    }

    @Override
    public void doBusiness() {
        mTvToolbarTitle.setText("训练课程");
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setOnClickListener(v -> finish());
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mStateLayout.showLoading());
        courseAdapter.setOnItemClickListener((adapter, view, position) -> {
            // getItemOrNull returns null for a position with no item, so such a click does
            // nothing.
            CourseModel item = courseAdapter.getItemOrNull(position);
            if (item != null)
                startActivity(CourseHomeActivity.jumpIntent(mActivity, item));
        });
        mStateLayout.showLoading();
        courseAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadData(false));
    }

    private void loadData(boolean refresh) {
        if (refresh) {
            currentPage = 0;
        } else {
            // The page number moves forward before the request is sent, and it is stepped back
            // if the request fails.
            currentPage++;
        }
        OkNet.post().url(SpfUser.getDoctorUrl() + "course/search")
                .params("page", currentPage)
                .params("size", 10)
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult baseResult) {
                // A failed later page steps the page number back and fails the load-more, keeping
                // the loaded list.
                if (!refresh && !baseResult.isSuccess()) {
                    currentPage--;
                    courseAdapter.getLoadMoreModule().loadMoreFail();
                }
                // A logout result returns before finishRefresh, so the refresh indicator is left as
                // it was.
                if (baseResult.isLogout()) {
                    ActivityJump.jumpUserLoginActivity(mActivity);
                    return;
                }
                if (baseResult.isError()) {
                    ToastUtils.showToast(mActivity, baseResult.getResultMsg());
                    if (!refresh) return;
                }
                // A refresh that returned an error still reaches this point. If conversion yields
                // null, the list is treated as empty and the empty state is shown.
                List<CourseModel> list = baseResult.convert("courseList", new TypeToken<List<CourseModel>>() {
                }.getType());
                if (list == null) list = new ArrayList<>();
                // Refresh replaces the adapter data and chooses the empty or content state from
                // the new list.
                if (refresh) {
                    mRefreshLayout.finishRefresh();
                    courseAdapter.setNewInstance(list);
                    if (list.isEmpty())
                        mStateLayout.showEmpty();
                    else
                        mStateLayout.showContent();
                } else {
                    // A short page is still reported complete, and only an empty page ends
                    // loading. With 23 courses, pages 0 to 2 return 10, 10 and 3; the request for
                    // page 3 returns none and calls loadMoreEnd.
                    courseAdapter.addData(list);
                    if (list.isEmpty()) {
                        courseAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        courseAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }
        });
    }
}
