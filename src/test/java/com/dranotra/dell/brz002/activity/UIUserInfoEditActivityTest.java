/*
 * Drives the personal-info edit screen under Robolectric against the stub server in ServerRule.
 * Every test starts from a freshly registered, logged-in account and opens the screen the way the
 * app does. Fields are then filled through the Accounts helpers before save is tapped. After
 * saving, assertions read the account object kept in user and expect it to carry what the server
 * stored. One test saves a full edit and also checks what SpfUser keeps on the device, one checks
 * the validation toasts, and one saves after the server has ended the session.
 */
package com.dranotra.dell.brz002.activity;

import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PASSWORD;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PHONE;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.field;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.find;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.pickDate;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.tap;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.toast;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.type;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.userlogin.Accounts;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import custom.wbr.com.libcommonview.widget.AddressPickerView;
import wbr.com.libbase.SpfUser;

@RunWith(RobolectricTestRunner.class)
public class UIUserInfoEditActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Account record from Accounts.registered; the asserts read it after a save and expect it to
     * show the server's stored values, so it must stay the object the stub server updates.
     */
    private JsonObject user;

    @Before
    public void loggedIn() {
        // Runs before every test, so each test gets a fresh account and a live session; open()
        // depends on that login already being in place.
        user = Accounts.registered(rule.server, PHONE, PASSWORD, true);
        Accounts.loggedIn(rule.server, user);
    }

    /** The screen as the main screen's title opens it. */
    private UIUserInfoEditActivity open() {
        // setup() takes the activity through create, start and resume, so the fields already show
        // the account's values when a test first reads them.
        return Robolectric.buildActivity(UIUserInfoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UIUserInfoEditActivity.class)).setup().get();
    }

    private String text(UIUserInfoEditActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Scrolls the province wheel to the province and confirms the first city offered. */
    private void pickAddress(String province) {
        // The address picker shows in a PopupWindow, outside the activity's views, so it is found
        // as the application's latest popup; tv_address must have been tapped first or there is
        // none.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AddressPickerView picker = find(popup.getContentView(), AddressPickerView.class);
        NumberPicker provinces = find(picker, NumberPicker.class);
        // The wheel's value is an index into its displayed values, so the province name is turned
        // into that index; the name must match the wheel's text exactly.
        int index = Arrays.asList(provinces.getDisplayedValues()).indexOf(province);
        provinces.setValue(index);
        // NumberPicker.setValue from code does not fire the change listener, so the listener is
        // called by hand and the picker reacts as if the user had scrolled there.
        shadowOf(provinces).getOnValueChangeListener().onValueChange(provinces, 0, index);
        // Confirming closes the popup and writes the province and its first city, joined by a
        // space, into tv_address, as the assertion after the call shows.
        assertTrue(withText(picker, "确定").performClick());
        assertFalse(popup.isShowing());
    }

    @Test
    public void editsThePersonalInfo() {
        UIUserInfoEditActivity screen = open();
        assertEquals("个人信息", text(screen, R.id.tv_title));
        assertEquals("李四", text(screen, R.id.edt_nickName));
        assertEquals(PHONE, text(screen, R.id.edt_mobile));
        assertEquals("请选择", text(screen, R.id.tv_address));

        type(screen, R.id.edt_nickName, "老张");
        type(screen, R.id.edt_userName, "张建国");
        tap(screen, R.id.rbtn_man);
        tap(screen, R.id.tv_date);
        // pickDate's month argument counts from one: the stored birthday carries the same month,
        // zero-padded.
        pickDate(1958, 1, 2);
        tap(screen, R.id.tv_address);
        pickAddress("河北省");
        assertEquals("河北省 石家庄市", text(screen, R.id.tv_address));
        type(screen, R.id.tv_weight, "63.5");

        tap(screen, R.id.btn_save);
        // Saving goes over the network; the screen finishes only once the server has answered, so
        // the record is read only after isFinishing turns true.
        Ui.waitFor(screen::isFinishing);
        assertEquals("老张", field(user, "username"));
        assertEquals("张建国", field(user, "realname"));
        assertEquals("男", field(user, "sex"));
        assertEquals("1958-01-02", field(user, "birthday"));
        assertEquals("河北省", field(user, "province"));
        assertEquals("石家庄市", field(user, "city"));
        // Weight is read back as a number; 63.5 is exact in binary, so a delta of zero is enough.
        assertEquals(63.5, user.get("weight").getAsDouble(), 0);
        assertEquals(PHONE, field(user, "telephone"));
        // and this device keeps what was saved
        assertEquals("张建国", SpfUser.getInstance().getCurrUserRealName());
        assertEquals("河北省 石家庄市", SpfUser.getInstance().getCurrUserAddress());
        assertEquals("1958-01-02", SpfUser.getInstance().getCurrUserBirth());
    }

    @Test
    public void checksTheEntries() {
        UIUserInfoEditActivity screen = open();
        // Validation runs on save and reports only the first failing field: with both the nickname
        // and the address missing, the nickname toast wins, and the address toast shows once a
        // nickname is typed.
        type(screen, R.id.edt_nickName, "");
        tap(screen, R.id.btn_save);
        assertEquals("昵称不能为空,请核对", toast());

        type(screen, R.id.edt_nickName, "老张");
        tap(screen, R.id.btn_save);
        assertEquals("所在地不能为空,请核对", toast());

        // Height is checked as it is typed, without a save: 500 is outside the 10 to 300 range, so
        // the toast comes at once and the save button is disabled.
        type(screen, R.id.tv_height, "500");
        assertEquals("身高范围10~300cm", toast());
        assertFalse(screen.findViewById(R.id.btn_save).isEnabled());
        assertFalse(screen.isFinishing());
        // Nothing reached the server, so the record still holds the nickname it was registered
        // with.
        assertEquals("李四", field(user, "username"));
    }

    @Test
    public void aReplyThatTheSessionEndedGoesBackToLogin() {
        UIUserInfoEditActivity screen = open();
        // the password was reset on another phone: the server ended this session
        rule.server.store.logoutAll(field(user, "userId"));
        tap(screen, R.id.tv_address);
        pickAddress("天津市");
        tap(screen, R.id.btn_save);

        // The screen reacts by opening the login screen with the phone number filled in, and the
        // empty province shows that the save was not stored.
        UserLoginActivity login = Ui.next(screen, UserLoginActivity.class);
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("", field(user, "province"));
    }
}
