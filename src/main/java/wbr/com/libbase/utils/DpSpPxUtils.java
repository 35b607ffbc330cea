/*
 * Converts dp and sp values to whole pixels using the context's current display metrics.
 */
package wbr.com.libbase.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp / sp 与 px 的换算，按当前屏幕密度，四舍五入到整数像素。
 */
public class DpSpPxUtils {
    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10.2 dp at density 3 is 30.6,
        // plus 0.5 gives 31.1, which casts to 31.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * sp 转 px
     */
    public static int sp2px(Context context, float spValue) {
        // applyDimension also follows the system font size (non-linear on newer systems)
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics());
        return (int) (px + 0.5f);
    }
}
