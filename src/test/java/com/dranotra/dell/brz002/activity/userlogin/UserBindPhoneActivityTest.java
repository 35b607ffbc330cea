/*
 * Tests the bind-phone screen that a WeChat sign-in without a phone lands on. Before each test, a
 * phoneless account with a WeChat code is put on the server and logged in on this device. Each
 * test then types a number and its SMS code and checks the server's user rows and the device's
 * session. A new number is bound to this account. A number already registered signs into that
 * account, which takes over the WeChat code. Leaving without a phone logs out.
 */
package com.dranotra.dell.brz002.activity.userlogin;

import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PASSWORD;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PHONE;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.assertStartedMain;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.field;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.tap;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.toast;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.ImproveInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import custom.wbr.com.libdb.DBUser;
import wbr.com.libbase.ActivityJump;

@RunWith(RobolectricTestRunner.class)
public class UserBindPhoneActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private JsonObject weChatUser;

    /** Signed in by WeChat: an account without a phone, as the server made it. */
    @Before
    public void signedInByWeChat() {
        weChatUser = Accounts.registered(rule.server, "", "", false);
        // The merge test expects this _wx property to end up on the other account.
        weChatUser.addProperty("_wx", "wx-auth-code-1");
        Accounts.loggedIn(rule.server, weChatUser);
    }

    /** The screen as the login screen opens it when the account has no phone. */
    private UserBindPhoneActivity open() {
        return Robolectric.buildActivity(UserBindPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserBindPhoneActivity.class)).setup().get();
    }

    private void typeCode(UserBindPhoneActivity bind, String phone) {
        type(bind, R.id.et_phone, phone);
        tap(bind, R.id.btn_sms);
        // The code is read from the store only after the send succeeded, so it is the one just
        // issued for this phone.
        Ui.waitFor(() -> "验证码发送成功".equals(toast()));
        type(bind, R.id.et_sms, rule.server.store.lastCode(phone));
    }

    @Test
    public void bindsANewNumberAndGoesOnToTheProfile() {
        UserBindPhoneActivity bind = open();
        typeCode(bind, PHONE);
        tap(bind, R.id.btn_next);
        // Without the agreement box ticked, the account keeps no phone on the server.
        assertEquals("请阅读并勾选同意用户协议和隐私政策", toast());
        assertEquals("", field(weChatUser, "telephone"));

        tap(bind, R.id.checkbox);
        tap(bind, R.id.btn_next);
        Ui.next(bind, ImproveInfoActivity.class);
        assertEquals(PHONE, field(weChatUser, "telephone"));
        // The device's token still resolves to the same account, so binding kept this login.
        assertEquals(weChatUser, rule.server.store.userByToken(DBUser.getInstance().getToken()));
    }

    @Test
    public void bindingARegisteredNumberSignsIntoThatAccount() {
        JsonObject owner = Accounts.registered(rule.server, PHONE, PASSWORD, true);
        UserBindPhoneActivity bind = open();
        typeCode(bind, PHONE);
        tap(bind, R.id.checkbox);
        tap(bind, R.id.btn_next);
        Ui.waitFor(bind::isFinishing);

        // the server answers with the other account's id and session, which replace the login here
        assertEquals(field(owner, "userId"), DBUser.getInstance().getUserId());
        assertEquals(owner, rule.server.store.userByToken(DBUser.getInstance().getToken()));
        assertEquals("wx-auth-code-1", field(owner, "_wx"));
        // The phoneless WeChat account is gone from the user table after the merge.
        assertNull(rule.server.store.first("user", "userId", field(weChatUser, "userId")));
        assertStartedMain(bind);
    }

    @Test
    public void leavingWithoutAPhoneLogsOut() {
        UserBindPhoneActivity bind = open();
        bind.onBackPressed();

        assertTrue(bind.isFinishing());
        // An empty token is how a logged-out DBUser reads here.
        assertEquals("", DBUser.getInstance().getToken());
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(ActivityJump.ClzUserLoginActivity, next.getComponent().getClassName());
        // The user id no longer matches the WeChat account, so its session was dropped.
        assertFalse(DBUser.getInstance().getUserId().equals(field(weChatUser, "userId")));
    }
}
