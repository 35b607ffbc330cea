/*
 * Declares a chainable builder for an Android Dialog. Every setter returns a BaseDialog, so
 * content, text, click handlers, visibility, size, gravity, animation, images and backgrounds can
 * be set in one chain before create() produces the Dialog. Child views are addressed by resource
 * id.
 */
package wbr.com.libbase.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface BaseDialog {
    BaseDialog setContentView(int layoutRsId);

    BaseDialog setContentView(View view);

    BaseDialog setText(int viewRsId, CharSequence charSequence);

    BaseDialog setText(int viewRsId, int stringRsId);

    /**
     * The listener is used as a raw type here, so its view parameter is not tied to any particular
     * View subclass.
     */
    BaseDialog setOnClickListener(int viewRsId, OnClickListener listener);

    BaseDialog setVisibility(int viewRsId, int visibility);

    BaseDialog setCancelable(boolean cancelable);

    BaseDialog setOnKeyListener(DialogInterface.OnKeyListener listener);

    BaseDialog setOnDismissListener(DialogInterface.OnDismissListener listener);

    BaseDialog setWidth(int d);

    BaseDialog setHeight(int d);

    BaseDialog setAnimStyle(int styleRsId);

    BaseDialog setGravity(int gravity);

    BaseDialog fullWidth();

    BaseDialog fullHeight();

    BaseDialog setBackground(int rsId, int bgRsId);

    BaseDialog setBackground(int rsId, Drawable bg);

    BaseDialog setImageDrawable(int imgRsId, int bgRsId);

    BaseDialog setImageDrawable(int imgRsId, Drawable bg);

    Dialog create();
}
