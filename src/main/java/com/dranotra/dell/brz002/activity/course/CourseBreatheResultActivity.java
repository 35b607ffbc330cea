/*
 * Result screen shown after a breathing-course session: it reads the session duration, measured
 * breathing rate and course model from intent extras, then shows the attempt number, duration and
 * rates. Three LikeButtons act as a single-choice rating: selecting one highlights its label and
 * clears the other two. The toolbar "done" action posts the result to the doctor server and, when
 * the call completes, broadcasts the course model on EventBus and closes. doBusiness relies on the
 * views that initView binds.
 */
package com.dranotra.dell.brz002.activity.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bean.CourseModel;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.widget.UnitTextView;
import custom.wbr.com.libcommonview.widget.likebutton.LikeButton;
import custom.wbr.com.libcommonview.widget.likebutton.OnLikeListener;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import utils.CourseUtils;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;
import wbr.com.libbase.utils.UserUtils;

public class CourseBreatheResultActivity extends BaseActivity {
    private TextView mTvTimes;
    private TextView mTvTime;
    private UnitTextView mUtBreatheRateReal;
    private UnitTextView mUtBreatheRateTarget;
    private TextView mTvToolbarRight;
    private ConstraintLayout mClBreathe;
    private LikeButton mEm1;
    private LikeButton mEm2;
    private LikeButton mEm3;
    private TextView mTvEm1;
    private TextView mTvEm2;
    private TextView mTvEm3;
    private long sessionTime;
    private float realRate;
    private CourseModel courseModel;

    /**
     * Leaves the measured rate at 0, which the screen shows as the invalid-rate text.
     */
    public static Intent jumpIntent(Context context, CourseModel courseModel, long sessionTime) {
        return CourseBreatheResultActivity.jumpIntent(context, courseModel, sessionTime, 0);
    }

    /**
     * The extra keys here must match those that doBusiness reads back.
     */
    public static Intent jumpIntent(Context context, CourseModel courseModel, long sessionTime, float rateReal) {
        Intent intent = new Intent(context, CourseBreatheResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseTime", sessionTime);
        bundle.putFloat("realRate", rateReal);
        bundle.putParcelable("courseModel", courseModel);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        mTvToolbarRight = findViewById(R.id.tv_toolbar_right);
        mClBreathe = findViewById(R.id.cl_breathe);
        mEm1 = findViewById(R.id.em_1);
        mEm2 = findViewById(R.id.em_2);
        mEm3 = findViewById(R.id.em_3);
        mTvEm1 = findViewById(R.id.tv_em_1);
        mTvEm2 = findViewById(R.id.tv_em_2);
        mTvEm3 = findViewById(R.id.tv_em_3);
        mTvTime = findViewById(R.id.tv_time);
        mTvTimes = findViewById(R.id.tv_times);
        mUtBreatheRateReal = findViewById(R.id.ut_breathe_rate);
        mUtBreatheRateTarget = findViewById(R.id.ut_breathe_rate_);
    }

    @Override
    public void doBusiness() {
        // If extras are missing, the fields keep their defaults (0 and null), so the null check
        // below ends the screen.
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            sessionTime = intent.getLong("courseTime", 0L);
            realRate = intent.getFloat("realRate", 0);
            courseModel = intent.getParcelable("courseModel");
        }
        // Everything after this dereferences courseModel, so a missing model shows a toast and
        // finishes before any view is filled.
        if (courseModel == null) {
            ToastUtils.showToast(getApplicationContext(), "课程加载失败");
            finish();
            return;
        }
        Logger.d(">>>", "realRate=" + realRate);
        // trainNum counts earlier sessions, so this one is shown as the next number; for example,
        // trainNum 2 displays attempt 3, and saveResult sends the same trainNum + 1.
        mTvTimes.setText(String.format(Locale.getDefault(), "第%d次", courseModel.trainNum + 1));
        mTvTime.setText(CourseUtils.millisToStringShort(sessionTime));

        mTvToolbarRight.setOnClickListener(v -> saveResult());
        mTvToolbarRight.setVisibility(View.VISIBLE);
        mTvToolbarRight.setText("完成");
        // Tapping a label forwards to its button, so the text and the icon toggle the same choice.
        mTvEm1.setOnClickListener(v -> mEm1.performClick());
        mTvEm2.setOnClickListener(v -> mEm2.performClick());
        mTvEm3.setOnClickListener(v -> mEm3.performClick());
        // Each button uses the same drawable for both states, so the label colour set in the
        // listener is what shows the selection.
        mEm1.setLikeDrawableRes(R.drawable.s_s_90_200124);
        mEm1.setUnlikeDrawableRes(R.drawable.s_s_90_200124);
        // On select, this label turns blue and any other selected button is cleared with its label
        // reset to grey, keeping at most one of the three selected. Deselecting only greys this
        // label.
        mEm1.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                mTvEm1.setTextColor(Color.parseColor("#5B8CFF"));
                if (mEm2.isLiked()) {
                    mEm2.setLiked(false);
                    mTvEm2.setTextColor(Color.parseColor("#333333"));
                }
                if (mEm3.isLiked()) {
                    mEm3.setLiked(false);
                    mTvEm3.setTextColor(Color.parseColor("#333333"));
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                mTvEm1.setTextColor(Color.parseColor("#333333"));
            }
        });
        mEm2.setLikeDrawableRes(R.drawable.s_s_90_200125);
        mEm2.setUnlikeDrawableRes(R.drawable.s_s_90_200125);
        mEm2.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                mTvEm2.setTextColor(Color.parseColor("#5B8CFF"));
                if (mEm1.isLiked()) {
                    mEm1.setLiked(false);
                    mTvEm1.setTextColor(Color.parseColor("#333333"));
                }
                if (mEm3.isLiked()) {
                    mEm3.setLiked(false);
                    mTvEm3.setTextColor(Color.parseColor("#333333"));
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                mTvEm2.setTextColor(Color.parseColor("#333333"));
            }
        });
        mEm3.setLikeDrawableRes(R.drawable.s_s_90_200126);
        mEm3.setUnlikeDrawableRes(R.drawable.s_s_90_200126);
        mEm3.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                mTvEm3.setTextColor(Color.parseColor("#5B8CFF"));
                if (mEm2.isLiked()) {
                    mEm2.setLiked(false);
                    mTvEm2.setTextColor(Color.parseColor("#333333"));
                }
                if (mEm1.isLiked()) {
                    mEm1.setLiked(false);
                    mTvEm1.setTextColor(Color.parseColor("#333333"));
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                mTvEm3.setTextColor(Color.parseColor("#333333"));
            }
        });
        // The breathing-rate panel appears only for picture courses.
        mClBreathe.setVisibility(!courseModel.isPictureCourse() ? View.GONE : View.VISIBLE);
        // The target rate is fixed at 4/1.
        mUtBreatheRateTarget.setTvText("4/1");
        // A rate of exactly 0, including the default from the three-argument jumpIntent, shows the
        // placeholder text instead of a number.
        mUtBreatheRateReal.setTvText(realRate == 0 ? "无效" : UserUtils.convertValueStr(realRate, 1) + "/1");
    }

    private void saveResult() {
        if (courseModel == null) return;
        // Maps the single selected rating to "1", "2" or "3"; the empty string means nothing was
        // chosen.
        String result3 = "";
        if (mEm1.isLiked()) {
            result3 = "1";
        } else if (mEm2.isLiked()) {
            result3 = "2";
        } else if (mEm3.isLiked()) {
            result3 = "3";
        }

        // User ids, course id, breathe mode, attempt number, raw session milliseconds and the
        // course's times value are always sent. result3 is added only when a rating was chosen,
        // and result1 (measured rate) and result2 (the fixed 4/1 target) only when
        // courseModel.isPicture() is true.
        OkNet.post()
             .url(SpfUser.getDoctorUrl() + "trainResult/add")
             .upJson("createBy", SpfUser.getInstance().getCurrUserId())
             .upJson("updateBy", SpfUser.getInstance().getCurrUserId())
             .upJson("courseId", courseModel.id)
             .upJson("courseOption", CourseUtils.getBreatheMode(courseModel.id))
             .upJson("trainNum", courseModel.trainNum + 1)
             .upJson("trainDuration", sessionTime)
             .upJsonTakeIf(!TextUtils.isEmpty(result3), "result3", result3)
             .upJsonTakeIf(courseModel.isPicture(), "result1", realRate)
             .upJsonTakeIf(courseModel.isPicture(), "result2", "4/1")
             .upJson("result4", CourseUtils.getTimes(courseModel))
             .build()
             .enqueue(new BaseResultCall() {
                 // The shared progress dialog is shown before the request goes out.
                 @Override
                 public void onBefore() {
                     super.onBefore();
                     mDialog.show();
                 }

                 @Override
                 public void onComplete(BaseResult result) {
                     // Hides the dialog, posts the course model to EventBus subscribers, and
                     // closes the screen after the call completes.
                     mDialog.hide();
                     EventBus.getDefault().post(courseModel);
                     finish();
                 }
             });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_breathe_result;
    }
}
