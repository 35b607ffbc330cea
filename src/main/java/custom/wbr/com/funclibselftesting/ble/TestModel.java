package custom.wbr.com.funclibselftesting.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import custom.wbr.com.funclibselftesting.ble.event.StepEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.steps.StepSensorAcceleration;
import wbr.com.libbase.utils.Logger;

/**
 * Runs the timed walk test. startTimer registers an acceleration step sensor that overwrites
 * steps, and schedules a runnable on the main looper. Once per second the runnable posts a
 * StepEvent carrying steps, elapsed seconds, an mm:ss string and the distance, computed as steps
 * times stride. Stride comes from the current user's stored height and sex. stopTimer halts
 * ticking and sensing but keeps the counts, while reset also zeroes them and posts a zeroed event.
 */
public class TestModel {
    private final IDevice device;
    private final Context mContext;
    private final Handler mHandler;
    private int seconds = 0;
    private int steps;
    private Runnable mRunnable;
    private double stride = 0.6;
    private StepSensorAcceleration stepSensorAcceleration;

    public TestModel(Context context, IDevice device) {
        this.device = device;
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        String sex = SpfUser.getInstance().getCurrUserSex();
        double height = Double.parseDouble(SpfUser.getInstance().getCurrUserHeight());
        // Heights outside 100 up to 250 keep the 0.6 m default. For example, a height of 170 for a
        // male gives 170 * 0.415 / 100 = 0.7055 m.
        if (height >= 100 && height < 250) {
            //计算步幅（男：身高X0.415 女：身高X0.413）
            if (TextUtils.equals(sex, "男")) {
                stride = (height * 0.415 / 100);
            } else {
                stride = (height * 0.413 / 100);
            }
        }
        Logger.d("logger", "步幅:" + stride);
    }

    public IDevice getDevice() {
        return device;
    }

    public int getSeconds() {
        return seconds;
    }

    public boolean isRunning() {
        return mRunnable != null;
    }

    public void stopTimer() {
        if (mRunnable != null) {
            mHandler.removeCallbacksAndMessages(null);
            mRunnable = null;
        }
        if (stepSensorAcceleration != null) {
            stepSensorAcceleration.unregisterStep();
            stepSensorAcceleration = null;
        }
    }

    public void startTimer() {
        // Refuses to start while running or once steps have been counted, so a stopped test must
        // be reset before it can start again.
        if (mRunnable != null || stepSensorAcceleration != null || steps != 0)
            return;
        mRunnable = new MyRunnable();
        stepSensorAcceleration = new StepSensorAcceleration(mContext, count -> steps = count);
        stepSensorAcceleration.registerStep();
        // With a delay of 0, the first tick, at second 0, runs on the next pass of the main
        // looper.
        mHandler.postDelayed(mRunnable, 0);
    }

    private String formatSeconds() {
        // For 75 seconds: 75 % 3600 / 60 = 1 gives "01", and 75 % 60 = 15 gives "15", so the
        // result is "01:15".
        String minutes = seconds % 3600 / 60 > 9 ? (seconds % 3600 / 60) + "" : "0" + (seconds % 3600 / 60);
        String secs = seconds % 3600 % 60 > 9 ? (seconds % 3600 % 60) + "" : "0" + (seconds % 3600 % 60);
        return minutes + ":" + secs;
    }

    public void reset() {
        if (mRunnable != null) {
            mHandler.removeCallbacksAndMessages(null);
            mRunnable = null;
        }
        if (stepSensorAcceleration != null) {
            stepSensorAcceleration.unregisterStep();
            stepSensorAcceleration = null;
        }
        seconds = 0;
        steps = 0;
        EventBus.getDefault().post(new StepEvent(steps, seconds, "00:00", "0"));
    }

    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            // Ticks run for seconds 0 through 360, which is 361 events. After that the runnable
            // returns without rescheduling, so ticking ends while isRunning still reports true.
            if (seconds > 360) return;
            mHandler.postDelayed(this, 1000);
            String formatSeconds = formatSeconds();
            if (seconds >= 0 && seconds <= 360) {
                // 步数*步幅
                BigDecimal distance = new BigDecimal(String.valueOf(steps * stride));
                EventBus.getDefault().post(new StepEvent(steps, seconds, formatSeconds, distance.setScale(1, RoundingMode.HALF_UP) + ""));
            }
            seconds++;
        }
    }
}
