/*
 * A button that disables itself and counts down in whole seconds once start() runs, then puts back
 * the text it had before and enables itself again. mTimer is the only state that marks a running
 * countdown. A second start() cancels the old timer but keeps the text saved by the first call.
 * stop() clears the timer, and so does detaching from the window, so no tick arrives after the
 * view is gone.
 */
package custom.wbr.com.libcommonview;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 获取短信验证码的倒计时按钮：start() 后不可点击，显示“剩余秒数 + afterText”，倒计时结束恢复原文字并可再次点击。
 */
public class CountDownButton extends AppCompatButton {

    private static final String DEFAULT_TEXT = "获取验证码";

    // 倒计时总时长，毫秒
    private long mLength = 60 * 1000;
    private String mAfterText = "s后重试";
    private CharSequence mBeforeText;
    private CountDownTimer mTimer;

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Text set in the layout takes precedence; the default is used only when none was given.
        if (TextUtils.isEmpty(getText())) {
            setText(DEFAULT_TEXT);
        }
    }

    /**
     * 倒计时总时长（毫秒）
     */
    public void setLength(long length) {
        mLength = length;
    }

    /**
     * 秒数后面的文字，如“s后重试”
     */
    public void setAfterText(String afterText) {
        mAfterText = afterText;
    }

    public void start() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // 倒计时中再次 start 时保留最初的文字
            mBeforeText = getText();
        }
        setEnabled(false);
        // Ticks once a second for mLength; with the default length that is 60 seconds.
        mTimer = new CountDownTimer(mLength, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up. For example, 59,001 ms gives (59001 + 999) / 1000
                // = 60, so the first tick shows the full length rather than one second less.
                setText((millisUntilFinished + 999) / 1000 + mAfterText);
            }

            @Override
            public void onFinish() {
                stop();
            }
        };
        mTimer.start();
    }

    private void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        setText(mBeforeText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The guard means stop() only runs while a countdown is active, so an idle button keeps
        // its current text.
        if (mTimer != null) {
            stop();
        }
    }
}
