/*
 * Full-screen, non-cancelable prompt over a blurred background that asks whether to leave or
 * resume a course. Both buttons only forward to the listener, passing this dialog and a button
 * code. The dialog never dismisses itself, so the listener has to. The course name is put into its
 * view when the window attaches.
 */
package com.dranotra.dell.brz002.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranotra.dell.brz002.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.glide.transformations.BlurTransformation;

import wbr.com.libbase.utils.BarUtils;

public class CourseExitDialog extends Dialog {

    private ImageView mBtnExit;
    private ImageView mBtnResume;
    private TextView mTvCurrent;
    private TextView mTvCurrentName;
    private String courseName;
    /**
     * Receives BUTTON_NEGATIVE from the exit button and BUTTON_POSITIVE from the resume button;
     * when none is set, taps do nothing.
     */
    private DialogInterface.OnClickListener onClickListener;

    public CourseExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps are ignored, so the choice has to go through the buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_exit_course);

        // The window fills the screen, centered, with a transparent status bar.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        BarUtils.setStatusBarTransparent(window);
        initView();
    }

    private void initView() {
        mTvCurrent = findViewById(R.id.tv_current);
        mTvCurrentName = findViewById(R.id.tv_current_name);
        mBtnExit = findViewById(R.id.btn_exit);
        mBtnResume = findViewById(R.id.btn_resume);

        mBtnExit.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        mBtnResume.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        });

        // Same blurred background as the rest dialog: radius 20 and sampling 3, set on the root
        // view once loaded.
        Glide.with(getContext()).load(R.drawable.s_s_750_200143).apply(RequestOptions.bitmapTransform(new BlurTransformation(20, 3))).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                findViewById(R.id.rootView).setBackground(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Read when the window attaches, so it must be set before show to appear.
     */
    public CourseExitDialog setCourseName(String courseName) {
        this.courseName = courseName;
        return this;
    }

    public CourseExitDialog setOnDialogClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view exists only after onCreate has run initView.
        if (mTvCurrentName != null) {
            mTvCurrentName.setText(courseName);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
}
