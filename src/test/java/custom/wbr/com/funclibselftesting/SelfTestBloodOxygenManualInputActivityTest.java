/*
 * Checks the manual blood-oxygen entry screen through enter, which builds a fresh activity, fills
 * the three fields and taps submit. The outcome is read from the latest toast, whether the screen
 * is finishing, the local BrzDbBloodOxygen rows and the stub server's "ox" rows. A refused entry
 * leaves the screen open and writes nothing; an accepted one finishes the screen and is uploaded.
 * The history test also uses enter to seed its readings.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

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

import custom.wbr.com.libdb.BrzDbBloodOxygen;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SelfTestBloodOxygenManualInputActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Set by each test from the logged-in user, so that server lookups inside the lambdas read
     * only that user's rows.
     */
    private String userId;

    /** A reading typed in is saved here and uploaded. */
    @Test
    public void savesATypedReading() {
        userId = Store.text(rule.login(), "userId");
        SelfTestBloodOxygenManualInputActivity screen = enter("96", "72", "3.2");
        Ui.waitFor(screen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The upload runs after the screen finishes, so the server row is awaited separately.
        Ui.waitFor(() -> rule.server.store.live("ox", userId).size() == 1);
        JsonObject row = rule.server.store.live("ox", userId).get(0);
        assertEquals(96.0, row.get("ox").getAsDouble(), 0);
        assertEquals(72, row.get("heartRate").getAsInt());
        assertEquals(3.2, row.get("bloodFlow").getAsDouble(), 0.001);
        assertEquals("5005", Store.text(row, "testType"));
        assertEquals(1, valid().size());
    }

    /** SpO2 is required and 50..100, the heart rate 1..300, PI above 0. */
    @Test
    public void refusesReadingsOutOfRange() {
        userId = Store.text(rule.login(), "userId");
        // Each case breaks one field only, so the toast names that field's rule: 49 is just under
        // 50, 301 just over 300, and 0 is not above 0.
        assertRefused(enter("", "72", "3"), "血氧饱和度不能为空，请核对");
        assertRefused(enter("49", "72", "3"), "血氧饱和度不正确，请核对");
        assertRefused(enter("96", "", "3"), "心率不正确，请核对");
        assertRefused(enter("96", "301", "3"), "心率不正确，请核对");
        assertRefused(enter("96", "72", "0"), "PI不正确，请核对");
        // Refused entries leave nothing behind, either on the phone or on the server.
        assertTrue(valid().isEmpty());
        assertTrue(rule.server.store.table("ox").isEmpty());
    }

    /**
     * A day keeps its highest and lowest reading: one between them is refused, a new lowest
     * replaces the old one (deleted on the server too).
     */
    @Test
    public void keepsOnlyTheDaysExtremes() {
        userId = Store.text(rule.login(), "userId");
        Ui.waitFor(enter("97", "70", "3")::isFinishing);
        Ui.waitFor(enter("90", "80", "3")::isFinishing);
        // With 97 and 90 stored, the day's highest and lowest readings are fixed.
        Ui.waitFor(() -> rule.server.store.live("ox", userId).size() == 2);

        // 93 lies between 90 and 97, so it is refused and the local count stays at 2.
        assertRefused(enter("93", "75", "3"), "该值在最大记录和最小记录之间");
        assertEquals(2, valid().size());

        Ui.waitFor(enter("88", "85", "3")::isFinishing);
        // 88 is below the lowest reading of 90, so the 90 row is deleted and 88 is added: live
        // shows two rows, while the raw table keeps all three, the deleted one included.
        Ui.waitFor(() -> rule.server.store.live("ox", userId).size() == 2
                && rule.server.store.table("ox").size() == 3);
        List<JsonObject> live = rule.server.store.live("ox", userId);
        // Live order: the kept highest, 97, first, then the new lowest, 88.
        assertEquals(97.0, live.get(0).get("ox").getAsDouble(), 0);
        assertEquals(88.0, live.get(1).get("ox").getAsDouble(), 0);
        assertEquals(2, valid().size());
    }

    /** The manual entry screen, opened and filled in, its submit tapped. */
    static SelfTestBloodOxygenManualInputActivity enter(String ox, String heart, String pi) {
        // Returns as soon as submit is tapped. Callers wait on isFinishing for an accepted entry,
        // or read the toast at once for a refused one.
        SelfTestBloodOxygenManualInputActivity screen = Robolectric.buildActivity(SelfTestBloodOxygenManualInputActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelfTestBloodOxygenManualInputActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edt_bloodBaoHe)).setText(ox);
        ((EditText) screen.findViewById(R.id.edt_xinlv)).setText(heart);
        ((EditText) screen.findViewById(R.id.edt_huxilv)).setText(pi);
        screen.findViewById(R.id.btn_submit).performClick();
        return screen;
    }

    private static void assertRefused(SelfTestBloodOxygenManualInputActivity screen, String toast) {
        // Read right after enter, so a refusal must be shown during the submit tap itself; the
        // screen still being open shows the entry went nowhere.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private static List<BrzDbBloodOxygen> valid() {
        // The local rows as the app loads them, to set beside the server's rows.
        return BrzDbBloodOxygen.loadAllValid(RuntimeEnvironment.getApplication(), BrzDbBloodOxygen.class);
    }
}
