/*
 * Keeps one countdown overlay per Activity. getInstance reuses the instance for the same Activity
 * and releases and replaces it for any other. start builds a dimmed, clickable TextView over the
 * page content and calls showNext at once. showNext reposts itself through the main-looper handler
 * every STEP_MILLIS until count reaches zero, then removes the view and calls end(). stop and
 * release cancel the pending step through the shared step Runnable, so a cancelled countdown never
 * reaches end().
 */
package utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 动作开始前的 3、2、1 倒计时：在页面上盖一层大号数字，每秒换一个数字并报数，
 * 数完移除这一层并回调 AnimationState.end()。一个页面一个实例。
 */
public class CourseStartUtil {

    public interface AnimationState {
        /** 倒计时开始 */
        void start();

        /** 倒计时数完（stop() 打断时不回调） */
        void end();
    }

    private static final int COUNT = 3;
    private static final long STEP_MILLIS = 1000;

    /**
     * Single process-wide slot. It is only replaced or cleared under the class lock.
     */
    private static CourseStartUtil instance;

    /**
     * A weak reference, so the static instance does not by itself keep a closed Activity alive.
     */
    private final WeakReference<Activity> activityRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NumberSoundUtils numberSoundUtils;
    private AnimationState animationState;
    private TextView countView;
    private int count;

    /**
     * One Runnable object, so removeCallbacks(step) in stop cancels exactly the step that showNext
     * posted.
     */
    private final Runnable step = this::showNext;

    public static synchronized CourseStartUtil getInstance(Activity activity) {
        // The Activity is compared by identity. If the old Activity was collected, get() returns
        // null, which never equals the argument, so a new instance is made.
        if (instance == null || instance.activityRef.get() != activity) {
            if (instance != null) {
                // release runs while the class lock is already held, which is allowed because the
                // lock is reentrant. It cancels the old timer and overlay and empties the slot
                // before the new instance fills it.
                instance.release();
            }
            instance = new CourseStartUtil(activity);
        }
        return instance;
    }

    private CourseStartUtil(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 开始倒计时；正在进行的倒计时会被取消
     */
    public void start(NumberSoundUtils soundUtils, AnimationState state) {
        // A second start cancels the pending step and removes the old overlay before adding
        // another, so two overlays never stack.
        stop();
        Activity activity = activityRef.get();
        // Neither callback is called here, not even start(), when the page is gone or finishing.
        if (activity == null || activity.isFinishing()) return;
        numberSoundUtils = soundUtils;
        animationState = state;
        state.start();
        // start() 里可能已经 stop() 了（比如有弹窗挡着）
        if (animationState != state) return;

        countView = new TextView(activity);
        countView.setGravity(Gravity.CENTER);
        countView.setTextColor(Color.WHITE);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 120);
        countView.setBackgroundColor(0x99000000);
        // 挡住下面的按钮
        countView.setClickable(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // It is added as the last child of the content frame, so it draws above the page's own
        // views.
        content.addView(countView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        count = COUNT;
        // The first number appears with no delay. The numbers 3, 2 and 1 show at about 0 s, 1 s
        // and 2 s, and end() fires at about 3 s.
        showNext();
    }

    private void showNext() {
        // A step that still runs after stop finds the view gone and does nothing.
        if (countView == null) return;
        if (count <= 0) {
            // The state is kept locally and the fields are cleared before end(), so end() may call
            // start() again without its new countdown being wiped afterwards.
            AnimationState state = animationState;
            removeCountView();
            animationState = null;
            if (state != null) {
                state.end();
            }
            return;
        }
        countView.setText(String.valueOf(count));
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1.6f, 1f, 1.6f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0.2f, 1f));
        // The entrance lasts 500 ms, half of each step. The number shrinks from 1.6x to normal
        // size around its centre and fades in from 0.2 alpha.
        set.setDuration(STEP_MILLIS / 2);
        countView.startAnimation(set);
        if (numberSoundUtils != null) {
            numberSoundUtils.playNumber(count);
        }
        // The decrement comes after playNumber, so the spoken number matches the one on screen.
        count--;
        handler.postDelayed(step, STEP_MILLIS);
    }

    /**
     * 取消倒计时，不回调 end()
     */
    public void stop() {
        handler.removeCallbacks(step);
        removeCountView();
        animationState = null;
    }

    /**
     * The static slot is cleared only if it still points here, so releasing an instance that was
     * already replaced leaves the newer one in place.
     */
    public void release() {
        stop();
        numberSoundUtils = null;
        synchronized (CourseStartUtil.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void removeCountView() {
        if (countView != null) {
            countView.clearAnimation();
            ViewGroup parent = (ViewGroup) countView.getParent();
            if (parent != null) {
                parent.removeView(countView);
            }
            countView = null;
        }
    }
}
