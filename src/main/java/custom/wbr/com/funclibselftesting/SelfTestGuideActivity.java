/*
 * Shows the explanation page for one self-test, chosen by an int test type carried in the intent
 * extras. A SelfTest built from that type is created once and cached; it supplies the page's
 * texts, images, colours and button backgrounds, and it handles starting the test and opening
 * history. Related news is loaded on a disk-IO thread and then handed to the list on the main
 * thread. A TextToSpeech engine reads the four text fields aloud. Its init callback sets
 * ttsSupported, and its utterance callbacks switch the toolbar icon between an animation and a
 * still image. onPause stops speech and onDestroy shuts the engine down.
 */
package custom.wbr.com.funclibselftesting;

import adapter.SelfTestNewsAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.SelfTest;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbNews;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 自测引导界面
 */
public class SelfTestGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extras key shared by jumpIntent when writing and getTestType when reading; both must use the
     * same key.
     */
    private static final String testTypeKey = "testType";
    private RecyclerView mRvNews;
    private SelfTest selfTest;
    private SelfTestNewsAdapter selfTestNewsAdapter;
    private TextToSpeech textToSpeech;
    /**
     * Set only by the init listener, after a successful init and language check. It stays false
     * until then, so taps that come earlier show the "not ready" toast.
     */
    private boolean ttsSupported;
    private CardView mCardNews;
    private ImageView mIvToolbarRight;

    /**
     * The receiving page reads the value back with getTestType, which falls back to 0 if the extra
     * is absent.
     */
    public static Intent jumpIntent(Activity act, int testType) {
        Intent intent = new Intent(act, SelfTestGuideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(testTypeKey, testType);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 旧版自测页面的入口：说明页只按 testType 显示，isResult 和打开它的页面类名不再用到
     */
    public static Intent jumpIntent(Activity act, int testType, boolean isResult, String clzName) {
        return jumpIntent(act, testType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_guide;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        mIvToolbarRight = findViewById(R.id.iv_toolbar_right);
        mRvNews = findViewById(R.id.rv_news);
        mCardNews = findViewById(R.id.card_news);
        ImageView ivBanner = findViewById(R.id.iv_banner);
        ImageView ivDesc = findViewById(R.id.iv_desc);
        ImageView ivTitle = findViewById(R.id.iv_title);
        Button btnStart = findViewById(R.id.btn_start);
        Button btnHistory = findViewById(R.id.btn_history);
        ImageView ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvContentTitle = findViewById(R.id.tv_content_title);
        TextView tvContentSubTitle = findViewById(R.id.tv_content_sub_title);
        TextView tvContentSubTitle2 = findViewById(R.id.tv_content_sub_title2);
        TextView tvContentDesc = findViewById(R.id.tv_content_desc);
        TextView tvBannerTitle = findViewById(R.id.tv_banner_title);

        ivToolbarLeft.setVisibility(View.VISIBLE);

        // getSelfTest stores the instance in the field, so doBusiness and onClick work on this
        // same object.
        selfTest = getSelfTest();

        // Only the 6MWT test shows the banner title text.
        tvBannerTitle.setVisibility(selfTest.testType == SelfTest.TYPE_6MWT ? View.VISIBLE : View.GONE);
        tvToolbarTitle.setText(selfTest.tvTitle);
        ivBanner.setImageResource(selfTest.ivBanner);
        ivTitle.setImageResource(selfTest.ivTitle);
        tvContentTitle.setText(selfTest.tvContentTitle);
        tvContentSubTitle.setText(selfTest.tvContentSubTitle);
        selfTest.setText(tvContentTitle, selfTest.tvContentTitle)
                .setText(tvContentSubTitle, selfTest.tvContentSubTitle)
                .setText(tvContentSubTitle2, selfTest.tvContentSubTitle2)
                .setText(tvContentDesc, selfTest.tvContentDesc);

        ivDesc.setImageResource(selfTest.ivDesc);

        btnStart.setBackground(selfTest.getBtnDrawable(this, selfTest.startAndHistoryColor));
        btnHistory.setBackground(selfTest.getBtnDrawable(this, selfTest.startAndHistoryColor));
        tvContentTitle.setTextColor(selfTest.tvContentTitleColor);
        tvContentDesc.setTextColor(selfTest.tvContentDescColor);

        ivToolbarLeft.setOnClickListener(this);
        ivDesc.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        btnStart.setOnClickListener(this);


        // The listener field is assigned by a field initializer, so it already exists here. Engine
        // init is asynchronous, and ttsSupported is set later from that callback.
        textToSpeech = new TextToSpeech(mActivity, listener);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // UtteranceProgressListener callbacks arrive off the UI thread, so view changes
                // are posted with runOnUiThread. The cast works only if anim_sound is an
                // animation-list drawable; each start loads a fresh drawable and starts it.
                runOnUiThread(() -> {
                    mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.anim_sound));
                    AnimationDrawable animationDrawable = (AnimationDrawable) mIvToolbarRight.getDrawable();
                    animationDrawable.start();
                });
            }

            @Override
            public void onDone(String utteranceId) {
                // Fires once for each of the four queued utterances. The icon is reset after each
                // one and the next onStart restarts the animation.
                runOnUiThread(() -> {
                    mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
                });
            }

            @Override
            public void onError(String utteranceId) {
                runOnUiThread(() -> {
                    mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
                });
            }
        });

        mIvToolbarRight.setImageResource(R.drawable.s_s_44_200109);
        mIvToolbarRight.setVisibility(View.VISIBLE);
        mIvToolbarRight.setOnClickListener(v -> {
            // Acts as a toggle. stop() clears the queue and does not trigger onDone, so the still
            // icon is set here directly.
            if (ttsSupported) {
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                    mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
                } else {
                    List<String> strs = new ArrayList<>();
                    strs.add(selfTest.tvContentTitle);
                    strs.add(selfTest.tvContentSubTitle);
                    strs.add(selfTest.tvContentSubTitle2);
                    strs.add(selfTest.tvContentDesc);
                    // QUEUE_ADD appends, so the four texts play in order with utterance ids "0" to
                    // "3".
                    for (int i = 0; i < strs.size(); i++) {
                        textToSpeech.speak(strs.get(i), TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
                    }
                }
            } else {
                ToastUtils.showToast(mActivity, "语音朗读未就绪~");
            }
        });
    }

    @Override
    public void doBusiness() {
        // This local shadows the field, but getSelfTest returns the cached field, so it is the
        // same object.
        SelfTest selfTest = getSelfTest();
        selfTestNewsAdapter = new SelfTestNewsAdapter(R.layout.item_test_news);
        mRvNews.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRvNews.setAdapter(selfTestNewsAdapter);
        selfTestNewsAdapter.setOnItemClickListener((adapter, view, position) -> {
            // getItemOrNull returns null for an out-of-range position, and such clicks are
            // ignored. createTime is parsed with the given pattern into a timestamp for the detail
            // page.
            BrzDbNews item = selfTestNewsAdapter.getItemOrNull(position);
            if (item != null) {
                ActivityJump.jumpNewsDetailActivity(
                        mActivity,
                        item.url1,
                        item.title,
                        item.label,
                        item.getDesc(),
                        TimeUtils.time2Stamp(item.createTime, "yyyy-MM-dd HH:mm:ss")
                );
            }
        });
        // getNews runs on the disk-IO thread. The adapter and card visibility are updated only
        // after posting back to the main thread. An empty list hides the whole news card.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            final List<BrzDbNews> news = selfTest.getNews();
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                selfTestNewsAdapter.setNewInstance(news);
                mCardNews.setVisibility(news.isEmpty() ? View.GONE : View.VISIBLE);
            });
        });
    }

    @Override
    public void onClick(View view) {
        SelfTest selfTest = getSelfTest();
        if (view.getId() == R.id.iv_toolbar_left) {
            finish();
        } else if (view.getId() == R.id.iv_desc) {
            List<String> images = new ArrayList<>();
            // The preview receives a one-item list holding the description image's resource id as
            // a decimal string, opened at index 0.
            images.add("" + selfTest.ivDesc);
            LoaderFactory.getInstance().getPicture().startPreview(this, 0, images);
        } else if (view.getId() == R.id.btn_start) {
            // Any exception thrown while building or starting the test intent is caught and
            // printed. The tap then has no visible effect.
            try {
                startActivity(selfTest.startTestIntent(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.btn_history) {
            selfTest.startHistory(this);
        }
    }

    private SelfTest getSelfTest() {
        if (selfTest == null) {
            selfTest = new SelfTest(getTestType(), false);
        }
        return selfTest;
    }

    /**
     * Returns 0 when there is no intent, no extras, or no key; Bundle.getInt defaults to 0.
     */
    private int getTestType() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                return bundle.getInt(testTypeKey);
            }
        }
        return 0;
    }

    /**
     * setLanguage returns SUCCESS (0, the same value as LANG_AVAILABLE) only on a plain language
     * match. The country-level codes 1 and 2, and the negative missing or unsupported codes, all
     * leave ttsSupported false.
     */
    private final TextToSpeech.OnInitListener listener = status -> {
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.CHINESE);
            ttsSupported = result == TextToSpeech.SUCCESS;
        }
    };

    @Override
    protected void onPause() {
        // Speech is stopped when the page leaves the foreground. Because stop() does not reach
        // onDone, the icon is reset here by hand.
        super.onPause();
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
    }

    @Override
    protected void onDestroy() {
        // stop, then shutdown, releases the engine. Setting the field to null makes the later null
        // checks skip it.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroy();
    }
}
