/*
 * Shows titled description groups for one course, fetched from the server, and can read them aloud
 * with the platform text-to-speech engine. The intent built by jumpIntent carries a type and a
 * course id, and initData stores them. initView wires the toolbar, the list and the StateLayout
 * loading callback to loadSessionDetail. doBusiness styles the toolbar by type, calls showLoading
 * and creates the speech engine once. The server result becomes CourseDescGroup items for the
 * adapter, and the adapter's getReader text is what the speaker button queues; utterance callbacks
 * swap the speaker icon between a still image and an animation, and onPause resets it.
 */
package com.dranotra.dell.brz002.activity.course;

import adapter.CourseDescGroupAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.CourseDescGroup;
import bean.DescText;

import com.dranotra.dell.brz002.R;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;

public class CourseDescMoreActivity extends BaseActivity {
    /**
     * These two constants are the only type values doBusiness styles; any other value shows the
     * error state. They also set the descType sent in loadSessionDetail: 1 for TYPE_ARGUMENT and 2
     * for any other type.
     */
    public static final int TYPE_ARGUMENT = 111;// 呼吸控制训练评估
    public static final int TYPE_DESC = 112;// 课程说明
    private int type;
    /**
     * Course id read from the "courseId" extra, defaulting to "0" when absent, and sent as the
     * courseId request parameter.
     */
    private String sessionId;
    private ImageView mIvToolbarClose;
    private ImageView mIvToolbarRight;
    private TextView mTvToolbarTitle;
    private Toolbar mAppToolbar;
    private StateLayout mStateLayout;
    private CourseDescGroupAdapter descGroupAdapter;
    private TextToSpeech textToSpeech;
    /**
     * Set only by the init listener, and true only when the engine started and Chinese is reported
     * as LANG_AVAILABLE; until then the speaker button only shows a toast.
     */
    private boolean ttsSupported;

    /**
     * Builds the launch intent under the same "type" and "courseId" keys that initData reads back.
     */
    public static Intent jumpIntent(Context context, String sessionId, int type) {
        Intent intent = new Intent(context, CourseDescMoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("courseId", sessionId);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_desc_more;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // The bundle holds the launch extras; without a "type" it stays 0, which leads doBusiness
        // to the error state.
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            sessionId = bundle.getString("courseId", "0");
        }
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mIvToolbarClose = findViewById(R.id.iv_toolbar_close);
        mIvToolbarRight = findViewById(R.id.iv_toolbar_right);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        RecyclerView recycler = findViewById(R.id.recycler);
        mIvToolbarRight.setImageResource(R.drawable.s_s_44_200109);
        mIvToolbarRight.setVisibility(View.VISIBLE);
        mIvToolbarClose.setVisibility(View.VISIBLE);
        mIvToolbarClose.setOnClickListener(v -> finish());
        descGroupAdapter = new CourseDescGroupAdapter(mActivity);
        recycler.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recycler.setAdapter(descGroupAdapter);
        // Tapping while speech plays stops it and restores the still icon. Otherwise every
        // getReader string is queued with QUEUE_ADD so they play in order, each with its list
        // position as utterance id; two strings get ids "0" and "1".
        mIvToolbarRight.setOnClickListener(v -> {
            // 判断语音是否想读
            if (ttsSupported) {
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                    mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
                } else {
                    List<String> text = descGroupAdapter.getReader();
                    for (int i = 0; i < text.size(); i++) {
                        textToSpeech.speak(text.get(i), TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
                    }
                }
            } else {
                ToastUtils.showToast(mActivity, "语音朗读未就绪~");
            }
        });
        mStateLayout = findViewById(R.id.stateLayout);
        // The fetch is registered as the StateLayout loading callback rather than called directly,
        // and doBusiness enters the loading state with showLoading.
        mStateLayout.onLoading(v -> loadSessionDetail(sessionId));
        mAppToolbar = findViewById(R.id.app_toolbar);
    }

    @Override
    public void doBusiness() {
        // TYPE_DESC uses a down arrow and a flat toolbar, matching the bottom transition from
        // getOverridePendingTransitionMode; TYPE_ARGUMENT uses a left arrow, a 1dp toolbar
        // elevation and a fixed title.
        if (type == TYPE_DESC) {
            mIvToolbarClose.setImageResource(R.drawable.ic_baseline_arrow_down);
            mStateLayout.showLoading();
            mAppToolbar.setElevation(0);
        } else if (type == TYPE_ARGUMENT) {
            mAppToolbar.setElevation(DpSpPxUtils.dip2px(mActivity, 1));
            mTvToolbarTitle.setText("");
            mIvToolbarClose.setImageResource(R.drawable.ic_baseline_arrow_left);
            mTvToolbarTitle.setText("呼吸控制训练评估");
            mStateLayout.showLoading();
        } else {
            mStateLayout.showError();
        }
        // The null check stops a repeated doBusiness from creating a second engine; onDestroy
        // shuts this one down and clears the field.
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(mActivity, listener);
            // The callbacks post to the UI thread with runOnUiThread before touching the toolbar
            // icon.
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    runOnUiThread(() -> {
                        // anim_sound must be set first so that getDrawable returns it; the cast
                        // needs that resource to be an AnimationDrawable.
                        mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.anim_sound));
                        AnimationDrawable drawable = (AnimationDrawable) mIvToolbarRight.getDrawable();
                        drawable.start();
                    });
                }

                @Override
                public void onDone(String utteranceId) {
                    // With several strings queued, the icon goes back to still after each one, and
                    // onStart animates it again for the next.
                    runOnUiThread(() -> mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109)));
                }

                @Override
                public void onError(String utteranceId) {
                    runOnUiThread(() -> mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109)));
                }
            });
        }
    }

    @Override
    protected BaseActivity.TransitionMode getOverridePendingTransitionMode() {
        // Only the description mode asks for the bottom transition; null leaves the choice to
        // BaseActivity.
        if (type == TYPE_DESC)
            return TransitionMode.BOTTOM;
        return null;
    }

    /**
     * Posts the course id and descType. On completion a logout result opens login and stops; an
     * error shows a toast but still falls through; an empty list shows the empty state.
     */
    private void loadSessionDetail(String courseId) {
        OkNet.post()
                .url(SpfUser.getDoctorUrl() + "courseDescription/findByCourseId")
                .params("courseId", courseId)
                .params("descType", type == TYPE_ARGUMENT ? 1 : 2)
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult baseResult) {
                // 课程详细信息
                List<DescText> descTexts = baseResult.convert("courseDescriptionList", new TypeToken<List<DescText>>() {
                }.getType());
                // A null result is treated as an empty list so the checks below never see null.
                if (descTexts == null) descTexts = new ArrayList<>();
                if (baseResult.isLogout()) {
                    ActivityJump.jumpUserLoginActivity(mActivity);
                    return;
                } else {
                    if (baseResult.isError()) {
                        ToastUtils.showToast(mActivity, baseResult.getResultMsg());
                    }
                }
                if (descTexts.isEmpty()) {
                    mStateLayout.showEmpty();
                    return;
                }
                mStateLayout.showContent();
                List<CourseDescGroup> descGroups = new ArrayList<>();
                for (DescText descText : descTexts) {
                    CourseDescGroup descGroup = new CourseDescGroup(descText.title, descText.symbolStyle);
                    String description = descText.description;
                    if (TextUtils.isEmpty(description))
                        description = "";
                    // The description is split on the literal "||", escaped because | is regex
                    // alternation: "a||b" gives children "a" and "b", and since split drops
                    // trailing empties, "a||" gives only "a". Text without the separator, an empty
                    // one included, becomes a single child.
                    if (description.contains("||")) {
                        String[] split = description.split("\\|\\|");
                        for (String s : split) {
                            descGroup.addChild(s);
                        }
                    } else {
                        descGroup.addChild(description);
                    }
                    descGroups.add(descGroup);
                }
                // The adapter gets the whole list at once, one group per DescText in server order.
                descGroupAdapter.setSessionDescGroups(descGroups);
            }
        });
    }

    private final TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            // If startup fails, ttsSupported stays false and the speaker button keeps showing the
            // toast.
            if (status == TextToSpeech.SUCCESS) {
                int result = textToSpeech.setLanguage(Locale.CHINESE);
                ttsSupported = result == TextToSpeech.LANG_AVAILABLE;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping speech and resetting the icon here means the screen always comes back with an
        // idle engine and the still icon.
        if (textToSpeech != null) textToSpeech.stop();
        mIvToolbarRight.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.s_s_44_200109));
    }

    @Override
    protected void onDestroy() {
        // Stop and shutdown release the engine; nulling the field makes the onPause and doBusiness
        // null checks treat it as gone.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroy();
    }
}
