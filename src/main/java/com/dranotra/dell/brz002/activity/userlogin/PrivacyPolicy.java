/*
 * Builds a link-coloured label whose click span is this object itself. Tapping it hands the server
 * base URL plus the privacy page path, with the label as title, to ActivityJump.jumpIsuse. The
 * label only reacts to taps once its TextView uses LinkMovementMethod.
 */
package com.dranotra.dell.brz002.activity.userlogin;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.R;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.SpfUser;

public class PrivacyPolicy extends ClickableSpan {
    private final Context context;

    public PrivacyPolicy(Context context) {
        this.context = context;
    }

    public SpannableString buildSpannableString() {
        SpannableString spannableString = new SpannableString("隐私政策");
        // The string is exactly the label, so index is 0, and the span end of index + 4 matches
        // the label's four characters.
        int index = spannableString.toString().indexOf("隐私政策");
        // Registering this instance as the span is what routes taps to onClick below.
        spannableString.setSpan(this, index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_link)),
                index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(Color.TRANSPARENT);
        }
        ActivityJump.jumpIsuse(context, SpfUser.getBaseUrl() + "html/privacy.html", "隐私政策");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Super applies the link colour and underline. Only the underline is then dropped, leaving
        // the colour set by the ForegroundColorSpan.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
