/*
 * Lists the stages of the course passed under "courseModel" in a vertical list and opens
 * CourseStageBottomDialog for a tapped stage. The dialog gets the same course, the tapped position
 * as "index" and a start position of 0. If the intent has no course, the list stays empty. The
 * close icon is a dark down arrow that finishes the activity.
 */
package com.dranotra.dell.brz002.activity.course.video;

import adapter.CourseStageListAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.CourseModel;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.dialog.CourseStageBottomDialog;

import custom.wbr.com.libcommonview.base.BaseActivity;

public class CourseVideoStageListActivity extends BaseActivity {

    private RecyclerView mRecycler;
    private ImageView mIvToolbarClose;

    /**
     * Only the course is needed here; the stage and start position come from the tap.
     */
    public static Intent jumpIntent(Context context, CourseModel courseModel) {
        Intent intent = new Intent(context, CourseVideoStageListActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("courseModel", courseModel);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_video_stage_list;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        mRecycler = findViewById(R.id.recycler);
        mIvToolbarClose = findViewById(R.id.iv_toolbar_close);
    }

    private CourseModel courseModel;

    @Override
    public void doBusiness() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            courseModel = extras.getParcelable("courseModel");
        }
        mIvToolbarClose.setVisibility(View.VISIBLE);
        mIvToolbarClose.setImageResource(R.drawable.ic_baseline_arrow_down);
        mIvToolbarClose.setColorFilter(Color.parseColor("#333333"));
        mIvToolbarClose.setOnClickListener(v -> finish());
        CourseStageListAdapter courseStageListAdapter = new CourseStageListAdapter();
        mRecycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(courseStageListAdapter);
        // The adapter position is used directly as the stage index, so the list order must match
        // courseContentList.
        courseStageListAdapter.setOnItemClickListener((adapter, view, position) -> {
            CourseStageBottomDialog courseStageBottomDialog = new CourseStageBottomDialog();
            Bundle extras1 = new Bundle();
            extras1.putParcelable("courseModel", courseModel);
            extras1.putInt("currentPosition", 0);
            extras1.putInt("index", position);
            courseStageBottomDialog.setArguments(extras1);
            courseStageBottomDialog.show(getSupportFragmentManager(), "course");
        });
        if (courseModel != null) {
            courseStageListAdapter.setNewInstance(courseModel.courseContentList);
        }
    }


    /**
     * Requests the base class's BOTTOM transition for this screen.
     */
    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.BOTTOM;
    }
}
