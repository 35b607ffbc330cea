// Stand-in for XPopup's com.lxj.xpopup.core.AttachPopupView (the popup library is not served by
// any registry). Own code: a popup shown from the top of the window.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

public abstract class AttachPopupView extends BasePopupView {

    public AttachPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getPopupGravity() {
        // Fixed at top, unlike XPopup's anchor-view placement.
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }
}
