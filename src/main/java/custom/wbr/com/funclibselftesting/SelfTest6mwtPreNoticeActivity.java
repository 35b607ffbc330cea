/*
 * Notice screen shown before the six-minute walk test. Unless the launch extras set "show", a
 * saved per-user skip preference sends the user straight to the warning screen and closes this
 * one. Otherwise the toolbar speaker button reads five instruction lines aloud with
 * text-to-speech, or stops them, and animates its icon while speech plays. The next button opens
 * the warning screen and, when the checkbox is ticked, saves the skip preference and closes this
 * screen. Speech is stopped on pause and the engine is shut down on destroy.
 */
package custom.wbr.com.funclibselftesting;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import custom.wbr.com.libcommonview.DrawableUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.DBUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wbr.com.libbase.utils.ToastUtils;

/**
 * 检测知会
 */
public class SelfTest6mwtPreNoticeActivity extends BaseActivity {
    private ImageView ivToolbarLeft;
    private TextView tvToolbarTitle;
    private ImageView ivToolbarRight;

    private ImageView ivOxygen;
    private Button btnNext;
    private CheckBox checkbox;

    private TextToSpeech textToSpeech;
    /**
     * Set only in the init callback. It is true only when the engine started and setLanguage
     * returned a value equal to SUCCESS, which has the same value as LANG_AVAILABLE; missing-data
     * or unsupported results leave it false.
     */
    private boolean ttsSupported;
    /**
     * Read from the launch extras; when true, the skip preference is ignored and the screen stays
     * open.
     */
    private boolean show;

    /**
     * Init finishes asynchronously, so a tap before this callback sets ttsSupported only shows the
     * not-ready toast.
     */
    private final TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                ttsSupported = textToSpeech.setLanguage(Locale.CHINESE) == TextToSpeech.SUCCESS;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_6mwt_prenotice;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        this.ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        this.tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        this.ivToolbarRight = findViewById(R.id.iv_toolbar_right);

        this.ivOxygen = findViewById(R.id.iv_oxygen);
        this.btnNext = findViewById(R.id.btn_next);
        this.checkbox = findViewById(R.id.checkbox);
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        if (bundle != null) {
            show = bundle.getBoolean("show", false);
        }
    }

    @Override
    public void doBusiness() {
        // The skip path returns before textToSpeech is created, so it stays null; onPause and
        // onDestroy check for that.
        if (!show) {
            if (DBUser.getInstance().getCurrentUserPref().getSkipSelfTest6mwt()) {
                startActivity(new Intent(mActivity, SelfTest6mwtWarnActivity.class));
                finish();
                return;
            }
        }

        textToSpeech = new TextToSpeech(mActivity, listener);
        // The progress callbacks switch to the UI thread before touching the icon. Each queued
        // line fires its own start and done, so with five lines the icon is reset and animated
        // again between lines.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                runOnUiThread(() -> {
                    ivToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.anim_sound));
                    ((AnimationDrawable) ivToolbarRight.getDrawable()).start();
                });
            }

            @Override
            public void onDone(String utteranceId) {
                runOnUiThread(() -> {
                    ivToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
                });
            }

            @Override
            public void onError(String utteranceId) {
                runOnUiThread(() -> {
                    ivToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
                });
            }
        });

        ivToolbarLeft.setVisibility(View.VISIBLE);
        ivToolbarLeft.setOnClickListener(v -> finish());
        tvToolbarTitle.setText("6分钟步行试验流程须知");
        ivToolbarRight.setImageResource(R.drawable.s_s_44_200109);
        ivToolbarRight.setVisibility(View.VISIBLE);
        ivToolbarRight.setOnClickListener(v -> {
            if (ttsSupported) {
                // A tap during speech stops the whole queue, and the icon is reset directly here
                // rather than through a progress callback.
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                    ivToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
                } else {
                    final List<String> list = new ArrayList<>();
                    list.add("1、开始测试前，请保证 至少在安全舒适的环境中 休息超过10分钟。");
                    list.add("2、请选择 没有交通障碍、舒适宽敞、安全的环境 进行测试。");
                    list.add("3、请确保 已经将血氧仪 测量模式调整为：连续模式。");
                    list.add("4、将手指 正确的插入血氧仪后，开始测试。");
                    list.add("5、测试结束后，请在安全 舒适的环境中 至少休息 15分钟。");
                    for (int i = 0; i < list.size(); i++) {
                        // QUEUE_ADD plays the lines in order after any speech already queued; each
                        // uses its index, "0" to "4", as its utterance id.
                        textToSpeech.speak(list.get(i), TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
                    }
                }
            } else {
                ToastUtils.showToast(mActivity, "语音朗读未就绪~");
            }
        });
        btnNext.setBackground(DrawableUtils.getSaveBg(mActivity));
        // The warning screen opens either way. Only a ticked box saves the preference and finishes
        // this screen, so an unticked box leaves this screen on the back stack and never clears an
        // earlier saved preference.
        btnNext.setOnClickListener(v -> {
            startActivity(SelfTest6mwtWarnActivity.jumpIntent(mActivity));
            if (checkbox.isChecked()) {
                final DBUser db = DBUser.getInstance();
                db.getCurrentUserPref().setSkipSelfTest6mwt(true);
                finish();
            }
        });
        // This line is reached only in "show" mode or when the preference is false, so the box
        // starts ticked only when the screen was forced open while the preference is saved.
        checkbox.setChecked(DBUser.getInstance().getCurrentUserPref().getSkipSelfTest6mwt());

        Glide.with(mActivity).asGif().load(R.drawable.blood_oxygen_device_settings).into(ivOxygen);
        ivOxygen.setOnClickListener(v -> startActivity(new Intent(mActivity, SelfTest6mwtBloodOxygenSettingsActivity.class)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        // Resets the speaker icon after speech is stopped, so it does not stay on the animated
        // drawable.
        ivToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
    }

    @Override
    protected void onDestroy() {
        // Also covers the skip path, where the engine was never created; setting the field to null
        // stops later callers from using a shut-down engine.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroy();
    }
}
