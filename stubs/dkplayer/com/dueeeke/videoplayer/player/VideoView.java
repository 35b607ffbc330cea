// Stand-in for dkplayer's com.dueeeke.videoplayer.player.VideoView (the video player library is
// not served by any registry). Written from the callers: a FrameLayout with a SurfaceView that
// plays a url through AndroidMediaPlayer and keeps the play state, position, duration, looping,
// mute and scale type, reporting state changes to its OnStateChangeListener. A looping video is
// restarted by the view when it completes, reported as a short buffering (STATE_BUFFERING,
// STATE_BUFFERED, STATE_PLAYING), which is how callers count the passes.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VideoView<P extends AbstractPlayer> extends FrameLayout implements AbstractPlayer.PlayerEventListener {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;
    public static final int STATE_START_ABORT = 8;

    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_16_9 = 1;
    public static final int SCREEN_SCALE_4_3 = 2;
    public static final int SCREEN_SCALE_MATCH_PARENT = 3;
    public static final int SCREEN_SCALE_ORIGINAL = 4;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    /** Play states (STATE_*); player states are for full screen / tiny window, which this view has not. */
    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    protected AbstractPlayer mMediaPlayer;
    protected String mUrl;
    protected long mCurrentPosition;
    protected int mCurrentPlayState = STATE_IDLE;
    private boolean mIsLooping;
    private boolean mIsMute;
    private int mScreenScaleType = SCREEN_SCALE_DEFAULT;
    private int mVideoWidth;
    private int mVideoHeight;
    private OnStateChangeListener mOnStateChangeListener;
    private final RenderView mRenderView;
    private SurfaceHolder mSurfaceHolder;

    public VideoView(@NonNull Context context) {
        this(context, null);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Layout attributes are only passed on to FrameLayout here, whereas dkplayer's VideoView
        // also reads its own styleable attributes, such as looping and screen scale type, from
        // them.
        super(context, attrs, defStyleAttr);
        mRenderView = new RenderView(context);
        mRenderView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
            }
        });
        addView(mRenderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /** Position (ms) to seek to once the next source is prepared. */
    public void skipPositionWhenPlay(int position) {
        this.mCurrentPosition = position;
    }

    /** From idle: prepares the url and plays it; when paused or prepared: plays on. */
    public void start() {
        if (isInIdleState() || mCurrentPlayState == STATE_START_ABORT) {
            if (TextUtils.isEmpty(mUrl)) {
                setPlayState(STATE_START_ABORT);
                return;
            }
            initPlayer();
            startPrepare(false);
        } else if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /** Prepares the current url again; resetPosition starts it from the beginning. */
    public void replay(boolean resetPosition) {
        if (resetPosition) {
            mCurrentPosition = 0;
        }
        if (TextUtils.isEmpty(mUrl)) return;
        if (mMediaPlayer == null) {
            initPlayer();
            startPrepare(false);
        } else {
            startPrepare(true);
        }
    }

    /** Frees the decoder and goes back to idle. */
    public void release() {
        if (isInIdleState()) return;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentPosition = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        setPlayState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            return mCurrentPosition;
        }
        return 0;
    }

    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    /** A looping video starts again from the beginning when it completes (see onCompletion). */
    public void setLooping(boolean looping) {
        // Only the flag is kept here, and the player is never told. dkplayer's VideoView passes
        // the flag to the player's setLooping, so the player loops by itself and reports no
        // completion for each pass.
        mIsLooping = looping;
    }

    public void setMute(boolean isMute) {
        mIsMute = isMute;
        if (mMediaPlayer != null) {
            float volume = isMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /** One of the SCREEN_SCALE_* values. */
    public void setScreenScaleType(int screenScaleType) {
        mScreenScaleType = screenScaleType;
        mRenderView.requestLayout();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    /** Prepared and not failed, finished or released: position and duration can be read. */
    protected boolean isInPlaybackState() {
        return mMediaPlayer != null
                && mCurrentPlayState != STATE_ERROR
                && mCurrentPlayState != STATE_IDLE
                && mCurrentPlayState != STATE_PREPARING
                && mCurrentPlayState != STATE_START_ABORT
                && mCurrentPlayState != STATE_PLAYBACK_COMPLETED;
    }

    protected boolean isInIdleState() {
        return mCurrentPlayState == STATE_IDLE;
    }

    protected void initPlayer() {
        mMediaPlayer = new AndroidMediaPlayer();
        mMediaPlayer.setPlayerEventListener(this);
        mMediaPlayer.initPlayer();
        if (mSurfaceHolder != null) mMediaPlayer.setDisplay(mSurfaceHolder);
    }

    private void startPrepare(boolean reset) {
        if (reset) {
            mMediaPlayer.reset();
            if (mSurfaceHolder != null) mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        float volume = mIsMute ? 0f : 1f;
        mMediaPlayer.setVolume(volume, volume);
        if (mMediaPlayer.setDataSource(mUrl)) {
            setPlayState(STATE_PREPARING);
            mMediaPlayer.prepareAsync();
        }
    }

    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onPlayStateChanged(playState);
        }
    }

    // ---- player events ----

    @Override
    public void onPrepared() {
        setPlayState(STATE_PREPARED);
        if (mMediaPlayer == null) return;
        if (mCurrentPosition > 0) {
            mMediaPlayer.seekTo(mCurrentPosition);
        }
        mMediaPlayer.start();
        setPlayState(STATE_PLAYING);
    }

    @Override
    public void onCompletion() {
        mCurrentPosition = 0;
        if (mIsLooping && mMediaPlayer != null) {
            // the next pass: back to the start and on
            setPlayState(STATE_BUFFERING);
            // a listener may have released the player meanwhile
            if (mMediaPlayer == null) return;
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
            setPlayState(STATE_BUFFERED);
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                setPlayState(STATE_PLAYING);
            }
            return;
        }
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public void onError() {
        setPlayState(STATE_ERROR);
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setPlayState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setPlayState(STATE_BUFFERED);
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                setPlayState(STATE_PLAYING);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        mRenderView.requestLayout();
    }

    /**
     * The picture's surface, sized from the video size and the scale type within this view.
     */
    private class RenderView extends SurfaceView {
        RenderView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int[] size = scaledSize(width, height);
            setMeasuredDimension(size[0], size[1]);
        }

        private int[] scaledSize(int width, int height) {
            float ratio;
            switch (mScreenScaleType) {
                case SCREEN_SCALE_MATCH_PARENT:
                    return new int[]{width, height};
                case SCREEN_SCALE_16_9:
                    ratio = 16f / 9f;
                    break;
                case SCREEN_SCALE_4_3:
                    ratio = 4f / 3f;
                    break;
                case SCREEN_SCALE_ORIGINAL:
                    if (mVideoWidth > 0 && mVideoHeight > 0) return new int[]{mVideoWidth, mVideoHeight};
                    return new int[]{width, height};
                default:
                    if (mVideoWidth <= 0 || mVideoHeight <= 0) return new int[]{width, height};
                    ratio = (float) mVideoWidth / mVideoHeight;
                    break;
            }
            if (width <= 0 || height <= 0) return new int[]{width, height};
            boolean wider = (float) width / height > ratio;
            if (mScreenScaleType == SCREEN_SCALE_CENTER_CROP) {
                // Cover the whole view, cutting off what sticks out.
                return wider ? new int[]{width, Math.round(width / ratio)}
                        : new int[]{Math.round(height * ratio), height};
            }
            // Fit inside the view.
            return wider ? new int[]{Math.round(height * ratio), height}
                    : new int[]{width, Math.round(width / ratio)};
        }
    }
}
