/*
 * Adapts a shared recorder to this module's Recorder interface by passing every call straight
 * through. The recorder comes from LoaderFactory's registered factory for RECORDER_MODEL_MP3. It
 * is created once per RecorderMp3, so prepare, start, stop and release all act on that same
 * object.
 */
package custom.wbr.com.libconsult.voice.recorder;

import java.io.File;
import java.io.IOException;

import wbr.com.libbase.LoaderFactory;

/**
 * MP3录音：使用应用注册的 MP3 录音机（baseimpl.RecorderMp3，AudioRecord + LAME 编码），
 * 按本模块的 Recorder 接口转调。
 */
class RecorderMp3 implements Recorder {

    /**
     * Built in the field initialiser, so the factory must be registered before the first
     * RecorderMp3 is constructed.
     */
    private final wbr.com.libbase.base.recorder.Recorder mRecorder =
            LoaderFactory.getInstance().getRecorder().newRecorder(RecorderModel.RECORDER_MODEL_MP3);

    RecorderMp3() {

    }

    @Override
    public void prepare(File file) throws IOException {
        mRecorder.prepare(file);
    }

    @Override
    public void release() {
        mRecorder.release();
    }

    @Override
    public void start() {
        mRecorder.start();
    }

    @Override
    public void stop() {
        mRecorder.stop();
    }

    @Override
    public File getFile() {
        return mRecorder.getFile();
    }

    @Override
    public int getVoiceLevel(int maxLevel) {
        return mRecorder.getVoiceLevel(maxLevel);
    }
}
