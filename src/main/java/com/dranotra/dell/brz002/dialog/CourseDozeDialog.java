/*
 * Full-screen rest countdown that shows a course name, a circular progress and the whole seconds
 * left, over a blurred background. The countdown is built and started when the window attaches,
 * and cancelled and dropped when it detaches. It ends either when it finishes or when the exit
 * button is pressed. Both paths play a sound and dismiss once the sound has played. The setters
 * return the dialog, and setCourseName and setDozeTime must be called before it is shown to take
 * effect.
 */
package com.dranotra.dell.brz002.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.widget.CircleProgressWithTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.glide.transformations.BlurTransformation;

import utils.SoundPoolPlayer;

import wbr.com.libbase.timer.CountDownTimer;
import wbr.com.libbase.utils.BarUtils;
import wbr.com.libbase.utils.Logger;

public class CourseDozeDialog extends Dialog {

    private TextView mTvCurrent;
    private CircleProgressWithTextView mProgressCircular;
    private TextView mProgressText;
    private TextView mBtnExit;
    private SoundPoolPlayer soundPoolPlayer;
    private String courseName;
    /**
     * Countdown length in milliseconds, 5000 unless setDozeTime changes it; the circle's maximum
     * is this value cast to int.
     */
    private long millis = 5 * 1000;
    private CountDownTimer countDownTimer;

    public CourseDozeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither back nor outside taps close the dialog; it closes only through onRestEnd.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_doze_course);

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
        mTvCurrent = findViewById(R.id.tv_current_name);
        mProgressCircular = findViewById(R.id.progress_circular);
        mProgressText = findViewById(R.id.progress_text);
        mBtnExit = findViewById(R.id.btn_exit);

        // Sound played at the end of the rest; it is stopped when the window detaches.
        soundPoolPlayer = SoundPoolPlayer.create(getContext(), R.raw.eg_11_rest_end);
        mBtnExit.setOnClickListener(v -> {
            // Stops further ticks so that onFinish cannot call onRestEnd a second time.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            onRestEnd();
        });
        // The background image gets a blur with radius 20 and sampling 3 and is set on the root
        // view once ready.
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

    public CourseDozeDialog setOnDialogDismissListener(OnDismissListener onDismissListener) {
        setOnDismissListener(onDismissListener);
        return this;
    }

    public CourseDozeDialog setCourseName(String courseName) {
        this.courseName = courseName;
        return this;
    }

    public CourseDozeDialog setDozeTime(long millis) {
        this.millis = millis;
        return this;
    }

    private void onRestEnd() {
        soundPoolPlayer.play();
        // Dismiss waits for the sound's duration so the sound is not cut off; this Handler uses
        // the looper of the calling thread.
        new Handler().postDelayed(this::dismiss, soundPoolPlayer.getSoundDuration());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d(">>>", "onAttachedToWindow");

        //创建倒计时
        if (countDownTimer == null) {
            // Ticks every 50 ms. Seconds are rounded to the nearest value: 2499 ms left shows 2,
            // and 2500 ms shows 3.
            countDownTimer = new CountDownTimer(millis, 50) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String timeText = Math.round(millisUntilFinished / 1000.0f) + "";
                    mProgressCircular.setMax((int) millis);
                    mProgressCircular.setProgress(millisUntilFinished);
                    mProgressText.setText(timeText);
                }

                @Override
                public void onFinish() {
                    mProgressText.setText("0");
                    mProgressCircular.setProgress(0f);
                    onRestEnd();
                }
            };
        }
        // Only an idle timer is started, so attaching again while it runs does not restart it.
        if (countDownTimer != null && countDownTimer.getState() == CountDownTimer.STATE_IDLE) {
            mTvCurrent.setText(courseName);
            mProgressText.setText(Math.round(millis / 1000.0f) + "");
            countDownTimer.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d(">>>", "onDetachedFromWindow");
        soundPoolPlayer.stop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulled so the next attach builds a new timer from the current millis.
            countDownTimer = null;
        }
    }
}
