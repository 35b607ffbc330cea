/*
 * Edits the signed-in user's profile. doBusiness fills the form from SpfUser. The birth date is
 * picked in a card date picker and the location in a popup address picker. Save sends the form as
 * JSON to the update endpoint; on success the values are written back to SpfUser, EventUserInfo is
 * posted on EventBus, and the screen closes. The save button's enabled state is shared by the text
 * watchers, the sex listener and refreshByInput. The predicted BMI, FEV1 and 6MWD readouts are
 * only recomputed while save is enabled. doBusiness uses the views bound in initView, so it needs
 * initView to have run first.
 */
package com.dranotra.dell.brz002.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.event.EventUserInfo;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.date.CardDatePickerDialog;
import custom.wbr.com.libcommonview.date.DateTimePicker;
import custom.wbr.com.libcommonview.widget.AddressPickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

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

/**
 * desc   : 用户设置信息
 */
public class UIUserInfoEditActivity extends BaseActivity {

    private EditText edt_realName;
    private EditText edt_userName;
    private RadioButton rbtn_man;
    private RadioButton rbtn_woman;
    private EditText tv_date;
    /**
     * These hold the text "请选择" when nothing is stored, and save rejects that placeholder the same
     * as empty text.
     */
    private EditText tv_address;
    private EditText edt_weight;
    private EditText edt_height;
    private TextView edt_mobile;
    private Button btn_save;

    /**
     * Replaced by a new popup each time the address field is tapped.
     */
    private PopupWindow popupWindow;
    private AddressPickerView addressPickerView;

    /**
     * These readouts, and mTvTypeBmi below, are written only by refreshByInput.
     */
    private TextView mTvValueBmi, mTvValueFev1, mTvValue6mwd; //显示预计肺功能
    private TextView mTvTypeBmi; //bmi结果
    private RadioGroup radioGroup;

    @Override
    public int getLayoutId() {
        return R.layout.activity_userinfo;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        ((TextView) findViewById(R.id.tv_title)).setText("个人信息");
        // Field names and view ids are crossed. edt_realName takes the view with id edt_userName
        // and is sent as realname. edt_userName takes the view with id edt_nickName and is sent as
        // username.
        edt_realName = (EditText) findViewById(R.id.edt_userName);
        edt_userName = (EditText) findViewById(R.id.edt_nickName);

        rbtn_man = (RadioButton) findViewById(R.id.rbtn_man);
        rbtn_woman = (RadioButton) findViewById(R.id.rbtn_woman);
        tv_date = (EditText) findViewById(R.id.tv_date);
        tv_address = (EditText) findViewById(R.id.tv_address);
        edt_weight = (EditText) findViewById(R.id.tv_weight);
        edt_height = (EditText) findViewById(R.id.tv_height);
        edt_mobile = (TextView) findViewById(R.id.edt_mobile);

        btn_save = (Button) findViewById(R.id.btn_save);

        //显示预计肺功能
        mTvValueBmi = (TextView) findViewById(R.id.tv_value_bmi);
        mTvValueFev1 = (TextView) findViewById(R.id.tv_value_fev1);
        mTvValue6mwd = (TextView) findViewById(R.id.tv_value_6mwd);
        mTvTypeBmi = (TextView) findViewById(R.id.tv_type_bmi);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        edt_weight.setFilters(new InputFilter[]{new PointLengthFilter(3, 1, 4)});
        edt_height.setFilters(new InputFilter[]{new PointLengthFilter(3, 1, 4)});

        edt_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The save button is disabled on every edit. It comes back on only when this
                // weight is a number from 10 to 300, a sex is checked, and height is in range. So
                // a bad or unfinished value always leaves it off.
                btn_save.setEnabled(false);
                try {
                    // Text ending in '.' or shorter than 2 characters counts as still being typed.
                    // No toast is shown and save stays off, so "7" or "65." quietly disables it. A
                    // parse failure is swallowed by the catch with the same result.
                    if (s.toString().endsWith(".") || s.length() < 2) {

                    } else {
                        float value = Float.parseFloat(s.toString());
                        //过滤异常值
                        if (value < 10 || value > 300) {
                            ToastUtils.showToast(UIUserInfoEditActivity.this, "体重范围10~300kg");
                        } else {
                            // refreshByInput runs after this decision, so the readouts follow only
                            // inputs that turned save on.
                            btn_save.setEnabled((rbtn_man.isChecked() || rbtn_woman.isChecked()) && isValidRange(edt_height.getText().toString()));
                        }
                    }
                } catch (Exception ignored) {

                }
                //刷新预计肺功能展示
                refreshByInput();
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
                // The height rule is the same as the weight rule: 10 to 300, a sex checked, and
                // weight in range. A failure leaves save disabled.
                btn_save.setEnabled(false);
                try {
                    if (s.toString().endsWith(".") || s.length() < 2) {

                    } else {
                        float value = Float.parseFloat(s.toString());
                        //过滤异常值
                        if (value < 10 || value > 300) {
                            ToastUtils.showToast(UIUserInfoEditActivity.this, "身高范围10~300cm");
                        } else {
                            btn_save.setEnabled((rbtn_man.isChecked() || rbtn_woman.isChecked()) && isValidRange(edt_weight.getText().toString()));
                        }
                    }
                } catch (Exception ignored) {

                }
                //刷新预计肺功能展示
                refreshByInput();
            }
        });

        // Select-all on focus makes typing replace the whole value. Typing 7 into a focused "65"
        // gives "7", which is too short and turns save off until a second digit comes.
        edt_height.setSelectAllOnFocus(true);
        edt_weight.setSelectAllOnFocus(true);
        edt_userName.setSelectAllOnFocus(true);
        edt_realName.setSelectAllOnFocus(true);
        // Changing sex checks that weight and height are both within their range.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Sex is not tested here because a check change means one of the two buttons is now
            // checked.
            btn_save.setEnabled(isValidRange(edt_weight.getText().toString()) && isValidRange(edt_height.getText().toString()));
            refreshByInput();
        });
    }

    @Override
    public void doBusiness() {
        // These setText calls fire the listeners bound in initView. Checking a sex button runs the
        // group listener, and setting weight and height runs their watchers, so the first save
        // state and readouts come from the stored values.
        edt_userName.setText(SpfUser.getInstance().getCurrUserName());
        edt_realName.setText(SpfUser.getInstance().getCurrUserRealName());
        String sex = SpfUser.getInstance().getCurrUserSex();
        // Any stored sex other than "男", including an empty one, checks woman, so one sex is
        // always checked after loading.
        if ("男".equals(sex)) {
            rbtn_man.setChecked(true);
        } else {
            rbtn_woman.setChecked(true);
        }

        tv_date.setText(TextUtils.isEmpty(SpfUser.getInstance().getCurrUserBirth()) ? "请选择" : SpfUser.getInstance().getCurrUserBirth());
        // Province and city are joined with one space, and the save and success paths split on
        // that space to get them back. With both empty the text is " ", which isTrimEmpty turns
        // into the placeholder.
        tv_address.setText(SpfUser.getInstance().getCurrUserProvince() + " " + SpfUser.getInstance().getCurrUserCity());
        if (StringUtils.isTrimEmpty(tv_address.getText().toString())) {
            tv_address.setText("请选择");
        }

        edt_mobile.setText(SpfUser.getInstance().getCurrUserPhone());
        edt_weight.setText(SpfUser.getInstance().getCurrUserWeight() + "");
        edt_height.setText(SpfUser.getInstance().getCurrUserHeight() + "");

        tv_date.setOnClickListener(v -> {
            // The picker opens on the stored birth date parsed as yyyy-MM-dd, or on 30 years
            // before today when none is stored.
            Calendar mSelectDate = Calendar.getInstance();
            if (TextUtils.isEmpty(SpfUser.getInstance().getCurrUserBirth())) {
                mSelectDate.setTime(new Date());
                mSelectDate.add(Calendar.YEAR, -30);
            } else {
                mSelectDate.setTime(new Date(TimeUtils.time2Stamp((SpfUser.getInstance().getCurrUserBirth()), "yyyy-MM-dd")));
            }
            // Selectable range runs from 120 years ago up to the current moment.
            Calendar mMinDate = Calendar.getInstance();
            mMinDate.add(Calendar.YEAR, -120);
            Calendar mMaxDate = Calendar.getInstance();

            CardDatePickerDialog dialog = new CardDatePickerDialog.Builder(mActivity)
                    .setDisplayType(DateTimePicker.YEAR, DateTimePicker.MONTH, DateTimePicker.DAY)
                    .setModel(1)
                    .setDateLabel(true)
                    .setFocusDateInfo(false)
                    .setDefaultTime(mSelectDate.getTimeInMillis())
                    .setMinTime(mMinDate.getTimeInMillis())
                    .setMaxTime(mMaxDate.getTimeInMillis())
                    .setOnChooseListener(time -> {
                        // The chosen date uses the same yyyy-MM-dd pattern that the stored birth
                        // date is parsed with above.
                        String stamp2Time = TimeUtils.stamp2Time(time, "yyyy-MM-dd");
                        tv_date.setText(stamp2Time);
                        //刷新预计肺功能展示
                        refreshByInput();
                    }).build();
            dialog.show();
        });
        // showWindow already sets popupWindow, and this assignment stores the same returned
        // instance.
        tv_address.setOnClickListener(v -> popupWindow = showWindow(getWindow().getDecorView(), UIUserInfoEditActivity.this));

        btn_save.setOnClickListener(v -> {
            String w = edt_weight.getText().toString();
            String h = edt_height.getText().toString();
            // Checks run in order and stop at the first failure with a toast. Weight and height
            // ranges are not checked here, because the click can only happen while the watchers
            // have the button enabled.
            if (TextUtils.isEmpty(edt_userName.getText().toString())) {
                ToastUtils.showToast(UIUserInfoEditActivity.this, "昵称不能为空,请核对");
                return;
            }
            if (TextUtils.isEmpty(edt_realName.getText().toString())) {
                ToastUtils.showToast(UIUserInfoEditActivity.this, "姓名不能为空,请核对");
                return;
            }
            if (TextUtils.isEmpty(edt_userName.getText().toString())) {
                ToastUtils.showToast(UIUserInfoEditActivity.this, "身高或体重不能为空,请核对");
                return;
            }
            if (StringUtils.isTrimEmpty(tv_address.getText().toString()) || TextUtils.equals(tv_address.getText().toString(), "请选择")) {
                ToastUtils.showToast(UIUserInfoEditActivity.this, "所在地不能为空,请核对");
                return;
            }

            if (TextUtils.isEmpty(tv_date.getText().toString()) || TextUtils.equals("请选择", tv_date.getText().toString())) {
                ToastUtils.showToast(UIUserInfoEditActivity.this, "请选择出生日期");
                return;
            }

            // mDialog is hidden in the network callback, and only while the activity context is
            // still valid.
            mDialog.show("加载中...");
            Map<String, Object> map = new HashMap<>();
            map.put("token", SpfUser.getInstance().getCurrUserToken());
            map.put("username", edt_userName.getText().toString());
            map.put("realname", edt_realName.getText().toString());
            // The birthday is sent as the number TelCheck.getTime gives for the date text, not as
            // the text.
            long stamp = TelCheck.getTime(tv_date.getText().toString());
            map.put("birthday", stamp);
            if (rbtn_man.isChecked()) {
                map.put("sex", "男");
            } else {
                map.put("sex", "女");
            }
            try {
                String str = tv_address.getText().toString();
                // "A B" gives province A and city B. Text with no space makes s[1] throw, which is
                // caught, so province is put and city is left out of the map.
                String[] s = str.split(" ");
                map.put("province", s[0]);
                map.put("city", s[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Weight and height go out as the raw field text, not as parsed numbers.
            map.put("weight", w);
            map.put("height", h);
            String mobile = edt_mobile.getText().toString();
            map.put("telephone", mobile);
            // Email and uWecat are always sent as empty strings.
            map.put("email", "");
            map.put("uWecat", "");

            mulUserInfo(map);
        });

        findViewById(R.id.title_left).setOnClickListener(v -> finish());

        //按钮样式修改
        GradientDrawable enabledDrawable = new GradientDrawable();
        enabledDrawable.setShape(GradientDrawable.RECTANGLE);
        enabledDrawable.setCornerRadius(DpSpPxUtils.dip2px(this, 5));
        enabledDrawable.setColor(Color.parseColor("#6a96ff"));

        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setShape(GradientDrawable.RECTANGLE);
        disableDrawable.setCornerRadius(DpSpPxUtils.dip2px(this, 5));
        disableDrawable.setColor(Color.parseColor("#e5e5e5"));

        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match. The enabled entry must come
        // before the empty-state fallback, because the empty set matches every state and would
        // otherwise always win.
        background.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        background.addState(new int[]{}, disableDrawable);
        btn_save.setBackground(background);

        // Covers the case where no listener fired a refresh during loading.
        refreshByInput();
    }

    /**
     * Same rule as the watchers but without a toast. "9.5", "300.5", "" and "10." give false,
     * while "10" and "300" give true.
     */
    private boolean isValidRange(String text) {
        try {
            if (text.endsWith(".") || text.length() < 2) {
                return false;
            }
            float value = Float.parseFloat(text);
            return value >= 10 && value <= 300;
        } catch (Exception e) {
            return false;
        }
    }

    private void refreshByInput() {
        // When save is disabled the readouts are left alone, so they can still show values from an
        // earlier valid input.
        if (btn_save.isEnabled()) {
            String sex = "男";
            if (rbtn_man.isChecked()) {
                sex = "男";
            } else {
                sex = "女";
            }
            try {
                double w = Double.parseDouble(edt_weight.getText().toString());
                double h = Double.parseDouble(edt_height.getText().toString());
                // Any exception from parsing or the UserUtils calls is ignored. Views set before
                // the throw keep their new text and later ones keep the old.
                double age = TelCheck.getCurrentAgeByBirthdate(tv_date.getText().toString());
                Logger.d("refreshByInput,w=" + w + ",H=" + h + ",A=" + age);
                double bmiValue = UserUtils.calculateBmiValue(w, h);
                //bmi结果
                mTvTypeBmi.setText(UserUtils.bmiLevel(bmiValue));
                mTvValueBmi.setText(String.valueOf(bmiValue));
                mTvValueFev1.setText(UserUtils.fev1(h, w, age, sex));
                mTvValue6mwd.setText(UserUtils.test6mwd(h, w, age, sex));
            } catch (Exception ignored) {

            }
        }
    }


    /**
     * 显示弹窗
     */
    public PopupWindow showWindow(View view, Context context) {
        // The layout is inflated again on every call, so each tap builds a fresh picker.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.pop_address, null);

        addressPickerView = (AddressPickerView) layout.findViewById(R.id.apvAddress);

        popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Neither focusable nor outside-touchable, the full-screen popup is only closed by the
        // picker's confirm callback below.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // Only the first callback value becomes the address text, which save later splits on a
        // space into province and city.
        addressPickerView.setOnAddressPickerSure((s, s1, s2, s3) -> {
            tv_address.setText(s);
            popupWindow.dismiss();
        });
        return popupWindow;
    }

    /**
     * 点击空白处关闭软键盘
     */
    @Override
    protected boolean clickBlankHideSoftInput() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same page name string, so each visible
        // period is reported as one page view.
        MobclickAgent.onPageStart(getString(R.string.UIUserInfoEditActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UIUserInfoEditActivity));
        MobclickAgent.onPause(this);
    }

    private void mulUserInfo(Map<String, Object> map) {
        final String APIURL;
        // The endpoint is built from the base URL stored in SpfUser.
        APIURL = SpfUser.getBaseUrl() + "user/updateuserbase";

        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult baseResult) {
                // If the activity is no longer valid the response is dropped whole, without hiding
                // the dialog or touching SpfUser.
                if (!isValidContext()) {
                    return;
                }
                mDialog.hide();
                if (baseResult.isSuccess()) {
                    // Stored values are read from the views when the response arrives, not from
                    // the map that was sent.
                    SpfUser.getInstance().setCurrUserName(edt_userName.getText().toString());
                    SpfUser.getInstance().setCurrUserRealName(edt_realName.getText().toString());
                    SpfUser.getInstance().setCurrUserBirth(tv_date.getText().toString());
                    // The address is stored whole here and also split into province and city
                    // below, with the same no-space case as the request.
                    SpfUser.getInstance().setCurrUserAddress(tv_address.getText().toString());
                    SpfUser.getInstance().setCurrUserWeight(edt_weight.getText().toString());
                    SpfUser.getInstance().setCurrUserHeight(edt_height.getText().toString());
                    SpfUser.getInstance().setCurrUserSex(rbtn_man.isChecked() ? "男" : "女");

                    try {
                        String str = tv_address.getText().toString();
                        String[] s = str.split(" ");
                        SpfUser.getInstance().setCurrUserProvince(s[0]);
                        SpfUser.getInstance().setCurrUserCity(s[1]);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted after SpfUser is updated, so subscribers that read SpfUser see the
                    // new values. The screen then closes.
                    EventBus.getDefault().post(new EventUserInfo());
                    finish();
                } else {
                    // On failure, a logout result sends the user to the login screen, and any
                    // other result shows the server's message.
                    if (baseResult.isLogout()) {
                        ActivityJump.jumpUserLoginActivity(mActivity);
                    } else {
                        ToastUtils.showToast(mActivity, baseResult.getResultMsg());
                    }
                }
            }
        };
        // The request is enqueued asynchronously with the map as a JSON body, and onComplete
        // handles the result.
        OkNet.post().url(APIURL).upJson(map)
                .build().enqueue(baseResultCall);
    }
}
