/*
 * Each player owns a SoundPool with one stream and a single sample. The constructor starts the
 * load and reads the clip length with MediaMetadataRetriever. play restarts through stop and
 * startStream. If the sample is not yet loaded, startStream sets playPending, and the load
 * listener starts the stream later. Completion is simulated by posting the completion Runnable
 * delayed by soundDuration, which stop removes again. After release, play does nothing.
 */
package utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

/**
 * 一段短音频（报数、提示音、动作讲解）的播放器。声音由 SoundPool 播放，延迟小；
 * SoundPool 没有播放完成的回调，所以按音频时长在主线程回调 OnCompletionListener。
 * 还没加载完就调用 play() 时，加载完成后再播放。
 */
public class SoundPoolPlayer {

    public interface OnCompletionListener {
        void onCompletion(SoundPoolPlayer player);
    }

    private final SoundPool soundPool;
    private final int soundId;
    /** 音频时长（毫秒），读不到时为 0 */
    private final long soundDuration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCompletionListener onCompletionListener;
    /**
     * Set only by a successful load callback.
     */
    private boolean loaded;
    private boolean playPending;
    private boolean released;
    /**
     * 0 means no stream is playing, which is also the value SoundPool.play returns when it fails.
     */
    private int streamId;

    /**
     * streamId is cleared before the listener runs, so a listener that calls play() again does not
     * stop an already finished stream.
     */
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            streamId = 0;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(SoundPoolPlayer.this);
            }
        }
    };

    /**
     * 播放 res/raw 里的音频
     */
    public static SoundPoolPlayer create(Context context, int resId) {
        return new SoundPoolPlayer(context, resId, null);
    }

    /**
     * 播放本地文件（如下载好的动作讲解）
     */
    public static SoundPoolPlayer create(Context context, String path) {
        return new SoundPoolPlayer(context, 0, path);
    }

    private SoundPoolPlayer(Context context, int resId, String path) {
        // With one stream, a new play on this pool takes over any older stream.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .build();
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            // After a failed load, loaded stays false and a pending play stays pending, so no
            // completion is posted.
            if (status != 0) return;
            loaded = true;
            if (playPending && !released) {
                playPending = false;
                startStream();
            }
        });
        if (path == null) {
            soundId = soundPool.load(context, resId, 1);
            // The length is read apart from the load. It is 0 when it can't be read.
            soundDuration = readDuration(context, resId);
        } else {
            soundId = soundPool.load(path, 1);
            soundDuration = readDuration(path);
        }
    }

    public SoundPoolPlayer setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
        return this;
    }

    /**
     * 从头播放；正在播放时重新开始
     */
    public void play() {
        if (released) return;
        // stop first removes the earlier completion post, so a replay gets only one callback,
        // timed from the new start.
        stop();
        startStream();
    }

    private void startStream() {
        // Full volume on both channels, priority 1, loop 0 (play once), normal rate.
        streamId = soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        // 返回 0 且未加载完：等加载完成再播
        if (streamId == 0 && !loaded) {
            playPending = true;
            return;
        }
        // For a 2300 ms clip the listener runs about 2.3 s after playing starts. With a length of
        // 0 it runs almost at once.
        handler.postDelayed(completion, soundDuration);
    }

    /**
     * 停止播放，不回调完成
     */
    public void stop() {
        playPending = false;
        handler.removeCallbacks(completion);
        // A released pool is never touched again.
        if (streamId != 0 && !released) {
            soundPool.stop(streamId);
        }
        streamId = 0;
    }

    public void release() {
        stop();
        // The released flag lets release be called more than once.
        if (!released) {
            released = true;
            soundPool.release();
        }
    }

    /**
     * 音频时长（毫秒）
     */
    public long getSoundDuration() {
        return soundDuration;
    }

    private static long readDuration(Context context, int resId) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Any failure, including a raw resource that can't be opened as a file descriptor, falls
        // to the catch and gives 0.
        try (AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId)) {
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            return parseDuration(retriever);
        } catch (Exception e) {
            return 0;
        } finally {
            releaseQuietly(retriever);
        }
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return parseDuration(retriever);
        } catch (Exception e) {
            return 0;
        } finally {
            releaseQuietly(retriever);
        }
    }

    private static long parseDuration(MediaMetadataRetriever retriever) {
        String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The key gives the length as a string of milliseconds. A value that is not a number makes
        // parseLong throw, and the calling readDuration returns 0.
        return value == null ? 0 : Long.parseLong(value);
    }

    /**
     * A failing release is swallowed, so the finally block can't replace the duration already
     * being returned.
     */
    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
