/*
 * Screen for inspecting and clearing downloaded course files. It tracks two directories from
 * CourseUtils, the in-use course directory and the other course cache directory, and refreshTotal
 * shows each one's size. The list shows every stored course, and tapping one deletes that course's
 * root directory. Separate controls clear the in-use directory, the other directory, or both.
 * Every deletion runs on the disk I/O executor together with a Glide disk-cache clear, then posts
 * back to the UI after 500 ms to hide the dialog, redraw the list and refresh the sizes.
 */
package com.dranotra.dell.brz002.activity.course;

import adapter.CacheFileAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.bumptech.glide.Glide;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbCourse;

import java.io.File;
import java.util.List;

import utils.CourseUtils;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.utils.FileSizeUtil;
import wbr.com.libbase.utils.FileUtils;

public class CourseCacheActivity extends BaseActivity {
    private TextView mTvToolbarTitle;
    private ImageView mIvToolbarLeft;
    private ImageView mIvToolbarClose;
    private ImageView mIvToolbarRight;
    private TextView mTvToolbarRight;
    private Toolbar mAppToolbar;
    private View mLlCacheOther;
    private TextView mTvTips;
    private View mLlCacheUse;
    private RecyclerView mRecycler;
    private CacheFileAdapter cacheFileAdapter;
    private TextView mTvSizeInUse;
    private TextView mTvSizeUseless;

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mIvToolbarLeft = findViewById(R.id.iv_toolbar_left);
        mIvToolbarClose = findViewById(R.id.iv_toolbar_close);
        mIvToolbarRight = findViewById(R.id.iv_toolbar_right);
        mTvToolbarRight = findViewById(R.id.tv_toolbar_right);
        mAppToolbar = findViewById(R.id.app_toolbar);
        mLlCacheOther = findViewById(R.id.ll_cache_other);
        mTvTips = findViewById(R.id.tv_tips);
        mLlCacheUse = findViewById(R.id.ll_cache_use);
        mRecycler = findViewById(R.id.recycler);
        mTvSizeInUse = findViewById(R.id.tv_size_inuse);
        mTvSizeUseless = findViewById(R.id.tv_size_useless);

        cacheFileAdapter = new CacheFileAdapter();
        mRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecycler.setAdapter(cacheFileAdapter);
    }

    @Override
    public void doBusiness() {
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setOnClickListener(v -> finish());
        mTvToolbarTitle.setText("缓存课程");
        mTvToolbarRight.setText("全部清空");
        mTvToolbarRight.setVisibility(View.VISIBLE);
        mTvToolbarRight.setTextColor(Color.parseColor("#5b8cff"));
        // Clears both directories and Glide's disk cache off the main thread; Glide requires
        // clearDiskCache to run on a background thread.
        mTvToolbarRight.setOnClickListener(v -> ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            //非主线程
            Glide.get(mActivity).clearDiskCache();
            File cacheDir = CourseUtils.getCourseDir();
            File cacheDir2 = CourseUtils.getCourseCacheDir();
            FileUtils.deleteDir(cacheDir);
            FileUtils.deleteDir(cacheDir2);
            // The UI updates are posted through a view so they run on the main thread rather than
            // on the I/O thread that did the deletion.
            mTvSizeInUse.postDelayed(() -> {
                mDialog.hide();
                cacheFileAdapter.notifyDataSetChanged();
                refreshTotal();
            }, 500);
        }));

        // The course list is loaded once; later deletions do not reload it, they only redraw the
        // existing rows.
        List<BrzDbCourse> brzDbCourses = CourseUtils.getAllCourse();

        refreshTotal();
        cacheFileAdapter.setNewInstance(brzDbCourses);
        cacheFileAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The course is taken from the adapter on the main thread before the background task,
            // which deletes only that course's root directory.
            BrzDbCourse course = cacheFileAdapter.getItem(position);
            mDialog.show();
            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                //非主线程
                Glide.get(mActivity).clearDiskCache();
                FileUtils.deleteDir(course.getCourseRootDir());
                mTvSizeInUse.postDelayed(() -> {
                    mDialog.hide();
                    // Only the tapped row is redrawn; the totals are recomputed from disk.
                    cacheFileAdapter.notifyItemChanged(position);
                    refreshTotal();
                }, 500);
            });
        });

        mLlCacheUse.setOnClickListener(v -> {
            mDialog.show();
            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                //非主线程
                Glide.get(mActivity).clearDiskCache();
                // Removes only the in-use course directory, so every row is redrawn and the totals
                // refreshed.
                FileUtils.deleteDir(CourseUtils.getCourseDir());
                mTvSizeInUse.postDelayed(() -> {
                    mDialog.hide();
                    refreshTotal();
                    cacheFileAdapter.notifyDataSetChanged();
                    refreshTotal();
                }, 500);
            });
        });
        mLlCacheOther.setOnClickListener(v -> {
            mDialog.show();
            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                //非主线程
                Glide.get(mActivity).clearDiskCache();
                // Removes only the other cache directory; the list rows are not redrawn here.
                FileUtils.deleteDir(CourseUtils.getCourseCacheDir());
                mTvSizeUseless.postDelayed(() -> {
                    mDialog.hide();
                    refreshTotal();
                }, 500);
            });
        });
    }

    /**
     * Computes both directory sizes as human-readable strings by walking them on the calling
     * thread, and writes them to the in-use and other labels.
     */
    private void refreshTotal() {
        File cacheDir = CourseUtils.getCourseDir();
        File cacheDir2 = CourseUtils.getCourseCacheDir();
        String realSize1 = FileSizeUtil.getAutoFileOrFilesSize(cacheDir.getAbsolutePath());
        String realSize2 = FileSizeUtil.getAutoFileOrFilesSize(cacheDir2.getAbsolutePath());
        mTvSizeInUse.setText(realSize1);
        mTvSizeUseless.setText(realSize2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_cache;
    }
}
