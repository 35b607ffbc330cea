/*
 * Records from the microphone into an MP3 file on a worker thread. prepare opens the AudioRecord
 * and the file stream, and start hands both to a new thread running record. stop or release call
 * finish, which stops the AudioRecord, waits for the thread to flush and close the file, and frees
 * everything. The public methods are synchronized, so they never interleave; callers and the
 * worker share only mRecording and mAmplitude, both volatile. The nested Mp3Encoder wraps jump3r's
 * LAME and is created and closed within each worker run.
 */
package com.dranotra.dell.baseimpl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;
import wbr.com.libbase.base.recorder.Recorder;

/**
 * MP3 recorder: AudioRecord gives 16-bit mono PCM, a worker thread encodes it with the pure-Java
 * LAME port (jump3r) straight into the output file. Android has no MP3 encoder of its own.
 * prepare -> start -> stop (or release); prepare may be called again for the next file.
 */
class RecorderMp3 implements Recorder {

  // 16 kHz mono, CBR 32 kbps: MPEG-2 Layer III, enough for speech
  private static final int SAMPLE_RATE = 16000;
  /**
   * 32 kbps means 4000 bytes of MP3 per second of audio.
   */
  private static final int BIT_RATE_KBPS = 32;
  // LAME quality 0 (best, slowest) .. 9 (worst, fastest)
  private static final int QUALITY = 5;
  // PCM is read 100 ms at a time
  private static final int READ_SAMPLES = SAMPLE_RATE / 10;

  private File mOutFile;
  private AudioRecord mAudioRecord;
  private OutputStream mOutput;
  /**
   * Non-null from start until finish; start checks it to refuse a second start.
   */
  private Thread mWorker;
  /**
   * finish clears this to end the worker loop; it is volatile because the worker thread reads it.
   */
  private volatile boolean mRecording;
  // Peak of the last PCM read (0..32768)
  private volatile int mAmplitude;

  @Override
  public File getFile() {
    return mOutFile;
  }

  @Override
  public int getVoiceLevel(int maxLevel) {
    // Example with maxLevel 7: a peak of 1000 is 20 * log10(1000) = 60 dB, and 60 * 7 / 90.3 =
    // 4.65 rounds to 5. Peaks of 0 or 1 skip the logarithm and are clamped to 1.
    double voiceValue = mAmplitude;
    // Same scale as the AAC recorder: decibels of the peak, 90.3 dB (32767) maps to maxLevel;
    // kept within 1..maxLevel.
    double mVoiceValue = voiceValue > 1 ? 20 * Math.log10(voiceValue) : voiceValue;
    long result = Math.round(mVoiceValue * maxLevel / 90.3D);
    return (int) Math.max(1, Math.min(maxLevel, result));
  }

  @Override
  public synchronized void prepare(File outFile) throws IOException {
    // A recording still open from the last prepare is finished first.
    finish();
    // Missing directories are created; the file itself is created or truncated by the
    // FileOutputStream below.
    outFile.getParentFile().mkdirs();
    mOutFile = outFile;
    int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT);
    // getMinBufferSize returns a negative error code when the device cannot record this format.
    // The buffer requested below is the larger of this and 1600 samples * 2 bytes * 2 reads = 6400
    // bytes.
    if (minBuffer <= 0) {
      throw new IOException("unsupported audio format: " + minBuffer);
    }
    // Room for at least two reads, so the worker may fall behind a little.
    AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
        Math.max(minBuffer, READ_SAMPLES * 2 * 2));
    // Without the RECORD_AUDIO permission or with the microphone taken, it stays uninitialized.
    if (record.getState() != AudioRecord.STATE_INITIALIZED) {
      // Released before throwing, because the record is not yet stored where finish could free it.
      record.release();
      throw new IOException("AudioRecord not initialized");
    }
    try {
      mOutput = new BufferedOutputStream(new FileOutputStream(outFile));
    } catch (IOException e) {
      // The same applies when the file cannot be opened. mAudioRecord is assigned only after both
      // steps succeed, so a failed prepare leaves nothing for finish.
      record.release();
      throw e;
    }
    mAudioRecord = record;
  }

  @Override
  public synchronized void start() {
    // Nothing prepared, already started, or stopped before this (start comes from another thread).
    if (mAudioRecord == null || mWorker != null) {
      return;
    }
    // The worker gets its own references, so finish clearing the fields does not change what the
    // running loop uses.
    final AudioRecord record = mAudioRecord;
    final OutputStream output = mOutput;
    // Set before the worker starts, since its loop checks this first and would otherwise end at
    // once.
    mRecording = true;
    record.startRecording();
    mWorker = new Thread(new Runnable() {
      @Override
      public void run() {
        record(record, output);
      }
    }, "RecorderMp3");
    mWorker.start();
  }

  @Override
  public synchronized void stop() {
    finish();
  }

  @Override
  public synchronized void release() {
    // stop and release do the same work; either leaves the recorder ready for another prepare.
    finish();
  }

  /**
   * Ends the recording and waits until the worker has flushed and closed the MP3 file, so the file
   * is complete when stop/release return; then frees the AudioRecord.
   */
  private void finish() {
    AudioRecord record = mAudioRecord;
    if (record == null) {
      return;
    }
    // The worker sees this at its next loop check.
    mRecording = false;
    if (mWorker != null) {
      // stop also wakes a read that is waiting for data
      record.stop();
      boolean interrupted = false;
      // Joined in a loop so an interrupt cannot cut the wait short, and the interrupt flag is
      // restored afterwards so the caller still sees it. The file is therefore complete when
      // finish returns.
      while (mWorker.isAlive()) {
        try {
          mWorker.join();
        } catch (InterruptedException e) {
          interrupted = true;
        }
      }
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    } else {
      // Never started: the file stays empty.
      closeQuietly(mOutput);
    }
    // Released only after the worker has ended, since the worker reads from it until then.
    record.release();
    mAudioRecord = null;
    mOutput = null;
    mWorker = null;
    // With the amplitude reset, getVoiceLevel reports 1 between recordings.
    mAmplitude = 0;
  }

  /**
   * Worker loop: read PCM, note its peak for getVoiceLevel, encode and write, until stopped; then
   * flush the encoder and close the file.
   */
  private void record(AudioRecord record, OutputStream output) {
    // One encoder per recording. LAME holds back samples that do not fill a frame, which is why
    // flush runs after the loop.
    Mp3Encoder encoder = new Mp3Encoder(SAMPLE_RATE, BIT_RATE_KBPS, QUALITY);
    short[] pcm = new short[READ_SAMPLES];
    // Sized by outputSize so that one read's encoded output always fits; it is reused for flush.
    byte[] mp3 = new byte[Mp3Encoder.outputSize(READ_SAMPLES)];
    try {
      while (mRecording) {
        // read may return fewer than pcm.length samples, so only the first read samples are
        // scanned and encoded.
        int read = record.read(pcm, 0, pcm.length);
        if (read < 0) {
          // ERROR_INVALID_OPERATION / ERROR_DEAD_OBJECT ...: no more audio
          break;
        }
        int peak = 0;
        for (int i = 0; i < read; i++) {
          peak = Math.max(peak, Math.abs(pcm[i]));
        }
        // Only the latest read's peak is kept; Math.abs of -32768 gives 32768, hence the 0..32768
        // range.
        mAmplitude = peak;
        int length = encoder.encode(pcm, read, mp3);
        output.write(mp3, 0, length);
      }
      // Also reached after a failed read, so the file still ends with the encoder's remaining
      // frames.
      int length = encoder.flush(mp3);
      output.write(mp3, 0, length);
      output.flush();
    } catch (IOException e) {
      // An IO error ends the recording early, but the finally block still closes the encoder and
      // the file.
      e.printStackTrace();
    } finally {
      encoder.close();
      closeQuietly(output);
    }
  }

  private static void closeQuietly(OutputStream output) {
    if (output == null) {
      return;
    }
    try {
      output.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Mono 16-bit PCM to CBR MP3 through jump3r's LAME API (its LameEncoder front end needs
   * javax.sound, which Android lacks, so the modules are wired here the same way).
   */
  private static final class Mp3Encoder {

    private final Lame mLame = new Lame();
    private final LameGlobalFlags mFlags;
    /**
     * Grown to the largest count seen and then reused, so encode does not allocate on every read.
     */
    private int[] mSamples = new int[0];

    /**
     * Every jump3r module is created by hand and wired to the modules it calls; all setModules
     * calls come before lame_init.
     */
    Mp3Encoder(int sampleRate, int bitRateKbps, int quality) {
      GainAnalysis ga = new GainAnalysis();
      BitStream bs = new BitStream();
      Presets presets = new Presets();
      QuantizePVT qupvt = new QuantizePVT();
      Quantize qu = new Quantize();
      VBRTag vbr = new VBRTag();
      Version ver = new Version();
      ID3Tag id3 = new ID3Tag();
      Reservoir rv = new Reservoir();
      Takehiro tak = new Takehiro();
      MPGLib mpg = new MPGLib();
      Interface intf = new Interface();
      Common common = new Common();
      mLame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
      bs.setModules(ga, mpg, ver, vbr);
      id3.setModules(bs, ver);
      presets.setModules(mLame);
      qu.setModules(bs, rv, qupvt, tak);
      qupvt.setModules(tak, rv, mLame.enc.psy);
      rv.setModules(bs);
      tak.setModules(qupvt);
      vbr.setModules(mLame, bs, ver);
      mpg.setModules(intf, common);
      intf.setModules(vbr, common);

      // Input and output rates are the same, so LAME does no resampling.
      mFlags = mLame.lame_init();
      mFlags.num_channels = 1;
      mFlags.in_samplerate = sampleRate;
      mFlags.out_samplerate = sampleRate;
      mFlags.mode = MPEGMode.MONO;
      mFlags.VBR = VbrMode.vbr_off;
      mFlags.brate = bitRateKbps;
      mFlags.quality = quality;
      // The file is written as a stream: no Xing/Info frame to patch afterwards, no ID3 tags.
      mFlags.bWriteVbrTag = false;
      mFlags.write_id3tag_automatic = false;
      // A negative result means LAME refused the settings, so construction fails instead of
      // leaving an unusable encoder.
      if (mLame.lame_init_params(mFlags) < 0) {
        throw new IllegalArgumentException("LAME rejected the parameters");
      }
    }

    /**
     * Worst case output of encode for the given number of samples (the LAME rule 1.25 * n + 7200).
     */
    static int outputSize(int samples) {
      // For one read of 1600 samples: 1600 * 5 / 4 + 7200 = 9200 bytes.
      return samples * 5 / 4 + 7200;
    }

    /**
     * Encodes count samples; returns the number of MP3 bytes put into out.
     */
    int encode(short[] pcm, int count, byte[] out) throws IOException {
      if (mSamples.length < count) {
        mSamples = new int[count];
      }
      // The int API takes full-range 32-bit samples.
      for (int i = 0; i < count; i++) {
        // Shifting by 16 puts the 16-bit value in the top half: 1 becomes 65536, and -32768
        // becomes Integer.MIN_VALUE.
        mSamples[i] = pcm[i] << 16;
      }
      // Mono: the same samples go in as both channels.
      int length = mLame.lame_encode_buffer_int(mFlags, mSamples, mSamples, count, out, 0,
          out.length);
      // Negative lengths are LAME error codes; they become IOExceptions that end the worker loop.
      if (length < 0) {
        throw new IOException("MP3 encode error " + length);
      }
      return length;
    }

    /**
     * Encodes what is still buffered (padded with silence) and returns the last MP3 bytes.
     */
    int flush(byte[] out) throws IOException {
      int length = mLame.lame_encode_flush(mFlags, out, 0, out.length);
      if (length < 0) {
        throw new IOException("MP3 flush error " + length);
      }
      return length;
    }

    void close() {
      mLame.lame_close(mFlags);
    }
  }
}
