/*
 * Picks a Recorder implementation from a RecorderModel string. "MP3" gives the MP3 recorder, and
 * any other value, including "AAC" and differently cased strings such as "mp3", gives the AAC
 * recorder.
 */
package custom.wbr.com.libconsult.voice.recorder;

/**
 * 录音工厂
 **/

public class RecorderFactory {

    /**
     * 根据录音模式，获取录音机
     *
     * @return Recorder 录音机
     */
    public static Recorder newRecorder(String recorderModel) {
        Recorder recorder;
        // A switch on a String throws NullPointerException when recorderModel is null.
        switch (recorderModel) {
            case RecorderModel.RECORDER_MODEL_MP3:
                recorder = new RecorderMp3();
                break;
            case RecorderModel.RECORDER_MODEL_AAC:
                recorder = new RecorderAac();
                break;
            default:
                recorder = new RecorderAac();
                break;
        }
        return recorder;
    }
}
