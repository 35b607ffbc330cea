/*
 * Tests UserRegisterActivity in its two modes, registering and resetting a password, always
 * reached by tapping the matching link on the login screen. typeCode asks the stub server for an
 * SMS code and types back the code its store recorded, so every run goes through a real server
 * exchange. Successful runs check the stored password hash and that the phone's token maps to the
 * account; refused runs check the toast and that no account or session appeared.
 */
package com.dranotra.dell.brz002.activity.userlogin;

import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PASSWORD;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PHONE;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.assertStartedMain;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.field;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.tap;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.toast;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.type;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.userByPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.ImproveInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import custom.wbr.com.libdb.DBUser;
import wbr.com.libbase.MD5Util;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The register (or, from "忘记密码", the reset) screen as the login screen opens it. */
    private UserRegisterActivity fromLogin(int link) {
        // Built without the app's jump intent, only to reach its links; Ui.next then returns the
        // activity the tap started, failing unless it is UserRegisterActivity.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        tap(login, link);
        return Ui.next(login, UserRegisterActivity.class);
    }

    /** Asks for a code and types the one the server sent to the phone. */
    private void typeCode(UserRegisterActivity screen, String phone) {
        type(screen, R.id.et_phone, phone);
        tap(screen, R.id.btn_sms);
        // The code is read only after the success toast, since the store holds it only once the
        // server handled the send.
        Ui.waitFor(() -> "验证码发送成功".equals(toast()));
        type(screen, R.id.et_sms, rule.server.store.lastCode(phone));
    }

    @Test
    public void registersAndGoesOnToTheProfile() {
        UserRegisterActivity register = fromLogin(R.id.btn_register);
        assertEquals("注册", ((TextView) register.findViewById(R.id.txt_label)).getText().toString());

        typeCode(register, PHONE);
        type(register, R.id.et_pwd, PASSWORD);
        type(register, R.id.et_pwd_check, PASSWORD);
        tap(register, R.id.checkbox);
        tap(register, R.id.btn_next);
        Ui.next(register, ImproveInfoActivity.class);

        JsonObject user = userByPhone(rule.server, PHONE);
        // The server keeps the MD5 of the password, never the typed text.
        assertEquals(MD5Util.md5(PASSWORD), field(user, "password"));
        assertEquals(user, rule.server.store.userByToken(DBUser.getInstance().getToken()));
        assertEquals(field(user, "userId"), DBUser.getInstance().getUserId());
    }

    @Test
    public void resetsAForgottenPasswordAndLogsIn() {
        JsonObject user = Accounts.registered(rule.server, PHONE, PASSWORD, true);
        UserRegisterActivity reset = fromLogin(R.id.btn_forget);
        assertEquals("忘记密码", ((TextView) reset.findViewById(R.id.txt_label)).getText().toString());
        // The agreement checkbox is hidden in reset mode, so this flow never ticks it.
        assertFalse(reset.findViewById(R.id.checkbox).isShown());

        typeCode(reset, PHONE);
        type(reset, R.id.et_pwd, "new456");
        type(reset, R.id.et_pwd_check, "new456");
        tap(reset, R.id.btn_next);
        Ui.waitFor(reset::isFinishing);

        // user was fetched before the reset, so this holds only because the object from registered
        // reflects the store's later change to the password.
        assertEquals(MD5Util.md5("new456"), field(user, "password"));
        assertEquals(user, rule.server.store.userByToken(DBUser.getInstance().getToken()));
        assertStartedMain(reset);
    }

    @Test
    public void checksTheEntriesBeforeRegistering() {
        UserRegisterActivity register = fromLogin(R.id.btn_register);
        typeCode(register, PHONE);

        type(register, R.id.et_pwd, PASSWORD);
        type(register, R.id.et_pwd_check, "abc124");
        tap(register, R.id.btn_next);
        // Mismatched passwords are caught on the phone before any request.
        assertEquals("两次输入密码不一致，请检查", toast());

        type(register, R.id.et_pwd_check, PASSWORD);
        tap(register, R.id.btn_next);
        // Matching passwords with the checkbox unticked are still refused, and afterwards the
        // server has no account for the phone.
        assertEquals("请阅读并勾选同意用户协议和隐私政策", toast());
        assertNull(userByPhone(rule.server, PHONE));
    }

    @Test
    public void serverRefusesAKnownNumberAndAWrongCode() {
        Accounts.registered(rule.server, PHONE, PASSWORD, true);
        UserRegisterActivity register = fromLogin(R.id.btn_register);
        type(register, R.id.et_phone, PHONE);
        tap(register, R.id.btn_sms);
        Ui.waitFor(() -> "该手机号已注册".equals(toast()));
        // A number already registered is refused before any code is stored for it.
        assertNull(rule.server.store.lastCode(PHONE));

        // another number, once the button counted down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        String other = "13900000003";
        type(register, R.id.et_phone, other);
        tap(register, R.id.btn_sms);
        Ui.waitFor(() -> "验证码发送成功".equals(toast()));
        // Same choice as on the login screen: whichever of 123456 and 654321 differs from the code
        // the server stored.
        type(register, R.id.et_sms, rule.server.store.lastCode(other).equals("123456") ? "654321" : "123456");
        type(register, R.id.et_pwd, PASSWORD);
        type(register, R.id.et_pwd_check, PASSWORD);
        tap(register, R.id.checkbox);
        tap(register, R.id.btn_next);
        Ui.waitFor(() -> "验证码错误".equals(toast()));
        assertNull(userByPhone(rule.server, other));
        // A wrong code creates neither an account nor a session.
        assertEquals("", DBUser.getInstance().getToken());
    }
}
