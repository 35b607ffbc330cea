/*
 * Holds the MP3 and AAC format strings; dropped after compiling, so never checked at runtime.
 */
package wbr.com.libbase.base.recorder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RecorderModel {
    //MP3格式
    String RECORDER_MODEL_MP3 = "MP3";
    String RECORDER_MODEL_AAC = "AAC";
}
