/*
 * Shows and edits per-course training settings: three switches for vibration, sound and keeping
 * the screen on, plus the breathing mode, session length and breaths per minute. The course
 * arrives as a Parcelable extra read in initData. initView and the three set* methods all read its
 * id and option strings, so initData must have run first. Each change is saved through CourseUtils
 * the moment the user makes it; there is no separate save step. For each option row, the option
 * string is split into a list: no entries shows grey fixed text, one entry shows plain text, and
 * several make the row open a picker.
 */
package com.dranotra.dell.brz002.activity.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bean.CourseModel;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.optionspicker.ItemInfo;
import custom.wbr.com.libcommonview.optionspicker.builder.OptionPickerBuilder;
import custom.wbr.com.libcommonview.optionspicker.view.OptionPicker;

import java.util.ArrayList;
import java.util.List;

import utils.CourseUtils;

import wbr.com.libbase.utils.ToastUtils;

public class CourseSettingActivity extends BaseActivity {


    private CheckBox mSwitchVibrate;
    private CheckBox mSwitchSound;
    private CheckBox mSwitchScreen;
    private CourseModel courseModel;
    private TextView mTvBreatheModeValue;
    private TextView mTvBreatheTimeValue;
    private TextView mTvBreatheTimesValue;
    private ConstraintLayout mClGuide;
    private ConstraintLayout mClSound;
    private TextView mTvGuide;
    private TextView mTvVibrate;
    private TextView mTvScreenKeep;
    private TextView mTvSound;
    private TextView mTvSoundDesc;
    private ImageView mIvToolbarLeft;
    private TextView mTvToolbarTitle;

    /**
     * Packs the course under the "courseModel" key, which must match the key initData reads back.
     */
    public static Intent jumpIntent(Context context, CourseModel courseModel) {
        Intent intent = new Intent(context, CourseSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseModel", courseModel);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_settings;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // courseModel stays null when the extras carry none, and doBusiness handles that case by
        // finishing.
        if (bundle != null) {
            courseModel = bundle.getParcelable("courseModel");
        }

    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {

        mIvToolbarLeft = (ImageView) view.findViewById(R.id.iv_toolbar_left);
        mTvToolbarTitle = (TextView) view.findViewById(R.id.tv_toolbar_title);
        mTvGuide = (TextView) view.findViewById(R.id.tv_guide);
        mTvVibrate = (TextView) view.findViewById(R.id.tv_vibrate);
        mTvScreenKeep = (TextView) view.findViewById(R.id.tv_screen_keep);
        mSwitchVibrate = (CheckBox) view.findViewById(R.id.switch_vibrate);
        mSwitchScreen = (CheckBox) view.findViewById(R.id.switch_screen);
        mClGuide = (ConstraintLayout) view.findViewById(R.id.cl_guide);
        mTvSound = (TextView) view.findViewById(R.id.tv_sound);
        mTvSoundDesc = (TextView) view.findViewById(R.id.tv_sound_desc);
        mSwitchSound = (CheckBox) view.findViewById(R.id.switch_sound);
        mClSound = (ConstraintLayout) view.findViewById(R.id.cl_sound);

        mTvToolbarTitle.setText("训练设置");
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setColorFilter(Color.parseColor("#333333"));
        mIvToolbarLeft.setOnClickListener(v -> finish());
        //震动 声音 屏幕常亮
        mSwitchVibrate.setChecked(CourseUtils.getSwitch(courseModel.id, "vibrate"));
        mSwitchSound.setChecked(CourseUtils.getSwitch(courseModel.id, "sound"));
        mSwitchScreen.setChecked(CourseUtils.getSwitch(courseModel.id, "screen"));
        // Listeners are attached only after the initial setChecked calls, so restoring the stored
        // states does not write them straight back through setSwitch. Each later toggle is saved
        // at once under the course id and its own key.
        mSwitchScreen.setOnCheckedChangeListener((buttonView, isChecked) -> CourseUtils.setSwitch(courseModel.id, "screen", isChecked));
        mSwitchSound.setOnCheckedChangeListener((buttonView, isChecked) -> CourseUtils.setSwitch(courseModel.id, "sound", isChecked));
        mSwitchVibrate.setOnCheckedChangeListener((buttonView, isChecked) -> CourseUtils.setSwitch(courseModel.id, "vibrate", isChecked));

        // These three rows are looked up on the activity rather than on the passed root view; the
        // set* methods called from doBusiness fill them.
        mTvBreatheModeValue = (TextView) findViewById(R.id.tv_breathe_mode_value);

        mTvBreatheTimeValue = (TextView) findViewById(R.id.tv_breathe_time_value);
        mTvBreatheTimesValue = (TextView) findViewById(R.id.tv_breathe_times_value);


    }


    @Override
    public void doBusiness() {
        // Shows a toast and leaves, because the set* calls below dereference courseModel.
        if (this.courseModel == null) {
            ToastUtils.showToast(getApplicationContext(), "课程加载失败");
            finish();
            return;
        }

        setMode();
        setTime();
        setTimes();
    }

    /**
     * Fills the breaths-per-minute row from extStr. list holds the numeric values and times holds
     * the display labels, and the picker relies on both having the same order, so a picked index
     * selects the matching value. For example, picking the second label stores list.get(1) parsed
     * as an int.
     */
    private void setTimes() {
        String extStr = courseModel.extStr;
        List<String> list = CourseUtils.spiltStringValue(extStr);
        List<String> times = CourseUtils.spiltTimesValue(extStr);
        // No values: shows a grey default of 12 per minute, clears the compound drawables and sets
        // no click listener.
        if (list.isEmpty()) {
            mTvBreatheTimesValue.setText("12次/分钟");
            mTvBreatheTimesValue.setTextColor(Color.parseColor("#999999"));
            mTvBreatheTimesValue.setCompoundDrawables(null, null, null, null);
        } else if (list.size() == 1) {
            mTvBreatheTimesValue.setText(list.get(0) + "次/分钟");
            mTvBreatheTimesValue.setCompoundDrawables(null, null, null, null);
        } else {
            // Several values: the starting text comes from CourseUtils.getTimes(courseModel), not
            // from the list.
            mTvBreatheTimesValue.setText(CourseUtils.getTimes(courseModel) + "次/分钟");
            mTvBreatheTimesValue.setOnClickListener(v -> {
                // The item list is rebuilt on each tap from the labels captured when setTimes ran.
                List<ItemInfo> items = new ArrayList<>();
                for (int i = 0; i < times.size(); i++) {
                    items.add(new ItemInfo(times.get(i)));
                }
                OptionPicker picker = new OptionPickerBuilder(mActivity, (index, second, third, clickView) -> {
                    ItemInfo itemInfo = items.get(index);
                    // Shows the picked label and saves the value at the same index in list. Unlike
                    // the other settings, CourseUtils.setTimes takes no course id.
                    // Integer.parseInt throws NumberFormatException if that entry is not a decimal
                    // integer.
                    mTvBreatheTimesValue.setText(itemInfo.name);
                    //存储缓存
                    CourseUtils.setTimes(Integer.parseInt(list.get(index)));

                }).build();
                picker.setPicker(items);
                picker.setTitleText("请选择呼吸频次");
                picker.show();
            });
        }
    }

    /**
     * Fills the session-length row from durationOption. list holds durations in seconds and names
     * holds their labels, kept in the same order for the picker.
     */
    private void setTime() {
        String durationOption = courseModel.durationOption;
        List<Integer> list = CourseUtils.spiltTimeValue(durationOption);
        List<String> names = CourseUtils.spiltTimeName(durationOption);
        // No durations: shows 0 minutes in grey with no click listener.
        if (list.isEmpty()) {
            mTvBreatheTimeValue.setText("0分钟");
            mTvBreatheTimeValue.setTextColor(Color.parseColor("#999999"));
        } else if (list.size() == 1) {
            // With exactly one duration, the whole raw option string is parsed, so here it must be
            // a bare integer number of seconds; convertSeconds then formats it.
            mTvBreatheTimeValue.setText(CourseUtils.convertSeconds(Integer.parseInt(durationOption)));
            mTvBreatheTimeValue.setCompoundDrawables(null, null, null, null);
        } else {
            // A stored value of 0 counts as no choice yet, so the first label is shown instead of
            // a converted 0.
            int timeSeconds = CourseUtils.getTimeSeconds(courseModel);
            if (timeSeconds == 0) {
                mTvBreatheTimeValue.setText(names.get(0));
            } else {
                mTvBreatheTimeValue.setText(CourseUtils.convertSeconds(timeSeconds));
            }
            mTvBreatheTimeValue.setOnClickListener(v -> {
                List<ItemInfo> items = new ArrayList<>();
                for (int i = 0; i < names.size(); i++) {
                    items.add(new ItemInfo(names.get(i)));
                }
                OptionPicker picker = new OptionPickerBuilder(mActivity, (index, second, third, clickView) -> {
                    ItemInfo itemInfo = items.get(index);
                    mTvBreatheTimeValue.setText(itemInfo.name);
                    // Saves the seconds at the picked index for this course, so the stored value
                    // matches the label just shown.
                    CourseUtils.setTimeSeconds(courseModel.id, list.get(index));

                }).build();
                picker.setPicker(items);
                picker.setTitleText("请选择训练时长");
                picker.show();
            });
        }

    }

    /**
     * Fills the breathing-mode row from the mode names split out of courseOption.
     */
    private void setMode() {
        String courseOption = courseModel.courseOption;
        final List<String> list = CourseUtils.spiltName(courseOption);
        if (list.isEmpty()) {
            mTvBreatheModeValue.setText("暂无");
            mTvBreatheModeValue.setTextColor(Color.parseColor("#999999"));
        } else if (list.size() == 1) {
            // With one mode, the raw courseOption string is shown rather than list.get(0).
            mTvBreatheModeValue.setText(courseOption);
            mTvBreatheModeValue.setCompoundDrawables(null, null, null, null);
        } else {
            String breatheMode = CourseUtils.getBreatheMode(courseModel.id);
            // A null or empty stored mode falls back to the first listed mode. That fallback is
            // only displayed, not saved.
            if (TextUtils.isEmpty(breatheMode)) {
                breatheMode = list.get(0);
            }
            mTvBreatheModeValue.setText(breatheMode);
            mTvBreatheModeValue.setOnClickListener(v -> {
                List<ItemInfo> items = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    items.add(new ItemInfo(list.get(i)));
                }
                OptionPicker picker = new OptionPickerBuilder(mActivity, (index, second, third, clickView) -> {
                    ItemInfo itemInfo = items.get(index);

                    mTvBreatheModeValue.setText(itemInfo.name);
                    // Saves the mode by its name, not its index, keyed by course id.
                    CourseUtils.setBreatheMode(courseModel.id, itemInfo.name);

                }).build();
                picker.setPicker(items);
                picker.setTitleText("请选择呼吸模式");
                picker.show();
            });
        }
    }
}
