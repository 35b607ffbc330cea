/*
 * Records microphone audio to an AAC file in ADTS format through one MediaRecorder owned for the
 * object's lifetime. Calls go prepare, start, stop, and release ends it; prepare resets the
 * recorder first, so the object can record again after stop.
 */
package com.dranotra.dell.baseimpl;

import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.io.IOException;

import wbr.com.libbase.base.recorder.Recorder;

class RecorderAac implements Recorder {

  private File mOutFile ;
  private final MediaRecorder mAacRecorder = new MediaRecorder();


  @Override
  public File getFile() {
    return mOutFile;
  }

  @Override
  public int getVoiceLevel(int maxLevel) {
    //mVoiceValue 为获取到的分贝值
    double voiceValue = mAacRecorder.getMaxAmplitude();
    // Amplitude above 1 becomes 20 * log10 of it: 1000 gives 60, times maxLevel 7 over 90.3 is
    // about 4.65, rounded to 5; 32767 gives about 90.3, so the result is about maxLevel.
    double mVoiceValue = voiceValue > 1 ? 20 * Math.log10(voiceValue) : voiceValue;
    double ratio = mVoiceValue * maxLevel / 90.3D;
    long result;
    try {
      result = Math.round(ratio);
    } catch (Exception e) {
      result = 1;
    }
    return (int) result;
  }

  @Override
  public void prepare(File outFile) throws IOException {
    // outFile must have a parent path, since getParentFile() returns null otherwise.
    outFile.getParentFile().mkdirs();
    mOutFile = outFile;
    mAacRecorder.reset();
    mAacRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    mAacRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
    mAacRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    // Android 8.0 及以上
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      mAacRecorder.setOutputFile(outFile);
    }else {
      mAacRecorder.setOutputFile(outFile.getPath());
    }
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
