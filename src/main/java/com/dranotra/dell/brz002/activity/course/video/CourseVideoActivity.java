/*
 * Plays a course's banner video full screen, preferring a local file over the remote URL, with an
 * on-screen countdown kept in step with playback. The video view's start and pause callbacks
 * resume and pause the timer, and each tick stores the remaining time. When playback completes,
 * the course and the remaining time go to the breathing result screen. Backing out mid-video
 * instead pauses and asks for confirmation, and ending there closes without the result screen.
 * Lifecycle callbacks pause and resume the player, and on destroy the window's fullscreen flag is
 * cleared, portrait is restored and the player is released.
 */
package com.dranotra.dell.brz002.activity.course.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bean.CourseModel;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.course.CourseBreatheResultActivity;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.UniversalMediaController;
import custom.wbr.com.libcommonview.widget.UniversalVideoView;

import java.io.File;

import utils.CourseUtils;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.timer.CountTimer;
import wbr.com.libbase.utils.BarUtils;
import wbr.com.libbase.utils.ScreenUtils;

/**
 * 功能：全屏视频播放
 */
public class CourseVideoActivity extends BaseActivity {
    private UniversalVideoView mVvPlay;

    private CountTimer countTimer;
    private TextView tvTime;
    private CourseModel courseModel;
    /**
     * Last value passed to onTick, the time left on the countdown; it is handed to the result
     * screen when the video completes.
     */
    private long timeMillisFly;

    public static Intent jumpIntent(Context context, CourseModel courseModel) {
        Intent intent = new Intent(context, CourseVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseModel", courseModel);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_video;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void initView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        mVvPlay = findViewById(R.id.vv_play);
        tvTime = findViewById(R.id.tv_time);
        UniversalMediaController controller = findViewById(R.id.vv_controller);
        controller.setOnCloseListener(v -> onBackPressed());
        mVvPlay.setMediaController(controller);
        // Reaching the end opens the result screen with the course and the remaining time, and
        // finishing removes the video screen from the back stack.
        mVvPlay.setOnCompletionListener(mp -> {
            startActivity(CourseBreatheResultActivity.jumpIntent(mActivity, courseModel, timeMillisFly));
            finish();
        });
        mVvPlay.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {

            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
                // Freezes the countdown whenever playback pauses, including the pause done before
                // the exit dialog.
                countTimer.pause();
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {
                countTimer.resume();
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onCurrentPosition(int currentPosition, int duration) {

            }
        });

        countTimer = new CountTimer(1000) {
            @Override
            protected void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                timeMillisFly = millisUntilFinished;
                // Refreshes the on-screen text on each tick with the remaining time.
                tvTime.setText(CourseUtils.millisToStringShort(millisUntilFinished));
            }
        };
        countTimer.start();
    }

    /**
     * Asks whether to end training early; confirm finishes without opening the result screen,
     * cancel resumes playback, and the dialog cannot be dismissed any other way.
     */
    private void handleLaunch() {
        new BaseDialog.Builder(mActivity)
            .setContentView(R.layout.dialog_custom)
            .setWidth(Math.round(ScreenUtils.getScreenHeight(mActivity) * 0.8F))
            .setText(R.id.dialog_message, "训练时间未满，是否提前结束?")
            .setText(R.id.dialog_cancel, "取消")
            .setText(R.id.dialog_confirm, "结束")
            .setCancelable(false)
            .setOnClickListener(R.id.dialog_confirm, (dialog, button) -> {
                dialog.dismiss();
                finish();
            })
            .setOnClickListener(R.id.dialog_cancel, (dialog, button) -> {
                dialog.dismiss();
                mVvPlay.start();
            })
            .create().show();
    }

    @Override
    public void doBusiness() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            courseModel = extras.getParcelable("courseModel");
        }
        BarUtils.setStatusBarTransparent(mActivity);
        BarUtils.setNavBarVisibility(mActivity, false);
        // With no course in the extras, nothing is loaded or started.
        if (courseModel != null) {
            File bannerVideo = courseModel.getBannerVideo();
            // A local copy is played directly; otherwise bannerUrl is resolved through
            // SpfUser.getRealUrl and played from there.
            if (bannerVideo.exists()) {
                mVvPlay.setVideoPath(bannerVideo.getAbsolutePath());
            } else {
                mVvPlay.setVideoPath(SpfUser.getRealUrl(courseModel.bannerUrl));
            }
            mVvPlay.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVvPlay.resume();
        mVvPlay.setFullscreen(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVvPlay.pause();
    }

    @Override
    public void onBackPressed() {
        // Any progress, even while paused, counts as an unfinished session and triggers the
        // confirmation; only a video that is not playing and still at position 0 leaves at once.
        if (mVvPlay.isPlaying() || mVvPlay.getCurrentPosition() > 0) {
            mVvPlay.pause();
            handleLaunch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Releases the player after the window flag and orientation are reset.
        mVvPlay.closePlayer();
    }
}
