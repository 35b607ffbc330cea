package custom.wbr.com.libconsult.voice.recorder;

import java.io.File;
import java.io.IOException;

/**
 * Recorder contract: prepare an output file, start, stop, release, and report the current loudness
 * scaled to a level.
 */
public interface Recorder {

    void prepare(File file) throws IOException;

    void release();

    void start();

    void stop();

    File getFile();

    int getVoiceLevel(int maxLevel);
}
