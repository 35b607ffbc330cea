/*
 * Forwards the dp-to-px and sp-to-px conversions to the helpers of the same name in
 * wbr.com.libbase.utils, passing context and value unchanged.
 */
package custom.wbr.com.libcommonview;

import android.content.Context;

public class DpSpPxUtils {
    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dipValue) {
        return wbr.com.libbase.utils.DpSpPxUtils.dip2px(context, dipValue);
    }

    /**
     * sp 转 px
     */
    public static int sp2px(Context context, float spValue) {
        return wbr.com.libbase.utils.DpSpPxUtils.sp2px(context, spValue);
    }
}
