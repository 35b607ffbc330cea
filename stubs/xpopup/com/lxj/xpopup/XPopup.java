// Stand-in for XPopup's com.lxj.xpopup.XPopup (the popup library is not served by any registry).
// Written from the callers: new XPopup.Builder(context).asConfirm(...).show().
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {

    private XPopup() {
    }

    public static class Builder {
        /**
         * Only the context is kept, while XPopup's Builder also carries popup options such as
         * dismissOnTouchOutside that it applies to the view.
         */
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A dialog with title, message and two buttons. The buttons dismiss the popup, then call
         * their listener; hideCancel leaves only the confirm button.
         */
        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content,
                                          CharSequence cancelBtnText, CharSequence confirmBtnText,
                                          OnConfirmListener confirmListener, OnCancelListener cancelListener,
                                          boolean hideCancel) {
            return new ConfirmPopupView(context, title, content, cancelBtnText, confirmBtnText,
                    confirmListener, cancelListener, hideCancel);
        }
    }
}
