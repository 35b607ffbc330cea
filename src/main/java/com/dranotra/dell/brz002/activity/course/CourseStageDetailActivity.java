/*
 * Lists a course's stages and opens a picture preview when a stage image is tapped. It also reads
 * the stage texts aloud with Android's TextToSpeech. initView sets up the toolbar and the adapter.
 * doBusiness fills the adapter from the parcelled CourseModel, wires the image click and creates
 * the speech engine once. The engine signals readiness through the init listener, which sets
 * ttsSupported; the speak button checks that flag before each use. Utterance callbacks switch the
 * button between an animated and a still icon, and onDestroy stops and releases the engine.
 */
package com.dranotra.dell.brz002.activity.course;

import adapter.CourseStageDescAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.CourseModel;
import bean.CourseStageModel;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import custom.wbr.com.libcommonview.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.ToastUtils;

public class CourseStageDetailActivity extends BaseActivity {
    private Toolbar mAppToolbar;
    private ImageView mIvToolbarClose;
    private ImageView mIvToolbarRight;
    private CourseStageDescAdapter sessionStageAdapter;
    private CourseModel courseModel;

    private TextToSpeech textToSpeech;//语音播读
    private boolean ttsSupported;

    /**
     * Packs the course under the "courseModel" key that initData reads back.
     */
    public static Intent jumpIntent(Context context, CourseModel courseModel) {
        Intent intent = new Intent(context, CourseStageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseModel", courseModel);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_desc_stage;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        if (bundle != null) {
            courseModel = bundle.getParcelable("courseModel");
        }
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        mIvToolbarClose = (ImageView) findViewById(R.id.iv_toolbar_close);
        mIvToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        mIvToolbarRight.setImageResource(R.drawable.s_s_44_200109);
        mIvToolbarRight.setVisibility(View.VISIBLE);
        mIvToolbarClose.setVisibility(View.VISIBLE);
        mIvToolbarClose.setOnClickListener(v -> {
            finish();
        });
        mIvToolbarClose.setImageResource(R.drawable.ic_baseline_arrow_down);
        sessionStageAdapter = new CourseStageDescAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(sessionStageAdapter);

        // Tapping while speech is playing stops it. stop reports through onStop, which the
        // progress listener does not override, so the still icon is reset here by hand. Otherwise
        // every reader string is queued with QUEUE_ADD, using its index as the utterance id, so
        // the strings play in order after anything already queued.
        mIvToolbarRight.setOnClickListener(v -> {
            //语音朗读
            if (ttsSupported && textToSpeech != null) {

                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                    mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));

                } else {
                    List<String> reader = sessionStageAdapter.getReader();
                    for (int i = 0; i < reader.size(); i++) {
                        textToSpeech.speak(reader.get(i), TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
                    }
                }

            } else {
                // Reached while ttsSupported is false: before onInit has run, or when setting
                // Chinese did not return SUCCESS.
                ToastUtils.showToast(mActivity, "语音朗读未就绪~");
            }
        });
        // Registers iv_pic so taps on it reach the OnItemChildClickListener set in doBusiness.
        sessionStageAdapter.addChildClickViewIds(R.id.iv_pic);
        mAppToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        mAppToolbar.setElevation(0);
    }

    @Override
    public void doBusiness() {
        //加载详情
        if (courseModel == null) {
            finish();
            return;
        }
        ArrayList<CourseStageModel> courseContentList = courseModel.courseContentList;
        sessionStageAdapter.setNewInstance(courseContentList);
        sessionStageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CourseStageModel courseStageModel = sessionStageAdapter.getItemOrNull(position);
                if (courseStageModel != null) {
                    // Collects every stage's cover URL, not just the tapped one, so the preview
                    // can open at position and page through the rest. getItemOrNull guards against
                    // a position outside the data.
                    List<String> sessionContentImg = new ArrayList<>();
                    for (CourseStageModel stageModel : sessionStageAdapter.getData()) {
                        sessionContentImg.add(SpfUser.getRealUrl(stageModel.coverImg));
                    }
                    LoaderFactory.getInstance().getPicture().startPreview(mActivity, position, sessionContentImg);
                }
            }
        });
        // The null check means a second doBusiness call on the same instance does not create a
        // second engine.
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(mActivity, listener);
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // Progress callbacks arrive off the main thread, so icon changes are posted
                    // with runOnUiThread. The cast requires anim_sound to inflate to an
                    // AnimationDrawable, otherwise it throws ClassCastException. onStart fires for
                    // each utterance and restarts the animation.
                    runOnUiThread(() -> {
                        mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.anim_sound));
                        Drawable drawable = mIvToolbarRight.getDrawable();
                        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                        animationDrawable.start();
                    });
                }

                @Override
                public void onDone(String utteranceId) {
                    runOnUiThread(() -> {
                        // onDone fires for each queued utterance, so between items the icon
                        // returns to the still image until the next onStart.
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
        }

    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        // The bottom transition pairs with the down-arrow close icon set in initView.
        return TransitionMode.BOTTOM;
    }

    /**
     * Runs once the engine has bound. It reads the textToSpeech field only on success, and
     * doBusiness has assigned the field by then. ttsSupported becomes true only when
     * setLanguage(Locale.CHINESE) returns a value equal to SUCCESS; a failed init leaves it false.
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
    protected void onDestroy() {
        // Stops any queued speech, shuts the engine down and clears the field, so the speak
        // button's null check fails afterwards.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroy();
    }

}
