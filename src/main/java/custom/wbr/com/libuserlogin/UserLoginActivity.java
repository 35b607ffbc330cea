/*
 * Phone login screen with two modes, password and SMS verification code, switched by tapping a
 * label whose text records which mode is showing. A login click sends a request through
 * UserManagerApi. Replies come back as EventBus events handled on the main thread. They chain from
 * the login reply, which stores credentials and requests the profile, to the profile reply, which
 * stores the profile and opens either a profile-completion screen or the main screen. userName and
 * pwd are fields shared by the text watcher, the click handlers and the event handlers.
 */
package custom.wbr.com.libuserlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.CountDownButton;
import custom.wbr.com.libcommonview.LoadingUtils;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libuserlogin.bean.ResponseLoginBean;
import custom.wbr.com.libuserlogin.bean.ResponseUserBean;
import custom.wbr.com.libuserlogin.bean.ResponseVcodeBean;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import request.UserManagerApi;

import wbr.com.libbase.ActivityListUtils;
import wbr.com.libbase.MD5Util;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;

public class UserLoginActivity extends AppCompatActivity {

    /**
     * Loading indicator shown before each network request and dismissed by the response handlers.
     */
    private LoadingUtils brzProgressDialog;
    /**
     * Button that requests an SMS code; its countdown starts only after a successful code reply.
     */
    private CountDownButton btn_vcode;

    private EditText edt_phone;
    private EditText edt_pwd, edt_vcode;
    private Button btn_login;
    private TextView tv_vcode;
    private TextView tv_forget;
    private TextView tv_register;
    /**
     * Phone number last read from edt_phone or restored from storage; the code-request, register
     * and forget-password handlers and the login reply all read it.
     */
    private String userName;
    private String pwd;


    /**
     * True while the password is shown in plain text; the eye icon toggles it.
     */
    private boolean pwdChecked;
    SpfUser spfUser;

    public static Intent jumpIntent(Activity activity) {
        return new Intent(activity, UserLoginActivity.class);
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    long startTime = 0;
    /**
     * One watcher is attached to all three input fields, so any edit re-checks whether login is
     * enabled.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            pwd = edt_pwd.getText().toString();
            userName = edt_phone.getText().toString();
            String vcode = edt_vcode.getText().toString();
            // && binds tighter than ||, so login is enabled when the phone is non-empty and either
            // the password or the code is non-empty, whichever mode is visible; e.g. phone "1",
            // password "", code "5" enables it.
            if (userName.length() >= 1 && pwd.length() >= 1 || userName.length() >= 1 && vcode.length() >= 1) {
                btn_login.setBackgroundResource(R.drawable.shape_rectangle_96162245_5);
                btn_login.setClickable(true);
            } else {
                btn_login.setClickable(false);
                btn_login.setBackgroundResource(R.drawable.shape_rectangle_153153153_5);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // Registered here and unregistered in onDestroy, so replies reach the handlers below only
        // while this instance exists.
        EventBus.getDefault().register(this);
        bindViews();
        spfUser = SpfUser.getInstance();
        userName = spfUser.getCurrUserPhone();
        // Only an 11-character stored phone is prefilled; any other length leaves the field empty.
        if (userName.length() == 11) {
            edt_phone.setText(userName);
        }
        brzProgressDialog = new LoadingUtils(this);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManagerApi uApi = new UserManagerApi();
                userName = edt_phone.getText().toString();
                // A field containing an asterisk is replaced by the stored phone before
                // validation.
                if (userName.contains("*")) {
                    userName = spfUser.getCurrUserPhone();
                }
                // Both modes require exactly 11 characters; no digit check is done here.
                if (userName.length() != 11) {
                    ToastUtils.showLength(UserLoginActivity.this, "手机号不正确,请核对");
                    return;
                }
                // The label starts with this character only while it offers switching to code
                // login, which means the password row is visible.
                if (tv_vcode.getText().toString().startsWith("验")) {
                    pwd = edt_pwd.getText().toString();
                    // Only the minimum of 6 is enforced here, although the message also names a
                    // maximum of 12.
                    if (pwd.length() < 6) {
                        ToastUtils.showLength(UserLoginActivity.this, "密码不正确,密码长度6-12");
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("telephone", userName);
                    // The password is sent as its MD5 hash, not as typed.
                    params.put("password", MD5Util.md5(pwd));
                    params.put("type", "1");
                    brzProgressDialog.showLoading(UserLoginActivity.this, "加载中");
                    MobclickAgent.onEvent(UserLoginActivity.this,getString(R.string.login_password));
                    // The reply arrives later as a ResponseLoginBean event, and the loading
                    // indicator stays up until that handler dismisses it.
                    uApi.userLogin(UserLoginActivity.this, params);
                } else {
                    String vCode = edt_vcode.getText().toString();
                    if (TextUtils.isEmpty(vCode)) {
                        ToastUtils.showLength(UserLoginActivity.this, "验证码不能为空");
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("telephone", userName);
                    params.put("code", vCode);
                    params.put("type", "2");
                    brzProgressDialog.showLoading(UserLoginActivity.this, "加载中");
                    MobclickAgent.onEvent(UserLoginActivity.this,getString(R.string.login_phoneNumber));
                    uApi.userLogin(UserLoginActivity.this, params);
                }
            }
        });
        tv_vcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the only mode state: a tap swaps the label and which of the
                // password or code rows is visible.
                if (tv_vcode.getText().toString().startsWith("验")) {
                    tv_vcode.setText("账号密码登录");
                    findViewById(R.id.linear_pwd).setVisibility(View.GONE);
                    findViewById(R.id.linear_vcode).setVisibility(View.VISIBLE);
                } else {
                    tv_vcode.setText("验证码登录");
                    findViewById(R.id.linear_pwd).setVisibility(View.VISIBLE);
                    findViewById(R.id.linear_vcode).setVisibility(View.GONE);
                }
            }
        });
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The target activity is resolved by class name at runtime; if the class is not
                // found, the exception is printed and nothing opens.
                Class activity = null;
                try {
                    activity = Class.forName("com.dranotra.dell.brz002.activity.UserForgetPwdActivity");
                    Intent intent = new Intent(UserLoginActivity.this, activity);
                    // Passes userName, which may still hold the restored phone if the field was
                    // never edited.
                    intent.putExtra("mobile", userName);
                    UserLoginActivity.this.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLoginActivity.this.startActivity(UserRegisterActivity.jumpIntent(UserLoginActivity.this, userName));
            }
        });
        findViewById(R.id.yanjing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between masked and plain display and swaps the eye icon to match.
                if (pwdChecked) {
                    pwdChecked = false;
                    edt_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    ((ImageView) v)
                            .setImageResource(R.drawable.login_yanjing_n);
                } else {
                    pwdChecked = true;
                    ((ImageView) v)
                            .setImageResource(R.drawable.login_yanjing_h);
                    edt_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
            }
        });
        btn_vcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses userName as last updated by the text watcher rather than reading edt_phone
                // again.
                if (TextUtils.isEmpty(userName) || userName.length() != 11) {
                    ToastUtils.showLength(UserLoginActivity.this, "手机号不正确，请核对");
                    return;
                }
                brzProgressDialog.showLoading(UserLoginActivity.this, "");
                UserManagerApi uApi = new UserManagerApi();
                Map<String, Object> params = new HashMap<>();
                params.put("telephone", userName);
                // The reply comes back as a ResponseVcodeBean event.
                params.put("status", 3);
                uApi.getVCode(UserLoginActivity.this, params);
            }
        });

        edt_phone.addTextChangedListener(textWatcher);
        edt_pwd.addTextChangedListener(textWatcher);
        edt_vcode.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, not only on first show.
        ActivityListUtils.removeALLActivity_();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_vcode = (TextView) findViewById(R.id.tv_vcode);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        tv_register = (TextView) findViewById(R.id.tv_register);
        btn_vcode = (CountDownButton) findViewById(R.id.btn_vcode);
        edt_vcode = (EditText) findViewById(R.id.edt_vcode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        long endTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit. A press at 10000 toasts and sets startTime; a press at
        // 11500 (difference 1500) finishes; a press at 12500 instead (difference 2500) toasts
        // again.
        if (endTime - startTime >= 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            startTime = endTime;
        } else {
            finish();
        }
    }

    /**
     * Handles the code-request reply on the main thread, so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseVcodeBean vcodeBean) {
        if (vcodeBean != null) {
            brzProgressDialog.dismissAll();
            switch (vcodeBean.getCode()) {
                case Constants.Success:
                    ToastUtils.showLength(this, vcodeBean.getMsg());
                    // The countdown begins only on success, so after a failed request the button
                    // stays usable.
                    btn_vcode.start();
                    break;
                case Constants.EXITCODE:
                    // This code opens a fresh login screen on top without finishing this one.
                    UserLoginActivity.this.startActivity(jumpIntent(UserLoginActivity.this));
                    break;
                default:
                    // A message containing the base URL is replaced by a generic error string, so
                    // the raw address is never shown.
                    if (vcodeBean.getMsg().contains(SpfUser.getBaseUrl())) {
                        ToastUtils.showLength(this, getResources().getString(R.string.error_code3));
                    } else {
                        ToastUtils.showLength(this, vcodeBean.getMsg());
                    }
                    break;
            }
        }
    }

    /**
     * Second step of login: receives the profile requested after a successful login reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ResponseUserBean mUser) throws Exception {
        if (mUser != null) {
            brzProgressDialog.dismissAll();
            Class activity = null;
            switch (mUser.getCode()) {
                case Constants.Success:
                    // Always true inside this case; the profile is copied field by field into
                    // SpfUser.
                    if (Constants.Success == mUser.getCode()) {
                        spfUser.setCurrUserProvince(mUser.getData().getProvince());
                        spfUser.setCurrUserCity(mUser.getData().getCity());
                        spfUser.setCurrUserName(mUser.getData().getUsername());
                        spfUser.setCurrUserRealName(mUser.getData().getRealname());
                        spfUser.setCurrUserWeight(mUser.getData().getWeight() + "");
                        spfUser.setCurrUserHeight(mUser.getData().getHeight() + "");
                        spfUser.setCurrUserAvatar(mUser.getData().getImgUrl());
                        spfUser.setCurrUserSex(mUser.getData().getSex());
                        spfUser.setCurrUserSickness(mUser.getData().getSickness());
                        // Age is derived from the birthday and stored as a string next to the raw
                        // birthday.
                        spfUser.setCurrUserAge(TelCheck.getCurrentAgeByBirthdate(mUser.getData().getBirthday() + "") + "");
                        spfUser.setCurrUserBirth(mUser.getData().getBirthday());
                        spfUser.setCurrUserAddress(mUser.getData().getProvince() + " " + mUser.getData().getCity());
                    }
                    // The profile counts as incomplete if any required field is empty, or if
                    // height or weight truncates to 1 or less; e.g. height "1.9" gives 1 and is
                    // incomplete, while "170.0" gives 170.
                    if (TextUtils.isEmpty(spfUser.getCurrUserBirth()) || TextUtils.isEmpty(spfUser.getCurrUserHeight())
                            || TextUtils.isEmpty(spfUser.getCurrUserWeight()) || TextUtils.isEmpty(spfUser.getCurrUserSickness())
                            || TextUtils.isEmpty(spfUser.getCurrUserSex()) || (int) Double.parseDouble(spfUser.getCurrUserHeight()) <= 1 || (int) Double.parseDouble(spfUser.getCurrUserWeight()) <= 1) {
                        //跳转到完善信息
                        try {
                            activity = Class.forName("com.dranotra.dell.brz002.activity.UIWanShanUserInfoActivity");
                            UserLoginActivity.this.startActivity(new Intent(UserLoginActivity.this, activity));
                            // finish() removes the login screen, so pressing back on the next
                            // screen does not return here.
                            finish();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //已存在
                        try {
                            activity = Class.forName("com.dranotra.dell.brz002.activity.MainActivity");
                            UserLoginActivity.this.startActivity(new Intent(UserLoginActivity.this, activity));
                            finish();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case Constants.EXITCODE:
                    UserLoginActivity.this.startActivity(jumpIntent(UserLoginActivity.this));
                    break;
                // -1 also opens the main screen, just as a complete profile does.
                case -1:
                    try {
                        activity = Class.forName("com.dranotra.dell.brz002.activity.MainActivity");
                        UserLoginActivity.this.startActivity(new Intent(UserLoginActivity.this, activity));
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Same base-URL masking as in the code-reply handler.
                    if (mUser.getMsg().contains(SpfUser.getBaseUrl())) {
                        ToastUtils.showLength(this, getResources().getString(R.string.error_code3));
                    } else {
                        ToastUtils.showLength(this, mUser.getMsg());
                    }
                    break;
            }
        }
    }

    /**
     * First step of login: receives the reply to userLogin from either mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseLoginBean loginBean) {
        // Dismissed before the null check, unlike in the other handlers.
        brzProgressDialog.dismissAll();
        if (loginBean != null) {
            switch (loginBean.getCode()) {
                case Constants.Success:
                    // User id and sign are stored before the token is read for the profile request
                    // below.
                    spfUser.setCurrUser(loginBean.getData().getUserId(), loginBean.getData().getSign());
                    // If a different phone logs in than the one stored, synced data is cleared;
                    // this comparison must run before the new phone is saved, since it needs the
                    // old value.
                    if (!TextUtils.equals(userName, spfUser.getCurrUserPhone())) {
                        spfUser.clearSync();
                    }
                    spfUser.setCurrUserPhone(userName);
                    UserManagerApi uApi = new UserManagerApi();
                    Map<String, Object> params = new HashMap<>();
                    params.put("token", spfUser.getCurrUserToken());
                    // The reply arrives as a ResponseUserBean event, handled by the profile
                    // handler above.
                    uApi.getuserBase(this, params);
                    break;
                default:
                    if (loginBean.getMsg().contains(SpfUser.getBaseUrl())) {
                        ToastUtils.showLength(this, getResources().getString(R.string.error_code3));
                    } else {
                        ToastUtils.showLength(this, loginBean.getMsg());
                    }
                    break;
            }
        }
    }


}
