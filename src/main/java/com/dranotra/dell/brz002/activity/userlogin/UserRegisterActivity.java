/*
 * Runs one screen that either registers a new account or resets a forgotten password, depending on
 * the boolean extra read in initView. initView binds the views and adds text watchers that re-run
 * refreshNextState on every edit. doBusiness then sets the labels, the SMS countdown and the
 * password show/hide toggles. The SMS button starts the countdown and posts sendcode, and the next
 * button runs doNext, which validates the form and calls doRegister or doForget. Both paths store
 * userId and sign through DBUser.login, then fetch the user profile, which decides whether to open
 * the profile-completion screen or the main screen.
 */
package com.dranotra.dell.brz002.activity.userlogin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.CountDownButton;
import custom.wbr.com.libcommonview.DrawableUtils;
import custom.wbr.com.libcommonview.SimpleTextWatcher;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbUserInfo;
import custom.wbr.com.libdb.DBUser;

import java.util.HashMap;
import java.util.Map;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.MD5Util;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

/**
 * The four EditTexts are read fresh by the watchers, the validation and every request builder, so
 * each request sends what is on screen at that moment.
 */
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar appToolbar;
    private ImageView ivToolbarLeft;
    private TextView txtLabel, btnNext, tvAgree;
    private EditText etPhone, etSms, etPwd, etPwdCheck;
    private CountDownButton btnSms;
    /**
     * true means register and false means reset. It stays false when the intent has no extras,
     * because initView assigns it only when extras exist; the getBoolean default of true applies
     * only when extras exist but lack the key.
     */
    private boolean register;
    private CheckBox btnShowPwd, btnShowPwdCheck, checkbox;


    /**
     * The "register" key must match the one initView reads.
     */
    public static Intent jumpIntent(Context context, boolean register) {
        Intent intent = new Intent(context, UserRegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("register", register);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    protected boolean clickBlankHideSoftInput() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The toolbar back icon and onBackPressed take the same route: open the login screen, then
        // finish this one.
        if (v.getId() == R.id.iv_toolbar_left) {
            ActivityJump.jumpUserLoginActivity(mActivity);
            finish();
        } else if (v.getId() == R.id.btn_next) {
            doNext();
        } else if (v.getId() == R.id.btn_sms) {
            // The countdown starts before the request is sent and runs whether or not sendSms
            // succeeds.
            btnSms.start();
            sendSms();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_register;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        if (null != getIntent() && null != getIntent().getExtras()) {
            register = getIntent().getExtras().getBoolean("register", true);
        }

        txtLabel = findViewById(R.id.txt_label);
        etPhone = findViewById(R.id.et_phone);
        etSms = findViewById(R.id.et_sms);
        btnSms = findViewById(R.id.btn_sms);
        etPwd = findViewById(R.id.et_pwd);
        btnShowPwd = findViewById(R.id.btn_show_pwd);
        etPwdCheck = findViewById(R.id.et_pwd_check);
        btnShowPwdCheck = findViewById(R.id.btn_show_pwd_check);
        btnNext = findViewById(R.id.btn_next);
        checkbox = findViewById(R.id.checkbox);
        tvAgree = findViewById(R.id.tv_agree);

        appToolbar = findViewById(R.id.app_toolbar);
        ivToolbarLeft = findViewById(R.id.iv_toolbar_left);

        UserAgreement userAgreement = new UserAgreement(this);
        PrivacyPolicy privacyPolicy = new PrivacyPolicy(this);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The text is a fixed prefix, then the app name, then the two agreement spans.
        // LinkMovementMethod on the next lines is what lets taps reach the spans' click handlers.
        ssb.append("我已阅读并同意").append(getResources().getString(R.string.app_name)).append(" ").append(userAgreement.buildSpannableString()).append(" 和 ").append(privacyPolicy.buildSpannableString());
        tvAgree.setText(ssb);
        tvAgree.setMovementMethod(LinkMovementMethod.getInstance());

        etPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshNextState();
                // The enabled state is changed only while the label reads exactly this text. With
                // any other label, typing leaves the button as it is. Once the label matches, 11
                // trimmed characters enable it and any other length disables it.
                if (TextUtils.equals(btnSms.getText().toString(), "获取验证码")) {
                    btnSms.setEnabled(s.toString().trim().length() == 11);
                }
            }
        });

        etSms.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshNextState();
            }
        });
        etPwd.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshNextState();
            }
        });
        etPwdCheck.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshNextState();
            }
        });
    }

    @Override
    public void doBusiness() {
        btnSms.setLength(30 * 1000);
        btnSms.setAfterText("s后重试");

        // The same layout serves both modes. Reset mode hides the agreement text and its checkbox,
        // so doRegister is the only place the checkbox is checked.
        txtLabel.setText(register ? "注册" : "忘记密码");
        txtLabel.getPaint().setFakeBoldText(true);
        btnNext.setText(register ? "注册" : "确认");
        tvAgree.setVisibility(register ? View.VISIBLE : View.GONE);
        checkbox.setVisibility(register ? View.VISIBLE : View.GONE);
        ivToolbarLeft.setVisibility(View.VISIBLE);
        ivToolbarLeft.setOnClickListener(this);

        appToolbar.setElevation(0);
        btnNext.setBackground(DrawableUtils.getSaveBg(mActivity));
        // Next starts disabled and is enabled only by refreshNextState.
        btnNext.setEnabled(false);
        String phone = SpfUser.getInstance().getCurrUserPhone();
        // In reset mode the stored phone is prefilled only when it has exactly 11 characters.
        // setText fires the phone watcher, so the SMS button and the next button update at once,
        // and focus moves on to the code field.
        if (!register && !TextUtils.isEmpty(phone) && phone.length() == 11) {
            etPhone.setText(phone);
            etSms.requestFocus();
        }

        btnNext.setOnClickListener(this);
        btnSms.setOnClickListener(this);

        btnShowPwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A checked box means masked input. Moving the selection to the end keeps the cursor
            // after the last character once the transformation is swapped.
            etPwd.setTransformationMethod(isChecked ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            etPwd.setSelection(etPwd.length());
        });
        btnShowPwdCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            etPwdCheck.setTransformationMethod(isChecked ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            etPwdCheck.setSelection(etPwdCheck.length());
        });

        // Each box gets its own StateListDrawable from a separate call, so the two toggles do not
        // share one drawable's state.
        btnShowPwd.setButtonDrawable(getShowHideDrawable());
        btnShowPwdCheck.setButtonDrawable(getShowHideDrawable());

        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPwdCheck.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Both fields start masked. The input type set just above already hides the text, and
        // checking the boxes matches the toggle icons to that state.
        btnShowPwd.setChecked(true);
        btnShowPwdCheck.setChecked(true);
    }


    private Drawable getShowHideDrawable() {
        Drawable drawableShow = ContextCompat.getDrawable(mActivity, R.drawable.s_s_34_200093);
        Drawable drawableHide = ContextCompat.getDrawable(mActivity, R.drawable.s_s_34_200094);
        StateListDrawable drawable = new StateListDrawable();
        // Order matters: the empty state set matches every state, so it must come after the
        // checked entry or it would always win.
        drawable.addState(new int[]{android.R.attr.state_checked}, drawableHide);
        drawable.addState(new int[]{}, drawableShow);
        return drawable;
    }


    /**
     * This controls only whether next can be tapped. Password length and the match between the two
     * passwords are left to doNext. Example: phone "12345678901", code "1234", and any non-empty
     * passwords enable the button; a code of "123" keeps it disabled.
     */
    private void refreshNextState() {
        String phone = etPhone.getText().toString().trim();
        String sms = etSms.getText().toString().toLowerCase().trim();
        String pwd = etPwd.getText().toString().trim();
        String pwdCheck = etPwdCheck.getText().toString().trim();
        boolean stateInput = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(sms) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdCheck);
        boolean statePhone = phone.length() == 11;
        // Despite its name, this flag tests the SMS code, which needs at least 4 characters.
        boolean statePwd = sms.length() >= 4;
        btnNext.setEnabled(stateInput && statePhone && statePwd);
    }

    /**
     * The checks run in a fixed order and only the first failure shows a toast. Example: with
     * phone and code valid and both passwords "abc12", the first two checks pass, but 5 characters
     * is under 6, so the mismatch toast appears and no request is sent.
     */
    private void doNext() {
        String phone = etPhone.getText().toString().trim();
        String sms = etSms.getText().toString().toLowerCase().trim();
        String pwd = etPwd.getText().toString().trim();
        String pwdCheck = etPwdCheck.getText().toString().trim();
        boolean stateInput = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(sms) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdCheck);
        boolean statePhone = phone.length() == 11;
        boolean statePwd = sms.length() >= 4;
        // Passwords are compared after trimming, so surrounding spaces are ignored, and the second
        // password must match the first exactly.
        boolean stateValidPwd = pwd.length() >= 6 && TextUtils.equals(pwd, pwdCheck);
        if (!stateInput || !statePhone) {
            btnNext.setEnabled(false);
            ToastUtils.showToast(mActivity, "请填写完整信息");
        } else if (!statePwd) {
            ToastUtils.showToast(mActivity, "请输入正确的验证码");
        } else if (!stateValidPwd) {
            ToastUtils.showToast(mActivity, "两次输入密码不一致，请检查");
        } else {
            // The dialog is shown here for both paths. Each path hides it on failure or at the end
            // of its login chain.
            mDialog.show("请稍后...");
            if (register) {
                doRegister();
            } else {
                doForget();
            }
        }
    }

    private void doForget() {
        mDialog.show("正在加载...");
        Map<String, String> map = new HashMap<>();
        map.put("telephone", etPhone.getText().toString().trim());
        // The code is lowercased just as doNext does, so letters in a code are case-insensitive on
        // the client side.
        map.put("code", etSms.getText().toString().trim().toLowerCase());
        // Only the MD5 hash of the trimmed password is sent, and the same hash is sent at login.
        map.put("password", MD5Util.md5(etPwd.getText().toString().trim()));
        MobclickAgent.onEvent(mActivity, getString(R.string.forget_password_done));
        String url = SpfUser.getDoctorUrl() + "user/forgetpassword";
        OkNet.post().url(url).upJson(map).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // The callback may arrive after the activity is gone, so UI work happens only
                // while the context is still valid.
                if (isValidContext()) {
                    if (result.isSuccess()) {
                        // After a successful reset, the account is logged in with the new
                        // password, and the dialog stays up through that request.
                        handleLogin();
                    } else {
                        mDialog.hide();
                        ToastUtils.showToast(mActivity, result.getResultMsg());
                    }
                }
            }
        });
    }

    /************************处理用户登录********************************/

    private void handleLogin() {
        String phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("telephone", phone);
        String url = SpfUser.getDoctorUrl() + "user/login";
        // Login sends type "1" along with the phone and the hashed password.
        params.put("type", "1");
        params.put("password", MD5Util.md5(pwd));
        // A password under 6 characters ends the flow here with a toast and no login request.
        if (pwd.length() < 6) {
            ToastUtils.showToast(mActivity, "密码长度过短，请输入6位以上密码");
            return;
        }
        OkNet.post().upJson(params).url(url).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()) {
                    mDialog.hide();
                    // A missing userId falls back to 0L, which is then stored as "0".
                    long userId = result.getValueFromData("userId", 0L);
                    String Sign = result.getValueFromData("sign");
                    DBUser.login(String.valueOf(userId), Sign);
                    loginNewSign();
                } else {
                    mDialog.hide();
                    ToastUtils.showToast(mActivity, result.getResultMsg());
                }
            }
        });
    }


    /**
     * The request body is an empty map. The profile returned is saved locally and decides which
     * screen opens next.
     */
    private void loginNewSign() {
        String url = SpfUser.getDoctorUrl() + "user/getuserbase";
        OkNet.post().url(url).upJson(new HashMap<>()).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (isValidContext()) {
                    if (result.isSuccess()) {
                        BrzDbUserInfo data = result.convert(new TypeToken<BrzDbUserInfo>() {
                        }.getType());
                        mDialog.hide();
                        if (null != data) {
                            // The checks below read the profile fields from SpfUser, not from
                            // data.
                            data.localSave();
                            // The isEmpty checks come first, so short-circuiting keeps parseDouble
                            // from ever seeing an empty string. Height and weight are cut to int
                            // before the comparison: "1.9" becomes 1 and counts as missing, while
                            // "2" passes. Any missing field opens the profile-completion screen.
                            if (TextUtils.isEmpty(SpfUser.getInstance().getCurrUserBirth()) ||
                                    TextUtils.isEmpty(SpfUser.getInstance().getCurrUserHeight()) ||
                                    TextUtils.isEmpty(SpfUser.getInstance().getCurrUserWeight()) ||
                                    TextUtils.isEmpty(SpfUser.getInstance().getCurrUserSickness()) ||
                                    TextUtils.isEmpty(SpfUser.getInstance().getCurrUserSex()) ||
                                    (int) Double.parseDouble(SpfUser.getInstance().getCurrUserHeight()) <= 1
                                    || (int) Double.parseDouble(SpfUser.getInstance().getCurrUserWeight()) <= 1) {
                                ActivityJump.jumpWanshanInfo(mActivity);
                            } else {
                                ActivityJump.jumpMain(mActivity, 0);
                            }
                            finish();
                        } else {
                            ToastUtils.showToast(mActivity, "账户个人信息数据异常");
                        }
                    } else {
                        mDialog.hide();
                        ToastUtils.showToast(mActivity, result.getResultMsg());
                    }
                }
            }
        });
    }

    /************************处理用户注册********************************/
    private void doRegister() {
        // The agreement checkbox is checked only on the register path. The dialog that doNext
        // showed is hidden before returning.
        if (!checkbox.isChecked()) {
            mDialog.hide();
            ToastUtils.showToast(mActivity, "请阅读并勾选同意用户协议和隐私政策");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("telephone", etPhone.getText().toString().trim());
        map.put("code", etSms.getText().toString().trim().toLowerCase());
        map.put("password", MD5Util.md5(etPwd.getText().toString().trim()));
        MobclickAgent.onEvent(mActivity, getString(R.string.register_done));
        String url = SpfUser.getDoctorUrl() + "user/register";
        OkNet.post().url(url).upJson(map).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (isValidContext()) {
                    mDialog.hide();
                    if (result.isSuccess()) {
                        String Sign = result.getValueFromData("sign");
                        // Registration logs the new account in directly from its response, with no
                        // separate login call, and then fetches the profile.
                        DBUser.login(String.valueOf(result.getValueFromData("userId", 0L)), Sign);
                        loginNewSign();
                    } else {
                        ToastUtils.showToast(mActivity, result.getResultMsg());
                    }
                }
            }
        });
    }


    private void sendSms() {
        Map<String, String> params = new HashMap<>();
        params.put("telephone", etPhone.getText().toString().trim());
        // status "0" asks for a registration code and "1" for a reset code, following the register
        // flag.
        params.put("status", register ? "0" : "1");
        String url = SpfUser.getDoctorUrl() + "user/sendcode";
        OkNet.post().url(url).upJson(params).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (isValidContext()) {
                    if (result.isSuccess()) {
                        ToastUtils.showToast(mActivity, "验证码发送成功");
                        // On success, focus moves to the code field so the user can type the code
                        // right away.
                        etSms.requestFocus();
                    } else {
                        ToastUtils.showToast(mActivity, result.getResultMsg());
                    }
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // System back does not return to the previous screen; it always opens the login screen and
        // closes this one.
        ActivityJump.jumpUserLoginActivity(mActivity);
        finish();
    }

}
