/*
 * Lets a signed-in user change their password. Three fields take the old password, the new one and
 * its confirmation, and each has its own eye icon that switches its field between masked and plain
 * text. On save, the input is checked locally in a fixed order, and the first failure shows a
 * toast and stops. Only input that passes every check has both passwords MD5-hashed and posted
 * with the stored user token. The network callback then closes the screen, sends the user to
 * login, or shows the server's message.
 */
package com.dranotra.dell.brz002.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libcommonview.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import utils.CommonUtils;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

public class MulPwdActivity extends BaseActivity {

    private EditText edt_oldPwd, edt_newPwd, edt_resure;
    private Button btn_save;
    private String oldPwd, newPwd, reSurePwd;
    /**
     * Each flag is true while its field shows plain text; all start false, so the first tap on an
     * icon unmasks its field.
     */
    private boolean pwdCheckedOld ,pwdCheckedNew,pwdCheckedResure;

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        bindViews();
        // The same arguments go to all three fields so they look and react alike; each call is
        // made after bindViews has filled the field references, otherwise a null would be passed
        // in.
        CommonUtils.edtListener(edt_oldPwd,17,getResources().getColor(R.color.color_999999),18,getResources().getColor(R.color.color_333333));
        CommonUtils.edtListener(edt_newPwd,17,getResources().getColor(R.color.color_999999),18,getResources().getColor(R.color.color_333333));
        CommonUtils.edtListener(edt_resure,17,getResources().getColor(R.color.color_999999),18,getResources().getColor(R.color.color_333333));

        findViewById(R.id.yanjing_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, the icon and the transformation together, so a second
                // tap undoes the first.
                if (pwdCheckedOld) {
                    pwdCheckedOld = false;
                    edt_oldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ((ImageView) v).setImageResource(R.drawable.login_yanjing_n);
                } else {
                    pwdCheckedOld = true;
                    ((ImageView) v).setImageResource(R.drawable.loginyanjing_h);
                    edt_oldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        findViewById(R.id.yanjing_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdCheckedNew) {
                    pwdCheckedNew = false;
                    edt_newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ((ImageView) v).setImageResource(R.drawable.login_yanjing_n);
                } else {
                    pwdCheckedNew = true;
                    ((ImageView) v).setImageResource(R.drawable.loginyanjing_h);
                    edt_newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        findViewById(R.id.yanjing_three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdCheckedResure) {
                    pwdCheckedResure = false;
                    edt_resure.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ((ImageView) v).setImageResource(R.drawable.login_yanjing_n);
                } else {
                    pwdCheckedResure = true;
                    ((ImageView) v).setImageResource(R.drawable.loginyanjing_h);
                    edt_resure.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
        });
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("修改密码");
        edt_oldPwd = (EditText) findViewById(R.id.edt_oldPwd);
        edt_newPwd = (EditText) findViewById(R.id.edt_newPwd);
        edt_resure = (EditText) findViewById(R.id.edt_resure);
        btn_save = (Button) findViewById(R.id.btn_save);

        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Text is read at click time into the fields, which the background runnable below reads
        // later.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPwd = edt_oldPwd.getText().toString();
                newPwd = edt_newPwd.getText().toString();
                reSurePwd = edt_resure.getText().toString();
                // The checks run in this order and only the first failure is reported: an empty
                // old password wins over a mismatch, for example.
                if(TextUtils.isEmpty(oldPwd)){
                    ToastUtils.showToast(MulPwdActivity.this,"原密码不能为空");
                    return;
                }
                // An empty confirmation is caught here, before the equality test, so "abc123" with
                // a blank confirmation gets this message rather than the mismatch one.
                if (TextUtils.isEmpty(newPwd)||TextUtils.isEmpty(reSurePwd)){
                    ToastUtils.showToast(MulPwdActivity.this, "新密码不能为空");
                    return;
                }
                if (!newPwd.equals(reSurePwd)) {
                    ToastUtils.showToast(MulPwdActivity.this,"两次密码输入不一致,请核对");
                    return;
                }
                // This check comes before the pattern, so a short value such as "ab1" gets this
                // length message, not the pattern one.
                if (newPwd.length() < 6) {
                    ToastUtils.showToast(MulPwdActivity.this, "密码不正确,密码长度6-12,请核对");
                    return;
                }
                // letters and digits only, not all digits nor all letters, 6 to 18 characters
                String reg ="^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$";
                // "abc123" passes; "123456" fails the all-digits lookahead and "abc!23" fails the
                // character class.
                if (!newPwd.matches(reg)){
                    ToastUtils.showToast(MulPwdActivity.this, "密码可由字母、数字组成，长度为6~18个字符。请核对后重新输入");
                    return;
                }
                // The dialog stays up until the request callback hides it.
                mDialog.show();
                // The map is built and the request is enqueued off the main thread; nothing here
                // touches views.
                ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> param = new HashMap<>();
                        param.put("token", SpfUser.getInstance().getCurrUserToken());
                        // Both passwords are sent only as MD5 digests, never as the typed text.
                        param.put("password", CommonUtils.md5(newPwd));
                        param.put("oldPassword",CommonUtils.md5(oldPwd));
                        updatepassword(param);
                    }
                });
            }
        });
    }
    /**
     * Posts the map as JSON to the updatepassword path under the stored base URL; the result
     * arrives in onComplete.
     */
    private void updatepassword(Map<String,String> param){
        OkNet.post()
                .url(SpfUser.getBaseUrl()+"user/updatepassword")
                .upJson(param)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        // Skips all UI work when the activity is no longer valid, so a reply that
                        // arrives after the screen is closed changes nothing.
                        if (isValidContext()) {
                            mDialog.hide();
                            // A successful update closes the screen with no extra message.
                            if (result.isSuccess()) {
                                finish();
                            } else {
                                // A logged-out result goes to the login screen instead of showing
                                // the server's message.
                                if(result.isLogout()) {
                                    ActivityJump.jumpUserLoginActivity(mActivity);
                                }else {
                                    ToastUtils.showToast(mActivity, result.getResultMsg());
                                }
                            }
                        }
                    }
                });
    }
    @Override
    public void doBusiness() {

    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_mul_pwd;
    }
}
