// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (the chart library
// is not served by any registry). Own code: the usual easing curves as interpolators.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Only Linear and EaseInOutExpo exist here; MPAndroidChart's Easing declares many more curves.
 */
public class Easing {

    /** An easing curve: maps animation time 0..1 to progress 0..1. */
    public interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float input);
    }

    public static final EasingFunction Linear = input -> input;

    /** Slow start and end, exponential in between. */
    public static final EasingFunction EaseInOutExpo = input -> {
        if (input <= 0f) return 0f;
        if (input >= 1f) return 1f;
        float t = input * 2f;
        if (t < 1f) return (float) (0.5 * Math.pow(2, 10 * (t - 1f)));
        return (float) (0.5 * (2 - Math.pow(2, -10 * (t - 1f))));
    };

    private Easing() {
    }
}
