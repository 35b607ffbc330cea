/*
 * Maps a recorder type name to a new Recorder: "MP3" gives RecorderMp3, and "AAC" or any other
 * name gives RecorderAac.
 */
package com.dranotra.dell.baseimpl;

import wbr.com.libbase.base.recorder.Recorder;
import wbr.com.libbase.base.recorder.RecorderProcessor;

public class RecorderImpl implements RecorderProcessor {

  @Override
  public Recorder newRecorder(String type) {
    // Switching on a null type throws NullPointerException.
    switch (type) {
      case "AAC":
        return new RecorderAac();
      case "MP3":
        return new RecorderMp3();
      default:
        return new RecorderAac();
    }
  }
}
