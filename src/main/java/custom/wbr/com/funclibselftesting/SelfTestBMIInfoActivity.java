/*
 * Screen that takes a height and weight, shows the resulting BMI and its category on a read-only
 * seek bar and in one of two category tables, and saves a dated record. Edits to either field are
 * checked in their text watchers, which turn the save button on or off and call refreshByInput.
 * That method renders the table chosen by the radio group, and the radio listener renders it
 * directly when the choice changes. The record date exists only as text in mTvTime, set at start
 * and by the calendar dialog, and the save handler parses it back. Saving writes the record
 * locally, then posts it to the server, and first sends a profile update when the checkbox is
 * ticked.
 */
package custom.wbr.com.funclibselftesting;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.seeker.calendar.CalendarDay;
import com.seeker.calendar.CalendarScrollCallback;
import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.controller.selected.SelectedController;

import custom.wbr.com.libcommonview.DrawableUtils;
import custom.wbr.com.libcommonview.SimpleTextWatcher;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.PreNextView;
import custom.wbr.com.libcommonview.widget.UnitEditText;
import custom.wbr.com.libdb.BrzDbBmi;

import java.util.Date;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.PointLengthFilter;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ScreenUtils;
import wbr.com.libbase.utils.ToastUtils;
import wbr.com.libbase.utils.UserUtils;

public class SelfTestBMIInfoActivity extends BaseActivity {

    private ImageView mIvToolbarLeft;
    private ImageView mIvToolbarClose;
    private TextView mTvToolbarTitle;
    private ImageView mIvToolbarRight;
    private TextView mTvToolbarRight;
    private Toolbar mAppToolbar;
    private TextView mTvTypeBmi;
    private TextView mTvValueBmi;
    /**
     * Display only: doBusiness disables it, and changeTab0/changeTab1 set its progress as a
     * percentage from 0 up to a cap of 100.
     */
    private SeekBar mSeekBar;
    private TextView mTvLevel0;
    private TextView mTvLevel1;
    private TextView mTvLevel2;
    private TextView mTvLevel3;
    private TextView mTvValue0;
    private TextView mTvValue1;
    private TextView mTvValue2;
    private TextView mTvValue3;
    /**
     * Table for the four labels of bmiLevel; changeTab0 and changeTab1 switch between it and
     * mTable1 so that only one is visible.
     */
    private TableLayout mTable0;
    /**
     * Read inside the save task: when checked, the entered height and weight are also stored as
     * the user's own and sent as a profile update.
     */
    private CheckBox mCheckbox;
    private Button mBtnNext;

    private TextView mTv1Level0;
    private TextView mTv1Level1;
    private TextView mTv1Level2;
    private TextView mTv1Level3;
    private TextView mTv1Value0;
    private TextView mTv1Value1;
    private TextView mTv1Value2;
    private TextView mTv1Value3;
    private TextView mTv1Level4;
    private TextView mTv1Level5;
    private TextView mTv1Level6;
    private TextView mTv1Level7;
    private TextView mTv1Value4;
    private TextView mTv1Value5;
    private TextView mTv1Value6;
    private TextView mTv1Value7;
    /**
     * Table for the labels of bmiLevelInternational; changeTab1 highlights its rows 0 to 6.
     */
    private TableLayout mTable1;
    /**
     * Both inputs are read as strings through getInputValue and parsed wherever they are used; no
     * parsed value is kept in a field.
     */
    private UnitEditText mUetHeight;
    private UnitEditText mUetWeight;
    private RadioGroup mRadio;
    private ImageView mBtnTips;
    /**
     * Holds the record date as text in the pattern yyyy年MM月dd日; the save handler parses it back
     * with the same pattern, so the two must stay in step.
     */
    private TextView mTvTime;
    /**
     * Shows only the month number of the chosen date, and opens the same calendar dialog as
     * mTvTime.
     */
    private TextView mTvDateInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_bmi_info;
    }

    /**
     * Binds each view once by id. The rest of the class dereferences these fields without null
     * checks, so every id must exist in activity_selftest_bmi_info.
     */
    @Override
    public void initView(Bundle savedInstanceState, View v) {
        mIvToolbarLeft = (ImageView) this.findViewById(R.id.iv_toolbar_left);
        mIvToolbarClose = (ImageView) this.findViewById(R.id.iv_toolbar_close);
        mTvToolbarTitle = (TextView) this.findViewById(R.id.tv_toolbar_title);
        mIvToolbarRight = (ImageView) this.findViewById(R.id.iv_toolbar_right);
        mTvToolbarRight = (TextView) this.findViewById(R.id.tv_toolbar_right);
        mAppToolbar = (Toolbar) this.findViewById(R.id.app_toolbar);
        mTvTypeBmi = (TextView) this.findViewById(R.id.tv_type_bmi);
        mTvValueBmi = (TextView) this.findViewById(R.id.tv_value_bmi);
        mSeekBar = (SeekBar) this.findViewById(R.id.seekBar);
        mTvLevel0 = (TextView) this.findViewById(R.id.tv_level_0);
        mTvLevel1 = (TextView) this.findViewById(R.id.tv_level_1);
        mTvLevel2 = (TextView) this.findViewById(R.id.tv_level_2);
        mTvLevel3 = (TextView) this.findViewById(R.id.tv_level_3);
        mTvValue0 = (TextView) this.findViewById(R.id.tv_value_0);
        mTvValue1 = (TextView) this.findViewById(R.id.tv_value_1);
        mTvValue2 = (TextView) this.findViewById(R.id.tv_value_2);
        mTvValue3 = (TextView) this.findViewById(R.id.tv_value_3);
        mTable0 = (TableLayout) this.findViewById(R.id.table_0);
        mCheckbox = (CheckBox) this.findViewById(R.id.checkbox);
        mBtnNext = (Button) this.findViewById(R.id.btn_next);

        mTv1Level0 = (TextView) this.findViewById(R.id.tv1_level_0);
        mTv1Level1 = (TextView) this.findViewById(R.id.tv1_level_1);
        mTv1Level2 = (TextView) this.findViewById(R.id.tv1_level_2);
        mTv1Level3 = (TextView) this.findViewById(R.id.tv1_level_3);
        mTv1Value0 = (TextView) this.findViewById(R.id.tv1_value_0);
        mTv1Value1 = (TextView) this.findViewById(R.id.tv1_value_1);
        mTv1Value2 = (TextView) this.findViewById(R.id.tv1_value_2);
        mTv1Value3 = (TextView) this.findViewById(R.id.tv1_value_3);
        mTv1Level4 = (TextView) this.findViewById(R.id.tv1_level_4);
        mTv1Level5 = (TextView) this.findViewById(R.id.tv1_level_5);
        mTv1Level6 = (TextView) this.findViewById(R.id.tv1_level_6);
        mTv1Level7 = (TextView) this.findViewById(R.id.tv1_level_7);
        mTv1Value4 = (TextView) this.findViewById(R.id.tv1_value_4);
        mTv1Value5 = (TextView) this.findViewById(R.id.tv1_value_5);
        mTv1Value6 = (TextView) this.findViewById(R.id.tv1_value_6);
        mTv1Value7 = (TextView) this.findViewById(R.id.tv1_value_7);
        mTable1 = (TableLayout) this.findViewById(R.id.table_1);
        mUetHeight = (UnitEditText) this.findViewById(R.id.uet_height);
        mUetWeight = (UnitEditText) this.findViewById(R.id.uet_weight);
        mRadio = (RadioGroup) this.findViewById(R.id.radio);
        mBtnTips = (ImageView) this.findViewById(R.id.btn_tips);
        mTvTime = (TextView) this.findViewById(R.id.tv_time);
        mTvDateInfo = (TextView) this.findViewById(R.id.tv_date_info);
    }

    @Override
    protected boolean clickBlankHideSoftInput() {
        return true;
    }

    /**
     * Wires all listeners and fills initial values. The text watchers are attached before the
     * stored height and weight are written into the fields, so if setInputText goes through them,
     * the prefilled values are checked and rendered like typed ones.
     */
    @Override
    public void doBusiness() {
        mTvToolbarTitle.setText("BMI指数");
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setOnClickListener(v -> finish());
        mIvToolbarRight.setVisibility(View.VISIBLE);
        mIvToolbarRight.setImageResource(R.drawable.s_s_44_20000_20);
        // Opens the history list; nothing from this screen is passed along except the activity.
        mIvToolbarRight.setOnClickListener(v -> {
            startActivity(SelfTestBMIHistoryActivity.jumpIntent(mActivity));
        });
        // The user cannot drag the bar; it only mirrors the computed BMI position.
        mSeekBar.setEnabled(false);
        // Any checked id other than radio_0 selects the international table, so a new radio button
        // would land there unless handled.
        mRadio.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_0) {
                changeTab0();
            } else {
                changeTab1();
            }
        });
        mUetWeight.setTextWatcher(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The button is disabled first so that every early return below leaves it
                // disabled. It is re-enabled only once both fields parse and fall within range.
                mBtnNext.setEnabled(false);
                try {
                    // A trailing point means the number is still being typed, for example 65., so
                    // it is skipped without a toast and the button stays off until more is typed.
                    if (s.toString().endsWith(".")) {
                        return;

                    }
                    // A lone digit such as 6 is skipped without a toast, so the first keystroke of
                    // 65 gives no warning; such a value also never turns the button on.
                    if (s.length() < 2) {
                        return;
                    }
                    float value = Float.parseFloat(s.toString());
                    // The accepted range is 10 to 300 inclusive. Anything outside it shows a toast
                    // and leaves the button off. The button also needs the other field to hold a
                    // value within the same range.
                    if (value < 10 || value > 300) {
                        ToastUtils.showToast(mActivity, "体重范围10~300kg");
                        return;
                    }
                    // Example: weight 65 with height 170 turns the button on; weight 65 with a
                    // height that does not parse leaves it off, and refreshByInput then fails on
                    // the height and shows its generic toast.
                    mBtnNext.setEnabled(isInputInRange(mUetHeight.getInputValue()));
                    refreshByInput();
                } catch (Exception e) {
                    return;
                }
            }
        });
        mUetHeight.setTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the weight watcher with the fields swapped: the same early returns and
                // the same 10 to 300 range, here in centimetres according to its toast.
                mBtnNext.setEnabled(false);
                try {
                    if (s.toString().endsWith(".")) {
                        return;
                    }
                    if (s.length() < 2) {
                        return;
                    }
                    float value = Float.parseFloat(s.toString());
                    if (value < 10 || value > 300) {
                        ToastUtils.showToast(mActivity, "身高范围10~300cm");
                        return;
                    }
                    // The button needs both sides: this field in range and the weight re-checked
                    // by isInputInRange.
                    mBtnNext.setEnabled(isInputInRange(mUetWeight.getInputValue()));
                    refreshByInput();
                } catch (Exception e) {
                    return;
                }
            }
        });
        mUetHeight.setFilters(new InputFilter[]{
                new PointLengthFilter(3, 1, 4)
        });
        mUetWeight.setFilters(new InputFilter[]{
                new PointLengthFilter(3, 1, 4)
        });
        // Prefills from the stored user profile, the same values the save task writes back when
        // mCheckbox is checked.
        mUetWeight.setInputText(SpfUser.getInstance().getCurrUserWeight());
        mUetHeight.setInputText(SpfUser.getInstance().getCurrUserHeight());
        mBtnNext.setBackground(DrawableUtils.getSaveBg(mActivity));
        // No parse here is guarded; the code relies on the button being on only after both fields
        // passed the watchers' range checks.
        mBtnNext.setOnClickListener(v -> {
            double height = Double.parseDouble(mUetHeight.getInputValue());
            double weight = Double.parseDouble(mUetWeight.getInputValue());
            double bmi = UserUtils.calculateBmiValue(weight, height);

            BrzDbBmi record = new BrzDbBmi();
            // Converts the shown date from yyyy年MM月dd日 to yyyy-MM-dd; if the pattern used for
            // mTvTime changes, this parse must change with it.
            String dayTime = TimeUtils.stamp2Time(TimeUtils.time2Stamp(mTvTime.getText().toString(), "yyyy年MM月dd日"), "yyyy-MM-dd");
            long currTimeMillis = System.currentTimeMillis();
            // The record time is the chosen day joined with the current clock time, so a past date
            // keeps the time of saving; the same millis value also becomes recId.
            String timeStr = dayTime + " " + TimeUtils.stamp2Time(currTimeMillis, "HH:mm:ss");
            // createTime and updateTime are the moment of saving, not the chosen day; this reads
            // the clock again, so it can differ slightly from currTimeMillis.
            record.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            record.updateTime = record.createTime;
            record.recordTime = timeStr;
            // recordDay is derived by stampDayMin from the combined day-and-time string after
            // parsing it back to a timestamp.
            record.recordDay = TimeUtils.stampDayMin(TimeUtils.time2Stamp(timeStr, "yyyy-MM-dd HH:mm:ss"));
            record.recId = currTimeMillis;
            record.weight = weight;
            record.height = height;
            record.bmi = bmi;
            // The local write is issued before any network call and does not wait on it.
            record.localOperation(mActivity, 1);

            // The saved toast appears once the local write is issued, before the upload result is
            // known.
            ToastUtils.showToast(mActivity, "已保存");
            // Both requests run inside this one task, one after the other; the optional profile
            // update goes first and its result is not checked.
            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                // The checkbox is read when the task runs, not when the button was tapped.
                if (mCheckbox.isChecked()) {
                    SpfUser.getInstance().setCurrUserHeight(UserUtils.convertValueStr(height, 1));
                    SpfUser.getInstance().setCurrUserWeight(UserUtils.convertValueStr(weight, 1));
                    String jsonUser = getUpdateUser(weight, height);
                    OkNet.post()
                            .url(SpfUser.getDoctorUrl() + "user/updateuser")
                            .upJson(jsonUser)
                            .build().execute();
                }

                // The upload of the record itself runs whether or not the profile branch ran.
                BaseResult baseResult = OkNet.post()
                        .url(SpfUser.getDoctorUrl() + "monitorData/add")
                        .upJson(record.getUploadMap())
                        .build().executeBaseResult();
                // A logged-out result sends the user to login and leaves this screen open. A
                // success passes the record to netOperation and closes the screen. Any other
                // result does neither, so the screen stays open and the button can be pressed
                // again.
                if (baseResult.isLogout()) {
                    ActivityJump.jumpUserLoginActivity(mActivity);
                } else if (baseResult.isSuccess()) {
                    record.netOperation(getApplicationContext());
                    finish();
                }
            });
        });
        mBtnTips.setOnClickListener(v -> showAlert(v));
        // Starts the record date at today, in the pattern the save handler parses.
        mTvTime.setText(TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy年MM月dd日"));
        mTvTime.setOnClickListener(v -> {
            showDatePicker();
        });
        mTvDateInfo.setOnClickListener(v -> {
            showDatePicker();
        });
        // Date.getMonth counts from 0, so adding 1 gives the calendar month, 1 to 12.
        int month = new Date().getMonth() + 1;
        mTvDateInfo.setText(String.valueOf(month));
    }

    /**
     * The day last reported by the calendar dialog. As a field it survives between dialog
     * openings, and the confirm button reads it.
     */
    private CalendarDay currentDay;

    /**
     * Builds a new calendar dialog on each call, pinned to the top and built with
     * setCancelable(false), so it closes through its own left and right toolbar views. The
     * calendar's callbacks write currentDay, and confirming copies that day into mTvTime and
     * mTvDateInfo.
     */
    private void showDatePicker() {
        BaseDialog dialog = new BaseDialog.Builder(this)
                .fullWidth().setCancelable(false).setGravity(Gravity.TOP).setContentView(R.layout.dialog_layout_calendar_single).create();
        dialog.show();

        PreNextView preNextView = dialog.findViewById(R.id.pre_next_view);
        final SmartCalendarView smartCalendarView = dialog.findViewById(R.id.smartCalendar);

        smartCalendarView.setOnSelectedCallback(new SelectedController.OnSelectedCallback() {
            @Override
            public void onDayOfMonthSelected(CalendarDay clickDay) {
                // A tapped day becomes the pending choice, and its month is shown as the title.
                currentDay = clickDay;
                Logger.d(">>>", "onDayOfMonthSelected:" + clickDay.toString());
                preNextView.setTvTitle(clickDay.toYearMonthString());
            }

            @Override
            public void onDayRangedSelected(CalendarDay firstSelected, CalendarDay second) {
                Logger.d(">>>", "onDayRangedSelected:" + firstSelected.toString() + "~" + second.toString());
            }
        });
        smartCalendarView.setCalendarScrollCallback(new CalendarScrollCallback() {
            @Override
            public void onInitShowCalendar(CalendarDay currentDay) {
                Logger.d(">>>", "onInitShowCalendar:" + currentDay.toString());
                preNextView.setTvTitle(currentDay.toYearMonthString());
                // The title bar's previous and next buttons are forwarded to the calendar, which
                // also decides whether each direction is allowed.
                preNextView.setOnPreNexState(new PreNextView.OnPreNexState() {
                    @Override
                    public boolean canGoNext() {
                        return smartCalendarView.canGoNext();
                    }

                    @Override
                    public boolean canGoPre() {
                        return smartCalendarView.canGoPrevious();
                    }

                    @Override
                    public void onNexClick() {
                        smartCalendarView.goNext();
                    }

                    @Override
                    public void onPreClick() {
                        smartCalendarView.goPrevious();
                    }
                });
                // Called once here after the callbacks are set, and again each time scrolling
                // settles.
                preNextView.refreshState();
            }

            @Override
            public void onScrollIdelDateRanger(int dayCount, int weekCount, int currentMonthIndex, int renderMode) {
                // When scrolling settles, the calendar's current day replaces the pending choice,
                // so a scroll after a tap overrides the tapped day.
                currentDay = smartCalendarView.getCurrentDay();
                preNextView.setTvTitle(currentDay.toYearMonthString());
                preNextView.refreshState();
            }

            @Override
            public void onScrollingDateRanger(int firstDay, int lastDay, int firstVisibleIndex, int lastVisibleIndex) {

            }
        });
        smartCalendarView.getSelectedController().setMaxRanger(30);
        TextView tvRight = dialog.findViewById(R.id.tv_toolbar_right);
        ImageView ivLeft = dialog.findViewById(R.id.iv_toolbar_left);
        tvRight.setOnClickListener(v -> {
            // The dialog is dismissed first so that it also closes when no day was chosen.
            dialog.dismiss();
            // currentDay is set only by a day tap or by the calendar settling after a scroll.
            // Confirming before either happens leaves it as its previous value, which is null on
            // first use; the shown date is then kept.
            if (currentDay == null) {
                return;
            }
            mTvTime.setText(TimeUtils.stamp2Time(currentDay.getDate().getTime(), "yyyy年MM月dd日"));
            // Uses the same plus-one as the initial month text set in doBusiness.
            mTvDateInfo.setText(String.valueOf(currentDay.month + 1));
            // Re-renders the current tab from the field values.
            refreshByInput();
        });
        ivLeft.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shows the BMI explanation in a popup under the anchor. The popup is 80% of the screen width
     * and 100 dp tall; with focusable, outside-touchable and a background drawable set, a tap
     * outside closes it.
     */
    private void showAlert(View anchor) {
        View popupView = LayoutInflater.from(mActivity).inflate(R.layout.alert_simple, null);
        TextView tvMsg = popupView.findViewById(R.id.tv_msg);
        PopupWindow popupWindow = new PopupWindow(popupView, (int) (ScreenUtils.getScreenWidth(mActivity) * 0.8), DpSpPxUtils.dip2px(this, 100));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setClippingEnabled(true);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // The y offset is the anchor's bottom edge in window coordinates: a top at 400 px and a
        // height of 60 px give 460. Horizontally the popup is centred, then shifted by 10 dp.
        int bottom = location[1] + anchor.getHeight();
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, DpSpPxUtils.dip2px(this, 10f), bottom);
        // The message is set after the window is shown; the window size is fixed above and does
        // not adapt to this text.
        tvMsg.setText("身体质量指数是BMI指数(英文为Body Mass Index，简称体质指数)，是目前国际上常用的衡量人体胖瘦程度以及是否健康的一个标准。\n其计算公式为：\nBMI=体重（千克）/身高（米²)");
    }

    /**
     * Inclusive 10 to 300, the bounds both watchers use: 10 and 300 pass, 300.1 fails. Text that
     * does not parse, an empty string or null gives false instead of throwing.
     */
    private boolean isInputInRange(String input) {
        try {
            float value = Float.parseFloat(input);
            return value >= 10 && value <= 300;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Re-renders whichever tab the radio group has checked, using the same radio_0 test as the
     * radio listener.
     */
    private void refreshByInput() {
        if (mRadio.getCheckedRadioButtonId() == R.id.radio_0) {
            changeTab0();
        } else {
            changeTab1();
        }
    }

    /**
     * Switches to the first table and recomputes everything from the raw field text. The tables
     * switch before parsing, so they switch even on bad input; in that case only the generic toast
     * appears, and the old BMI, bar and highlight stay as they were.
     */
    private void changeTab0() {
        mTable0.setVisibility(View.VISIBLE);
        mTable1.setVisibility(View.GONE);
        String valueBmi;
        try {
            double height = Double.parseDouble(mUetHeight.getInputValue());
            double weight = Double.parseDouble(mUetWeight.getInputValue());
            double bmi = UserUtils.calculateBmiValue(weight, height);
            double progress = UserUtils.bmiProgress(bmi);
            // progress is treated as a fraction: 0.456 becomes 45, and anything at or above 1.0 is
            // held at 100 by the cap.
            mSeekBar.setProgress(Math.min((int) (progress * 100), 100));
            valueBmi = UserUtils.bmiLevel(bmi);
            mTvTypeBmi.setText(valueBmi);
            mTvValueBmi.setText(UserUtils.convertValueStr(bmi, 1));
            mTvTypeBmi.setBackground(UserUtils.bmiDrawable(mActivity, bmi));
            // Clears all four rows first so that only the current category stays highlighted; a
            // label that matches none of the four leaves no row marked.
            resetTab0();
            // Rows are matched by the exact label string that bmiLevel returns.
            if (TextUtils.equals("偏瘦", valueBmi)) {
                mTvLevel0.setBackgroundResource(R.drawable.table_row_selected);
                mTvValue0.setBackgroundResource(R.drawable.table_row_selected);
            } else if (TextUtils.equals("理想", valueBmi)) {
                mTvLevel1.setBackgroundResource(R.drawable.table_row_selected);
                mTvValue1.setBackgroundResource(R.drawable.table_row_selected);
            } else if (TextUtils.equals("偏胖", valueBmi)) {
                mTvLevel2.setBackgroundResource(R.drawable.table_row_selected);
                mTvValue2.setBackgroundResource(R.drawable.table_row_selected);
            } else if (TextUtils.equals("肥胖", valueBmi)) {
                mTvLevel3.setBackgroundResource(R.drawable.table_row_selected);
                mTvValue3.setBackgroundResource(R.drawable.table_row_selected);
            }
        } catch (Exception e) {
            ToastUtils.showToast(mActivity, "请输入正确的身高体重");
            e.printStackTrace();
        }
    }

    /**
     * International counterpart of changeTab0. The flow is the same, but it uses the International
     * versions of progress, label and background, and maps seven labels to rows 0 to 6 of the
     * second table.
     */
    private void changeTab1() {
        mTable1.setVisibility(View.VISIBLE);
        mTable0.setVisibility(View.GONE);
        String valueBmi;
        try {
            double height = Double.parseDouble(mUetHeight.getInputValue());
            double weight = Double.parseDouble(mUetWeight.getInputValue());
            double bmi = UserUtils.calculateBmiValue(weight, height);
            double progress = UserUtils.bmiProgressInternational(bmi);
            mSeekBar.setProgress(Math.min((int) (progress * 100), 100));
            valueBmi = UserUtils.bmiLevelInternational(bmi);
            mTvTypeBmi.setText(valueBmi);
            mTvValueBmi.setText(UserUtils.convertValueStr(bmi, 1));
            mTvTypeBmi.setBackground(UserUtils.bmiDrawableInternational(mActivity, bmi));
            // Clears rows 0 to 6, the same rows the label checks below can mark.
            resetTab1();
            if (TextUtils.equals("极瘦", valueBmi)) {
                mTv1Level0.setBackgroundResource(R.drawable.table_row_selected);
                mTv1Value0.setBackgroundResource(R.drawable.table_row_selected);
            } else if (TextUtils.equals("偏瘦", valueBmi)) {
                mTv1Level1.setBackgroundResource(R.drawable.table_row_selected);
                mTv1Value1.setBackgroundResource(R.drawable.table_row_selected);
            } else if (TextUtils.equals("理想", valueBmi)) {
                mTv1Level2.setBackgroundResource(R.drawable.table_row_selected);
                mTv1Value2.setBackgroundResource(R.drawable.table_row_selected);
            } else if (TextUtils.equals("偏重", valueBmi)) {
                mTv1Level3.setBackgroundResource(R.drawable.table_row_selected);
                mTv1Value3.setBackgroundResource(R.drawable.table_row_selected);
            } else if (TextUtils.equals("1类肥胖", valueBmi)) {
                mTv1Level4.setBackgroundResource(R.drawable.table_row_selected);
                mTv1Value4.setBackgroundResource(R.drawable.table_row_selected);
            } else if (TextUtils.equals("2类肥胖", valueBmi)) {
                mTv1Level5.setBackgroundResource(R.drawable.table_row_selected);
                mTv1Value5.setBackgroundResource(R.drawable.table_row_selected);
            } else if (TextUtils.equals("3类肥胖", valueBmi)) {
                mTv1Level6.setBackgroundResource(R.drawable.table_row_selected);
                mTv1Value6.setBackgroundResource(R.drawable.table_row_selected);
            }
        } catch (Exception e) {
            ToastUtils.showToast(mActivity, "请输入正确的身高体重");
            e.printStackTrace();
        }
    }

    /**
     * Resets rows 0 to 6 of the second table to the default row drawable.
     */
    private void resetTab1() {
        mTv1Level0.setBackgroundResource(R.drawable.table_row);
        mTv1Value0.setBackgroundResource(R.drawable.table_row);
        mTv1Level1.setBackgroundResource(R.drawable.table_row);
        mTv1Value1.setBackgroundResource(R.drawable.table_row);
        mTv1Level2.setBackgroundResource(R.drawable.table_row);
        mTv1Value2.setBackgroundResource(R.drawable.table_row);
        mTv1Level3.setBackgroundResource(R.drawable.table_row);
        mTv1Value3.setBackgroundResource(R.drawable.table_row);
        mTv1Level4.setBackgroundResource(R.drawable.table_row);
        mTv1Value4.setBackgroundResource(R.drawable.table_row);
        mTv1Level5.setBackgroundResource(R.drawable.table_row);
        mTv1Value5.setBackgroundResource(R.drawable.table_row);
        mTv1Level6.setBackgroundResource(R.drawable.table_row);
        mTv1Value6.setBackgroundResource(R.drawable.table_row);
    }

    /**
     * Resets all four rows of the first table to the default row drawable.
     */
    private void resetTab0() {
        mTvLevel0.setBackgroundResource(R.drawable.table_row);
        mTvValue0.setBackgroundResource(R.drawable.table_row);
        mTvLevel1.setBackgroundResource(R.drawable.table_row);
        mTvValue1.setBackgroundResource(R.drawable.table_row);
        mTvLevel2.setBackgroundResource(R.drawable.table_row);
        mTvValue2.setBackgroundResource(R.drawable.table_row);
        mTvLevel3.setBackgroundResource(R.drawable.table_row);
        mTvValue3.setBackgroundResource(R.drawable.table_row);
    }

    /**
     * Builds the body of the user/updateuser request from the stored profile. Only height and
     * weight are replaced, with the new values passed through convertValue with 1. Both sign and
     * token carry the stored token, the avatar fills both image fields, and followStatus is always
     * 0.
     */
    private String getUpdateUser(double weight, double height) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sign", SpfUser.getInstance().getCurrUserToken());
        jsonObject.addProperty("token", SpfUser.getInstance().getCurrUserToken());
        jsonObject.addProperty("username", SpfUser.getInstance().getCurrUserName());
        jsonObject.addProperty("imgStr", SpfUser.getInstance().getCurrUserAvatar());
        jsonObject.addProperty("imgUrl", SpfUser.getInstance().getCurrUserAvatar());
        jsonObject.addProperty("realname", SpfUser.getInstance().getCurrUserRealName());
        jsonObject.addProperty("birthday", SpfUser.getInstance().getCurrUserBirth());
        jsonObject.addProperty("telephone", SpfUser.getInstance().getCurrUserPhone());
        jsonObject.addProperty("height", Double.valueOf(UserUtils.convertValue(height, 1)));
        jsonObject.addProperty("weight", Double.valueOf(UserUtils.convertValue(weight, 1)));
        jsonObject.addProperty("sickness", SpfUser.getInstance().getCurrUserSickness());
        jsonObject.addProperty("province", SpfUser.getInstance().getCurrUserProvince());
        jsonObject.addProperty("city", SpfUser.getInstance().getCurrUserCity());
        jsonObject.addProperty("followStatus", 0);
        return jsonObject.toString();
    }


}
