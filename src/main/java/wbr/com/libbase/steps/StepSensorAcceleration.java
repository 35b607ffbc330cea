/*
 * Counts walking steps from the accelerometer. Each sample is reduced to its magnitude, and
 * onSensorChanged tracks whether the signal is rising or falling to find valleys and peaks.
 * detectStep then filters each peak by its height above the last valley and by the time since the
 * previous swing before adding to the count. registerStep resets the counting state and must come
 * before events arrive; unregisterStep only stops delivery and keeps mCount.
 */
package wbr.com.libbase.steps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 加速度传感器计步
 * 取加速度的模（m/s²），波峰与前一个波谷的差不小于 STEP_THRESHOLD 的波峰算一次摆动。
 * 摆动间隔在 MIN_STEP_INTERVAL_MS~MAX_STEP_INTERVAL_MS 之间才是走路的节奏：停下后的第一次摆动先记下，
 * 下一次摆动合上节奏时两步一起计；间隔过短（晃动手机）不计步。步数从 registerStep 起累计，每计步回调一次。
 */
public class StepSensorAcceleration implements SensorEventListener {

    /**
     * 步数回调
     */
    public interface StepCallBack {
        void onStep(int count);
    }

    // 一步的波峰波谷差（m/s²）
    private static final float STEP_THRESHOLD = 2.0f;
    // 两步间最短间隔，快走约每秒3步
    private static final long MIN_STEP_INTERVAL_MS = 250;
    // 两步间最长间隔，超过即视为停下
    private static final long MAX_STEP_INTERVAL_MS = 2000;

    private final SensorManager mSensorManager;
    private final StepCallBack mCallBack;

    private int mCount;
    private float mLastValue;
    private boolean mHasLast;
    /**
     * Direction of the last change; equal samples leave it unchanged, and a falling sample while
     * it is true marks the previous sample as a peak.
     */
    private boolean mRising;
    private float mLastValley;
    private boolean mHasValley;
    // 上一次摆动的时间，0 表示还没有
    private long mLastPeakTime;
    // 停下后的第一次摆动，待节奏确认
    private boolean mPending;

    public StepSensorAcceleration(Context context, StepCallBack callBack) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mCallBack = callBack;
    }

    /**
     * 开始计步
     *
     * @return false 没有加速度传感器
     */
    public boolean registerStep() {
        if (mSensorManager == null) {
            return false;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return false;
        }
        mCount = 0;
        mHasLast = false;
        mHasValley = false;
        mLastPeakTime = 0;
        mPending = false;
        return mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregisterStep() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events with no sensor attached still fall through and are treated as accelerometer data.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float value = (float) Math.sqrt(x * x + y * y + z * z);
        // Event timestamps are in nanoseconds; dividing by 1,000,000 gives milliseconds, the unit
        // of the interval constants.
        long time = event.timestamp / 1000000L;

        // The first sample only seeds mLastValue, because a direction needs two samples.
        if (!mHasLast) {
            mHasLast = true;
            mLastValue = value;
            return;
        }
        if (value > mLastValue) {
            if (!mRising) {
                // 由降转升：上一个值是波谷
                mLastValley = mLastValue;
                mHasValley = true;
            }
            mRising = true;
        } else if (value < mLastValue) {
            // mHasValley ensures a peak is measured against a real valley, so the first rise after
            // registering cannot count.
            if (mRising && mHasValley) {
                // 由升转降：上一个值是波峰
                detectStep(mLastValue, time);
            }
            mRising = false;
        }
        mLastValue = value;
    }

    private void detectStep(float peak, long time) {
        // Example: a valley of 8.5 and a peak of 11.0 differ by 2.5, so this is a swing; a peak of
        // 10.0 differs by only 1.5 and is dropped without touching mLastPeakTime.
        if (peak - mLastValley < STEP_THRESHOLD) {
            return;
        }
        // Traced with swings at 0, 600 and 1100 ms: the first has no previous time and sets
        // mPending, the second (600 ms later) adds 2 for a count of 2, and the third adds 1 for 3.
        // A swing 3000 ms later starts a new pending swing.
        long interval = time - mLastPeakTime;
        boolean hasLast = mLastPeakTime != 0;
        // Updated before the interval checks, so a too fast or too slow swing still becomes the
        // reference for the next one.
        mLastPeakTime = time;
        if (hasLast && interval < MIN_STEP_INTERVAL_MS) {
            // 太快，是在晃动
            mPending = false;
            return;
        }
        if (!hasLast || interval > MAX_STEP_INTERVAL_MS) {
            mPending = true;
            return;
        }
        // This swing confirms a pending one, so both are counted at once.
        mCount += mPending ? 2 : 1;
        mPending = false;
        if (mCallBack != null) {
            mCallBack.onStep(mCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
