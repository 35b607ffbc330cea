/*
 * Wraps VideoView so that playback state flows to one UniversalMediaController and one
 * VideoViewCallback. The constructor installs private prepared, completion, error and info
 * handlers on the superclass, and the overridden listener setters only store the caller's
 * listeners, which those handlers then call in turn. mPrepared, mPendingStart and mMediaPlayer
 * track readiness: a start before preparation sets mPendingStart, and onPrepared completes the
 * start. While the video plays, mProgressRunnable reports position and duration every 500 ms to
 * both the controller and the callback, rescheduling itself only while isPlaying is true.
 */
package custom.wbr.com.libcommonview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * 课程视频播放器：在系统 VideoView 上加了
 * <ul>
 * <li>控制层 {@link UniversalMediaController}（播放 / 暂停、进度、全屏、缓冲 / 出错 / 完成提示）；</li>
 * <li>状态回调 {@link VideoViewCallback}：开始、暂停、缓冲开始 / 结束、全屏切换，
 * 播放中每 500 毫秒回报一次当前位置和总时长；</li>
 * <li>全屏：窗口加 FLAG_FULLSCREEN，本 View 撑满父布局；退出时还原原来的宽高；</li>
 * <li>pause 时记下播放位置，resume 时回到该位置（页面回到前台、Surface 重建后也能接着播）。</li>
 * </ul>
 * start() 在视频还没准备好时只记下“要播放”，onStart 回调在真正开始时（准备完成后）才发出。
 */
public class UniversalVideoView extends VideoView {

    /**
     * 播放状态回调。
     */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);

        /**
         * @param currentPosition 当前位置，毫秒
         * @param duration        总时长，毫秒（未知时小于等于 0）
         */
        void onCurrentPosition(int currentPosition, int duration);
    }

    /**
     * Milliseconds between progress reports.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private UniversalMediaController mController;
    private VideoViewCallback mCallback;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;

    /** 准备完成时拿到的 MediaPlayer，回调里传出去；未准备好时为 null */
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    /** start() 时还没准备好，准备完成后再发 onStart */
    private boolean mPendingStart;
    /** pause() 时的位置，resume() 用 */
    private int mSavedPosition;

    private boolean mFullscreen;
    /**
     * The layout width and height saved on entering fullscreen and restored on leaving it.
     */
    private int mNormalWidth;
    private int mNormalHeight;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            // The loop ends by itself once playback pauses or completes, after one final report.
            if (isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These calls go to super because this class overrides the setters to store only the
        // caller's listener, which keeps these internal handlers in place.
        super.setOnPreparedListener(this::onPrepared);
        super.setOnCompletionListener(this::onCompletion);
        super.setOnErrorListener(this::onError);
        super.setOnInfoListener(this::onInfo);
    }

    // ---------------------------------------------------------------- 对外接口

    public void setMediaController(UniversalMediaController controller) {
        mController = controller;
        if (controller != null) {
            // Gives the controller a back reference so that its buttons can drive this view.
            controller.setMediaPlayer(this);
        }
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        // Readiness and the saved position are reset before the new source is set, so state from
        // the previous video does not carry over.
        mPrepared = false;
        mPendingStart = false;
        mMediaPlayer = null;
        mSavedPosition = 0;
        super.setVideoPath(path);
        if (mController != null) {
            mController.setProgress(0, 0);
        }
    }

    @Override
    public void start() {
        // The overlay is switched to the playing look before readiness is checked, so a replay or
        // retry clears its prompt even while the video is still loading.
        super.start();
        if (mController != null) {
            mController.hideComplete();
            mController.hideError();
            mController.updatePausePlay();
            mController.show();
        }
        if (mPrepared) {
            // When already prepared, onStart fires immediately and progress reporting begins.
            onStarted();
        } else {
            // 等准备完成：VideoView 会在准备好后自动开始播放
            mPendingStart = true;
            if (mController != null) {
                mController.showLoading();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        mPendingStart = false;
        // Read after super.pause so that resume can return to this point.
        mSavedPosition = getCurrentPosition();
        removeCallbacks(mProgressRunnable);
        if (mController != null) {
            mController.updatePausePlay();
            mController.hideLoading();
            // 暂停时控制条一直显示
            mController.show(0);
        }
        if (mCallback != null) {
            // mMediaPlayer is null if pause is called before preparation has finished.
            mCallback.onPause(mMediaPlayer);
        }
    }

    /**
     * 回到 pause() 时的位置（不自动播放）。
     */
    @Override
    public void resume() {
        // Zero means there is nothing to restore, so a new or completed video is left where it is.
        if (mSavedPosition > 0) {
            seekTo(mSavedPosition);
        }
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        if (mController != null) {
            // Updates the controller immediately instead of waiting for the next progress report.
            mController.setProgress(msec, getDuration());
        }
    }

    /**
     * 停止播放并释放播放器（页面销毁时调用）。
     */
    public void closePlayer() {
        // State is cleared before stopPlayback, so no pending start or later report acts on the
        // released player.
        removeCallbacks(mProgressRunnable);
        mPendingStart = false;
        mPrepared = false;
        mMediaPlayer = null;
        mSavedPosition = 0;
        stopPlayback();
        if (mController != null) {
            mController.hide();
            mController.hideLoading();
            mController.updatePausePlay();
        }
    }

    public boolean isFullScreen() {
        return mFullscreen;
    }

    /**
     * 切换全屏：窗口全屏并让本 View 撑满父布局，退出时还原。状态变化时回调 onScaleChange。
     */
    public void setFullscreen(boolean fullscreen) {
        // Does nothing when already in the requested mode, so the saved size is never overwritten
        // with MATCH_PARENT.
        if (mFullscreen == fullscreen) {
            return;
        }
        // Walks the context chain; without an Activity the window-flag step is skipped but the
        // size still changes.
        Activity activity = findActivity(getContext());
        if (activity != null) {
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params, only the window flag and the stored state change.
        if (lp != null) {
            if (fullscreen) {
                mNormalWidth = lp.width;
                mNormalHeight = lp.height;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = mNormalWidth;
                lp.height = mNormalHeight;
            }
            setLayoutParams(lp);
        }
        mFullscreen = fullscreen;
        if (mController != null) {
            mController.updateScaleButton();
        }
        if (mCallback != null) {
            mCallback.onScaleChange(fullscreen);
        }
    }

    // ---------------------------------------------------------------- 内部

    private void onStarted() {
        mPendingStart = false;
        // The runnable is removed before being posted, so two starts never run two report loops at
        // once.
        removeCallbacks(mProgressRunnable);
        post(mProgressRunnable);
        if (mCallback != null) {
            mCallback.onStart(mMediaPlayer);
        }
    }

    private void reportProgress() {
        int position = getCurrentPosition();
        int duration = getDuration();
        if (mController != null) {
            mController.setProgress(position, duration);
        }
        if (mCallback != null) {
            mCallback.onCurrentPosition(position, duration);
        }
    }

    private void onPrepared(MediaPlayer mp) {
        mMediaPlayer = mp;
        mPrepared = true;
        if (mController != null) {
            mController.hideLoading();
            // The controller shows the duration as soon as it is known, before playback begins.
            mController.setProgress(getCurrentPosition(), getDuration());
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
        // A start requested while the video was loading is completed here, after the caller's
        // prepared listener has run.
        if (mPendingStart) {
            onStarted();
            if (mController != null) {
                mController.updatePausePlay();
            }
        }
    }

    private void onCompletion(MediaPlayer mp) {
        removeCallbacks(mProgressRunnable);
        // Cleared so that resume after completion does not seek back to the end.
        mSavedPosition = 0;
        // One last report so the bar and the callback see the final position.
        reportProgress();
        if (mController != null) {
            mController.updatePausePlay();
            mController.showComplete();
            mController.show(0);
        }
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        removeCallbacks(mProgressRunnable);
        mPendingStart = false;
        // The view counts as unprepared after an error, so the next start waits for preparation
        // again.
        mPrepared = false;
        if (mController != null) {
            mController.showError();
            mController.updatePausePlay();
        }
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mp, what, extra);
        }
        // 已经由控制层提示，不再弹系统的错误对话框
        return true;
    }

    private boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (mController != null) mController.showLoading();
            if (mCallback != null) mCallback.onBufferingStart(mp);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (mController != null) mController.hideLoading();
            if (mCallback != null) mCallback.onBufferingEnd(mp);
        }
        // Buffering is handled here in every case; the caller's listener decides the return value,
        // which is false when no listener is set.
        return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mController != null) {
            mController.toggle();
        }
        // All touches are consumed; only ACTION_DOWN toggles the controller bars.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mProgressRunnable);
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found, and returns null for other
        // contexts such as the application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
