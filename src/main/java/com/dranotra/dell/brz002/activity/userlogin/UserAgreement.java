/*
 * Builds a link-coloured label whose click span is this object itself. Tapping it hands the server
 * base URL plus the agreement page path, with the label as title, to ActivityJump.jumpIsuse. The
 * label only responds when the hosting TextView uses LinkMovementMethod.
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

public class UserAgreement extends ClickableSpan {
    private final Context context;

    public UserAgreement(Context context) {
        this.context = context;
    }

    public SpannableString buildSpannableString() {
        SpannableString spannableString = new SpannableString("用户协议");
        // The string is exactly the label, so index is 0, and index + 4 covers its four
        // characters.
        int index = spannableString.toString().indexOf("用户协议");
        // This instance is the click span, so a tap on the label calls onClick.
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
        ActivityJump.jumpIsuse(context, SpfUser.getBaseUrl() + "html/agreement.html", "用户协议");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Super sets the link colour and underline. The underline is removed and any shadow
        // cleared, keeping the ForegroundColorSpan colour.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
