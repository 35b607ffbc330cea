/*
 * Tests the change-password screen for a user registered and logged in on the stub server before
 * each test. enter fills the three fields and taps save. A successful change closes the screen and
 * leaves the MD5 of the new password in the server's user row. Mismatched or badly formed entries
 * get a toast straight away, while a wrong old password shows up only in the server's answer.
 */
package com.dranotra.dell.brz002.activity;

import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PASSWORD;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PHONE;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.field;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.tap;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.toast;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.userlogin.Accounts;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wbr.com.libbase.MD5Util;

@RunWith(RobolectricTestRunner.class)
public class MulPwdActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The server's user row, read again through Accounts.field to see the stored password.
     */
    private JsonObject user;

    @Before
    public void loggedIn() {
        user = Accounts.registered(rule.server, PHONE, PASSWORD, true);
        Accounts.loggedIn(rule.server, user);
    }

    private MulPwdActivity open() {
        return Robolectric.buildActivity(MulPwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MulPwdActivity.class)).setup().get();
    }

    private void enter(MulPwdActivity screen, String old, String pwd, String again) {
        type(screen, R.id.edt_oldPwd, old);
        type(screen, R.id.edt_newPwd, pwd);
        type(screen, R.id.edt_resure, again);
        tap(screen, R.id.btn_save);
    }

    @Test
    public void changesThePassword() {
        MulPwdActivity screen = open();
        // The eye icon switches the new-password field to plain text.
        tap(screen, R.id.yanjing_two);
        assertEquals(HideReturnsTransformationMethod.getInstance(),
                ((EditText) screen.findViewById(R.id.edt_newPwd)).getTransformationMethod());

        enter(screen, PASSWORD, "xyz789", "xyz789");
        // The screen closes only after the server's answer, so the test waits rather than checking
        // at once.
        Ui.waitFor(screen::isFinishing);
        assertEquals(MD5Util.md5("xyz789"), field(user, "password"));
    }

    @Test
    public void checksTheEntriesAndTheOldPassword() {
        MulPwdActivity screen = open();
        // No wait is needed: mismatched entries are refused before anything is sent.
        enter(screen, PASSWORD, "xyz789", "xyz780");
        assertEquals("两次密码输入不一致,请核对", toast());
        // "123456" fails the screen's format check, and the toast comes without waiting for the
        // server.
        enter(screen, PASSWORD, "123456", "123456");
        assertEquals("密码可由字母、数字组成，长度为6~18个字符。请核对后重新输入", toast());

        // the server checks the old password
        enter(screen, "abc999", "xyz789", "xyz789");
        // Only the server's answer gives this toast, so the test waits for it.
        Ui.waitFor(() -> "原密码错误".equals(toast()));
        assertFalse(screen.isFinishing());
        // The stored password is still the one set at registration.
        assertEquals(MD5Util.md5(PASSWORD), field(user, "password"));
    }
}
