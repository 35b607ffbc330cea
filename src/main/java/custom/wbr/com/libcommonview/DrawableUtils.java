/*
 * Builds a two-state background: a rounded rectangle with a 5 dp corner radius, converted to
 * pixels for the given context, filled with one colour while the view is enabled and another
 * otherwise.
 */
package custom.wbr.com.libcommonview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import wbr.com.libbase.utils.DpSpPxUtils;

public class DrawableUtils {
    public static StateListDrawable getSaveBg(Context context) {
        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setShape(GradientDrawable.RECTANGLE);
        drawableNormal.setCornerRadius(DpSpPxUtils.dip2px(context, 5));
        drawableNormal.setColor(Color.parseColor("#6a96ff"));

        GradientDrawable drawableClickable = new GradientDrawable();
        drawableClickable.setShape(GradientDrawable.RECTANGLE);
        drawableClickable.setCornerRadius(DpSpPxUtils.dip2px(context, 5));
        drawableClickable.setColor(Color.parseColor("#e5e5e5"));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose state set matches. The enabled entry must
        // therefore come before the empty set, which matches every state and acts as the fallback;
        // if the order were reversed, the enabled fill would never appear.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);
        stateListDrawable.addState(new int[]{}, drawableClickable);
        return stateListDrawable;
    }
}
