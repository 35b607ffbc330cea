/*
 * A plain View that spins without end, one linear turn per second, through an ObjectAnimator on
 * its rotation property. The animator is created and started in the constructor. It starts again
 * when the view becomes visible or is attached while visible, ends when the view is hidden, and is
 * cancelled on detach.
 */
package custom.wbr.com.libcommonview.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 自定义转动的view
 */

public class RotateView extends View {

    private ObjectAnimator headerAnimator;

    public RotateView(Context context) {
        this(context, null);
    }

    public RotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimator();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Creates the animator when none exists yet, so the start or end below always has an
        // object to act on.
        if (headerAnimator == null) {
            initAnimator();
        }
        if (visibility == View.VISIBLE) {
            headerAnimator.start();
        } else {
            // On hide, end jumps to the final value; on detach, cancel stops the rotation where it
            // is.
            headerAnimator.end();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isStarted check avoids restarting, and so resetting to 0 degrees, an animation that
        // is already running.
        if (headerAnimator != null && getVisibility() == View.VISIBLE && !headerAnimator.isStarted()) {
            headerAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void initAnimator() {
        headerAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        headerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        headerAnimator.setInterpolator(new LinearInterpolator());
        headerAnimator.setRepeatMode(ValueAnimator.RESTART);
        headerAnimator.setDuration(1000);
        headerAnimator.start();
    }
}
