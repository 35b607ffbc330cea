package custom.wbr.com.libcommonview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.method.MovementMethod;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import custom.wbr.com.libcommonview.R;

/**
 * 通用对话框：由 {@link Builder} 设置布局、文字、点击事件和窗口大小后 create() 得到。
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 对话框内按钮的点击回调，dialog 为按钮所在的对话框。
     * 它也是 libbase 的 OnClickListener，所以同一个 setOnClickListener 既收这种匿名类，也收 (dialog, v) -> 的 lambda。
     */
    public interface OnClickListener extends wbr.com.libbase.base.dialog.OnClickListener<View> {
        void onClick(BaseDialog dialog, View view);

        @Override
        default void onClick(Dialog dialog, View view) {
            // Builder 只会传入 BaseDialog
            onClick((BaseDialog) dialog, view);
        }
    }

    /**
     * 所有设置先记下来，create() 时再作用到布局上，所以 setText 等写在 setContentView 前后都可以。
     */
    public static class Builder implements wbr.com.libbase.base.dialog.BaseDialog {
        private final Context mContext;
        private final int mThemeResId;

        private int mLayoutId;
        private View mContentView;

        private final SparseArray<CharSequence> mTexts = new SparseArray<>();
        private final SparseIntArray mVisibilities = new SparseIntArray();
        private final SparseArray<wbr.com.libbase.base.dialog.OnClickListener> mClickListeners = new SparseArray<>();
        private final SparseArray<Object> mBackgrounds = new SparseArray<>();
        private final SparseArray<Object> mImages = new SparseArray<>();
        private MovementMethod mMovementMethod;

        private boolean mCancelable = true;
        private DialogInterface.OnKeyListener mOnKeyListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnCancelListener mOnCancelListener;

        // 0 表示不改窗口默认值
        private int mWidth;
        private int mHeight;
        private int mAnimStyle;
        private int mGravity;

        public Builder(Context context) {
            this(context, R.style.CommonContentDialogStyle);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mThemeResId = themeResId;
        }

        @Override
        public Builder setContentView(int layoutRsId) {
            mLayoutId = layoutRsId;
            mContentView = null;
            return this;
        }

        @Override
        public Builder setContentView(View view) {
            mContentView = view;
            mLayoutId = 0;
            return this;
        }

        @Override
        public Builder setText(int viewRsId, CharSequence charSequence) {
            mTexts.put(viewRsId, charSequence);
            return this;
        }

        @Override
        public Builder setText(int viewRsId, int stringRsId) {
            return setText(viewRsId, mContext.getText(stringRsId));
        }

        /**
         * 作用于所有 setText 设置过的文字控件，例如让文字里的链接可点击。
         */
        public Builder setMovementMethod(MovementMethod movementMethod) {
            mMovementMethod = movementMethod;
            return this;
        }

        @Override
        public Builder setOnClickListener(int viewRsId, wbr.com.libbase.base.dialog.OnClickListener listener) {
            mClickListeners.put(viewRsId, listener);
            return this;
        }

        @Override
        public Builder setVisibility(int viewRsId, int visibility) {
            mVisibilities.put(viewRsId, visibility);
            return this;
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        @Override
        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mOnKeyListener = listener;
            return this;
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        @Override
        public Builder setWidth(int d) {
            mWidth = d;
            return this;
        }

        @Override
        public Builder setHeight(int d) {
            mHeight = d;
            return this;
        }

        @Override
        public Builder setAnimStyle(int styleRsId) {
            mAnimStyle = styleRsId;
            return this;
        }

        @Override
        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        @Override
        public Builder fullWidth() {
            mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }

        @Override
        public Builder fullHeight() {
            mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }

        @Override
        public Builder setBackground(int rsId, int bgRsId) {
            mBackgrounds.put(rsId, bgRsId);
            return this;
        }

        @Override
        public Builder setBackground(int rsId, Drawable bg) {
            mBackgrounds.put(rsId, bg);
            return this;
        }

        @Override
        public Builder setImageDrawable(int imgRsId, int bgRsId) {
            mImages.put(imgRsId, bgRsId);
            return this;
        }

        @Override
        public Builder setImageDrawable(int imgRsId, Drawable bg) {
            mImages.put(imgRsId, bg);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public BaseDialog create() {
            final BaseDialog dialog = new BaseDialog(mContext, mThemeResId);
            // 布局按资源加载时保留根布局自己的 LayoutParams
            if (mContentView != null) {
                dialog.setContentView(mContentView);
            } else if (mLayoutId != 0) {
                dialog.setContentView(mLayoutId);
            }
            for (int i = 0; i < mTexts.size(); i++) {
                TextView textView = dialog.findViewById(mTexts.keyAt(i));
                if (textView != null) {
                    textView.setText(mTexts.valueAt(i));
                    if (mMovementMethod != null) {
                        textView.setMovementMethod(mMovementMethod);
                    }
                }
            }
            for (int i = 0; i < mVisibilities.size(); i++) {
                View view = dialog.findViewById(mVisibilities.keyAt(i));
                if (view != null) {
                    view.setVisibility(mVisibilities.valueAt(i));
                }
            }
            for (int i = 0; i < mBackgrounds.size(); i++) {
                View view = dialog.findViewById(mBackgrounds.keyAt(i));
                Object bg = mBackgrounds.valueAt(i);
                if (view == null) continue;
                if (bg instanceof Integer) {
                    view.setBackgroundResource((Integer) bg);
                } else {
                    view.setBackground((Drawable) bg);
                }
            }
            for (int i = 0; i < mImages.size(); i++) {
                ImageView view = dialog.findViewById(mImages.keyAt(i));
                Object img = mImages.valueAt(i);
                if (view == null) continue;
                if (img instanceof Integer) {
                    view.setImageResource((Integer) img);
                } else {
                    view.setImageDrawable((Drawable) img);
                }
            }
            for (int i = 0; i < mClickListeners.size(); i++) {
                View view = dialog.findViewById(mClickListeners.keyAt(i));
                final wbr.com.libbase.base.dialog.OnClickListener listener = mClickListeners.valueAt(i);
                if (view != null && listener != null) {
                    view.setOnClickListener(v -> listener.onClick(dialog, v));
                }
            }
            dialog.setCancelable(mCancelable);
            if (mOnKeyListener != null) dialog.setOnKeyListener(mOnKeyListener);
            if (mOnDismissListener != null) dialog.setOnDismissListener(mOnDismissListener);
            if (mOnCancelListener != null) dialog.setOnCancelListener(mOnCancelListener);

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = mWidth != 0 ? mWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = mHeight != 0 ? mHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
                if (mGravity != 0) lp.gravity = mGravity;
                if (mAnimStyle != 0) lp.windowAnimations = mAnimStyle;
                window.setAttributes(lp);
            }
            return dialog;
        }
    }
}
