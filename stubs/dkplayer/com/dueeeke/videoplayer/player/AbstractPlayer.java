// Stand-in for dkplayer's com.dueeeke.videoplayer.player.AbstractPlayer (the video player library
// is not served by any registry). Own code: what VideoView needs from a decoder.
package com.dueeeke.videoplayer.player;

import android.view.SurfaceHolder;

public abstract class AbstractPlayer {

    /** What a player reports back to its VideoView. */
    public interface PlayerEventListener {
        void onPrepared();

        void onCompletion();

        void onError();

        void onInfo(int what, int extra);

        void onVideoSizeChanged(int width, int height);
    }

    protected PlayerEventListener mPlayerEventListener;

    public void setPlayerEventListener(PlayerEventListener listener) {
        this.mPlayerEventListener = listener;
    }

    /** Creates the underlying decoder. */
    public abstract void initPlayer();

    /** false (after reporting onError) when the source cannot be used. */
    public abstract boolean setDataSource(String path);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    /** Back to the state right after initPlayer(). */
    public abstract void reset();

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setVolume(float leftVolume, float rightVolume);
}
