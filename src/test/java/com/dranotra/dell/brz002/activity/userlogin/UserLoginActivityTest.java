/*
 * Drives UserLoginActivity under Robolectric against the stub server that ServerRule provides,
 * typing, tapping and reading toasts through the Accounts helpers. Each test seeds an account on
 * the server, opens the screen with open(), and switches to the SMS tab with smsTab where needed.
 * Success is checked on both sides: the session and profile saved through DBUser and SpfUser, and
 * the server store's record for that token. Refusals are checked by the toast, the screen staying
 * open and the token staying empty.
 */
package com.dranotra.dell.brz002.activity.userlogin;

import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PASSWORD;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PHONE;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.assertStartedMain;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.enabled;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.field;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.tap;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.toast;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.ImproveInfoActivity;
import com.dranotra.dell.brz002.wxapi.WXEntryActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import custom.wbr.com.libdb.DBUser;
import wbr.com.libbase.SpfUser;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Builds the screen from the same intent the app uses to open it, and runs setup so views
     * exist before any typing.
     */
    private UserLoginActivity open() {
        return Robolectric.buildActivity(UserLoginActivity.class, UserLoginActivity.jumpIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private void smsTab(UserLoginActivity login) {
        TabLayout tabs = login.findViewById(R.id.tab_layout);
        // Tab index 1 is the SMS tab: after selecting it the password field asks for a code and
        // the show-password button is hidden.
        tabs.getTabAt(1).select();
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        // The last argument is true here and false in the SMS test, where the same login leads to
        // ImproveInfoActivity instead of the main screen.
        JsonObject user = Accounts.registered(rule.server, PHONE, PASSWORD, true);
        UserLoginActivity login = open();
        assertFalse(enabled(login, R.id.btn_login));

        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_pwd, PASSWORD);
        tap(login, R.id.btn_login);
        // The login answer arrives asynchronously, so the test polls until the activity finishes
        // instead of checking right after the tap.
        Ui.waitFor(login::isFinishing);

        // the token the server gave is the session of this account, and the profile is stored here
        assertEquals(field(user, "userId"), DBUser.getInstance().getUserId());
        // The token saved on this phone must resolve on the server to exactly this account's
        // record.
        assertEquals(user, rule.server.store.userByToken(DBUser.getInstance().getToken()));
        assertEquals("1955-03-08", SpfUser.getInstance().getCurrUserBirth());
        assertEquals("女", SpfUser.getInstance().getCurrUserSex());
        assertStartedMain(login);
    }

    @Test
    public void logsInWithSmsCodeAndAsksForTheMissingProfile() {
        Accounts.registered(rule.server, PHONE, PASSWORD, false);
        UserLoginActivity login = open();
        smsTab(login);
        assertFalse(login.findViewById(R.id.btn_show_pwd).isShown());
        assertEquals("请输入验证码", login.<android.widget.EditText>findViewById(R.id.et_pwd).getHint().toString());

        type(login, R.id.et_phone, PHONE);
        tap(login, R.id.btn_sms);
        Ui.waitFor(() -> "验证码发送成功".equals(toast()));
        // After a successful send the button is disabled, so a second code can't be requested at
        // once.
        assertFalse(enabled(login, R.id.btn_sms));

        type(login, R.id.et_pwd, rule.server.store.lastCode(PHONE));
        tap(login, R.id.btn_login);
        // Ui.next waits for the activity the login screen started and fails unless it is
        // ImproveInfoActivity.
        Ui.next(login, ImproveInfoActivity.class);
        assertEquals(PHONE, SpfUser.getInstance().getCurrUserPhone());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Accounts.registered(rule.server, PHONE, PASSWORD, true);
        UserLoginActivity login = open();
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_pwd, "abc124");
        tap(login, R.id.btn_login);

        Ui.waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        // A refused login saved no session, so the token is still empty.
        assertEquals("", DBUser.getInstance().getToken());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        Accounts.registered(rule.server, PHONE, PASSWORD, true);
        UserLoginActivity login = open();
        smsTab(login);
        type(login, R.id.et_phone, PHONE);
        tap(login, R.id.btn_sms);
        Ui.waitFor(() -> "验证码发送成功".equals(toast()));

        // Types a code that surely differs from the one sent: if the server stored 123456 the test
        // types 654321, otherwise 123456.
        type(login, R.id.et_pwd, rule.server.store.lastCode(PHONE).equals("123456") ? "654321" : "123456");
        tap(login, R.id.btn_login);
        Ui.waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertEquals("", DBUser.getInstance().getToken());
    }

    @Test
    public void phoneAndPasswordAreCheckedBeforeSending() {
        Accounts.registered(rule.server, PHONE, PASSWORD, true);
        UserLoginActivity login = open();

        // empty or short phone: nothing can be sent
        type(login, R.id.et_pwd, PASSWORD);
        assertFalse(enabled(login, R.id.btn_login));
        // Seven digits are too short, so the button stays disabled even with a valid password
        // typed.
        type(login, R.id.et_phone, "1390000");
        assertFalse(enabled(login, R.id.btn_login));

        // a password under 6 characters is refused here
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_pwd, "abc1");
        // With a valid phone the button is enabled, and the four-character password is refused on
        // the phone before any request.
        tap(login, R.id.btn_login);
        assertEquals("密码长度过短，请输入6位以上密码", toast());

        // eleven digits that are no mobile number: the server refuses to send a code
        smsTab(login);
        type(login, R.id.et_phone, "");
        assertFalse(enabled(login, R.id.btn_sms));
        type(login, R.id.et_phone, "23900000002");
        tap(login, R.id.btn_sms);
        Ui.waitFor(() -> "请输入正确的手机号".equals(toast()));
        // No code was stored for this number, so the server refused before sending anything.
        assertNull(rule.server.store.lastCode("23900000002"));
        assertEquals("", DBUser.getInstance().getToken());
    }

    @Test
    public void weChatSignInWithoutWeChatSaysSo() {
        // Nothing registers WeChat in this test's package manager, so the app reports that it
        // isn't installed.
        UserLoginActivity login = open();
        tap(login, R.id.btn_wx);
        assertEquals("您未在安装微信", toast());
    }

    @Test
    public void weChatSignInMakesAnAccountThatNeedsAPhone() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // A package with WeChat's package name and a made-up signature is registered with the
        // shadow package manager, so the SDK finds WeChat installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        UserLoginActivity login = open();
        // the served WeChat SDK asks WeChat for an auth code
        tap(login, R.id.btn_wx);
        // Either no toast or one not mentioning WeChat: the not-installed message must not appear.
        assertTrue(toast() == null || !toast().contains("微信"));

        // WeChat answers the app through WXEntryActivity with the code
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-auth-code-1";
        // The auth result reaches the app only through WXEntryActivity.onResp, which finishes that
        // activity after handing on the code.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());

        // The account made from the WeChat code has an empty telephone, and the login screen goes
        // on to UserBindPhoneActivity.
        Ui.next(login, UserBindPhoneActivity.class);
        JsonObject account = rule.server.store.userByToken(DBUser.getInstance().getToken());
        assertEquals("", field(account, "telephone"));
    }
}
