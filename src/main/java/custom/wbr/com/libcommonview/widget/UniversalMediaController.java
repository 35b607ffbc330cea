/*
 * Draws and drives the overlay for a UniversalVideoView: a top bar with an optional close button,
 * a bottom bar with play/pause, times, a seek bar and a fullscreen toggle, and centred loading,
 * error and replay views. The video view pushes state in through the package-private methods
 * (setMediaPlayer, show, setProgress, showLoading and so on), while clicks and seeks here call
 * back into the player. mShowing and a single posted mHideRunnable control the bars: every show
 * cancels the pending hide and may post a new one, so the timeout restarts on each interaction.
 * The status views are independent of the bars.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * {@link UniversalVideoView} 的控制层（盖在视频上面）：
 * <ul>
 * <li>顶部：关闭按钮（设置了 setOnCloseListener 才显示）；</li>
 * <li>底部控制条：播放 / 暂停、当前时间、进度条、总时长、全屏切换；</li>
 * <li>中间状态：缓冲中、出错（点击回调 setOnErrorViewClick）、播放完成（点击从头重播）。</li>
 * </ul>
 * 点击控制层显示 / 隐藏控制条，播放中 3 秒无操作自动隐藏。所有子 View 在代码里创建。
 */
public class UniversalMediaController extends FrameLayout {

    /**
     * Milliseconds before the bars hide on their own after show().
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    /**
     * Null until setMediaPlayer is called; every use checks for null, so the overlay still works
     * without a player.
     */
    private UniversalVideoView mPlayer;

    private final View mTopBar;
    private final ImageView mCloseButton;
    private final View mBottomBar;
    private final ImageView mPlayButton;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    private final SeekBar mSeekBar;
    private final TextView mScaleButton;
    private final ProgressBar mLoadingView;
    private final TextView mErrorView;
    private final TextView mCompleteView;

    /**
     * True between show and hide; toggle reads it to decide which of the two to call.
     */
    private boolean mShowing;
    /**
     * Set while the user drags the seek bar, so setProgress does not move the thumb under the
     * finger.
     */
    private boolean mDragging;
    private OnClickListener mOnCloseListener;
    private OnClickListener mOnErrorViewClick;

    /**
     * A single bound instance, so removeCallbacks can cancel exactly the hide that was posted
     * earlier.
     */
    private final Runnable mHideRunnable = this::hide;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = dp2px(8);

        // 顶部：关闭
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setPadding(padding, padding, padding, padding);
        mCloseButton = new ImageView(context);
        mCloseButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mCloseButton.setOnClickListener(v -> {
            if (mOnCloseListener != null) mOnCloseListener.onClick(v);
        });
        top.addView(mCloseButton, new LinearLayout.LayoutParams(dp2px(32), dp2px(32)));
        // Stays hidden until a close listener is set.
        mCloseButton.setVisibility(GONE);
        mTopBar = top;
        addView(mTopBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // 底部控制条
        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        bottom.setPadding(padding, padding / 2, padding, padding / 2);
        mPlayButton = new ImageView(context);
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        mPlayButton.setOnClickListener(v -> {
            // Every press restarts the hide timer after the play state changes.
            doPauseResume();
            show(DEFAULT_TIMEOUT);
        });
        bottom.addView(mPlayButton, new LinearLayout.LayoutParams(dp2px(32), dp2px(32)));
        mCurrentTime = createTimeText(context);
        bottom.addView(mCurrentTime);
        mSeekBar = new SeekBar(context);
        // Progress is measured in thousandths of the duration, independent of the video's length.
        mSeekBar.setMax(1000);
        // Field initialisers run before the constructor body, so mSeekListener is already set here
        // even though it is declared further down.
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        bottom.addView(mSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mEndTime = createTimeText(context);
        bottom.addView(mEndTime);
        mScaleButton = createTimeText(context);
        mScaleButton.setText("全屏");
        mScaleButton.setPadding(padding, 0, 0, 0);
        mScaleButton.setOnClickListener(v -> {
            if (mPlayer != null) {
                // The player performs the switch and calls updateScaleButton itself, so the label
                // is not changed here.
                mPlayer.setFullscreen(!mPlayer.isFullScreen());
            }
            show(DEFAULT_TIMEOUT);
        });
        bottom.addView(mScaleButton);
        mBottomBar = bottom;
        addView(mBottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // 中间状态
        mLoadingView = new ProgressBar(context);
        mLoadingView.setIndeterminate(true);
        addView(mLoadingView, new LayoutParams(dp2px(40), dp2px(40), Gravity.CENTER));

        mErrorView = createCenterText(context, "视频加载失败，点击重试");
        mErrorView.setOnClickListener(v -> {
            if (mOnErrorViewClick != null) mOnErrorViewClick.onClick(v);
        });
        addView(mErrorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mCompleteView = createCenterText(context, "重新播放");
        mCompleteView.setOnClickListener(v -> {
            // A replay starts from the beginning: hide the prompt, seek to 0, then start.
            hideComplete();
            if (mPlayer != null) {
                mPlayer.seekTo(0);
                mPlayer.start();
            }
        });
        addView(mCompleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The overlay starts with every status view and both bars hidden and both times showing
        // 00:00.
        hideLoading();
        hideError();
        hideComplete();
        hide();
        setProgress(0, 0);
    }

    private TextView createTimeText(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        return textView;
    }

    private TextView createCenterText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setBackgroundColor(0x99000000);
        int padding = dp2px(12);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        return textView;
    }

    /**
     * 由 {@link UniversalVideoView#setMediaController} 调用。
     */
    void setMediaPlayer(UniversalVideoView player) {
        mPlayer = player;
        updatePausePlay();
        updateScaleButton();
    }

    public void setOnCloseListener(OnClickListener listener) {
        mOnCloseListener = listener;
        // Passing null hides the close button again.
        mCloseButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setOnErrorViewClick(OnClickListener listener) {
        mOnErrorViewClick = listener;
    }

    // ---------------------------------------------------------------- 控制条

    /**
     * 显示控制条，timeout 毫秒后自动隐藏（0 表示不自动隐藏）。
     */
    void show(int timeout) {
        mShowing = true;
        mTopBar.setVisibility(VISIBLE);
        mBottomBar.setVisibility(VISIBLE);
        updatePausePlay();
        // Any earlier hide is cancelled first so that repeated shows restart the timer instead of
        // stacking up; a timeout of 0 leaves the bars visible.
        removeCallbacks(mHideRunnable);
        if (timeout > 0) {
            postDelayed(mHideRunnable, timeout);
        }
    }

    void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * 隐藏控制条（缓冲 / 出错 / 完成这些状态提示不受影响）。
     */
    public void hide() {
        mShowing = false;
        removeCallbacks(mHideRunnable);
        mTopBar.setVisibility(GONE);
        mBottomBar.setVisibility(GONE);
    }

    /** 切换控制条显示状态，播放中显示后自动隐藏 */
    void toggle() {
        if (mShowing) {
            hide();
        } else {
            // When playback is paused or there is no player, the bars stay up until the next tap.
            show(mPlayer != null && mPlayer.isPlaying() ? DEFAULT_TIMEOUT : 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toggle();
        }
        // All touches are consumed so a tap does not reach the views behind the overlay; only
        // ACTION_DOWN toggles the bars.
        return true;
    }

    // ---------------------------------------------------------------- 状态提示

    void showLoading() {
        mLoadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        mLoadingView.setVisibility(GONE);
    }

    void showError() {
        // The error view replaces the loading and replay views, so only one centre prompt is
        // visible at a time.
        hideLoading();
        hideComplete();
        mErrorView.setVisibility(VISIBLE);
    }

    public void hideError() {
        mErrorView.setVisibility(GONE);
    }

    void showComplete() {
        hideLoading();
        mCompleteView.setVisibility(VISIBLE);
    }

    public void hideComplete() {
        mCompleteView.setVisibility(GONE);
    }

    // ---------------------------------------------------------------- 播放器状态同步

    void updatePausePlay() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPlayButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    void updateScaleButton() {
        mScaleButton.setText(mPlayer != null && mPlayer.isFullScreen() ? "退出全屏" : "全屏");
    }

    /**
     * 刷新进度条和时间，单位毫秒；拖动进度条时不刷新进度条位置。
     */
    void setProgress(int position, int duration) {
        if (!mDragging) {
            // Long arithmetic avoids overflow: position 30000 of 120000 ms gives 250, while int
            // arithmetic on 1000 × position would overflow beyond roughly 35 minutes. An unknown
            // duration (0 or less) shows an empty bar.
            mSeekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        }
        // The time labels update even while the user is dragging; only the thumb is held still.
        mCurrentTime.setText(stringForTime(position));
        mEndTime.setText(stringForTime(duration));
    }

    private void doPauseResume() {
        if (mPlayer == null) return;
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            // Resuming from the end clears the replay prompt.
            hideComplete();
            mPlayer.start();
        }
        updatePausePlay();
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // 拖动期间不自动隐藏
            show(0);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags trigger a seek; the programmatic setProgress calls also fire this
            // listener and are ignored here.
            if (!fromUser || mPlayer == null) return;
            int duration = mPlayer.getDuration();
            // Maps the thousandths back to milliseconds; for example, progress 250 of 120000 ms
            // gives 30000. The long cast avoids overflow.
            int position = (int) ((long) duration * progress / 1000L);
            mPlayer.seekTo(position);
            mCurrentTime.setText(stringForTime(position));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            show(DEFAULT_TIMEOUT);
        }
    };

    static String stringForTime(int timeMs) {
        // Negative times are clamped to 0. Example: 3725000 ms is 3725 s and gives 1:02:05, while
        // 65000 ms gives 01:05 because hours appear only when non-zero.
        int totalSeconds = Math.max(0, timeMs) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending hide so it does not run after the view has left the window.
        removeCallbacks(mHideRunnable);
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
