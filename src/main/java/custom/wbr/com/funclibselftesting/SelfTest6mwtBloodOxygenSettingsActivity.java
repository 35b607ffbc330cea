/*
 * Shows a guide screen with a back button and a speaker button that reads a fixed sequence of
 * instructions aloud through TextToSpeech. doBusiness creates the engine, and its init listener
 * sets ttsSupported, which the speaker button checks before speaking. A progress listener swaps
 * the speaker icon to an animation while each sentence plays and restores it when the sentence
 * ends or fails. Speech stops on pause, and the engine is shut down and released on destroy.
 */
package custom.wbr.com.funclibselftesting;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import custom.wbr.com.libcommonview.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wbr.com.libbase.utils.ToastUtils;

/**
 * 功能：自测血氧连续模式流程页面
 */
public class SelfTest6mwtBloodOxygenSettingsActivity extends BaseActivity {

    private ImageView mIvToolbarLeft;
    private TextView mTvToolbarTitle;
    private TextToSpeech textToSpeech;
    private ImageView mIvToolbarRight;
    /**
     * Stays false until the engine reports success and Chinese is available, so a tap before
     * initialisation finishes shows the unsupported toast.
     */
    private boolean ttsSupported;
    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_6mwt_blood_oxygen_settings;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mIvToolbarLeft = findViewById(R.id.iv_toolbar_left);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mIvToolbarRight = findViewById(R.id.iv_toolbar_right);
    }

    @Override
    public void doBusiness() {
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setOnClickListener(view -> finish());
        mTvToolbarTitle.setText("连续模式引导流程");

        //语音对象
        textToSpeech = new TextToSpeech(mActivity, listener);
        // These callbacks can arrive off the main thread, so each icon change is posted with
        // runOnUiThread. onStart fires for every utterance, so the animation restarts with each
        // sentence.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                runOnUiThread(() -> {
                    //播放音频时，切换播放图标
                    mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.anim_sound));
                    ((AnimationDrawable) mIvToolbarRight.getDrawable()).start();
                });

            }

            @Override
            public void onDone(String utteranceId) {
                runOnUiThread(() -> {
                    //播放音频结束，恢复图标
                    mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
                });
            }

            @Override
            public void onError(String utteranceId) {
                runOnUiThread(() -> {
                    //播放失败
                    mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
                });
            }
        });
        mIvToolbarRight.setImageResource(R.drawable.s_s_44_200109);
        mIvToolbarRight.setVisibility(View.VISIBLE);
        mIvToolbarRight.setOnClickListener(view -> {
            if (ttsSupported) {
                //先检查播报是否在进行
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                } else {
                    //播放语音
                    List<String> content = new ArrayList<>();
                    content.add("连续模式下：手指伸入血氧仪时，语音播报提示 开始测量，请保持安静 ，然后正式开始测量；手指伸出后，语音播报测量结果 但 不播报心跳节律 分析结果。");
                    content.add("在任何模式下，只有 手指插入启动血氧仪后 才能切换 点测模式和连续模式，启动后 手可以拿出。");
                    content.add("1.请将手指插入血氧仪 长按设置按钮 为编辑模式，短按 约1秒 为下一步。");
                    content.add("2.长按设置按钮 调出设置页面");
                    content.add("3.短按 约1秒 多次，切换至 测量模式 ");
                    content.add("4.长按测量模式 进入编辑，点测闪烁，再短按一次 切换至 连续模式");
                    content.add("5.长按进入退出页面，选择退出，再次长按 进入连续模式");
                    content.add("点测模式 血氧记录界面 有30秒倒计时，而连续模式 没有倒计时。");
                    content.add("6.开始进入 连续模式测量。");
                    // QUEUE_ADD appends each sentence after the previous one, and the list index
                    // becomes the utterance id, "0" to "8", which the progress listener receives.
                    for (int i = 0; i < content.size(); i++) {
                        textToSpeech.speak(content.get(i), TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
                    }
                }
            } else {
                ToastUtils.showToast(mActivity,"您的手机不支持语音朗读哦~");
            }
        });

    }

    private final TextToSpeech.OnInitListener listener = status -> {
        //判断状态是否正常
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.CHINESE);
            // Only an exact LANG_AVAILABLE result enables speech; any other result, or a failed
            // init, leaves ttsSupported false.
            ttsSupported = result == TextToSpeech.LANG_AVAILABLE;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops speech, then shuts the engine down and drops the reference.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroy();
    }
}
