/*
 * Lets a user who already has a session attach a phone number. It collects an 11-digit phone,
 * requests an SMS code, then posts the bind. On success, doBind stores the returned user id and
 * sign through DBUser.login, then chains loginNewSign, which saves the user profile. That step
 * opens either profile completion or the main screen. Leaving by the toolbar back icon or the back
 * key logs the user out and returns to login. The next button's enabled state is driven only by
 * refreshNextState from the two text watchers.
 */
package com.dranotra.dell.brz002.activity.userlogin;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

public class UserBindPhoneActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_user_bind_phone;
    }

    private ImageView mIvToolbarLeft;

    private ImageView mIvToolbarClose;

    private TextView mTvToolbarTitle;

    private ImageView mIvToolbarRight;

    private TextView mTvToolbarRight;

    private Toolbar mAppToolbar;

    private TextView mTvBind;

    private ImageView mIvPhone;

    private EditText mEtPhone;

    private EditText mEtSms;

    private CountDownButton mBtnSms;

    private TextView mBtnNext;

    private CheckBox mCheckbox;

    private TextView mTvAgree;

    @Override
    protected boolean clickBlankHideSoftInput() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        mIvToolbarLeft = findViewById(R.id.iv_toolbar_left);
        mIvToolbarClose = findViewById(R.id.iv_toolbar_close);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mIvToolbarRight = findViewById(R.id.iv_toolbar_right);
        mTvToolbarRight = findViewById(R.id.tv_toolbar_right);
        mAppToolbar = findViewById(R.id.app_toolbar);
        mTvBind = findViewById(R.id.tv_bind);
        mIvPhone = findViewById(R.id.iv_phone);
        mEtPhone = findViewById(R.id.et_phone);
        mEtSms = findViewById(R.id.et_sms);
        mBtnSms = findViewById(R.id.btn_sms);
        mBtnNext = findViewById(R.id.btn_next);
        mCheckbox = findViewById(R.id.checkbox);
        mTvAgree = findViewById(R.id.tv_agree);
    }

    @Override
    public void doBusiness() {
        // Zero elevation removes the toolbar shadow.
        mAppToolbar.setElevation(0);
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setOnClickListener(view -> {
            // Same exit as onBackPressed: the current session is discarded before returning to the
            // login screen.
            DBUser.logout();
            ActivityJump.jumpUserLoginActivity(mActivity);
            finish();
        });

        UserAgreement userAgreement = new UserAgreement(this);
        PrivacyPolicy privacyPolicy = new PrivacyPolicy(this);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // SpannableStringBuilder keeps the click and colour spans of the two built labels, so only
        // those two parts of the sentence are tappable.
        stringBuilder
                .append("我已阅读并同意共呼吸" + getResources().getString(R.string.app_name)).append(" ")
                .append(userAgreement.buildSpannableString())
                .append(" 和 ")
                .append(privacyPolicy.buildSpannableString());
        mTvAgree.setText(stringBuilder);
        // Without LinkMovementMethod the ClickableSpans never receive taps.
        mTvAgree.setMovementMethod(LinkMovementMethod.getInstance());

        mEtPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshNextState();
                // The phone length controls the SMS button only while it shows its idle label. For
                // any other label, the change leaves its state alone. For example, "13800138000"
                // (11 characters) enables it, and deleting one digit disables it.
                if (TextUtils.equals(mBtnSms.getText().toString(), "获取验证码")) {
                    mBtnSms.setEnabled(s.toString().trim().length() == 11);
                }
            }
        });

        mEtSms.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshNextState();
            }
        });

        mBtnNext.setBackground(DrawableUtils.getSaveBg(mActivity));
        // Starts disabled; refreshNextState enables it once both fields pass their length checks.
        mBtnNext.setEnabled(false);
        mBtnNext.setOnClickListener(view -> {
            doBind();
        });

        mBtnSms.setOnClickListener(view -> {
            // The countdown starts before the request and regardless of its outcome. sendSms
            // itself does not check the phone, relying on the button being enabled only for 11
            // characters.
            mBtnSms.start();
            sendSms();
        });
    }

    private void doBind() {
        // The agreement checkbox is checked only here, not when enabling the button, so an
        // unchecked box gives a toast instead of a disabled button.
        if (!mCheckbox.isChecked()) {
            ToastUtils.showToast(mActivity, "请阅读并勾选同意用户协议和隐私政策");
            return;
        }

        // This dialog stays up across both requests on success. loginNewSign hides it, and the
        // failure branch below hides it otherwise.
        mDialog.show("正在登录...");

        Map upMap = new HashMap();
        upMap.put("userId", String.valueOf(SpfUser.getInstance().getCurrUserId()));
        upMap.put("telephone", mEtPhone.getText().toString().trim());
        // The code is lower-cased, matching the normalisation in refreshNextState.
        upMap.put("code", mEtSms.getText().toString().trim().toLowerCase());

        //友盟自定义事件
        MobclickAgent.onEvent(mActivity, getString(R.string.register_done));
        // The bind is sent as form params, while the other two requests here send JSON bodies.
        String doctorUrl = SpfUser.getDoctorUrl() + "user/bindTelephone";
        BaseResultCall resultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult baseResult) {
                // Drops the result if the activity is no longer usable, so no view or dialog is
                // touched after it goes away.
                if (!isValidContext()) {
                    return;
                }
                if (baseResult.isSuccess()) {
                    String newSign = baseResult.getValueFromData("sign");
                    // userId falls back to 0 when the response carries none, and is stored with
                    // the new sign as the active session.
                    Long userId = baseResult.getValueFromData("userId", 0l);
                    DBUser.login(String.valueOf(userId), newSign);
                    // The profile is fetched with the freshly stored session before leaving this
                    // screen.
                    loginNewSign();
                } else {
                    mDialog.hide();
                    ToastUtils.showToast(mActivity, baseResult.getResultMsg());
                }
            }
        };
        OkNet.post()
                .params(upMap)
                .url(doctorUrl)
                .build()
                .enqueue(resultCall);
    }

    private void loginNewSign() {
        String doctorUrl = SpfUser.getDoctorUrl() + "user/getuserbase";
        HashMap upMap = new HashMap();
        BaseResultCall resultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult baseResult) {
                if (!isValidContext()) {
                    return;
                }
                if (baseResult.isSuccess()) {
                    // A null conversion leaves the user on this screen with an error toast. The
                    // dialog is already hidden by then.
                    BrzDbUserInfo userInfo = baseResult.convert(new TypeToken<BrzDbUserInfo>() {
                    }.getType());
                    mDialog.hide();
                    if (userInfo != null) {
                        userInfo.localSave();
                        // The profile counts as incomplete if birth, height, weight, sickness or
                        // sex is empty. It is also incomplete if height or weight, truncated to
                        // int, is at most 1. For example, "1.9" becomes 1 and goes to completion,
                        // while "170.5" becomes 170 and passes. Values are read from SpfUser right
                        // after localSave.
                        if (TextUtils.isEmpty(SpfUser.getInstance().getCurrUserBirth())
                                || TextUtils.isEmpty(SpfUser.getInstance().getCurrUserHeight())
                                || TextUtils.isEmpty(SpfUser.getInstance().getCurrUserWeight())
                                || TextUtils.isEmpty(SpfUser.getInstance().getCurrUserSickness())
                                || TextUtils.isEmpty(SpfUser.getInstance().getCurrUserSex())
                                || (int) Double.parseDouble(SpfUser.getInstance().getCurrUserHeight()) <= 1
                                || (int) Double.parseDouble(SpfUser.getInstance().getCurrUserWeight()) <= 1) {
                            ActivityJump.jumpWanshanInfo(mActivity);
                        } else {
                            ActivityJump.jumpMain(mActivity, 0);
                        }
                        // The screen closes only when a profile was received; every error path
                        // keeps it open.
                        finish();
                    } else {
                        ToastUtils.showToast(mActivity, "账户个人信息数据异常");
                    }
                } else {
                    mDialog.hide();
                    ToastUtils.showToast(mActivity, baseResult.getResultMsg());
                }
            }
        };
        OkNet.post()
                .url(doctorUrl)
                .upJson(upMap)
                .build()
                .enqueue(resultCall);
    }

    private void sendSms() {
        HashMap upMap = new HashMap();
        upMap.put("telephone", mEtPhone.getText().toString().trim());
        upMap.put("status", "3");
        String doctorUrl = SpfUser.getDoctorUrl() + "user/sendcode";
        BaseResultCall resultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult baseResult) {
                if (!isValidContext()) {
                    return;
                }
                if (baseResult.isSuccess()) {
                    ToastUtils.showToast(mActivity, "验证码发送成功");
                    // On success, focus moves to the code field so the user can type the received
                    // code.
                    mEtSms.requestFocus();
                } else {
                    ToastUtils.showToast(mActivity, baseResult.getResultMsg());
                }
            }
        };
        OkNet.post()
                .url(doctorUrl)
                .upJson(upMap)
                .build()
                .enqueue(resultCall);
    }

    private void refreshNextState() {
        String phone = this.mEtPhone.getText().toString().trim();
        String sms = this.mEtSms.getText().toString().toLowerCase().trim();
        // Next is enabled only for a trimmed phone of exactly 11 characters and a code of at least
        // 4. For example, an 11-digit phone with "12a" stays disabled, and "12ab" enables it.
        boolean phoneSmsNoEmpty = (!TextUtils.isEmpty(phone)) && (!TextUtils.isEmpty(sms));
        boolean isPhoneOk = phone.length() == 11;
        boolean isSmsOk = sms.length() >= 4;
        mBtnNext.setEnabled(phoneSmsNoEmpty && isPhoneOk && isSmsOk);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the unbound session logged out and returns to login, like the toolbar icon.
        DBUser.logout();
        ActivityJump.jumpUserLoginActivity(mActivity);
        finish();
    }
}
