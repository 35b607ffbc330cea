/*
 * Runs the password-reset screen: the user enters a phone number, asks for a verification code,
 * then submits a new password twice along with the code. Each request goes through OkNet, and its
 * callback never touches views; it wraps the server result code and message in a bean and posts it
 * on EventBus. The @Subscribe handlers then receive the bean on the main thread, hide the loading
 * dialog and act on the code. Because of this, the activity must be registered with EventBus
 * before any request is sent, which onCreate does.
 */
package com.dranotra.dell.brz002.activity;

import ResponseBean.ResponseForgetBean;
import ResponseBean.ResponseVcodeBean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.CountDownButton;
import custom.wbr.com.libcommonview.LoadingUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.CommonUtils;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

/*
找回密码界面
 */
public class UserForgetPwdActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tv_title;
    private ImageView title_left;
    private EditText edt_userName,edt_vcode,edt_pwd,edt_repwd;
    private ImageView yanjing,yanjingre;
    private Button btn_forget;
    /**密码**/
    private boolean pwdChecked = false;
    /**
     * Does the same job as pwdChecked, but for the repeat-password field and its own icon.
     */
    private boolean repwdChecked = false;
    /**
     * Shown before each network request and hidden at the top of both event handlers, so it clears
     * whatever code the server returns.
     */
    private LoadingUtils loadingUtils;
    /**
     * Starts counting down only when the send-code response has code 1.
     */
    private CountDownButton btn_vcode;
    /**
     * The mobile extra is read in onCreate to prefill the phone field.
     */
    public static Intent jumpIntent(Activity activity, String mobile) {
        Intent mIntent = new Intent(activity, UserForgetPwdActivity.class);
        mIntent.putExtra("mobile", mobile);
        return mIntent;
    }
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        /**
         *  返回键
         */
        if (vid == R.id.title_left) {
            // Opens the login screen explicitly and then finishes this one, instead of relying on
            // the back stack.
            startActivity(UserLoginActivity.jumpIntent(this));
            this.finish();
        }
        /**
         *  验证码
         */
        else if (vid == R.id.btn_vcode) {
            String userName = edt_userName.getText().toString();
            // Only the length is checked, not the characters. For example, a 10-character number
            // such as "1380013800" is rejected, while any 11 characters pass.
            if (TextUtils.isEmpty(userName) || userName.length() != 11) {
                ToastUtils.showToast(UserForgetPwdActivity.this, "手机号不正确，请核对");
            } else {
                // 发送验证码请求
                loadingUtils.show();
                Map<String, Object> params = new HashMap<>();
                params.put("telephone", userName);
                params.put("status", 1);
                // Records an analytics event before the request is sent, whether or not the
                // request later succeeds.
                MobclickAgent.onEvent(this,this.getString(R.string.forget_password_done));
                // The response is not handled here. It is turned into a ResponseVcodeBean and
                // posted, so onMessageEvent handles it on the main thread.
                OkNet.post().url(SpfUser.getDoctorUrl() + "user/sendcode")
                        .upJson(params)
                        .build()
                        .enqueue(new BaseResultCall() {
                            @Override
                            public void onComplete(BaseResult result) {
                                ResponseVcodeBean msg =new ResponseVcodeBean();
                              msg.setCode( result.getResultCode());
                               msg.setMsg(result.getResultMsg());
                                EventBus.getDefault().post(msg);
                            }
                        });
            }
        }
        /**
         *  查看密码
         */
        else if (vid == R.id.yanjing) {
            // The flag and the view change together, so the next tap always reverses the current
            // state. PasswordTransformationMethod masks the text and
            // HideReturnsTransformationMethod shows it.
            if (pwdChecked) {
                pwdChecked = false;
                edt_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                yanjing.setImageResource(R.drawable.login_yanjing_n);
            } else {
                pwdChecked = true;
                yanjing.setImageResource(R.drawable.loginyanjing_h);
                edt_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
        /**
         *  查看重复密码
         */
        else if (vid == R.id.yanjingre) {
            if (repwdChecked) {
                repwdChecked = false;
                edt_repwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                yanjingre.setImageResource(R.drawable.login_yanjing_n);
            } else {
                repwdChecked = true;
                yanjingre.setImageResource(R.drawable.loginyanjing_h);
                edt_repwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
        /**
         *  提交
         */
        else if (vid == R.id.btn_forget) {
            checkInfo();
        }
    }
    /**
     * Handles the submit result posted by checkInfo. Codes 1 and 2 both go to the login screen,
     * and any other code shows the server message as a toast. A null event only hides the loading
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForgetPWDMessageEvent(ResponseForgetBean event) {
        loadingUtils.hide();
        if ((event != null)) {
            int code = event.getCode();
            switch (code) {
                case 1:
                case 2: {
                    ActivityJump.jumpUserLoginActivity(UserForgetPwdActivity.this);
                    break;
                }
                default: {
                    ToastUtils.showToast(this, event.getMsg());
                    break;
                }
            }
        }

    }
    /**
     * Handles the send-code result. Code 1 starts the countdown on the code button, code 2 opens
     * the login screen without finishing this one, and any other code shows the server message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseVcodeBean event) {
        loadingUtils.hide();
        if ((event != null)) {
            int code = event.getCode();
            switch (code) {
                case 1:
                    btn_vcode.start();//开始计时
                    break;
                case 2:
                    startActivity(UserLoginActivity.jumpIntent(this));
                    break;
                default:
                    ToastUtils.showToast(this, event.getMsg());
                    break;
            }
        }
    }
    /**
     * Must run before setListener and before onCreate prefills edt_userName, because both use
     * these fields.
     */
    private void bindView() {
        title_left=findViewById(R.id.title_left);
        tv_title=findViewById(R.id.tv_title);
        edt_userName=findViewById(R.id.edt_userName);
        edt_vcode=findViewById(R.id.edt_vcode);
        edt_pwd=findViewById(R.id.edt_pwd);
        yanjing=findViewById(R.id.yanjing);
        edt_repwd=findViewById(R.id.edt_repwd);
        yanjingre=findViewById(R.id.yanjingre);
        btn_forget=findViewById(R.id.btn_forget);
        btn_vcode=findViewById(R.id.btn_vcode);
        tv_title.setText("忘记密码");
    }
    private void setListener(){
        title_left.setOnClickListener(this);
        btn_vcode.setOnClickListener(this);
        yanjing.setOnClickListener(this);
        yanjingre.setOnClickListener(this);
        btn_forget.setOnClickListener(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_forget_pwd);
        bindView();
        setListener();
        // Registration has to happen before any click can send a request; otherwise the posted
        // beans would reach no subscriber here.
        EventBus.getDefault().register(this);
        loadingUtils=LoadingUtils.newBuilder().withContext(this).build();
        try{
            // Prefills the phone number passed by jumpIntent. Any exception thrown while reading
            // the extra is only printed, so the screen still opens.
            edt_userName.setText(getIntent().getStringExtra("mobile"));
        }catch (Exception e){
            e.printStackTrace();

        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    /**
     * Validates in a fixed order and stops at the first failure: phone length 11, non-empty code,
     * both passwords equal, length at least 6, then the pattern. Because the match check comes
     * before the length check, "abc" typed twice passes the match check and then fails on length.
     */
    private void checkInfo() {
        String username = edt_userName.getText().toString();
        String vcode = edt_vcode.getText().toString();
        String password = edt_pwd.getText().toString();
        String repassword = edt_repwd.getText().toString();
        if (TextUtils.isEmpty(username) || username.length() != 11) {
            ToastUtils.showToast(this, "手机号不正确，请核对");
            return;
        }
        if (TextUtils.isEmpty(vcode)) {
            ToastUtils.showToast(this, "验证码不正确，请核对");
            return;
        }
        if (!password.equals(repassword)) {
            ToastUtils.showToast(this, "两次密码不一致，请核对");
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            ToastUtils.showToast(this, "密码不正确，请核对");
            return;
        }
        // The pattern allows only letters and digits, 6 to 18 characters, and rejects all-digit or
        // all-letter input. For example, "abc123" passes, while "123456", "abcdef" and "abc_12"
        // fail. It checks repassword, which already equals password at this point.
        if (!repassword.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$")) {
            ToastUtils.showToast(this, "密码可由字母、数字组成，长度为6~18个字符。请核对后重新输入");
            return;
        }
        loadingUtils.show();
        Map<String, Object> params = new HashMap<>();
        params.put("telephone", username);
        // Only the password passed through CommonUtils.md5 is sent; the repeat value never leaves
        // the device.
        params.put("password", CommonUtils.md5(password));
        params.put("code", vcode);
        // Follows the same callback pattern as the send-code request; onForgetPWDMessageEvent
        // receives the result.
        OkNet.post().url(SpfUser.getDoctorUrl() + "user/forgetpassword")
                .upJson(params)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        ResponseForgetBean msg = new ResponseForgetBean();
                        msg.setCode( result.getResultCode());
                        msg.setMsg(result.getResultMsg());
                        EventBus.getDefault().post(msg);
                    }
                });
    }
}
