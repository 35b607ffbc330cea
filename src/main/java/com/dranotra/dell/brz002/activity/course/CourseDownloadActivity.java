/*
 * Prepares one course by fetching each stage's thumbnail, audio and video into the course's action
 * directory, one file at a time, then opens CourseVideoStageActivity. doBusiness reads the course
 * and start position from the extras, builds the download list and a listener, and calls
 * startDownload to reset the counters. download and checkDownload then call each other until every
 * item counts as a success or a failure. Each file is written to a cache path and renamed to its
 * final path on arrival; a file already at its final path, or one with no URL, counts as done. Any
 * failure leaves a tap-to-retry message.
 */
package com.dranotra.dell.brz002.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import bean.CourseModel;
import bean.CourseStageModel;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.course.video.CourseVideoStageActivity;

import custom.wbr.com.libcommonview.base.BaseExcludeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.okcallback.OnDownloadListener;
import wbr.com.libbase.utils.BarUtils;
import wbr.com.libbase.utils.Logger;

public class CourseDownloadActivity extends BaseExcludeActivity {
    /**
     * Flat download list in stage order, three entries per stage (thumbnail, audio, video); its
     * size is the total the counters are compared against.
     */
    private final List<DownloadBean> list = new ArrayList<>();
    private TextView mBtnClose;
    private TextView mTvContent;
    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    private CourseModel courseModel;
    private OnDownloadTotalListener onDownloadTotalListener;
    /*当前进度*/
    private int currentIndex;
    /*当前下载成功数*/
    private int successCount;
    /*当前下载失败数*/
    private int failureCount;
    /*当前位置*/
    private int currentPosition;
    /**
     * Passed unchanged, with currentPosition, to CourseVideoStageActivity once everything is
     * ready.
     */
    private int index;

    /**
     * Starts from position 0 and index 0.
     */
    public static Intent jumpIntent(Context context, CourseModel courseModel) {
        return jumpIntent(context, courseModel, 0, 0);
    }

    public static Intent jumpIntent(Context context, CourseModel courseModel, int position, int index) {
        Intent intent = new Intent(context, CourseDownloadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseModel", courseModel);
        bundle.putInt("currentPosition", position);
        bundle.putInt("index", index);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_download;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mBtnClose = findViewById(R.id.btn_close);
        mTvContent = findViewById(R.id.tv_content);
        mProgressBar = findViewById(R.id.progress_bar);
        mTvProgress = findViewById(R.id.tv_progress);
    }

    @Override
    public void doBusiness() {
        BarUtils.setStatusBarTransparent(mActivity);
        BarUtils.addMarginTopEqualStatusBarHeight(mBtnClose);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            courseModel = extras.getParcelable("courseModel");
            currentPosition = extras.getInt("currentPosition");
            index = extras.getInt("index");
        }
        if (courseModel == null) {
            finish();
            return;
        }
        mBtnClose.setOnClickListener(v -> finish());
        // 显示有多少次训练数据
        mTvContent.setText(String.format(Locale.getDefault(), "准备开始第%d次\n%s", courseModel.trainNum + 1, courseModel.courseName));
        List<DownloadBean> downloadsBean = new ArrayList<>();
        for (CourseStageModel stageModel : courseModel.courseContentList) {
            downloadsBean.addAll(getThumbnail(stageModel));
        }
        // list is final, so it is cleared and refilled rather than reassigned.
        list.clear();
        list.addAll(downloadsBean);
        onDownloadTotalListener = new OnDownloadTotalListener() {

            @Override
            public void onDownloadProgress(int success, int failure, int index, int size) {
                // Failures appear in the text only once at least one has occurred. The bar's
                // progress uses the currentIndex field, not the index argument.
                if (!isValidContext()) return;
                if (failure != 0) {
                    mTvProgress.setText(String.format(Locale.getDefault(), "正在准备训练内容,成功%d,失败%d,共计%d", success, failure, size));
                } else {
                    mTvProgress.setText(String.format(Locale.getDefault(), "正在准备训练内容,%d/%d", success, size));
                }
                mProgressBar.setMax(size);
                mProgressBar.setProgress(currentIndex);
            }

            @Override
            public void onDownloadComplete(boolean isAllSuccess, int success, int failure, int index, int size) {
                if (!isValidContext()) return;
                mProgressBar.setMax(size);
                mProgressBar.setProgress(currentIndex);
                if (isAllSuccess) {
                    // The listener's index parameter shadows the field, so the field is qualified
                    // with the outer class.
                    startActivity(CourseVideoStageActivity.jumpIntent(mActivity, courseModel, currentPosition, CourseDownloadActivity.this.index));
                    finish();
                } else {
                    // Enabling the text lets the retry tap work. startDownload disables it again
                    // and restarts from the first item, where files already saved count as
                    // successes with no new request.
                    mTvProgress.setEnabled(true);
                    mTvProgress.setText("课程下载失败，点击重新下载");
                    mTvProgress.setOnClickListener(v -> startDownload());
                }
            }
        };
        startDownload();
    }

    private void startDownload() {
        failureCount = 0;
        successCount = 0;
        currentIndex = -1;
        mTvProgress.setEnabled(false);
        download();
    }

    /**
     * Builds the three entries for one stage. Each final file and its cache file share a base name
     * from the stage model and differ only in extension, for example .mp4 and .brzmp4.
     */
    private List<DownloadBean> getThumbnail(CourseStageModel stageModel) {
        String thumbnailUrl = stageModel.videoThumbnail;
        File thumbnailFile = new File(courseModel.getCourseActionsDir(), stageModel.getVideoThumbnailFileName() + ".jpg");
        File thumbnailCacheFile = new File(courseModel.getCourseActionsDir(), stageModel.getVideoThumbnailFileName() + ".brzjpg");
        DownloadBean downloadBeanT = new DownloadBean(thumbnailFile, thumbnailCacheFile, thumbnailUrl);

        String videoUrl = stageModel.videoUrl;
        File videoFile = new File(courseModel.getCourseActionsDir(), stageModel.getVideoFileName() + ".mp4");
        File videoCacheFile = new File(courseModel.getCourseActionsDir(), stageModel.getVideoFileName() + ".brzmp4");
        DownloadBean downloadBeanV = new DownloadBean(videoFile, videoCacheFile, videoUrl);
        String audioUrl = stageModel.audioUrl;
        File audioFile = new File(courseModel.getCourseActionsDir(), stageModel.getAudioFileName() + ".mp3");
        File audioCacheFile = new File(courseModel.getCourseActionsDir(), stageModel.getAudioFileName() + ".brzmp3");
        DownloadBean downloadBeanA = new DownloadBean(audioFile, audioCacheFile, audioUrl);
        List<DownloadBean> downloads = new ArrayList<>();
        downloads.add(downloadBeanT);
        downloads.add(downloadBeanA);
        downloads.add(downloadBeanV);
        return downloads;
    }

    private void download() {
        mTvProgress.setEnabled(false);
        currentIndex++;
        // checkDownload calls download only while fewer than list.size items are counted, so this
        // branch is reached only for an empty list. That case is reported as complete with
        // isAllSuccess false, so it ends on the retry prompt.
        if (currentIndex >= list.size()) {
            if (onDownloadTotalListener != null)
                onDownloadTotalListener.onDownloadComplete(false, successCount, failureCount, currentIndex, list.size());
            return;
        }
        DownloadBean downloadBean = list.get(currentIndex);
        File file = new File(downloadBean.path);
        // A file already at its final path, or an item with no URL, counts as a success without a
        // request.
        if (file.exists() || TextUtils.isEmpty(downloadBean.url)) {
            successCount++;
            checkDownload();
            return;
        }
        Logger.d("download:", downloadBean.url);
        // The download goes to the cache path, so a partial file never sits at the final path that
        // the existence check treats as finished.
        OkNet.download()
                .url(downloadBean.url)
                .path(downloadBean.cachePath)
                .build()
                .enqueue(new OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        // Moving the finished file to its final name lets a later retry skip it.
                        file.renameTo(new File(downloadBean.path));
                        successCount++;
                        checkDownload();
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        failureCount++;
                        checkDownload();
                    }

                    @Override
                    public void onProgress(float progress, long total, long current) {
                    }
                });
    }

    private void checkDownload() {
        // Each item raises exactly one counter before this runs, so a sum equal to list.size means
        // all are handled. With 6 items and one failure, the sixth check reports completion with
        // isAllSuccess false.
        if (successCount + failureCount == list.size()) {
            if (onDownloadTotalListener != null)
                onDownloadTotalListener.onDownloadComplete(failureCount == 0, successCount, failureCount, currentIndex, list.size());
        } else {
            if (onDownloadTotalListener != null)
                onDownloadTotalListener.onDownloadProgress(successCount, failureCount, currentIndex, list.size());
            download();
        }
    }

    private interface OnDownloadTotalListener {
        /*
         * 下载成功数,下载失败数,总数*/
        void onDownloadProgress(int success, int failure, int curr, int size);

        /**
         * Called once per run after every item is counted, or at once for an empty list.
         */
        void onDownloadComplete(boolean isAllSuccess, int success, int failure, int curr, int size);
    }

    /**
     * Absolute final and cache paths for one remote file, plus its URL.
     */
    private static class DownloadBean {
        String path;
        String cachePath;
        String url;

        public DownloadBean(File file, File cacheFile, String url) {
            this.path = file.getAbsolutePath();
            this.cachePath = cacheFile.getAbsolutePath();
            this.url = url;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests on the shared OkNet instance when the screen is destroyed;
        // the listener callbacks also check isValidContext before touching views.
        OkNet.getInstance().cancelAll();
    }
}
