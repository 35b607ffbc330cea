/*
 * A press-and-hold button records an MP3 voice clip of up to 30 seconds and reports its length and
 * file path. ACTION_DOWN sets the recording label and requests transient audio focus. The long
 * click then prepares the shared Recorder on a new file, starts it on the disk IO executor and
 * posts MSG_AUDIO_PREPARED. The handler shows the dialog and starts a polling thread that adds 0.1
 * s every 100 ms, pushes timer and volume updates back through the handler, and at 30 s releases
 * the recorder and reports the file itself. ACTION_UP decides between too short, send and cancel
 * from mTime and mCurrentState, then resets and abandons focus. isRecording, mTime, time,
 * isWantToCancel and mThreadFlag are shared between the UI thread and the polling thread.
 */
package custom.wbr.com.libconsult.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;
import java.io.IOException;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.base.recorder.Recorder;

/**
 * 录音按钮
 */
public class AudioRecorderButton extends AppCompatButton {

    private static final int MSG_AUDIO_PREPARED = 0x110;//录音准备完成
    private static final int MSG_VOICE_CHANGED = 0x111;//音量变化
    private static final int MSG_DIALOG_DIMISS = 0x112;//dialog消失
    private static final int MSG_TIME_OUT = 0x113;//超时
    private static final int UPDATE_TIME = 0x114;//更新timer
    private static final int STATE_NORMAL = 1;//普通状态
    private static final int STATE_RECORDING = 2;//录音状态
    private static final int STATE_WANT_TO_CANCEL = 3;//取消状态
    /**
     * Pixels a finger may travel past the top or bottom edge before the press counts as cancel,
     * e.g. with height 100 y = 151 cancels and y = -30 does not.
     */
    private static final int DISTANCE_Y_CANCEL = 50;//上滑距离取消
    static final int SAMPLE_RATE_IN_HZ = 8000;//采样率
    //默认的最小缓冲
    static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
            AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

    private AudioFinishRecorderListener audioFinishRecorderListener;
    /**
     * Recorded seconds, advanced by 0.1 per polling tick and compared against 1 s on release and
     * 30 s for the timeout.
     */
    private float mTime;//声音时长
    private DialogManager mDialogManager;
    AudioManager audioManager;//系统音频管理类
    //音频焦点监听
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                audioManager.abandonAudioFocus(afChangeListener);
            }
        }
    };

    /**
     * Set by changeState and read by the polling thread, which sends no timer update while the
     * cancel hint is showing.
     */
    boolean isWantToCancel = false;
    private boolean isRecording = false;//是否开始录音
    private int mCurrentState = STATE_NORMAL;//当前状态
    /**
     * True only once prepare succeeded during the current press; ACTION_UP without it just resets,
     * because nothing was started.
     */
    private boolean mReady = false;//准备开始
    /**
     * Cleared on each ACTION_DOWN; the timeout block sets it, so the 30-second finish is reported
     * at most once per press.
     */
    private boolean mThreadFlag = false;//声音分贝轮询

    /**
     * Polling ticks in tenths of a second; the timer shown is time / 10, e.g. 20 ticks display 2.
     */
    private int time = 0;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDialogManager = new DialogManager(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // All clips go under the app's external Downloads directory in an "audio" subfolder,
        // created here if absent.
        final File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "audio");
        dir.mkdirs();

        setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {

                mReady = false;
                try {
                    // Each press gets a new file named from elapsedRealtimeNanos, so clips within
                    // one boot do not overwrite each other.
                    mRecorder.prepare(new File(dir, SystemClock.elapsedRealtimeNanos() + ".mp3"));
                    mReady = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (mReady) {
                    // start runs off the UI thread, and MSG_AUDIO_PREPARED is sent at once without
                    // waiting for start to finish.
                    ArchTaskExecutor.getInstance().executeOnDiskIO(() -> AudioRecorderButton.this.mRecorder.start());
                    //已经准备好
                    mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
                }

                // Returning true consumes the long click so no ordinary click follows it.
                return true;
            }
        });
    }

    // 请求音频焦点
    public void myRequestAudioFocus() {
        audioManager.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // x and y are relative to this view, which is what wantToCancel compares against getWidth
        // and getHeight.
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN://手指按下
                // Cleared so that the timeout block can fire for this new press.
                mThreadFlag = false;//重置轮询标记
                // isRecording is still false here, so only the label changes and the recording
                // dialog is not touched.
                changeState(STATE_RECORDING);
                myRequestAudioFocus();
                break;
            case MotionEvent.ACTION_MOVE://手指滑动
                // Moves before the dialog is shown are ignored.
                if (isRecording) {
                    //根据x，y的坐标，判断是否想要取消
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP://会话结束[录音完成，取消界面][录音失败，取消界面]
                performClick();
                // Also reached after a 30-second timeout, since the MSG_TIME_OUT reset clears
                // mReady, so a later release only resets and abandons focus.
                if (!mReady) {
                    reset();
                    audioManager.abandonAudioFocus(afChangeListener);
                    return super.onTouchEvent(event);
                }
                // A clip of about one second or less is stopped and discarded without notifying
                // the listener.
                if (!isRecording || mTime <= 1.0f) {//录音时间太短
                    //失败画面
                    mDialogManager.tooShort();
                    mRecorder.stop();

                    mHandler.sendEmptyMessage(MSG_DIALOG_DIMISS);

                } else if (mCurrentState == STATE_RECORDING) {//录音时间过程中，正常
                    //正常画面
                    mDialogManager.dimissDialog();
                    mRecorder.stop();

                    if (audioFinishRecorderListener != null) {
                        // The listener gets the length in seconds and the absolute path of the
                        // file prepared for this press.
                        audioFinishRecorderListener.onFinish(mTime, mRecorder.getFile().getAbsolutePath());
                    }

                } else if (mCurrentState == STATE_WANT_TO_CANCEL) {
                    //取消
                    mDialogManager.dimissDialog();
                    mRecorder.stop();

                }
                // Ends the polling loop through isRecording and restores the label and counters
                // for the next press.
                reset();//重置
                audioManager.abandonAudioFocus(afChangeListener);//会话结束，放弃音频焦点
                break;
        }
        return super.onTouchEvent(event);
    }

    //录音完成的回调
    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);//录音完成
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        audioFinishRecorderListener = listener;
    }

    /**
     * Field initializers run before the constructor body, so this single recorder exists before
     * the long-click listener can use it, and it is reused for every press.
     */
    private Recorder mRecorder = LoaderFactory.
            getInstance().
            getRecorder().
            newRecorder("MP3");

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so messages
     * from the polling thread run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED://录音准备完成，开启轮询
                    mDialogManager.showRecordingDialog();
                    isRecording = true;

                    // A new polling thread is started for each prepared press and exits once
                    // isRecording turns false.
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGED://轮询音量
                    mDialogManager.updateVoiceLevel(mRecorder.getVoiceLevel(7));
                    break;
                case MSG_DIALOG_DIMISS://dialog消失
                    mDialogManager.dimissDialog();
                    break;
                case MSG_TIME_OUT://发送录音，结束录音
                    // Resets after the timeout so the button returns to normal while the polling
                    // thread winds down.
                    reset();
                    break;
                case UPDATE_TIME://发送更新timer
                    // Only whole seconds are shown, so the dialog receives time / 10.
                    if (time % 10 == 0) {
                        mDialogManager.updateTime(time / 10);
                    }
                    break;
            }
        }
    };

    /**
     * 获取音量大小的线程
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            final short[] mAudioBuffer = new short[BUFFER_SIZE];
            while (isRecording) {
                try {
                    //初始化时间==0(mtime) time=1（time/10）
                    Thread.sleep(100);

                    mTime += 0.1f;
                    time += 1;
                    //每一秒更新一次计时器
                    if (!isWantToCancel) {
                        if (time % 10 == 0) {
                            mHandler.sendEmptyMessage(UPDATE_TIME);
                        }
                    }

                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);

                    //说话30s结束录音
                    if (mTime >= 30) {
                        // The flag flip at the end makes this loop body run once.
                        while (!mThreadFlag) {

                            mDialogManager.dimissDialog();
                            // The recorder is released rather than stopped, and onFinish below
                            // runs on this polling thread, not on the UI thread.
                            mRecorder.release();

                            if (audioFinishRecorderListener != null) {
                                mHandler.sendEmptyMessage(MSG_TIME_OUT);
                                audioFinishRecorderListener.onFinish(mTime, mRecorder.getFile().getAbsolutePath());
                            }


                            mThreadFlag = !mThreadFlag;
                        }
                        // Clearing isRecording and continuing makes the while condition end the
                        // loop.
                        isRecording = false;
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * 切换按钮状态
     */
    private void changeState(int state) {

        // Repeating the current state changes nothing, so the many ACTION_MOVE events do not
        // refresh the dialog on every move.
        if (mCurrentState != state) {
            mCurrentState = state;//赋值当前状态

            switch (mCurrentState) {
                case STATE_NORMAL:
                    setText("\u6309\u4f4f\u8bf4\u8bdd");
                    break;
                case STATE_RECORDING:

                    // The dialog is told to show recording only once recording has begun, as when
                    // a finger returns from the cancel zone.
                    if (isRecording) {
                        mDialogManager.recording();
                    }

                    setText("\u677e\u5f00\u7ed3\u675f");
                    isWantToCancel = false;
                    break;
                case STATE_WANT_TO_CANCEL:
                    setText("\u677e\u5f00\u624b\u6307\uff0c\u53d6\u6d88\u53d1\u9001");
                    mDialogManager.wantToCancel();
                    isWantToCancel = true;
                    break;
            }
        }
    }

    /**
     * 恢复状态及参数
     */
    private void reset() {
        // The polling loop stops when it next checks isRecording.
        isRecording = false;
        mTime = 0;
        time = 1;
        mReady = false;
        changeState(STATE_NORMAL);
    }

    /**
     * 根据坐标判断是否想要取消
     */
    private boolean wantToCancel(int x, int y) {
        // Horizontally there is no margin: any x outside 0 to getWidth counts as wanting to
        // cancel.
        if (x < 0 || x > getWidth()) {
            return true;
        }

        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }

        return false;
    }

}
