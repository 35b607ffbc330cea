/*
 * String constants naming the recording formats accepted by RecorderFactory; the annotation is
 * kept only in source.
 */
package custom.wbr.com.libconsult.voice.recorder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RecorderModel {

    String RECORDER_MODEL_MP3 = "MP3";

    String RECORDER_MODEL_AAC = "AAC";
}
