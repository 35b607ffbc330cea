/*
 * Tests the profile-completion screen a user meets right after registering. `registered` creates
 * and logs in a user whose profile is empty, and `open` builds the screen from a plain intent. The
 * tests tap and type through the `Accounts` helpers. They then check what was saved on the server
 * record and on the phone, or that a rejected save left the server untouched.
 */
package com.dranotra.dell.brz002.activity;

import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PASSWORD;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.PHONE;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.assertStartedMain;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.enabled;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.field;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.pickDate;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.tap;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.toast;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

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

import wbr.com.libbase.SpfUser;

@RunWith(RobolectricTestRunner.class)
public class ImproveInfoActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The server's record of the user, read back with `field` after a save.
     */
    private JsonObject user;

    /** Just registered: logged in, with a phone and an empty profile. */
    @Before
    public void registered() {
        user = Accounts.registered(rule.server, PHONE, PASSWORD, false);
        Accounts.loggedIn(rule.server, user);
    }

    /** The screen as the login flow opens it (ActivityJump.jumpWanshanInfo). */
    private ImproveInfoActivity open() {
        // `setup()` takes the screen through create, start and resume, so its views are ready for
        // the helpers.
        return Robolectric.buildActivity(ImproveInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImproveInfoActivity.class)).setup().get();
    }

    private String text(ImproveInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void completesTheProfile() {
        ImproveInfoActivity screen = open();
        // Save starts disabled until enough entries are made.
        assertFalse(enabled(screen, R.id.btn_save));

        tap(screen, R.id.linear_female);
        tap(screen, R.id.ll_date);
        // The date then reads "1955-03-08", so the helper's month 3 shows as 03, with no
        // zero-based shift visible here.
        pickDate(1955, 3, 8);
        assertEquals("1955-03-08", text(screen, R.id.tv_date));
        type(screen, R.id.edt_height, "160");
        type(screen, R.id.edt_weight, "52.5");
        tap(screen, R.id.ck_mzf);
        tap(screen, R.id.ck_xc);
        // the predicted values follow the entries
        assertEquals("20.5", text(screen, R.id.tv_value_bmi));
        // Only the presence of a predicted FEV1 value is checked, not its number.
        assertFalse(text(screen, R.id.tv_value_fev1).isEmpty());

        tap(screen, R.id.btn_save);
        Ui.waitFor(screen::isFinishing);
        assertEquals("女", field(user, "sex"));
        assertEquals("1955-03-08", field(user, "birthday"));
        // The two ticked diseases are stored as one string joined by ";". The same string goes to
        // the phone's user store.
        assertEquals("慢阻肺;哮喘", field(user, "sickness"));
        assertEquals(160.0, user.get("height").getAsDouble(), 0);
        assertEquals(52.5, user.get("weight").getAsDouble(), 0);
        assertEquals("慢阻肺;哮喘", SpfUser.getInstance().getCurrUserSickness());
        assertEquals("1955-03-08", SpfUser.getInstance().getCurrUserBirth());
        // After a successful save, the screen finishes and opens the main screen.
        assertStartedMain(screen);
    }

    @Test
    public void checksTheEntries() {
        ImproveInfoActivity screen = open();
        tap(screen, R.id.linear_male);
        type(screen, R.id.edt_height, "172");
        // A weight of 500 falls outside 10 to 300 kg, so typing it shows a toast and keeps Save
        // off.
        type(screen, R.id.edt_weight, "500");
        assertEquals("体重范围10~300kg", toast());
        assertFalse(enabled(screen, R.id.btn_save));

        type(screen, R.id.edt_weight, "70");
        // Sex, height and a valid weight are enough to enable Save. The disease check only runs
        // when Save is tapped.
        assertTrue(enabled(screen, R.id.btn_save));
        tap(screen, R.id.btn_save);
        assertEquals("疾病类型不能为空,请核对", toast());
        assertFalse(screen.isFinishing());
        // The refused save wrote nothing, so the server's sex field is still empty.
        assertEquals("", field(user, "sex"));

        // a height under 10 cm turns Save off, picking the sex again turns it on: Save refuses it
        tap(screen, R.id.ck_mzf);
        tap(screen, R.id.ll_date);
        pickDate(1960, 5, 1);
        // A height of 9.5 is under the 10 cm minimum, so Save turns off as soon as it is typed.
        type(screen, R.id.edt_height, "9.5");
        assertFalse(enabled(screen, R.id.btn_save));
        // Tapping the sex again turns Save back on even with the bad height. That is why Save
        // itself must check the range and refuse with a toast.
        tap(screen, R.id.linear_male);
        tap(screen, R.id.btn_save);
        Ui.waitFor(() -> true);
        assertEquals("身高范围10-300cm,请核对", toast());
        assertFalse(screen.isFinishing());
        assertEquals("", field(user, "sex"));
    }
}
