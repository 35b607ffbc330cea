/*
 * Click callback that receives both the owning Dialog and the clicked view, typed as V.
 */
package wbr.com.libbase.base.dialog;

import android.app.Dialog;
import android.view.View;

public interface OnClickListener<V extends View> {
    void onClick(Dialog dialog, V view);
}
