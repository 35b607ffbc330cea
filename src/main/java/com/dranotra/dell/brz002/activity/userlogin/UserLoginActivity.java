/*
 * Login screen that signs a user in with a phone and password, with a phone and an SMS code, or
 * through the Wx auth flow, and then sends them to the next screen. initView binds the views and
 * doBusiness wires them. Selecting a tab calls refreshState, which swaps between password mode and
 * code mode, and text watchers enable the login button only for plausible input. Both the form
 * login and the WxEvent handler post to user/login, store the returned userId and sign through
 * DBUser.login, then call loadUserInfo, which saves the profile, picks the next screen and
 * finishes this activity. EventManager registration in initView is undone in onDestroy.
 */
package com.dranotra.dell.brz002.activity.userlogin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libcommonview.CountDownButton;
import custom.wbr.com.libcommonview.DrawableUtils;
import custom.wbr.com.libcommonview.SimpleTextWatcher;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbUserInfo;
import custom.wbr.com.libdb.DBUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.CourseUtils;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ActivityListUtils;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.MD5Util;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.base.wx.WxEvent;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.KeyboardUtils;
import wbr.com.libbase.utils.ToastUtils;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout mTabLayout;
    private EditText  mEtPhone;
    private EditText  mEtPwd;
    private CheckBox  mBtnShowPwd;
    private TextView  mBtnLogin;
    private TextView  mTvAgree;
    private TextView  mBtnForget;
    private TextView  mBtnRegister;
    private Group     mGroupPwd;
    private CountDownButton mBtnSms;
    private ImageView        mBtnWx;
    /**
     * Time in milliseconds of the last back press that did not exit; it starts at 0 so the first
     * press only shows the hint toast.
     */
    private long startTime = 0;
    /**
     * Builds the entry intent: CLEAR_TASK together with NEW_TASK clears the existing task, so this
     * screen starts as the only activity, as needed after a logout.
     */
    public static Intent jumpIntent(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    /**
     * Scans every installed package for an exact package-name match and returns true on the first
     * hit; a null list or no match gives false.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    public void initView(Bundle savedInstanceState, View parentView) {
        // Registration has to happen here so the @Subscribe WxEvent handler can receive the auth
        // result after the Wx flow returns.
        EventManager.register(this);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mBtnShowPwd = (CheckBox) findViewById(R.id.btn_show_pwd);
        mBtnLogin = (TextView) findViewById(R.id.btn_login);
        mTvAgree = (TextView) findViewById(R.id.tv_agree);
        mBtnForget = (TextView) findViewById(R.id.btn_forget);
        mBtnRegister = (TextView) findViewById(R.id.btn_register);
        mGroupPwd = (Group) findViewById(R.id.group_pwd);
        mBtnSms = (CountDownButton) findViewById(R.id.btn_sms);
        // Clears any tabs from the layout so the two tabs added below are the only ones, password
        // at position 0 and code at position 1.
        mTabLayout.removeAllTabs();
        UserAgreement userAgreement = new UserAgreement(this);
        PrivacyPolicy privacyPolicy = new PrivacyPolicy(this);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The agreement line combines plain text with the clickable spans from UserAgreement and
        // PrivacyPolicy; the spans only respond to taps once doBusiness sets LinkMovementMethod on
        // mTvAgree.
        builder.append("登录即同意").append(getResources().getString(R.string.app_name)).append(" ").append(userAgreement.buildSpannableString()).append(" 和 ").append(privacyPolicy.buildSpannableString());
        mTvAgree.setText(builder);
        // Added before the tabs so their selection runs through this listener; position 0 means
        // password mode, and every other position means code mode.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab gets a bold custom TextView in color_333333 with size 18 given
                // as pixels, and onTabUnselected removes it so the tab goes back to its default
                // look.
                TextView view = new TextView(UserLoginActivity.this);
                float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 18, getResources().getDisplayMetrics());
                view.getPaint().setFakeBoldText(true);
                view.setTextSize(size);
                view.setText(tab.getText());
                view.setTextColor(ContextCompat.getColor(UserLoginActivity.this,R.color.color_333333));
                tab.setCustomView(view);
                refreshState(tab.getPosition() == 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setCustomView(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        TabLayout.Tab pwdTab = mTabLayout.newTab().setText("密码登录");
        pwdTab.select();
        mTabLayout.addTab(pwdTab);
        mTabLayout.addTab(mTabLayout.newTab().setText("验证码登录"));
        mEtPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshLoginState();
                // The SMS button is only toggled while it shows its idle label; during a countdown
                // its text differs, so typing cannot re-enable it early. When idle, an
                // 11-character trimmed phone enables it and any other length disables it.
                if (TextUtils.equals(mBtnSms.getText().toString(), "获取验证码")) {
                    mBtnSms.setEnabled(s.toString().trim().length() == 11);
                }
            }
        });
        mEtPwd.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String content = s.toString();
                // The limit depends on the mode: 15 characters for a password, 6 for a code.
                // Typing a 16th password character cuts the text back to 15 and shows a toast; a
                // 7th code character is cut to 6 with no toast. The setText call fires this method
                // again at exactly the limit, so the truncation does not repeat.
                int maxLength = mTabLayout.getSelectedTabPosition() == 0 ? 15 : 6;
                if (content.length() > maxLength) {
                    mEtPwd.setText(content.substring(0, maxLength));
                    mEtPwd.requestFocus();
                    // Moves the cursor to the end, because setText would otherwise leave the
                    // selection at the start.
                    mEtPwd.setSelection(mEtPwd.getText().length());
                    if (mTabLayout.getSelectedTabPosition() == 0) {
                        ToastUtils.showToast(mActivity, "密码过长，最多输入" + maxLength + "个字符");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshLoginState();
            }
        });
        // Bound here and given its click handler in doBusiness.
        mBtnWx = findViewById(R.id.btn_wx);
    }

    @Override
    public void doBusiness() {
        // Clears CourseUtils state whenever the login screen opens.
        CourseUtils.clear();
        // Sets the countdown to 30000 ms, so after a tap the button shows a seconds count with the
        // suffix set next and stays busy for 30 seconds.
        mBtnSms.setLength(30000);
        mBtnSms.setAfterText("s后重试");
        mBtnSms.setOnClickListener(v -> mBtnSms.start());
        mTvAgree.setMovementMethod(LinkMovementMethod.getInstance());
        mBtnLogin.setBackground(DrawableUtils.getSaveBg(mActivity));
        mBtnShowPwd.setButtonDrawable(getShowHideDrawable());
        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mBtnForget.setOnClickListener(this);
        // This replaces the lambda set a few lines earlier, so taps on the SMS button are handled
        // in onClick, which starts the countdown and sends the code.
        mBtnSms.setOnClickListener(this);
        mBtnShowPwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checked means masked: refreshState checks the box in password mode, so the password
            // starts hidden, and the StateListDrawable shows the matching icon for each state.
            mEtPwd.setTransformationMethod(isChecked ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            mEtPwd.setSelection(mEtPwd.length());
        });
        // Sets up password mode directly instead of waiting for a tab selection event.
        refreshState(true);
        refreshLoginState();
        // Forces the button off once the initial state is set, before the saved phone may be
        // filled in below; that fill fires the phone watcher, which checks again.
        mBtnLogin.setEnabled(false);
        String phone = SpfUser.getInstance().getCurrUserPhone();
        // A saved phone is only used when it has exactly 11 characters, the same length the login
        // and SMS checks require.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            mEtPhone.setText(phone);
        }
        mBtnWx.setOnClickListener(v -> {
            // When the package is installed, the Wx loader starts auth; its result comes back as a
            // WxEvent in onMessageEvent.
            if (isWeixinAvilible(mActivity)){
                LoaderFactory.getInstance().getWx().auth(mActivity);
            }else {
                ToastUtils.showToast(mActivity,"您未在安装微信");
            }
        });
    }

    @Override
    protected boolean clickBlankHideSoftInput() {
        return true;
    }

    /**
     * Enables login only when the trimmed phone has exactly 11 characters and the trimmed password
     * or code has at least 4. For example, an 11-character phone with a 3-character code stays
     * disabled, and a 4th character enables the button.
     */
    private void refreshLoginState() {
        String phone = mEtPhone.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        mBtnLogin.setEnabled(!TextUtils.isEmpty(phone) && phone.length() == 11 && !TextUtils.isEmpty(pwd) && pwd.length() >= 4);
    }

    /**
     * Icon for the show/hide checkbox: the state_checked entry comes first because
     * StateListDrawable uses the first matching state set, and the empty set matches every state.
     */
    private Drawable getShowHideDrawable() {
        Drawable dray_show = ContextCompat.getDrawable(mActivity, R.drawable.s_s_34_200093);
        Drawable dray_hide = ContextCompat.getDrawable(mActivity, R.drawable.s_s_34_200094);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, dray_hide);
        drawable.addState(new int[]{}, dray_show);
        return drawable;
    }

    /**
     * Switches the form between password mode (true) and code mode (false): shows either the
     * password group or the SMS button, sets the raw input type for each mode, resets masking and
     * the hint, and clears any text typed in the other mode.
     */
    private void refreshState(boolean bShowPwd) {
        mGroupPwd.setVisibility(bShowPwd ? View.VISIBLE : View.GONE);
        mBtnSms.setVisibility(bShowPwd ? View.GONE : View.VISIBLE);
        mEtPwd.setInputType(bShowPwd ? 0x81 : 0x92);
        mBtnShowPwd.setChecked(bShowPwd);
        mEtPwd.setHint(bShowPwd ? "请输入密码": "请输入验证码");
        mEtPwd.setText(null);
        // The saved 11-character phone is filled in again and focus moves to the second field, so
        // after a mode switch the user can start typing the password or code right away.
        String phone = SpfUser.getInstance().getCurrUserPhone();
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            mEtPhone.setText(phone);
            mEtPwd.requestFocus();
        }
        // Set again on each mode switch and replaces the earlier listener. For an unspecified or
        // search action that comes with a key event, it hides the keyboard, clicks login only if
        // the button is enabled, and consumes the action.
        mEtPwd.setOnEditorActionListener((v, actionId, event) -> {
            if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) && event != null) {
                KeyboardUtils.hideSoftInput(mActivity);
                if (mBtnLogin.isEnabled()) {
                    mBtnLogin.performClick();
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sms) {
            mBtnSms.start();
            sendSms();
        } else if (v.getId() == R.id.btn_login) {
            handleLogin();
        } else if (v.getId() == R.id.btn_register) {
            // Both links open UserRegisterActivity, where true means register and false means
            // reset the password, and both finish this screen.
            startActivity(UserRegisterActivity.jumpIntent(mActivity, true));
            finish();
        } else if (v.getId() == R.id.btn_forget) {
            startActivity(UserRegisterActivity.jumpIntent(mActivity, false));
            finish();
        }
    }

    private void handleLogin() {
        String phone = mEtPhone.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        Map<String, String> upload = new HashMap<>();
        upload.put("telephone", phone);
        String url = SpfUser.getDoctorUrl() + "user/login";
        // On the password tab the type is 1 and the password is sent as an MD5 hash. Passwords
        // shorter than 6 characters stop here with a toast, even though refreshLoginState already
        // allowed 4.
        if (mTabLayout.getSelectedTabPosition() == 0) {
            //1、密码登录   2、验证码登录
            upload.put("type", "1");
            upload.put("password", MD5Util.md5(pwd));
            if (pwd.length() < 6) {
                ToastUtils.showToast(mActivity, "密码长度过短，请输入6位以上密码");
                return;
            }
        } else {
            upload.put("type", "2");
            // Codes are lower-cased before sending, so case typed by the user never reaches the
            // server.
            upload.put("code", pwd.toLowerCase());
        }
        OkNet.post().url(url).upJson(upload).build().enqueue(new BaseResultCall() {
            @Override
            public void onBefore() {
                super.onBefore();
                // The dialog stays open after a successful login because loadUserInfo continues
                // the sequence; it is only hidden on failure.
                mDialog.show("正在登录...");
            }

            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()) {
                    // A missing userId gives 0, which is still stored as "0" together with the
                    // token before the profile is loaded.
                    long userId = result.getValueFromData("userId", 0L);
                    String token = result.getValueFromData("sign");
                    DBUser.login(String.valueOf(userId), token);
                    loadUserInfo();
                } else {
                    mDialog.hide();
                    ToastUtils.showToast(mActivity, result.getResultMsg());
                }

            }
        });
    }

    /**
     * Second step of every login path: posts an empty body to user/getuserbase, saves the parsed
     * profile locally, and then picks the next screen from the saved values. isValidContext stops
     * the method if the activity is no longer usable by the time the response arrives.
     */
    private void loadUserInfo() {
        String url = SpfUser.getDoctorUrl() + "user/getuserbase";
        Map<String, String> upload = new HashMap<>();
        OkNet.post().url(url).upJson(upload).build().enqueue(new BaseResultCall() {

            @Override
            public void onComplete(BaseResult result) {
                if (!isValidContext()) {
                    return;
                }
                if (result.isSuccess()) {
                    BrzDbUserInfo info = result.convert(new TypeToken<BrzDbUserInfo>() {
                    }.getType());
                    if (info != null) {
                        info.localSave();
                    }
                    // No saved phone, as can happen after a Wx login, leads to phone binding.
                    // Otherwise a missing birth date, height, weight, sickness or sex, or a height
                    // or weight that truncates to 1 or less, leads to the profile completion
                    // screen. For example, a height of "1.5" becomes 1 and goes to completion.
                    // Only when none of these apply does the user reach the main screen.
                    if (TextUtils.isEmpty(SpfUser.getInstance().getCurrUserPhone())) {
                        Intent intent = new Intent(mActivity, UserBindPhoneActivity.class);
                        startActivity(intent);
                        } else {
                            if (TextUtils.isEmpty(SpfUser.getInstance().getCurrUserBirth())
                                    ||TextUtils.isEmpty(SpfUser.getInstance().getCurrUserHeight())
                                    ||TextUtils.isEmpty(SpfUser.getInstance().getCurrUserWeight())
                                    ||TextUtils.isEmpty(SpfUser.getInstance().getCurrUserSickness())
                                    ||TextUtils.isEmpty(SpfUser.getInstance().getCurrUserSex())
                                    ||(int)Double.parseDouble(SpfUser.getInstance().getCurrUserHeight())<=1
                                    ||(int)Double.parseDouble(SpfUser.getInstance().getCurrUserWeight())<=1){
                                ActivityJump.jumpWanshanInfo(mActivity);
                            }else {
                            ActivityJump.jumpMain(mActivity, 0);
                            }
                        }
                    // Finishes on every successful path, so the next screen replaces this one.
                    finish();
                }else {
                    mDialog.hide();
                    ToastUtils.showToast(mActivity, "登录失败，" + result.getResultMsg());
                }
            }
        });
    }

    private void sendSms() {
        Map<String, String> upload = new HashMap<>();
        upload.put("telephone", mEtPhone.getText().toString().trim());
        // Status 2 is the value this screen sends when it requests a code.
        upload.put("status", "2");
        String url =SpfUser.getDoctorUrl() + "user/sendcode";
        OkNet.post().url(url).upJson(upload).build().enqueue(new BaseResultCall() {
            @Override
            public void onBefore() {
                super.onBefore();
                mDialog.show();
            }
            @Override
            public void onAfter() {
                super.onAfter();
                mDialog.hide();
            }
            @Override
            public void onComplete(BaseResult result) {
                if (!isValidContext()) {
                    return;
                }
                if (result.isSuccess()) {
                    ToastUtils.showToast(mActivity, "验证码发送成功");
                    // Focus moves to the code field so the user can type the received code.
                    mEtPwd.requestFocus();
                } else {
                    mDialog.hide();
                    ToastUtils.showToast(mActivity, result.getResultMsg());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WxEvent event) {
        String url =SpfUser.getDoctorUrl() + "user/login";
        JsonObject object = new JsonObject();
        object.addProperty("code", event.code);
        object.addProperty("type", 3);
        OkNet.post().upJson(object.toString()).url(url).build().enqueue(new BaseResultCall() {
            @Override
            public void onBefore() {
                super.onBefore();
                mDialog.show("正在登录...");
            }
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()) {
                    long userId = result.getValueFromData("userId", 0L);
                    String token = result.getValueFromData("sign");
                    DBUser.login(String.valueOf(userId), token);
                    loadUserInfo();
                } else {
                    mDialog.hide();
                    ToastUtils.showToast(mActivity, result.getResultMsg());
                }
            }
        });

    }


    @Override
    public  void onBackPressed(){
        long t = System.currentTimeMillis();
        // Two presses within 2000 ms close the screen. For example, presses at 10000 and 11500 ms
        // are 1500 apart and exit, while a press at 13000 after one at 10000 only resets startTime
        // and shows the toast again.
        if (t - startTime < 2000) {
            finish();
        } else {
            startTime = t;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Wx loader, which may need them to finish its auth
        // flow.
        LoaderFactory.getInstance().getWx().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first time the screen is created.
        ActivityListUtils.removeALLActivity_();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_login;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }
}
