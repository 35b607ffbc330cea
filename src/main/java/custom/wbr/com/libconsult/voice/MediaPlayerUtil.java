/*
 * Plays one voice clip at a time through a single eagerly created instance that owns at most one
 * MediaPlayer. Callers set the completion and error listeners, then call player(path). That call
 * releases any earlier player, captures the current listeners, builds a new player and prepares it
 * asynchronously so it starts when ready. mPlayer is the only shared state. Every finish, error or
 * setup failure clears it through stopPlay, so isPlaying becomes false afterwards.
 */
package custom.wbr.com.libconsult.voice;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.File;

import wbr.com.libbase.SpfUser;

/**
 * 语音播放：全局一个播放器，同时只播一条语音。
 * 用法：getMediaPlayer().setListener(完成监听).setListener(错误监听).player(地址)；
 * 地址是本地文件（刚录的语音）或服务器上的相对路径。
 */
public class MediaPlayerUtil {

    private static final MediaPlayerUtil INSTANCE = new MediaPlayerUtil();

    /**
     * Null whenever nothing is loaded; a non-null value is always the most recent player created
     * by player().
     */
    private MediaPlayer mPlayer;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private MediaPlayer.OnErrorListener mErrorListener;

    private MediaPlayerUtil() {
    }

    public static MediaPlayerUtil getMediaPlayer() {
        return INSTANCE;
    }

    /**
     * The two setListener overloads differ only in listener type. A one-argument lambda picks the
     * completion one and a three-argument lambda picks the error one.
     */
    public MediaPlayerUtil setListener(MediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
        return this;
    }

    public MediaPlayerUtil setListener(MediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
        return this;
    }

    public boolean isPlaying() {
        try {
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * 停止正在播放的语音（播放完成监听不会被调用）
     */
    public void stopPlay() {
        // stop() throws IllegalStateException while the player is still preparing. release() still
        // runs after it, and clearing the field keeps a released player from being used again.
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // 还没准备好
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 播放一条语音，先停掉正在播放的那条；准备好后开始播放
     */
    public void player(String path) {
        stopPlay();
        // The listeners are copied now, so setListener calls made during playback affect only the
        // next clip, not this one.
        final MediaPlayer.OnCompletionListener completion = mCompletionListener;
        final MediaPlayer.OnErrorListener error = mErrorListener;
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        // prepareAsync below returns at once; playback begins only in this callback.
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnCompletionListener(mp -> {
            // Only tears down if this player is still the current one, so a callback from a
            // replaced player cannot stop the clip that took its place.
            if (mPlayer == mp) {
                stopPlay();
            }
            if (completion != null) {
                completion.onCompletion(mp);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mPlayer == mp) {
                stopPlay();
            }
            // Hands MediaPlayer back false when no error listener is set, meaning the error is
            // reported as not handled.
            return error != null && error.onError(mp, what, extra);
        });
        try {
            // 本地文件直接播，否则是服务器上的路径
            String source = path != null && new File(path).isFile() ? path : SpfUser.getRealUrl(path);
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // mPlayer is still this new player here, so stopPlay releases it before the error
            // listener gets MEDIA_ERROR_UNKNOWN with extra 0.
            stopPlay();
            if (error != null) {
                error.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }
}
