package wbr.com.libbase.base.recorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音
 */
public interface Recorder {
    /**
     * 开始录音
     */
    void start();

    /**
     * 停止录音
     */
    void stop();

    /**
     * 获取输出的文件
     * @return
     */
    File getFile();

    /**
     * 获取当前音量大小
     * @param maxLevel
     * @return
     */
    int getVoiceLevel(int maxLevel);

    /**
     * 准备
     * @param file
     * @throws IOException
     */
    void prepare(File file) throws IOException;

    /**
     * 录音结束
     */
    void release();
}
