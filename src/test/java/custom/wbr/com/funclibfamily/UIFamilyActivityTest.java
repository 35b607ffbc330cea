/*
 * Checks the family screens against the stub server. open starts the family list the way the app's
 * jump helper does. The list, rowText and switchShown helpers read the first row of the list. The
 * tests cover adding a member with an SMS code, toggling a member's notices, an ended session that
 * sends the user back to login, and a phone number that is rejected before any code is sent. Every
 * test signs in first through ServerRule, and all checks go through the store's rows or the
 * widgets.
 */
package custom.wbr.com.funclibfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.MeTabViews;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.Store;
import wbr.com.libbase.ActivityJump;

@RunWith(RobolectricTestRunner.class)
public class UIFamilyActivityTest {

    /**
     * An 11-digit number, as the add screen requires; its masked form keeps the first three and
     * last four digits.
     */
    private static final String PHONE = "13800138000";

    @Rule
    public ServerRule rule = new ServerRule();

    /** The family screen as a type-60 system message opens it. */
    private UIFamilyActivity open() {
        // A blank host activity gives jumpWoFamily something to start from; the call returns true
        // when it started the screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ActivityJump.jumpWoFamily(host));
        return Ui.next(host, UIFamilyActivity.class);
    }

    private static ListView list(UIFamilyActivity family) {
        return family.findViewById(R.id.lsv_family);
    }

    private static String rowText(UIFamilyActivity family, int id) {
        // Reads only the first row, which is all the tests need because each one has at most one
        // member.
        return ((TextView) list(family).getChildAt(0).findViewById(id)).getText().toString();
    }

    /** The switch picture the first row shows. */
    private static int switchShown(UIFamilyActivity family) {
        ImageView view = list(family).getChildAt(0).findViewById(R.id.imgv_switch);
        // Compares by the resource id the shown drawable was loaded from, which matches the
        // switch's on and off pictures.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addsFamilyMemberWithTheCodeSentToTheirPhone() {
        JsonObject user = rule.login();
        UIFamilyActivity family = open();
        // A new user has no members, so the list first shows its empty view.
        Ui.waitFor(() -> family.findViewById(R.id.emptyView).isShown());

        family.findViewById(R.id.title_right).performClick();
        UIAddFamilyActivity add = Ui.next(family, UIAddFamilyActivity.class);
        add.findViewById(R.id.linear_relation).performClick();
        // The relation picker is the NumberPicker in the latest dialog; value 1 turns into "配偶"
        // once the dialog is confirmed.
        NumberPicker picker = MeTabViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof NumberPicker);
        picker.setValue(1);
        MeTabViews.tapInLatestDialog("确定");
        assertEquals("配偶", ((TextView) add.findViewById(R.id.tv_relation)).getText().toString());
        ((TextView) add.findViewById(R.id.edt_name)).setText("王芳");
        ((TextView) add.findViewById(R.id.edt_phone)).setText(PHONE);
        add.findViewById(R.id.btn_vcode).performClick();
        // the code goes to the member's phone and the button counts down
        Ui.waitFor(() -> rule.server.store.lastCode(PHONE) != null
                && !"获取验证码".equals(((TextView) add.findViewById(R.id.btn_vcode)).getText().toString()));
        ((TextView) add.findViewById(R.id.edt_vcode)).setText(rule.server.store.lastCode(PHONE));
        add.findViewById(R.id.btn_submit).performClick();

        // The add screen closes once the server has accepted the member.
        Ui.waitFor(add::isFinishing);
        List<JsonObject> rows = rule.server.store.select("family", r -> true);
        assertEquals(1, rows.size());
        assertEquals(Store.text(user, "userId"), Store.text(rows.get(0), "userId"));
        assertEquals("王芳", Store.text(rows.get(0), "realname"));
        assertEquals("配偶", Store.text(rows.get(0), "relation"));
        assertEquals(PHONE, Store.text(rows.get(0), "telephone"));
        // the list is fetched again and shows the new member, the number masked
        Ui.waitFor(() -> list(family).getChildCount() == 1);
        assertEquals("王芳", rowText(family, R.id.tv_name));
        assertEquals("配偶", rowText(family, R.id.tv_relationShip));
        assertEquals("138****8000", rowText(family, R.id.tv_phone));
    }

    @Test
    public void switchTurnsTheNoticesToAMemberOffAndOn() {
        JsonObject user = rule.login();
        JsonObject member = new JsonObject();
        member.addProperty("familyId", 501L);
        member.addProperty("userId", Store.text(user, "userId"));
        member.addProperty("realname", "王芳");
        member.addProperty("relation", "配偶");
        member.addProperty("telephone", PHONE);
        // The member is inserted straight into the store, with notices on as status 10.
        member.addProperty("notifyStatus", 10);
        rule.server.store.insert("family", member);
        UIFamilyActivity family = open();
        Ui.waitFor(() -> list(family).getChildCount() == 1);
        assertEquals(wbr.com.libbase.R.drawable.ui_switch_on, switchShown(family));

        list(family).getChildAt(0).findViewById(R.id.imgv_switch).performClick();
        // The test polls the inserted object itself for the server's change to "0", and then waits
        // for the redrawn list.
        Ui.waitFor(() -> "0".equals(Store.text(member, "notifyStatus")));
        // the list is fetched again from the server and shows the switch off
        Ui.waitFor(() -> switchShown(family) == wbr.com.libbase.R.drawable.ui_switch_off);

        list(family).getChildAt(0).findViewById(R.id.imgv_switch).performClick();
        Ui.waitFor(() -> "10".equals(Store.text(member, "notifyStatus")));
        Ui.waitFor(() -> switchShown(family) == wbr.com.libbase.R.drawable.ui_switch_on);
    }

    @Test
    public void aReplyThatTheSessionEndedGoesBackToLogin() {
        JsonObject user = rule.login();
        // the session was ended on another phone
        rule.server.store.logoutAll(Store.text(user, "userId"));
        UIFamilyActivity family = open();

        // With the session ended, the screen's first request fails, and the login screen is
        // expected to be the next one opened.
        Ui.next(family, UserLoginActivity.class);
    }

    @Test
    public void aPhoneNumberThatIsNot11DigitsGetsNoCode() {
        rule.login();
        // The add screen is built directly, because only its phone check is being tested.
        UIAddFamilyActivity add = Robolectric.buildActivity(UIAddFamilyActivity.class).setup().get();
        ((TextView) add.findViewById(R.id.edt_phone)).setText("1380013800");
        add.findViewById(R.id.btn_vcode).performClick();

        assertEquals("手机号码不正确,请核对", MeTabViews.latestToast());
        // No code was stored for the 10-digit number, so no request reached the server.
        assertNull(rule.server.store.lastCode("1380013800"));
    }
}
