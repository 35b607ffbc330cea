/*
 * Runs a guided exercise course one stage at a time. Each stage plays a spoken intro clip, then
 * the stage's own audio file if one exists, then a countdown. After that it loops the stage video
 * while a periodic timer turns the video position into a repetition count and an overall progress
 * value. The fields index, currentPosition, loopCount and actionCount are shared by the timer
 * tick, the player state listener, the button handlers and the EventVideo subscriber. When the
 * play time reaches the stage length, the activity rests, moves on, or plays a closing clip and
 * opens the result screen.
 */
package com.dranotra.dell.brz002.activity.course.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bean.CourseModel;
import bean.CourseStageModel;
import bean.EventVideo;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.course.CourseBreatheResultActivity;
import com.dranotra.dell.brz002.dialog.CourseDozeDialog;
import com.dranotra.dell.brz002.dialog.CourseExitDialog;
import com.dranotra.dell.brz002.dialog.CourseStageBottomDialog;
import com.dranotra.dell.brz002.widget.SimpleVideoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dueeeke.videoplayer.player.VideoView;

import custom.wbr.com.libcommonview.base.BaseExcludeActivity;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.CourseStartUtil;
import utils.CourseUtils;
import utils.NumberSoundUtils;
import utils.SoundPoolPlayer;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.timer.CountTimer;
import wbr.com.libbase.utils.BarUtils;
import wbr.com.libbase.utils.Logger;

public class CourseVideoStageActivity extends BaseExcludeActivity {

    private SimpleVideoView mVvPlay;
    private ProgressBar mProgressBar;
    private TextView mTvStage;
    private TextView mTvAction;
    private TextView mTvActionName;
    private TextView mBtnDetail;
    private ImageView mBtnPre;
    private ImageView mBtnPlay;
    private ImageView mBtnNext;
    private TextView mTvTimer;
    private NumberSoundUtils numberSoundUtils;

    private CourseModel courseModel;
    /**
     * Position within the current pass of the video, read on every tick. setNowPlay reuses it as
     * the start offset, and every stage change sets it back to zero.
     */
    private int currentPosition;
    private int currentDuration;
    /**
     * Index into courseModel.courseContentList of the stage being played; every getCurrent call
     * depends on it staying in range.
     */
    private int index;
    /**
     * Number of finished passes of the looping video in this stage; the state listener raises it
     * and startNowAction resets it.
     */
    private int loopCount;
    /**
     * Set by the tick when the position is near the end of a pass. The state listener consumes it
     * once, so one wrap-around adds exactly one loop.
     */
    private boolean shouldLoopCount;
    /**
     * Progress bar maximum in ms. It starts as the stage duration and is raised to the video
     * length when the video is longer, so at least one full pass always plays.
     */
    private int totalActionDuration;
    private int totalActionCount;
    /**
     * Last repetition number shown; when it changes, the number is spoken.
     */
    private int actionCount;

    /**
     * startNowAction picks one of the first three clips as each stage's intro; well_done ends the
     * course.
     */
    private SoundPoolPlayer first_motion;
    private SoundPoolPlayer take_a_rest;
    private SoundPoolPlayer next_motion;
    private SoundPoolPlayer last_motion;
    private SoundPoolPlayer well_done;

    private CourseStartUtil courseStartUtil;

    private CourseExitDialog courseExitDialog;
    private CourseStageBottomDialog courseStageBottomDialog;
    private CourseDozeDialog courseDozeDialog;

    /**
     * Builds the launch intent for a chosen stage and resume position; doBusiness reads back these
     * same three keys.
     */
    public static Intent jumpIntent(Context context, CourseModel courseModel, int currentPosition, int index) {
        Intent intent = new Intent(context, CourseVideoStageActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("courseModel", courseModel);
        extras.putInt("currentPosition", currentPosition);
        extras.putInt("index", index);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Starts the course at the first stage and position zero.
     */
    public static Intent jumpIntent(Context context, CourseModel courseModel) {
        Intent intent = new Intent(context, CourseVideoStageActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("courseModel", courseModel);
        extras.putInt("currentPosition", 0);
        extras.putInt("index", 0);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_video_stage;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        mVvPlay = findViewById(R.id.vv_play);
        mProgressBar = findViewById(R.id.progress_bar);
        mTvStage = findViewById(R.id.tv_action);
        mTvAction = findViewById(R.id.tv_stage);
        mTvActionName = findViewById(R.id.tv_action_name);
        mBtnDetail = findViewById(R.id.btn_detail);
        mTvTimer = findViewById(R.id.tv_timer);
        mBtnPre = findViewById(R.id.btn_pre);
        mBtnPlay = findViewById(R.id.btn_play);
        mBtnNext = findViewById(R.id.btn_next);

        EventManager.register(this);
        // The tick does all per-frame bookkeeping: it samples the player, derives the repetition
        // count and progress, and detects the end of the stage.
        countTimer = new CountTimer(100) {
            @Override
            protected void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                millisFly = millisUntilFinished;
                CourseStageModel nowCourse = getCurrent();
                currentPosition = (int) mVvPlay.getCurrentPosition();
                currentDuration = (int) mVvPlay.getDuration();
                // Skipping a zero duration keeps the rate below from dividing by zero, so ticks do
                // nothing until the player reports a length.
                if (currentDuration == 0) {
                    return;
                }
                if (totalActionDuration < currentDuration) {
                    totalActionDuration = currentDuration;
                }

                // Example: videoActionCount 4, an 8000 ms video and position 3000 give rate 0.375
                // and skipTime round(1.5) = 2. In the second pass (loopCount 1), actionCountThis
                // is 4 + 2 = 6, which is shown as 7 after the +1 below.
                float rate = 1f * currentPosition / currentDuration;
                int skipTime = Math.round(totalActionCount * rate);
                int actionCountThis = loopCount * nowCourse.videoActionCount + skipTime;

                // Play time summed across passes. With an 8000 ms video, loopCount 3 and position
                // 6000 give 30000, which reaches a 30 s stage and ends it.
                int proThis = loopCount * currentDuration + currentPosition;
                mProgressBar.setMax(totalActionDuration);
                mProgressBar.setProgress(proThis);

                int actionCountLast = actionCount;
                // The count is one-based and capped, so the display never goes past repeatCount,
                // e.g. 10/10 stays while the last pass finishes.
                actionCount = Math.min(nowCourse.repeatCount, actionCountThis + 1);
                // Only a change is spoken, so the ticks inside one repetition stay silent.
                if (actionCountLast != actionCount) {
                    onActionChanged(actionCount);
                }
                String stringFormat = actionCount + "/" + nowCourse.repeatCount;
                mTvAction.setText(stringFormat);

                // close to the end, so the next restart of the looping video counts as a new loop
                int shouldLoopCountDelay = 500;
                // Compares against the position within the current pass, so it is true only in
                // the last 500 ms of each loop.
                shouldLoopCount = currentDuration - currentPosition < shouldLoopCountDelay;

                // onPlayActionEnd pauses this timer, which keeps the end from firing again on the
                // following ticks.
                if (proThis >= totalActionDuration) {
                    Logger.d(">>>", "nowPosition - totalActionDuration " + (proThis - totalActionDuration));
                    onPlayActionEnd();
                }

                // Remaining time reported by the timer; the same value is kept in millisFly for
                // the result screen.
                String formatTime = CourseUtils.millisToStringShort(millisUntilFinished);
                mTvTimer.setText(formatTime);
            }
        };
    }

    private CountTimer countTimer;
    /**
     * Last millisUntilFinished from the timer; it is handed to CourseBreatheResultActivity when
     * the course ends.
     */
    private long millisFly;

    private void onActionChanged(int actionCount) {
        numberSoundUtils.playNumber(actionCount);
    }

    /**
     * Needs courseModel set and index inside courseContentList; List.get throws for an
     * out-of-range index.
     */
    private CourseStageModel getCurrent() {
        return courseModel.courseContentList.get(index);
    }

    @Override
    public void doBusiness() {
        // Without extras, courseModel stays null and currentPosition and index stay zero.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            courseModel = extras.getParcelable("courseModel");
            currentPosition = extras.getInt("currentPosition");
            index = extras.getInt("index");
        }
        BarUtils.setStatusBarTransparent(mActivity);
        numberSoundUtils = NumberSoundUtils.getInstance(mActivity);

        // The five prompt clips are created once here and released only in onDestroy.
        first_motion = SoundPoolPlayer.create(getApplicationContext(), R.raw.eg_2_first_motion);
        take_a_rest = SoundPoolPlayer.create(getApplicationContext(), R.raw.eg_10_take_a_rest);
        next_motion = SoundPoolPlayer.create(getApplicationContext(), R.raw.eg_13_next_motion);
        last_motion = SoundPoolPlayer.create(getApplicationContext(), R.raw.eg_14_last_motion);
        well_done = SoundPoolPlayer.create(getApplicationContext(), R.raw.eg_16_well_done);
        // This completion listener is the only path to the result screen. It passes the last timer
        // value and finishes this activity.
        well_done.setOnCompletionListener(mp -> {
            Logger.d(">>>", "playActionEnd>>>");
            startActivity(CourseBreatheResultActivity.jumpIntent(mActivity, courseModel, millisFly));
            finish();
        });

        // first_motion, last_motion and next_motion share the same follow-up. Each plays the
        // stage's mp3 from the course actions directory through a new player, then starts the
        // countdown; if the file is missing, the countdown starts at once.
        first_motion.setOnCompletionListener(mp -> {
            CourseStageModel current = getCurrent();
            File actionAudio = new File(courseModel.getCourseActionsDir(), current.getAudioFileName() + ".mp3");
            if (actionAudio.exists()) {
                SoundPoolPlayer actionPlayer = SoundPoolPlayer.create(mActivity, actionAudio.getAbsolutePath());
                actionPlayer.setOnCompletionListener(mp1 -> startCountDown());
                actionPlayer.play();
            } else {
                startCountDown();
            }
        });
        last_motion.setOnCompletionListener(mp -> {
            CourseStageModel current = getCurrent();
            File actionAudio = new File(courseModel.getCourseActionsDir(), current.getAudioFileName() + ".mp3");
            if (actionAudio.exists()) {
                SoundPoolPlayer actionPlayer = SoundPoolPlayer.create(mActivity, actionAudio.getAbsolutePath());
                actionPlayer.setOnCompletionListener(mp1 -> startCountDown());
                actionPlayer.play();
            } else {
                startCountDown();
            }
        });
        next_motion.setOnCompletionListener(mp -> {
            CourseStageModel current = getCurrent();
            File actionAudio = new File(courseModel.getCourseActionsDir(), current.getAudioFileName() + ".mp3");
            if (actionAudio.exists()) {
                SoundPoolPlayer actionPlayer = SoundPoolPlayer.create(mActivity, actionAudio.getAbsolutePath());
                actionPlayer.setOnCompletionListener(mp1 -> startCountDown());
                actionPlayer.play();
            } else {
                startCountDown();
            }
        });
        courseStartUtil = CourseStartUtil.getInstance(mActivity);
        // Opening the detail sheet freezes the video, timer and countdown. The sheet receives the
        // stage index and current position so playback can continue from that point.
        mBtnDetail.setOnClickListener(v -> {
            int iCurrentPosition = (int) mVvPlay.getCurrentPosition();
            mVvPlay.pause();
            countTimer.pause();
            courseStartUtil.stop();
            courseStageBottomDialog = new CourseStageBottomDialog();
            Bundle extras1 = new Bundle();
            extras1.putParcelable("courseModel", courseModel);
            extras1.putInt("currentPosition", iCurrentPosition);
            extras1.putInt("index", index);
            courseStageBottomDialog.setArguments(extras1);
            courseStageBottomDialog.show(getSupportFragmentManager(), "course");
        });
        // Sets the video source and start offset ahead of time; resetPath sets them again when the
        // countdown ends.
        setNowPlay();
        // Both caches are bypassed, so the image is fetched anew on every request. The result is
        // drawn as the video view's background.
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true);
        Glide.with(mActivity)
                .applyDefaultRequestOptions(options)
                .load(SpfUser.getRealUrl(courseModel.courseContentList.get(index).coverImg))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mVvPlay.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        // startNowAction begins the chain of intro audio, stage audio, countdown and then video
        // playback.
        if (courseModel != null) {
            setController();
            startNowAction();
        }
    }

    /**
     * Resets the per-stage counters, picks the intro clip by the stage's place in the list and
     * loads the stage thumbnail. Video playback waits until the audio and countdown have finished.
     */
    private void startNowAction() {
        mProgressBar.setProgress(0);
        mVvPlay.pause();
        countTimer.pause();
        CourseStageModel current = getCurrent();
        File file = new File(courseModel.getCourseActionsDir(), current.getVideoThumbnailFileName() + ".jpg");

        // Zeroing these restarts loop counting and the spoken count for the new stage.
        loopCount = 0;
        actionCount = 0;
        totalActionCount = current.videoActionCount;
        totalActionDuration = current.duration * 1000;
        refreshState();

        // Stops any earlier clip and countdown so intros don't overlap when stages change quickly.
        stopAllAudio();

        // Index 0 is tested first, so a single-stage course plays first_motion, not last_motion.
        if (index == 0) {
            first_motion.play();
        } else if (index == courseModel.courseContentList.size() - 1) {
            last_motion.play();
        } else {
            next_motion.play();
        }

        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true);
        Glide.with(mActivity)
                .applyDefaultRequestOptions(options)
                .load(file)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mVvPlay.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * Runs when a countdown begins. If any of the three dialogs is on screen, it halts audio,
     * countdown, video and timer so training does not start underneath it.
     */
    private void checkPlayWhenDialog() {
        if (courseDozeDialog != null && courseDozeDialog.isShowing()) {
            stopAllAudio();
            mVvPlay.pause();
            countTimer.pause();
        }
        if (courseStageBottomDialog != null && courseStageBottomDialog.isVisible()) {
            stopAllAudio();
            mVvPlay.pause();
            countTimer.pause();
        }
        if (courseExitDialog != null && courseExitDialog.isShowing()) {
            stopAllAudio();
            mVvPlay.pause();
            countTimer.pause();
        }
    }

    /**
     * The null checks skip dialogs that were never created. Dismissing the rest dialog also runs
     * its dismiss listener.
     */
    private void dismissAll() {
        if (courseStageBottomDialog != null) {
            courseStageBottomDialog.dismiss();
        }
        if (courseDozeDialog != null) {
            courseDozeDialog.dismiss();
        }
        if (courseExitDialog != null) {
            courseExitDialog.dismiss();
        }
    }

    /**
     * When the countdown animation ends, open dialogs are closed and resetPath plays the video
     * from currentPosition.
     */
    private void startCountDown() {
        Logger.d(">>>", "startCountDown");
        courseStartUtil.start(numberSoundUtils, new CourseStartUtil.AnimationState() {
            @Override
            public void start() {
                Logger.d(">>>", "anim start");
                checkPlayWhenDialog();
            }

            @Override
            public void end() {
                Logger.d(">>>", "anim end");
                dismissAll();
                resetPath();
            }
        });
    }

    private void setController() {
        // While the video plays, this button opens the exit dialog, which pauses everything;
        // otherwise it starts the video.
        mBtnPlay.setOnClickListener(v -> {
            if (mVvPlay.isPlaying()) {
                onBackPressed();
            } else {
                mVvPlay.start();
            }
        });
        mBtnPre.setOnClickListener(v -> {
            // The countdown is stopped before moving. refreshState runs even when the move is
            // refused, which restores the labels and button states.
            courseStartUtil.stop();
            if (canGoPre()) {
                index--;
                currentPosition = 0;
                startNowAction();
            }
            refreshState();
        });
        mBtnNext.setOnClickListener(v -> {
            courseStartUtil.stop();
            if (canGoNext()) {
                index++;
                currentPosition = 0;
                startNowAction();
            }
            refreshState();
        });
        mVvPlay.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                // The first play starts the timer and later plays resume it, so its remaining time
                // carries over pauses. Clearing the flag stops a stale value from before the pause
                // from counting a loop.
                if (playState == VideoView.STATE_PLAYING) {
                    shouldLoopCount = false;
                    Logger.d(">>>", "playState:STATE_PLAYING");
                    if (countTimer.getState() == CountTimer.STATE_PAUSED) {
                        countTimer.resume();
                    } else {
                        countTimer.start();
                    }
                } else if (playState == VideoView.STATE_PAUSED) {
                    // Pausing the video also pauses the timer and silences every clip, keeping the
                    // count and prompts in step with the picture.
                    Logger.d(">>>", "playState:STATE_PAUSED");
                    countTimer.pause();
                    stopAllAudio();
                } else if (playState == 6) {
                    if (shouldLoopCount) {
                        shouldLoopCount = false;
                        loopCount++;
                    }
                    Logger.d(">>>", "loopCount now=" + loopCount);
                }
            }
        });
    }

    /**
     * Called from the tick once summed play time reaches the stage length. Zeroing the position
     * makes the next stage start from its beginning.
     */
    private void onPlayActionEnd() {
        currentPosition = 0;
        Logger.d(">>>", "onPlayActionEnd videoPlayCount:");
        CourseStageModel current = getCurrent();
        // Releasing the player and pausing the timer stop any further ticks from entering this
        // method again.
        mVvPlay.release();
        countTimer.pause();
        // A stage with a rest gap shows the rest dialog for gap seconds and advances, or finishes
        // the course on the last stage, when it is dismissed, however it was dismissed.
        if (current.gap != 0) {
            Logger.d(">>>", "onPlayActionEnd gap");
            take_a_rest.play();
            courseDozeDialog = new CourseDozeDialog(mActivity, R.style.BaseDialogStyle)
                    .setCourseName(current.name)
                    .setDozeTime(current.gap * 1000)
                    .setOnDialogDismissListener(dialog -> {
                        if (canGoNext()) {
                            mBtnNext.performClick();
                            countTimer.resume();
                        } else {
                            well_done.play();
                        }
                    });
            courseDozeDialog.show();
        } else {
            // With no gap, it advances through the Next button handler, exactly as a tap would, or
            // ends the course with well_done.
            if (canGoNext()) {
                Logger.d(">>>", "onPlayActionEnd next");
                mBtnNext.performClick();
            } else {
                Logger.d(">>>", "onPlayActionEnd complete");
                well_done.play();
            }
        }
    }

    /**
     * Runs when the countdown ends: it reloads the stage video, then starts or resumes both
     * playback and the timer.
     */
    private void resetPath() {
        Logger.d(">>>", "resetPath");
        setNowPlay();
        playOrResume();
    }

    /**
     * Looping makes the video restart after each pass, which is what loopCount counts.
     * skipPositionWhenPlay applies the saved currentPosition as the start offset.
     */
    private void setNowPlay() {
        CourseStageModel current = getCurrent();
        File videoFile = new File(courseModel.getCourseActionsDir(), current.getVideoFileName() + ".mp4");
        mVvPlay.setLooping(true);
        mVvPlay.setUrl(videoFile.getAbsolutePath());
        mVvPlay.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
        mVvPlay.skipPositionWhenPlay(currentPosition);
    }

    private void playOrResume() {
        // The timer is started from idle on first use and resumed otherwise. A player still in its
        // idle state is started; any other player is replayed.
        if (countTimer.getState() == CountTimer.STATE_IDLE) {
            countTimer.start();
        } else {
            countTimer.resume();
        }
        if (mVvPlay.isInIdleState()) {
            mVvPlay.start();
        } else {
            mVvPlay.replay(false);
        }
    }

    /**
     * Runs on the main thread with a stage index and position. A different stage restarts the
     * intro chain, which later plays from msg.currentProgress through setNowPlay. The same stage
     * resumes playback directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventVideo msg) {
        currentPosition = msg.currentProgress;
        boolean isStageChanged = index != msg.index;
        index = msg.index;
        Logger.d(">>>", "reset start train>>>");
        if (isStageChanged) {
            startNowAction();
        } else {
            playOrResume();
        }
        refreshState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVvPlay.pause();
        countTimer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVvPlay.resume();
        countTimer.resume();
    }

    @Override
    protected void onStop() {
        // Dialogs close when the screen leaves view. For the rest dialog, this runs its listener,
        // which advances the stage or plays well_done.
        super.onStop();
        dismissAll();
    }

    @Override
    protected void onDestroy() {
        // Tears down every player this activity created. The clips and countdown are stopped
        // before they are released.
        super.onDestroy();
        mVvPlay.release();
        countTimer.cancel();
        numberSoundUtils.release();
        numberSoundUtils = null;
        stopAllAudio();
        releaseAllAudio();
        EventManager.unregister(this);
    }

    /**
     * Stops all five prompt clips and the countdown; called whenever playback pauses or a stage
     * restarts.
     */
    private void stopAllAudio() {
        first_motion.stop();
        take_a_rest.stop();
        next_motion.stop();
        last_motion.stop();
        well_done.stop();
        courseStartUtil.stop();
    }

    private void releaseAllAudio() {
        first_motion.release();
        take_a_rest.release();
        next_motion.release();
        last_motion.release();
        well_done.release();
        countTimer.cancel();
        courseStartUtil.release();
    }

    private boolean canGoPre() {
        return index - 1 >= 0;
    }

    /**
     * True while index is below the last position, e.g. index 3 in a list of 5 stages.
     */
    private boolean canGoNext() {
        return index + 1 <= courseModel.courseContentList.size() - 1;
    }

    /**
     * Resets the repetition label to 1/repeatCount and shows the stage one-based, e.g. index 2 of
     * 5 becomes "3/5". Each arrow is disabled and dimmed at its end of the list.
     */
    private void refreshState() {
        CourseStageModel current = getCurrent();
        mTvAction.setText("1/" + current.repeatCount);
        mTvStage.setText(index + 1 + "/" + courseModel.courseContentList.size());
        mTvActionName.setText(current.name);
        Logger.d(">>>", "refreshState:" + canGoPre() + "/" + canGoNext());
        if (canGoNext()) {
            mBtnNext.setEnabled(true);
            mBtnNext.setImageResource(R.drawable.s_s_44_200139);
        } else {
            mBtnNext.setEnabled(false);
            mBtnNext.setImageResource(R.drawable.s_s_44_200139_1);
        }
        if (canGoPre()) {
            mBtnPre.setEnabled(true);
            mBtnPre.setImageResource(R.drawable.s_s_44_200140);
        } else {
            mBtnPre.setEnabled(false);
            mBtnPre.setImageResource(R.drawable.s_s_44_200140_1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always pauses and asks first. The positive button resumes through playOrResume; any
        // other choice finishes without the result screen.
        stopAllAudio();
        mVvPlay.pause();
        countTimer.pause();
        courseExitDialog = new CourseExitDialog(mActivity, R.style.BaseDialogStyle)
                .setCourseName(getCurrent().name)
                .setOnDialogClickListener((dialog, which) -> {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        playOrResume();
                    } else {
                        finish();
                    }
                });
        courseExitDialog.show();
    }

}
