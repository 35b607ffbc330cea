/*
 * Shows the pre-test warning screen for the six-minute walk test. The user must tick the
 * acknowledgement box and pick a Borg level of 3 or lower before moving on to the test itself. The
 * Borg level comes back from a separate picker screen through onActivityResult. A text-to-speech
 * engine reads the contraindication list aloud on demand. The toolbar speaker icon animates while
 * an utterance plays. onPause and onDestroy stop the speech, and onDestroy also releases the
 * engine.
 */
package custom.wbr.com.funclibselftesting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import custom.wbr.com.libcommonview.DrawableUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wbr.com.libbase.utils.ToastUtils;

/**
 * @Description:6mwt警示
 */
public class SelfTest6mwtWarnActivity extends BaseActivity {

    private ImageView ivToolbarLeft;
    private TextView tvToolbarTitle;
    private ImageView ivToolbarRight;
    private CheckBox checkbox;
    private Button btnNext;
    private TextView mTvBrogSelect;
    private TextView mTvBrog;
    private TextView mTvDesc1;
    private TextView mTvDesc2;
    /**
     * Created in doBusiness and released and nulled in onDestroy, which is why both lifecycle
     * callbacks null-check it.
     */
    private TextToSpeech textToSpeech;
    private NestedScrollView mScrollView;
    /**
     * Set only by the init listener, and true only when the engine started and
     * setLanguage(Locale.CHINESE) returned SUCCESS; any other language result leaves speech off.
     */
    private boolean ttsSupported;

    /**
     * Builds the launch intent; the screen needs no extras.
     */
    public static Intent jumpIntent(Context mContext) {
        return new Intent(mContext, SelfTest6mwtWarnActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_6mwt_warn;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        ivToolbarRight = findViewById(R.id.iv_toolbar_right);
        checkbox = findViewById(R.id.checkbox);
        btnNext = findViewById(R.id.btn_next);
        mTvBrogSelect = findViewById(R.id.tv_brog_select);
        mTvBrog = findViewById(R.id.tv_brog);
        mTvDesc1 = findViewById(R.id.tv_desc1);
        mTvDesc2 = findViewById(R.id.tv_desc2);
        mScrollView = findViewById(R.id.scrollView);
    }

    /**
     * Runs once the engine finishes starting, which can be after doBusiness returns; until then
     * ttsSupported stays false and the speaker shows a not-ready toast.
     */
    private final TextToSpeech.OnInitListener listener = status -> {
        if (status == TextToSpeech.SUCCESS) {
            ttsSupported = textToSpeech.setLanguage(Locale.CHINESE) == TextToSpeech.SUCCESS;
        }
    };
    /**
     * Selected Borg index; -1 means nothing is chosen yet, and only 0..3 lets the user continue.
     */
    private int level = -1;
    /**
     * Borg text returned by the picker, echoed in the label, toasts and the data handed to the
     * next screen.
     */
    private String desc = "";

    @Override
    public void doBusiness() {
        textToSpeech = new TextToSpeech(mActivity, listener);
        // UtteranceProgressListener callbacks arrive off the main thread, so every icon change is
        // posted with runOnUiThread.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                runOnUiThread(() -> {
                    // Fires for each queued line, so the animation restarts per line; the cast
                    // requires anim_sound to inflate as an AnimationDrawable.
                    ivToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.anim_sound));
                    ((AnimationDrawable) ivToolbarRight.getDrawable()).start();
                });
            }

            @Override
            public void onDone(String utteranceId) {
                runOnUiThread(() -> {
                    // Called after every line, so the icon flips to static briefly between lines
                    // until the next onStart.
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
        ivToolbarLeft.setOnClickListener(view -> finish());
        tvToolbarTitle.setText("6MWT警示");
        ivToolbarRight.setImageResource(R.drawable.s_s_44_200109);
        ivToolbarRight.setVisibility(View.VISIBLE);
        // Acts as a toggle: while speaking it stops the queue and resets the icon; otherwise it
        // queues the full list.
        ivToolbarRight.setOnClickListener(view -> {
            if (ttsSupported) {
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                    ivToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
                } else {
                    List<String> list = new ArrayList<>();
                    list.add("禁忌证：如有以下情况，请禁止测试。");
                    list.add("1、绝对禁忌证 近1个月内出现的 不稳定性心绞痛 或心肌梗死；");
                    list.add("2、相对禁忌证 静息心率>120/min，收缩压>180mmHg 和舒张压>100mmHg。");
                    list.add("3、患者患有 阻塞性心瓣膜病、关节病 、神经系统疾病 等不易于运动的情况。");
                    list.add("测试过程中，必须中止测试的情况：");
                    list.add("1、心率大于140bpm");
                    list.add("2、收缩压大于180mmHg");
                    list.add("3、舒张压大于100mmHg");
                    list.add("胸痛、难以忍受的呼吸困难、下肢痉挛、步履蹒跚、冒虚汗、面色苍白、SPO2下降，低于85%、患者无法耐受");
                    for (int i = 0; i < list.size(); i++) {
                        // QUEUE_ADD appends instead of flushing, so the nine lines play in order;
                        // utterance ids are the indexes "0" to "8".
                        textToSpeech.speak(list.get(i), TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
                    }
                }
            } else {
                ToastUtils.showToast(mActivity, "语音朗读未就绪~");
            }
        });
        btnNext.setBackground(DrawableUtils.getSaveBg(mActivity));
        // Starts disabled because level is -1 until a Borg value is returned.
        btnNext.setEnabled(false);
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Example: checked with level 2 enables Next; checked with level 4 stays disabled and
            // shows the score toast; level -1 scrolls down to the picker instead.
            btnNext.setEnabled(isChecked && level >= 0 && level <= 3);
            if (level > 3) {
                ToastUtils.showToast(mActivity, "您的Borg评分为:" + desc + ",不能进行该测试");
            } else if (level < 0) {
                // Posted so the scroll runs after layout, bringing the Borg selector into view.
                mScrollView.post(() -> mScrollView.fullScroll(NestedScrollView.FOCUS_DOWN));
                ToastUtils.showToast(mActivity, "请选择Borg等级");
            }
        });
        btnNext.setOnClickListener(view -> {
            BorgData borgData = new BorgData(level, desc);
            // Hands the chosen level and text to the walk-test screen; finish drops this warning
            // from the back stack.
            startActivity(SelfTest6mwtActivity.jumpIntent(mActivity, borgData));
            finish();
        });
        mTvBrogSelect.setOnClickListener(view -> {
            // Request code 111 is the one onActivityResult checks; the current selection goes
            // along to the picker.
            startActivityForResult(SelfTest6mwtBorgActivity.jumpIntent(mActivity, level, desc), 111);
        });
        // HTML markup colours the threshold numbers blue and breaks lines at fixed points.
        mTvDesc1.setText(Html.fromHtml("1、绝对禁忌证 近<span style=\"color:#337FE5;\">1</span>个月内出现的不稳定性<br />\n" +
                "心绞痛或心肌梗死；<br />\n" +
                "2、相对禁忌证 静息心率&gt;<span style=\"color:#337FE5;\">120</span>/min，收缩<br />\n" +
                "压&gt;<span style=\"color:#337FE5;\">180</span>mmHg和舒张压&gt;<span style=\"color:#337FE5;\">100</span>mmHg。<br />\n" +
                "3、患者患有阻塞性心瓣膜病、关节病 、神<br />\n" +
                "经系统疾病等不易于运动的情况。"));
        mTvDesc2.setText(Html.fromHtml("1、静息心率大于<span style=\"color:#337FE5;\">120</span> bpm&nbsp;<br />\n" +
                "2、收缩压＞<span style=\"color:#337FE5;\">180</span> mmHg<br />\n" +
                "3、舒张压＞<span style=\"color:#337FE5;\">100</span> mmHg<br />\n" +
                "①&nbsp; 胸痛<br />\n" +
                "②&nbsp; 难以忍受的呼吸困难<br />\n" +
                "③&nbsp; 下肢痉挛<br />\n" +
                "④&nbsp; 步履蹒跚<br />\n" +
                "⑤&nbsp; 冒虚汗<br />\n" +
                "⑥&nbsp; 面色苍白<br />\n" +
                "⑦&nbsp; SPO2下降，低于<span style=\"color:#337FE5;\">85</span>%<br />\n" +
                "⑧&nbsp; 患者无法耐受<br />"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result leaves the earlier selection unchanged.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            // A missing extra defaults to 0, the lowest level.
            level = data.getIntExtra("level", 0);
            desc = data.getStringExtra("desc");
            String value;
            // Index to score: 0 gives "0", 1 gives "0.5", and higher levels subtract one, so level
            // 3 shows "2" and level 4 shows "3".
            if (level == 0) {
                value = "0";
            } else if (level == 1) {
                value = "0.5";
            } else {
                value = String.valueOf(level - 1);
            }
            mTvBrog.setText(value + ":" + desc);
            if (level > 3) {
                ToastUtils.showToast(mActivity, "您的Borg评分为:" + desc + ",不能进行该测试");
            }
            mTvBrog.setVisibility(View.VISIBLE);
            // Applies the same enable rule as the checkbox listener, so the order of ticking and
            // picking doesn't matter.
            btnNext.setEnabled(checkbox.isChecked() && level >= 0 && level <= 3);
            mScrollView.post(() -> mScrollView.fullScroll(NestedScrollView.FOCUS_DOWN));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (textToSpeech != null) {
            // Silences speech when the screen leaves the foreground and resets the icon, since no
            // onDone is guaranteed after stop.
            textToSpeech.stop();
        }
        ivToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
    }

    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            // shutdown releases the engine; the field is nulled so later null checks skip it.
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroy();
    }
}
