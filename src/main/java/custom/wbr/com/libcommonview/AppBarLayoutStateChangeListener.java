/*
 * Turns AppBarLayout offset callbacks into a collapse fraction and expanded/collapsed
 * notifications for subclasses. Each offset first reports the fraction, then fires an edge
 * callback once on reaching 0 or 1.
 */
package custom.wbr.com.libcommonview;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout状态变化监听器，对外暴露了更简单的状态监听接口。
 */
public abstract class AppBarLayoutStateChangeListener implements AppBarLayout.OnOffsetChangedListener {


    /**
     * 展开状态：EXPANDED
     * 折叠状态：COLLAPSED
     * 中间状态：IDLE
     */
    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so the first offset of 0 fires onStateExpanded.
     */
    private State mCurrentState = State.IDLE;

    private float lastPercent;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Offsets run from 0 down to minus the scroll range, so this gives 0 when expanded and 1
        // when collapsed; e.g. -150 over 300 gives 0.5.
        float percent = Math.abs(i * 1f) / appBarLayout.getTotalScrollRange();
        onOffsetPercent(percent);
        if (0 == percent) {
            lastPercent = percent;
            if (mCurrentState != State.EXPANDED) {
                onStateExpanded(percent);
            }
            mCurrentState = State.EXPANDED;
        } else if (1 == percent) {
            lastPercent = percent;
            if (mCurrentState != State.COLLAPSED) {
                onStateCollapsed(percent);
            }
            mCurrentState = State.COLLAPSED;
        } else {
            mCurrentState = State.IDLE;
            // lastPercent moves only when a crossing fires, so going from 0 to 0.6 fires collapsed
            // once, and 0.6 to 0.7 fires nothing.
            if (lastPercent <= 0.5 && percent >= 0.5) {
                lastPercent = percent;
                onStateCollapsed(percent);
            } else if (lastPercent >= 0.5 && percent <= 0.5) {
                lastPercent = percent;
                onStateExpanded(percent);
            }
        }
    }

    public abstract void onOffsetPercent(float percent);

    public abstract void onStateExpanded(float percent);

    public abstract void onStateCollapsed(float percent);
}
