/*
 * Tests the blood-oxygen threshold screen, which holds the SpO2 normal and warning values and the
 * upper and lower heart-rate limits. open() builds the activity and waits for edt_bloodNormal to
 * fill, since the saved values arrive from the stub server; enter() types the four values, and the
 * tests then tap btn_save. Saved thresholds are checked as rows of the server's "warningrule"
 * table, one per item and operator, and in the local DBWarn that supplies the warning colours.
 * Rows inserted by doctorRule stand for a doctor's rules; the screen counts them on a badge and
 * copies them into the fields through a popup.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import custom.wbr.com.libdb.DBWarn;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SelfTestBloodOxygenSettingsActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The four thresholds are saved as the user's rules on the server and kept for the colours. */
    @Test
    public void savesThresholds() {
        String userId = Store.text(rule.login(), "userId");
        SelfTestBloodOxygenSettingsActivity screen = open();
        // Argument order is SpO2 normal, SpO2 warning, heart-rate upper, heart-rate lower.
        enter(screen, "95", "90", "100", "60");
        screen.findViewById(R.id.btn_save).performClick();
        Ui.waitFor(screen::isFinishing);

        // select filters the whole table with the predicate, keeping only this user's rules.
        List<JsonObject> rules = rule.server.store.select("warningrule", r -> userId.equals(Store.text(r, "userId")));
        assertEquals(4, rules.size());
        // Each field maps to one rule: SpO2 normal is ">=", SpO2 warning "<", heart upper ">" and
        // heart lower "<". value() finds each rule by item and operator.
        assertEquals(95, value(rules, "血氧饱和度", ">="));
        assertEquals(90, value(rules, "血氧饱和度", "<"));
        assertEquals(100, value(rules, "心率", ">"));
        assertEquals(60, value(rules, "心率", "<"));
        DBWarn warn = DBWarn.getDbWarn(RuntimeEnvironment.getApplication());
        assertEquals(95, warn.bloodWarningLevel10);
        assertEquals(90, warn.bloodWarningLevel20);
        assertEquals(100, warn.heartUp);
        assertEquals(60, warn.heartLow);
        // the next visit starts from them
        SelfTestBloodOxygenSettingsActivity again = open();
        assertEquals("95", ((EditText) again.findViewById(R.id.edt_bloodNormal)).getText().toString());
        assertEquals("60", ((EditText) again.findViewById(R.id.edt_heartLow)).getText().toString());
    }

    /** Every field is needed, normal above warning and the upper heart rate above the lower. */
    @Test
    public void refusesInconsistentThresholds() {
        rule.login();
        SelfTestBloodOxygenSettingsActivity screen = open();
        // The same screen is reused; each enter overwrites all four fields, so each case breaks
        // one rule only: an empty normal value, a normal 90 that is not above the warning 90, and
        // an upper heart rate of 60 that is not above the lower 60.
        enter(screen, "", "90", "100", "60");
        assertRefused(screen, "血氧正常值为空，请核对");
        enter(screen, "90", "90", "100", "60");
        assertRefused(screen, "血氧饱和度设置不正确，请核对");
        enter(screen, "95", "90", "60", "60");
        assertRefused(screen, "心率设置不正确，请核对");
        // None of the refused saves reached the server.
        assertTrue(rule.server.store.table("warningrule").isEmpty());
    }

    /** A doctor's rules show as a badge; picking the doctor fills the fields with them. */
    @Test
    public void takesTheDoctorsRules() {
        String userId = Store.text(rule.login(), "userId");
        // The four rules are inserted before the screen opens, so the screen can count them on its
        // badge.
        doctorRule(userId, "血氧饱和度", ">=", "94", 10);
        // 88.6 later shows as "89" in edt_bloodWarn, so the value is rounded to the nearest whole
        // number rather than cut off at 88.
        doctorRule(userId, "血氧饱和度", "<", "88.6", 20);
        doctorRule(userId, "心率", ">", "110", 10);
        doctorRule(userId, "心率", "<", "55", 10);
        SelfTestBloodOxygenSettingsActivity screen = open();
        TextView badge = screen.findViewById(R.id.tv_count);
        // The badge count comes from the server, so it is awaited.
        Ui.waitFor(() -> "4".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());

        screen.findViewById(R.id.imgv_doctorSetting).performClick();
        // A one-element array lets the lambda keep the popup it finds, because a lambda can only
        // capture effectively final locals.
        PopupWindow[] pop = new PopupWindow[1];
        Ui.waitFor(() -> (pop[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
        // Opening the doctor list hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
        // The popup's btn_submit copies the doctor's rules into the four fields.
        pop[0].getContentView().findViewById(R.id.btn_submit).performClick();
        // Heart-rate rules fill edt_heartUp from ">" and edt_heartLow from "<", matching the
        // operators the screen itself saves.
        assertEquals("94", ((EditText) screen.findViewById(R.id.edt_bloodNormal)).getText().toString());
        assertEquals("89", ((EditText) screen.findViewById(R.id.edt_bloodWarn)).getText().toString());
        assertEquals("110", ((EditText) screen.findViewById(R.id.edt_heartUp)).getText().toString());
        assertEquals("55", ((EditText) screen.findViewById(R.id.edt_heartLow)).getText().toString());
        // the server no longer counts them as new
        assertTrue(rule.server.store.select("warningrule", r -> !r.has("_seen")).isEmpty());
    }

    private SelfTestBloodOxygenSettingsActivity open() {
        SelfTestBloodOxygenSettingsActivity screen = Robolectric.buildActivity(SelfTestBloodOxygenSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelfTestBloodOxygenSettingsActivity.class)).setup().get();
        // the fields are filled once the saved rules arrive
        EditText normal = screen.findViewById(R.id.edt_bloodNormal);
        Ui.waitFor(() -> normal.getText().length() > 0);
        return screen;
    }

    /**
     * Only sets the text; the caller taps save, so one screen can be filled again and again.
     */
    private static void enter(SelfTestBloodOxygenSettingsActivity screen, String normal, String warn, String up, String low) {
        ((EditText) screen.findViewById(R.id.edt_bloodNormal)).setText(normal);
        ((EditText) screen.findViewById(R.id.edt_bloodWarn)).setText(warn);
        ((EditText) screen.findViewById(R.id.edt_heartUp)).setText(up);
        ((EditText) screen.findViewById(R.id.edt_heartLow)).setText(low);
    }

    private static void assertRefused(SelfTestBloodOxygenSettingsActivity screen, String toast) {
        // Taps save and expects the toast at once; the screen staying open shows nothing was
        // saved.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /**
     * Returns the valueNum of the first rule matching item and operator. It also asserts that
     * rule's warningType is "10", as saved by the screen, unlike the 20 written by doctorRule.
     */
    private static int value(List<JsonObject> rules, String item, String operator) {
        for (JsonObject r : rules) {
            if (item.equals(Store.text(r, "itemName")) && operator.equals(Store.text(r, "operator"))) {
                assertEquals("10", Store.text(r, "warningType"));
                return r.get("valueNum").getAsInt();
            }
        }
        // Fails with the item and operator in the message instead of returning a default, so a
        // missing rule is not mistaken for a zero.
        throw new AssertionError("no rule " + item + operator);
    }

    /**
     * Builds one rule in the store's shape, with a nested doctor object, and inserts it straight
     * into the stub server's table.
     */
    private void doctorRule(String userId, String item, String operator, String value, int level) {
        JsonObject doctor = new JsonObject();
        doctor.addProperty("docId", 501);
        doctor.addProperty("docName", "李医生");
        doctor.addProperty("collectFlag", false);
        JsonObject r = new JsonObject();
        // newId gives each inserted rule its own ruleId, so the four inserts stay distinct.
        r.addProperty("ruleId", rule.server.store.newId());
        r.addProperty("userId", userId);
        r.addProperty("itemGroup", "血氧");
        r.addProperty("itemName", item);
        r.addProperty("operator", operator);
        // valueNum is added as a string here, such as "88.6", while the level goes in as a number.
        r.addProperty("valueNum", value);
        r.addProperty("warningLevel", level);
        r.addProperty("warningType", 20);
        r.add("doctor", doctor);
        rule.server.store.insert("warningrule", r);
    }
}
