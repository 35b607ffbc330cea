/*
 * Records microphone audio as AAC in an ADTS stream using Android's MediaRecorder. Calls must
 * follow MediaRecorder's order: prepare, then start, then stop, and release last. prepare resets
 * the recorder first, so one instance can record several files in turn until it is released.
 * getVoiceLevel turns the latest peak amplitude into decibels and scales it to the caller's level
 * range.
 */
package custom.wbr.com.libconsult.voice.recorder;

import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.io.IOException;

/**
 * Android原生录音，AAC格式
 */

class RecorderAac implements Recorder {

    /**
     * One MediaRecorder per instance, reused across recordings; it cannot be used again after
     * release.
     */
    private final MediaRecorder mAacRecorder = new MediaRecorder();

    private File mOutFile;

    RecorderAac() {

    }

    @Override
    public File getFile() {
        return mOutFile;
    }

    @Override
    public int getVoiceLevel(int maxLevel) {
        //mRecorder.getMaxAmplitude()这个是音频的振幅范围，最大值是32767
        double ratio = (double) mAacRecorder.getMaxAmplitude();
        // Amplitudes of 0 or 1 skip the logarithm, which avoids log10(0) being negative infinity,
        // and are used as the dB value directly.
        double db = ratio;// 分贝
        if (ratio > 1)
            db = 20 * Math.log10(ratio);
        // 90.3 约为最大振幅对应的分贝值，按此换算到 0 ~ maxLevel
        double result = maxLevel * db / 90.3;
        try {
            return (int) Math.round(result);
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public void prepare(File file) throws IOException {

        // Creates the parent folders so the recorder can open the output file.
        file.getParentFile().mkdirs();

        mOutFile = file;

        // Returns the recorder to its initial state, which allows it to be configured again after
        // an earlier recording.
        mAacRecorder.reset();

        mAacRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        mAacRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);

        mAacRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // The File overload of setOutputFile exists only from API 26 (O); older versions take the
        // path string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAacRecorder.setOutputFile(file);
        } else {
            mAacRecorder.setOutputFile(file.getPath());
        }

        // Must come after all the configuration calls above and before start.
        mAacRecorder.prepare();
    }

    @Override
    public void release() {

        mAacRecorder.release();
    }

    @Override
    public void start() {

        mAacRecorder.start();
    }

    @Override
    public void stop() {

        mAacRecorder.stop();

    }

}
