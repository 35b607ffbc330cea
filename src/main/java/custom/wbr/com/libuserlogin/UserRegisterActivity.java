/*
 * Runs the registration screen: it checks the phone number, verification code, password and
 * agreement box, then sends the request through UserManagerApi. setListener attaches click
 * handlers that read the input fields and call the API with a map of parameters. Results come back
 * as ResponseVcodeBean and ResponseRegisterBean events on the default EventBus, delivered on the
 * main thread. These events close the loading dialog and show a toast, start the code countdown,
 * or move to the login screen. The activity registers with the bus in onCreate and unregisters in
 * onDestroy.
 */
package custom.wbr.com.libuserlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.CountDownButton;
import custom.wbr.com.libcommonview.LoadingUtils;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libuserlogin.bean.ResponseRegisterBean;
import custom.wbr.com.libuserlogin.bean.ResponseVcodeBean;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import request.UserManagerApi;

import wbr.com.libbase.MD5Util;
import wbr.com.libbase.SpfUser;

/**
 * @Desc : 用户注册
 **/

public class UserRegisterActivity extends Activity {

    private ImageView title_left;
    private TextView tv_issue;
    private TextView tv_title;
    private EditText edt_userName;
    private EditText edt_vcode;
    private EditText edt_pwd;
    private EditText edt_repwd;
    /**
     * Tracks whether the first password field shows plain text; the eye icon at yanjing toggles
     * it.
     */
    private boolean pwdChecked = false;
    /**
     * The same plain-text flag for the confirmation field, toggled by yanjingre.
     */
    private boolean repwdChecked = false;
    private ImageView yanjing;
    private ImageView yanjingre;
    private Button btn_register;
    private CountDownButton btn_vcode;
    private CheckBox ck_agree;
    private UserManagerApi userManager;
    /**
     * Loading dialog shown before each API call and closed by dismissAll in either event handler.
     */
    private LoadingUtils brzProgressDialog;

    /**
     * Builds the intent that opens this screen; onCreate copies the mobile extra into the phone
     * field.
     */
    public static Intent jumpIntent(Activity activity, String mobile) {
        Intent intent = new Intent(activity, UserRegisterActivity.class);
        intent.putExtra("mobile",mobile);
        return intent;
    }

    private void bindView() {
        title_left = (ImageView) findViewById(R.id.title_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_userName = (EditText) findViewById(R.id.edt_userName);
        edt_vcode = (EditText) findViewById(R.id.edt_vcode);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        yanjing = (ImageView) findViewById(R.id.yanjing);
        edt_repwd = (EditText) findViewById(R.id.edt_repwd);
        yanjingre = (ImageView) findViewById(R.id.yanjingre);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_vcode = (CountDownButton) findViewById(R.id.btn_vcode);
        ck_agree = (CheckBox) findViewById(R.id.ck_agree);
        tv_issue = (TextView) findViewById(R.id.tv_issue);
        tv_title.setText("注册");
    }

    /**
     * Listeners use brzProgressDialog and userManager only on click, so it is enough that onCreate
     * creates them after this call.
     */
    private void setListener() {
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserLoginActivity.jumpIntent(UserRegisterActivity.this));
                finish();
            }
        });
        btn_vcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = edt_userName.getText().toString();
                // Requires exactly 11 characters, so "1380013800" (10 digits) is rejected with no
                // request sent.
                if (TextUtils.isEmpty(userName) || userName.length() != 11) {
                    ToastUtils.showLength(UserRegisterActivity.this,"手机号不正确，请核对");
                } else {
                    // The dialog stays up until a ResponseVcodeBean event reaches onMessageEvent
                    // and calls dismissAll.
                    brzProgressDialog.showLoading(UserRegisterActivity.this, "");
                    Map<String, Object> map = new HashMap<>();
                    map.put("telephone", userName);
                    map.put("status",0);//0表示注册
                    MobclickAgent.onEvent(UserRegisterActivity.this, getString(R.string.register_done));
                    // The countdown does not start here; it starts only when the response event
                    // carries code 1.
                    userManager.getVCode(UserRegisterActivity.this, map);
                }
            }
        });
        yanjing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips between masked input (PasswordTransformationMethod) and plain
                // text (HideReturnsTransformationMethod), and the icon changes to match.
                if (pwdChecked){
                    pwdChecked = false;
                    edt_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    yanjing.setImageResource(R.drawable.login_yanjing_n);
                }else {
                    pwdChecked = true;
                    yanjing.setImageResource(R.drawable.login_yanjing_h);
                    edt_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        yanjingre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repwdChecked){
                    repwdChecked = false;
                    edt_repwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    yanjingre.setImageResource(R.drawable.login_yanjing_n);
                }else {
                    repwdChecked = true;
                    yanjingre.setImageResource(R.drawable.login_yanjing_h);
                    edt_repwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRegisterInfo();
            }
        });
        tv_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The help screen is looked up by class name at run time; if the class is
                    // absent, the exception is caught and the click does nothing.
                    Class cls = Class.forName("custom.wbr.com.libhelp.IsuseActivity");
                    Intent intent = new Intent(UserRegisterActivity.this,cls);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        bindView();
        setListener();
        // Registering here lets both onMessageEvent methods receive API results; onDestroy removes
        // the registration.
        EventBus.getDefault().register(this);
        brzProgressDialog = new LoadingUtils(this);
        userManager = new UserManagerApi();
        // Fills the phone field with the number passed through jumpIntent under the key "mobile".
        try {
            edt_userName.setText(getIntent().getStringExtra("mobile"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //对返回的方法监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseVcodeBean event) {
        // Every non-null event first closes the loading dialog, whatever its code.
        if (event != null) {
            brzProgressDialog.dismissAll();
            switch (event.getCode()) {
                case 1:
                    ToastUtils.showLength(UserRegisterActivity.this,event.getMsg());
                    // The button counts down only after a successful send, so a failed request
                    // leaves it usable at once.
                    btn_vcode.start();  //获取验证码成功后才设置开始倒计时，否则不倒计时
                    break;
                // Code 2 opens the login screen but does not finish this one, unlike a successful
                // registration.
                case 2:
                    startActivity(UserLoginActivity.jumpIntent(UserRegisterActivity.this));
                    break;
                default:
                    ToastUtils.showLength(UserRegisterActivity.this, event.getMsg());
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseRegisterBean event) {
        if (event != null) {
            brzProgressDialog.dismissAll();
            // On success the login screen opens and this activity finishes, so back does not
            // return to the filled form.
            if (event.getCode() == 1) {
                Intent intent = new Intent(this,UserLoginActivity.class);
                    startActivity(intent);
                    finish();
            }else {
                // A message that contains the base URL from SpfUser is replaced with the
                // error_code3 string, so the server address is never shown in the toast.
                if (event.getMsg().contains(SpfUser.getBaseUrl())) {
                    ToastUtils.showLength(this, getResources().getString(R.string.error_code3));
                } else {
                    ToastUtils.showLength(UserRegisterActivity.this, event.getMsg());
                }
            }
        }
    }

    /**
     * 检验数据--注册
     */
    private void checkRegisterInfo() {
        String userName = edt_userName.getText().toString();
        String code = edt_vcode.getText().toString();
        String pwd = edt_pwd.getText().toString();
        String repwd = edt_repwd.getText().toString();

        // Checks run in order and only the first failure is shown, so a form with a short phone
        // number and an unchecked box reports only the phone number.
        if (TextUtils.isEmpty(userName) || userName.length() != 11) {
            ToastUtils.showLength(this, "手机号不正确，请核对");
        }
        else if (TextUtils.isEmpty(code)) {
            ToastUtils.showLength(this, "验证码不正确，请核对");
        }
        else if (!pwd.equals(repwd)) {
            ToastUtils.showLength(this, "两次密码不一致，请核对");
        }
        else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            ToastUtils.showLength(this, "密码不正确，请核对");
        }
        else if (!ck_agree.isChecked()) {
            ToastUtils.showLength(this, "请阅读医生使用须知并同意");
        }
        else if(!repwd.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$")){
            ToastUtils.showLength(this, "密码可由字母、数字组成，长度为6~18个字符。请核对后重新输入");
        }else {
            brzProgressDialog.showLoading(this,"");
            Map<String,Object> map = new HashMap<>();
            map.put("telephone", userName);
            // The password is sent as its MD5 hash from MD5Util, never as plain text; the code is
            // sent as typed.
            map.put("password", MD5Util.md5(pwd));
            map.put("code",code);//验证码
            userManager.userRegister(this, map);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call the bus would keep a reference to the destroyed activity and keep
        // calling its handlers.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back behaves like the title's left icon: it opens the login screen and closes registration.
     */
    @Override
    public void onBackPressed() {
        startActivity(UserLoginActivity.jumpIntent(UserRegisterActivity.this));
        finish();
    }
}
