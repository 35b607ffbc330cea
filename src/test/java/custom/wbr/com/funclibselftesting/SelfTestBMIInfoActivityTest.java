/*
 * Tests the BMI entry screen opened from the self-test hub. It checks the prefill from the profile
 * and the live BMI and band as fields change, under both standards. It checks the range checks
 * that disable saving, and that saving stores locally, uploads and updates the profile. A final
 * check covers the date picker. Each input goes through type, which idles the looper so the
 * screen's updates land before asserting.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import custom.wbr.com.libcommonview.widget.UnitEditText;
import custom.wbr.com.libdb.BrzDbBmi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SelfTestBMIInfoActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private static SelfTestBMIInfoActivity openBmi() {
        SelfTestToolsActivity hub = SelfTestScreens.openHub();
        hub.findViewById(R.id.linear_bmi).performClick();
        return Ui.next(hub, SelfTestBMIInfoActivity.class);
    }

    private static void type(SelfTestBMIInfoActivity bmi, int field, String value) {
        // UnitEditText wraps an inner EditText (et_input); text set there is what the screen's
        // listeners see.
        EditText input = ((UnitEditText) bmi.findViewById(field)).findViewById(R.id.et_input);
        input.setText(value);
        // Lets changes posted by the text listeners run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Value and band joined by a space, e.g. "22.5 理想".
     */
    private static String band(SelfTestBMIInfoActivity bmi) {
        return ((TextView) bmi.findViewById(R.id.tv_value_bmi)).getText() + " "
                + ((TextView) bmi.findViewById(R.id.tv_type_bmi)).getText();
    }

    @Test
    public void bmiFromHeightAndWeightIsSavedUploadedAndKeptInTheProfile() {
        JsonObject user = rule.login();
        // Profile values give 65 / 1.7² = 22.49, shown as 22.5.
        SelfTestBMIInfoActivity bmi = openBmi();
        // the profile's 170 cm and 65 kg are filled in
        assertEquals("22.5 理想", band(bmi));

        // 70 / 1.7² = 24.22, shown as 24.2.
        type(bmi, R.id.uet_weight, "70");
        assertEquals("24.2 偏胖", band(bmi));
        // the 偏胖 row of the table is the one marked
        assertEquals(R.drawable.table_row_selected,
                shadowOf(bmi.findViewById(R.id.tv_level_2).getBackground()).getCreatedFromResId());
        bmi.findViewById(R.id.btn_next).performClick();
        // Saving is confirmed with a toast; the screen then finishes asynchronously.
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        Ui.waitFor(bmi::isFinishing);

        List<BrzDbBmi> saved = DataSupport.findAll(BrzDbBmi.class);
        assertEquals(1, saved.size());
        assertEquals(24.2, saved.get(0).bmi, 0.001);
        List<JsonObject> rows = rule.server.store.live("monitor", Store.text(user, "userId"));
        assertEquals(1, rows.size());
        assertEquals("30", Store.text(rows.get(0), "monitorType"));
        assertEquals("24.2", Store.text(rows.get(0), "valueDouble3"));
        // The server row's dataId is the local record's id, which ties the two copies together.
        assertEquals(String.valueOf(saved.get(0).recId), Store.text(rows.get(0), "dataId"));
        // 同时更新个人资料 is ticked: the profile's weight follows
        assertEquals(70.0, user.get("weight").getAsDouble(), 0.001);
    }

    @Test
    public void bmiBandsOfBothStandards() {
        rule.login();
        SelfTestBMIInfoActivity bmi = openBmi();
        // 50 / 2.89 = 17.30, shown as 17.3; 90 / 2.89 = 31.14, shown as 31.1.
        type(bmi, R.id.uet_weight, "50");
        assertEquals("17.3 偏瘦", band(bmi));
        type(bmi, R.id.uet_weight, "90");
        assertEquals("31.1 肥胖", band(bmi));
        // 国际标准
        bmi.findViewById(R.id.radio_1).performClick();
        // Same 31.1 but a different band once the other standard's radio is picked.
        assertEquals("31.1 1类肥胖", band(bmi));
        // 43 / 2.89 = 14.88, shown as 14.9.
        type(bmi, R.id.uet_weight, "43");
        assertEquals("14.9 极瘦", band(bmi));
    }

    @Test
    public void missingOrImpossibleValuesCannotBeSaved() {
        rule.login();
        SelfTestBMIInfoActivity bmi = openBmi();
        // The prefilled profile values already make the form savable.
        assertTrue(bmi.findViewById(R.id.btn_next).isEnabled());

        // An empty height alone disables saving.
        type(bmi, R.id.uet_height, "");
        assertFalse(bmi.findViewById(R.id.btn_next).isEnabled());

        type(bmi, R.id.uet_height, "170");
        // 5.5 kg is under the 10 kg minimum: a toast is shown and saving is disabled.
        type(bmi, R.id.uet_weight, "5.5");
        assertEquals("体重范围10~300kg", ShadowToast.getTextOfLatestToast());
        assertFalse(bmi.findViewById(R.id.btn_next).isEnabled());
        // a valid height does not make up for the weight
        type(bmi, R.id.uet_height, "175");
        // The weight is still out of range, so a valid height change must not re-enable saving.
        assertFalse(bmi.findViewById(R.id.btn_next).isEnabled());

        type(bmi, R.id.uet_weight, "65");
        // 350 cm is over the 300 cm maximum.
        type(bmi, R.id.uet_height, "350");
        assertEquals("身高范围10~300cm", ShadowToast.getTextOfLatestToast());
        assertFalse(bmi.findViewById(R.id.btn_next).isEnabled());
        // No rejected input reached the database.
        assertTrue(DataSupport.findAll(BrzDbBmi.class).isEmpty());
    }

    /** The date picker confirmed without a day tapped closes and keeps today. */
    @Test
    public void datePickerConfirmedWithoutADayKeepsToday() {
        rule.login();
        SelfTestBMIInfoActivity bmi = openBmi();
        TextView date = bmi.findViewById(R.id.tv_time);
        // Read before opening the picker, to compare after confirming.
        String today = date.getText().toString();
        date.performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        // Confirm is tapped with no day chosen.
        calendar.findViewById(R.id.tv_toolbar_right).performClick();
        assertFalse(calendar.isShowing());
        assertEquals(today, date.getText().toString());
    }
}
