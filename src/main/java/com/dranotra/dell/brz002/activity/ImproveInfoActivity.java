/*
 * Lets the user enter sex, birth date, height, weight and disease types, shows BMI, FEV1 and 6MWD
 * estimates computed from them, and posts the profile to the server. doBusiness styles Save and
 * disables it, fills the form from the values SpfUser holds, and wires the click handlers. The two
 * text watchers and the two sex rows each decide whether Save may be enabled and then call
 * refreshByInput. The date chooser calls refreshByInput directly, and refreshByInput only
 * recalculates while Save is enabled. Save runs handleConfirm, which validates the form and builds
 * a string map. mulUserInfo posts that map and, on success, writes the same values back into
 * SpfUser before opening the main screen.
 */
package com.dranotra.dell.brz002.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.date.CardDatePickerDialog;
import custom.wbr.com.libcommonview.date.DateTimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import utils.TelCheck;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.PointLengthFilter;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.StringUtils;
import wbr.com.libbase.utils.ToastUtils;
import wbr.com.libbase.utils.UserUtils;

public class ImproveInfoActivity extends BaseActivity {

    private ImageView title_left;
    private LinearLayout linear_male;
    private LinearLayout linear_female;
    private ImageView imgv_male;
    private ImageView imgv_female;
    private TextView tv_date;
    private TextView tv_date_info;
    private EditText edt_weight;
    private EditText edt_height;
    private CheckBox ck_mzf;
    private CheckBox ck_xc;
    private CheckBox ck_other;
    private Button btn_save;
    /**
     * Selected sex label, read from SpfUser in initView and replaced by the male and female row
     * handlers; it is sent as-is and is also passed to the FEV1 and 6MWD estimates. While it is
     * blank the watchers keep Save disabled, and handleConfirm stops with a toast when it is
     * empty.
     */
    private String sex;
    private TextView mTvValueBmi;
    private TextView mTvValueFev1;
    private TextView mTvValue6mwd;
    private TextView mTvTypeBmi;

    @Override
    public void initView(Bundle bundle, View view) {
        title_left = findViewById(R.id.title_left);
        linear_male = (LinearLayout) findViewById(R.id.linear_male);
        linear_female = (LinearLayout) findViewById(R.id.linear_female);
        imgv_male = (ImageView) findViewById(R.id.imgv_male);
        imgv_female = (ImageView) findViewById(R.id.imgv_female);
        tv_date = (TextView) findViewById(R.id.tv_date);
        edt_weight = (EditText) findViewById(R.id.edt_weight);
        edt_height = (EditText) findViewById(R.id.edt_height);
        ck_mzf = (CheckBox) findViewById(R.id.ck_mzf);
        ck_xc = (CheckBox) findViewById(R.id.ck_xc);
        ck_other = (CheckBox) findViewById(R.id.ck_other);
        btn_save = findViewById(R.id.btn_save);
        tv_date_info = findViewById(R.id.tv_date_info);
        mTvValueBmi = findViewById(R.id.tv_value_bmi);
        mTvValueFev1 = findViewById(R.id.tv_value_fev1);
        mTvValue6mwd = findViewById(R.id.tv_value_6mwd);
        mTvTypeBmi = findViewById(R.id.tv_type_bmi);
        // Input filters run before the text change reaches the watchers below, so afterTextChanged
        // only ever sees text that the filter let through.
        edt_height.setFilters(new InputFilter[]{new PointLengthFilter(3, 1, 4)});
        edt_weight.setFilters(new InputFilter[]{new PointLengthFilter(3, 1, 4)});
        edt_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is switched off on every edit and comes back on only when the value parses,
                // lies in range, and sex and the other field are filled. For example, typing "1"
                // then "7" leaves Save off after "1" (length 1) and checks 17 after the second
                // key.
                btn_save.setEnabled(false);
                try {
                    // A trailing dot such as "65." is treated as a number still being typed, so it
                    // is neither checked nor flagged.
                    if (!s.toString().endsWith(".")) {
                        // A single character is skipped, so a one-digit weight never enables Save
                        // and never raises the range toast.
                        if (s.length() >= 2) {
                            // Text that is not a number throws here and is caught below, leaving
                            // Save disabled with no message.
                            float v = Float.parseFloat(s.toString());
                            if (v < 10 || v > 300) {
                                ToastUtils.showToast(ImproveInfoActivity.this, "体重范围10~300kg");
                            } else {
                                // The other field is only checked for being non-blank here, not
                                // for its range.
                                btn_save.setEnabled(!StringUtils.isTrimEmpty(sex) && !StringUtils.isTrimEmpty(edt_height.getText().toString()));
                                refreshByInput();
                            }
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
        edt_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same gating as the weight watcher, with the height range and the weight field
                // swapped in.
                btn_save.setEnabled(false);
                try {
                    if (!s.toString().endsWith(".")) {
                        if (s.length() >= 2) {
                            float v = Float.parseFloat(s.toString());
                            if (v < 10 || v > 300) {
                                ToastUtils.showToast(ImproveInfoActivity.this, "身高范围10~300cm");
                            } else {
                                btn_save.setEnabled(!StringUtils.isTrimEmpty(sex) && !StringUtils.isTrimEmpty(edt_weight.getText().toString()));
                                refreshByInput();
                            }
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
        // Focusing a field selects all of its text, so typing replaces the value prefilled from
        // SpfUser.
        edt_height.setSelectAllOnFocus(true);
        edt_weight.setSelectAllOnFocus(true);
    }

    /**
     * 刷新输入
     */
    private void refreshByInput() {
        // The estimates are recalculated only while Save is enabled, so the result fields keep
        // their last values whenever input is incomplete or out of range.
        if (btn_save.isEnabled()) {
            try {
                // Any exception from parsing or from the estimate helpers is swallowed by the
                // catch, and the result fields then stay unchanged.
                double w = Double.parseDouble(edt_weight.getText().toString());
                double H = Double.parseDouble(edt_height.getText().toString());
                // Age is taken from the text currently shown in tv_date, which initView and the
                // date chooser fill in yyyy-MM-dd form.
                double A = TelCheck.getCurrentAgeByBirthdate(tv_date.getText().toString());
                Logger.d("refreshByInput,w=" + w + ",H=" + H + ",A=" + A);
                // The same BMI value feeds both the category text and the number shown.
                double v = UserUtils.calculateBmiValue(w, H);
                mTvTypeBmi.setText(UserUtils.bmiLevel(v));
                mTvValueBmi.setText(String.valueOf(v));
                mTvValueFev1.setText(UserUtils.fev1(H, w, A, sex));
                mTvValue6mwd.setText(UserUtils.test6mwd(H, w, A, sex));
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void doBusiness() {

        initView();

        GradientDrawable enableDrawable = new GradientDrawable();//创建drawable
        enableDrawable.setShape(GradientDrawable.RECTANGLE);
        enableDrawable.setCornerRadius(DpSpPxUtils.dip2px(this, 5));
        enableDrawable.setColor(Color.parseColor("#6a96ff"));
        GradientDrawable disableDrawable = new GradientDrawable();//创建drawable
        disableDrawable.setShape(GradientDrawable.RECTANGLE);
        disableDrawable.setCornerRadius(DpSpPxUtils.dip2px(this, 5));
        disableDrawable.setColor(Color.parseColor("#e5e5e5"));
        // The first matching state wins, so the enabled entry must come before the empty state
        // set, which matches every state, including disabled.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enableDrawable);
        stateListDrawable.addState(new int[]{}, disableDrawable);
        // Save starts disabled; the field watchers and the sex rows turn it on once the inputs
        // pass their checks.
        btn_save.setEnabled(false);
        btn_save.setBackground(stateListDrawable);

        findViewById(R.id.ll_date).setOnClickListener(v -> {
            showDatePicker();
        });
        // Back goes to the login screen rather than to the previous activity, and closes this one.
        title_left.setOnClickListener(v -> {
            startActivity(UserLoginActivity.jumpIntent(this));
            finish();
        });
        linear_male.setOnClickListener(v -> {
            sex = "男";
            imgv_male.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
            imgv_female.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
            // The sex rows only check that both fields are non-empty, not their ranges. For
            // example, a height of "5" left Save off in its watcher because of its length, but
            // tapping a sex row with a weight filled turns Save on; handleConfirm still rejects it
            // as below 10.
            btn_save.setEnabled(!TextUtils.isEmpty(edt_height.getText()) && !TextUtils.isEmpty(edt_weight.getText()));
            refreshByInput();
        });

        linear_female.setOnClickListener(v -> {
            sex = "女";
            imgv_female.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
            imgv_male.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
            // Same check as the male row.
            btn_save.setEnabled(!TextUtils.isEmpty(edt_height.getText()) && !TextUtils.isEmpty(edt_weight.getText()));
            refreshByInput();
        });

        btn_save.setOnClickListener(v -> {
            handleConfirm();
        });
        refreshByInput();
    }

    /**
     * Validation runs in a fixed order and stops at the first problem with a toast: sex, at least
     * one disease box, birth date, then presence and range of height and weight. The request map
     * is built only after all of them pass.
     */
    private void handleConfirm() {

        String weight = edt_weight.getText().toString();
        String height = edt_height.getText().toString();
        if (TextUtils.isEmpty(sex)) {
            ToastUtils.showToast(this, "请选择性别");
            return;
        }
        // Each checked box appends its label followed by a semicolon, so ticking the first two
        // gives "慢阻肺;哮喘;".
        String sickness = "";
        if (ck_mzf.isChecked()) {
            sickness = sickness + "慢阻肺;";
        }
        if (ck_xc.isChecked()) {
            sickness = sickness + "哮喘;";
        }
        if (ck_other.isChecked()) {
            sickness = sickness + "其他;";
        }
        if (TextUtils.isEmpty(sickness)) {
            ToastUtils.showToast(this, "疾病类型不能为空,请核对");
            return;
        }

        try {
            // The placeholder label shown before a date is picked counts as no birthday.
            if (TextUtils.isEmpty(tv_date.getText().toString()) || TextUtils.equals(tv_date.getText().toString(),"请选择")) {
                ToastUtils.showToast(this, "生日不能为空,请核对");
                return;
            }
        } catch (Exception e) {
            ToastUtils.showToast(this, "请选择正确的出生年月");
            return;
        }
        // Double.parseDouble throws NumberFormatException on non-numeric text, and the catch turns
        // that into one toast for either field.
        try {
            if (TextUtils.isEmpty(weight) || TextUtils.isEmpty(height)) {
                ToastUtils.showToast(this, "身高或体重不能为空,请核对");
                return;
            }
            // Height is bounded at 10 to 300 as in the watchers; the weight bound here is 1 to 300,
            // which is looser than the 10 to 300 the watchers require before enabling Save.
            if (!(Double.parseDouble(height) >= 10 && Double.parseDouble(height) <= 300)) {
                ToastUtils.showToast(this, "身高范围10-300cm,请核对");
                return;
            }
            if (!(Double.parseDouble(weight) >= 1 && Double.parseDouble(weight) <= 300)) {
                ToastUtils.showToast(this, "体重范围1-300kg,请核对");
                return;
            }
        } catch (Exception e) {
            ToastUtils.showToast(this, "身高或身高数据不正确,请核对");
            return;
        }
        // Every value is sent as a string; the token comes from the stored session and the
        // birthday is the displayed yyyy-MM-dd text.
        Map<String, String> user = new HashMap<>();
        user.put("token", SpfUser.getInstance().getCurrUserToken());
        user.put("birthday", tv_date.getText().toString());
        // This is always true here, because an empty list returned earlier; it drops the final
        // semicolon, so "慢阻肺;其他;" becomes "慢阻肺;其他".
        if (!TextUtils.isEmpty(sickness)) {
            sickness = sickness.substring(0, sickness.length() - 1);
        }
        user.put("sex", sex);
        user.put("sickness", sickness);
        user.put("weight", weight);
        user.put("height", height);

        mulUserInfo(user);
    }

    /**
     * Opens a year-month-day picker limited to the last 120 years up to now. It is preset to the
     * stored birthday or, when none is stored, to the date 30 years ago, so a date picked earlier
     * on this screen is not the preset.
     */
    private void showDatePicker() {
        Calendar select = Calendar.getInstance();
        if (TextUtils.isEmpty(SpfUser.getInstance().getCurrUserBirth())) {
            select.setTime(new Date());
            select.add(Calendar.YEAR, -30);
        } else {
            select.setTime(new Date(TimeUtils.time2Stamp(SpfUser.getInstance().getCurrUserBirth(), "yyyy-MM-dd")));
        }
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, -120);
        Calendar end = Calendar.getInstance();
        new CardDatePickerDialog.Builder(this)
                .setDisplayType(DateTimePicker.YEAR, DateTimePicker.MONTH, DateTimePicker.DAY)
                .setModel(1)
                .setDateLabel(true)
                .setFocusDateInfo(false)
                .setDefaultTime(select.getTimeInMillis())
                .setMinTime(start.getTimeInMillis())
                .setMaxTime(end.getTimeInMillis())
                .setOnChooseListener(aLong -> {
                    // The chosen date replaces the shown birthday, and its month number (1 to 12,
                    // since Date.getMonth counts from 0) goes to tv_date_info. The estimates are
                    // then recomputed with the new age.
                    tv_date.setText(TimeUtils.stamp2Time(aLong, "yyyy-MM-dd"));
                    int month = new Date(aLong).getMonth() + 1;
                    tv_date_info.setText(String.valueOf(month));
                    refreshByInput();
                })
                .build().show();
    }

    /**
     * Copies the saved profile into the form. A saved sex other than the two labels stays in sex,
     * but neither check image changes.
     */
    private void initView() {
        sex = SpfUser.getInstance().getCurrUserSex();
        if ("男".equals(sex)) {
            imgv_male.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
            imgv_female.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
            sex = "男";

        } else if ("女".equals(sex)) {
            sex = "女";
            imgv_male.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
            imgv_female.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
        }

        if (!TextUtils.isEmpty(SpfUser.getInstance().getCurrUserBirth())) {
            tv_date.setText(SpfUser.getInstance().getCurrUserBirth());
            long time = TimeUtils.time2Stamp(SpfUser.getInstance().getCurrUserBirth(), "yyyy-MM-dd");
            int month = new Date(time).getMonth() + 1;
            tv_date_info.setText(String.valueOf(month));

        } else {
            // Without a saved birthday, today's date is shown and its month goes to tv_date_info.
            tv_date.setText(TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd"));
            int month = new Date().getMonth() + 1;
            tv_date_info.setText(String.valueOf(month));
        }

        if (!TextUtils.isEmpty(SpfUser.getInstance().getCurrUserHeight())) {
            edt_height.setText(SpfUser.getInstance().getCurrUserHeight());
            // Moves the cursor to the end of the prefilled text.
            edt_height.setSelection(edt_height.getText().length());

        } else {
            edt_height.setText(null);
        }

        if (!TextUtils.isEmpty(SpfUser.getInstance().getCurrUserWeight())) {
            edt_weight.setText(SpfUser.getInstance().getCurrUserWeight());
            edt_weight.setSelection(edt_weight.getText().length());

        } else {
            edt_weight.setText(null);
        }
        // Boxes are only ticked from the saved text, never cleared when it is non-empty. Matching
        // is by substring, so "其" alone ticks the third box, which matches the "其他" label that
        // handleConfirm writes.
        String currUserSickness = SpfUser.getInstance().getCurrUserSickness();
        if (TextUtils.isEmpty(currUserSickness)) {
            ck_mzf.setChecked(false);
            ck_xc.setChecked(false);
            ck_other.setChecked(false);
        }
        if (currUserSickness.contains("慢阻肺")) {
            ck_mzf.setChecked(true);
        }
        if (currUserSickness.contains("哮喘")) {
            ck_xc.setChecked(true);
        }
        if (currUserSickness.contains("其")) {
            ck_other.setChecked(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_activity_person_info;
    }


    /**
     * Posts the map as JSON to user/updateuserbase under the stored base URL, with the loading
     * dialog shown until the reply arrives.
     */
    private void mulUserInfo(Map<String, String> map) {
        mDialog.show("正在加载...");
        OkNet.post().upJson(map).url(SpfUser.getBaseUrl() + "user/updateuserbase").build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // A logout reply sends the user to login. Success stores the values and opens the
                // main screen. Any other reply shows the server message and keeps this screen open
                // so Save can be pressed again.
                mDialog.hide();
                if (result.isLogout()) {
                    ActivityJump.jumpUserLoginActivity(mActivity);
                    finish();
                } else if (result.isSuccess()) {
                    // Weight, height, sex and birthday are re-read from the views and the field at
                    // reply time, while sickness comes from the sent map, so the stored sickness
                    // is the semicolon-joined form without a trailing semicolon.
                    SpfUser.getInstance().setCurrUserWeight(edt_weight.getText().toString());
                    SpfUser.getInstance().setCurrUserHeight(edt_height.getText().toString());
                    SpfUser.getInstance().setCurrUserSex(sex);
                    SpfUser.getInstance().setCurrUserSickness(map.get("sickness"));
                    SpfUser.getInstance().setCurrUserBirth(tv_date.getText().toString());
                    ActivityJump.jumpMain(mActivity, 0);
                    finish();
                } else {
                    ToastUtils.showToast(mActivity, result.getResultMsg());
                }
            }
        });
    }
}
