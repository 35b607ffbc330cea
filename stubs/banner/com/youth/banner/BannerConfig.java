// Stand-in for com.youth.banner.BannerConfig (banner library 1.x, not served by any registry).
// Own code: the style and gravity values Banner understands.
package com.youth.banner;

public class BannerConfig {
    /** Banner styles: what is drawn over the images. */
    public static final int CIRCLE_INDICATOR = 1;
    public static final int NUM_INDICATOR = 2;
    public static final int NUM_INDICATOR_TITLE = 3;
    public static final int CIRCLE_INDICATOR_TITLE = 4;
    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;

    /** Indicator positions. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    public static final int DELAY_TIME = 2000;

    private BannerConfig() {
    }
}
