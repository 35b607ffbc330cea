// Stand-in for dkplayer's MediaPlayer-based player (the video player library is not served by any
// registry). Own code on android.media.MediaPlayer; every call that the platform (or a test
// runtime without the media) refuses is turned into onError instead of a crash.
package com.dueeeke.videoplayer.player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

public class AndroidMediaPlayer extends AbstractPlayer {
    private MediaPlayer mediaPlayer;

    @Override
    public void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build());
        mediaPlayer.setOnPreparedListener(mp -> {
            if (mPlayerEventListener != null) mPlayerEventListener.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (mPlayerEventListener != null) mPlayerEventListener.onCompletion();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (mPlayerEventListener != null) mPlayerEventListener.onError();
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (mPlayerEventListener != null) mPlayerEventListener.onInfo(what, extra);
            return true;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (mPlayerEventListener != null) mPlayerEventListener.onVideoSizeChanged(width, height);
        });
    }

    @Override
    public boolean setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
            return true;
        } catch (Exception e) {
            error();
            return false;
        }
    }

    @Override
    public void prepareAsync() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            error();
        }
    }

    @Override
    public void start() {
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            error();
        }
    }

    @Override
    public void pause() {
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            error();
        }
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public void release() {
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void seekTo(long time) {
        try {
            mediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            error();
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        try {
            mediaPlayer.setDisplay(holder);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // No surface to draw on: sound and state carry on without the picture.
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    private void error() {
        if (mPlayerEventListener != null) mPlayerEventListener.onError();
    }
}
