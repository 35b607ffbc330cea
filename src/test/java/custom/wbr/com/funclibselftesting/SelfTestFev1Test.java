/*
 * Tests the lung-function screens: the test run from the notice, manual entry of FEV1, FVC and
 * PEF, a record's detail, the history with deletion, and the FEV1% thresholds. Screens are reached
 * from DailyTab or built directly, and the results are checked in the local BrzDbFev1 rows, in the
 * stub server's "fev1" and "warningrule" rows, and on screen. Predicted values are recomputed here
 * from the test user's profile with predictedFev1 and the PEF formula, so the expected numbers
 * follow the current year. A deleted record leaves the server's live rows but stays in its raw
 * table.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libdb.DBWarn;
import stubserver.Store;
import wbr.com.libbase.SpfUser;

/** Lung function: the test from its notice, manual entry, a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class SelfTestFev1Test {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The Daily tab's FEV1 card opens the notice, from which the test runs; its result is saved
     * here and on the server, and the notice comes back.
     */
    @Test
    public void testsFromTheNoticeAndSavesTheResult() {
        String userId = Store.text(rule.login(), "userId");
        DailyTab daily = DailyTab.open();
        daily.tap(R.id.linear_device);
        SelfTestFev1PreNoticeActivity notice = Ui.next(daily.host, SelfTestFev1PreNoticeActivity.class);
        notice.findViewById(R.id.btn_start).performClick();
        SelfTestFev1ResultActivity result = Ui.next(notice, SelfTestFev1ResultActivity.class);
        // Starting the test finishes the notice; saving the result later opens a new one.
        assertTrue(notice.isFinishing());
        // The measured value is captured before saving, to compare with the uploaded row.
        String fev1Test = text(result, R.id.tv_fev1_test);
        assertEquals(String.format(Locale.US, "%.2f", predictedFev1()), text(result, R.id.tv_fev1));
        // predicted PEF in L/s, as the test value, and the difference taken between the two
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1960;
        // The bracket, with 170 as the height, is divided by 60 to give the predicted value in
        // L/s.
        double pef = (75.6 + 20.4 * age - 0.41 * age * age + 0.002 * age * age * age + 1.19 * 170) / 60;
        assertEquals(String.format(Locale.US, "%.2f", pef), text(result, R.id.tv_pef));
        double pefTest = Double.parseDouble(text(result, R.id.tv_pef_test));
        // The difference as a percent of the predicted value: 4.0 against 5.0 would give 20.0. The
        // 0.01 tolerance allows for the two-decimal text on screen.
        assertEquals(Math.abs(pefTest - pef) * 100 / pef, Double.parseDouble(text(result, R.id.tv_pef_dif)), 0.01);

        result.findViewById(R.id.btn_save).performClick();
        // Saving brings back a fresh notice screen.
        Ui.next(result, SelfTestFev1PreNoticeActivity.class);
        Ui.waitFor(() -> rule.server.store.live("fev1", userId).size() == 1);
        JsonObject row = rule.server.store.live("fev1", userId).get(0);
        assertEquals(Double.parseDouble(fev1Test), row.get("fev1").getAsDouble(), 0);
        assertEquals(Double.parseDouble(text(result, R.id.tv_fvc_test)), row.get("fvc").getAsDouble(), 0);
        // The server's f005 holds the predicted FEV1 that is shown in tv_fev1.
        assertEquals(Double.parseDouble(text(result, R.id.tv_fev1)), row.get("f005").getAsDouble(), 0);
        assertEquals(1, valid().size());
    }

    /**
     * From the Daily tab's FEV1 gauge: FEV1, FVC and PEF typed in are saved with the predicted
     * values; the card shows FEV1 as % of predicted, red below the warning threshold, and so
     * does the record's detail.
     */
    @Test
    public void savesATypedEntryAndShowsItsPercentage() {
        String userId = Store.text(rule.login(), "userId");
        DBWarn warn = DBWarn.getDbWarn(RuntimeEnvironment.getApplication());
        // Thresholds 80 and 60; the FEV1 entered below falls under 60% of predicted, so the card
        // uses the level-20 colour.
        warn.fev1WarningLevel10 = 80;
        warn.fev1WarningLevel20 = 60;
        warn.saveOrUpdate();
        DailyTab daily = DailyTab.open();
        daily.tap(R.id.progressBar__fev1);
        SelfTestFev1ManualInputActivity screen = Ui.next(daily.host, SelfTestFev1ManualInputActivity.class);
        // type also taps submit.
        type(screen, "1.5", "3.1", "5.2");
        Ui.waitFor(screen::isFinishing);
        Ui.waitFor(() -> rule.server.store.live("fev1", userId).size() == 1);
        JsonObject row = rule.server.store.live("fev1", userId).get(0);
        // The predicted value rounded to two decimals, as uploaded in f005.
        double predicted = Double.parseDouble(String.format(Locale.US, "%.2f", predictedFev1()));
        assertEquals(1.5, row.get("fev1").getAsDouble(), 0);
        assertEquals(3.1, row.get("fvc").getAsDouble(), 0);
        assertEquals(5.2, row.get("pef").getAsDouble(), 0);
        assertEquals(predicted, row.get("f005").getAsDouble(), 0);

        BrzDbFev1 saved = valid().get(0);
        // FEV1 over predicted, times 100, rounded: 1.5 against a predicted value near 3 gives
        // about 50.
        int percent = (int) Math.round(1.5 * 100 / predicted);
        TextView score = daily.view(R.id.tv_score_fev1);
        Ui.waitFor(() -> String.valueOf(percent).equals(score.getText().toString()));
        // about half the predicted value: below the warning threshold
        assertTrue(percent < 60);
        assertEquals(DBWarn.warnColorLevel20(), score.getCurrentTextColor());
        assertEquals("1.5", ((TextView) daily.view(R.id.tv_fev1)).getText().toString());
        // The detail is opened straight from the saved record's fields, in the order jumpIntent
        // takes them, rather than through the history.
        SelfTestFev1InfoActivity info = Robolectric.buildActivity(SelfTestFev1InfoActivity.class,
                SelfTestFev1InfoActivity.jumpIntent(screen, saved.createTime, saved.fev1Test, saved.fvcTest, saved.pefTest,
                        saved.fev1, saved.fvc, saved.pef, saved.getShowProgress())).setup().get();
        assertEquals(String.valueOf(percent), text(info, R.id.tv_score_fev1));
        assertEquals("1.5", text(info, R.id.tv_fev1_test));
        // FEV1/FVC as a percent: 1.5 / 3.1 × 100 = 48.387, shown with two decimals as 48.39.
        assertEquals("48.39", text(info, R.id.tv_fev1_fvc));
        assertEquals(saved.createTime, text(info, R.id.tv_time));
    }

    /**
     * The Daily tab's FEV1 title opens the history; its list shows the day's record, a tap opens
     * the record's detail, a long press deletes it here and on the server.
     */
    @Test
    public void historyOpensAndDeletesARecord() {
        String userId = Store.text(rule.login(), "userId");
        // enter taps submit, so the screen finishing means the entry was accepted.
        Ui.waitFor(enter("2.0", "2.8", "6.0")::isFinishing);
        Ui.waitFor(() -> rule.server.store.live("fev1", userId).size() == 1);
        BrzDbFev1 saved = valid().get(0);

        DailyTab daily = DailyTab.open();
        daily.tap(R.id.linear_fev1_text);
        SelfTestFev1HistoryActivity history = Ui.next(daily.host, SelfTestFev1HistoryActivity.class);
        // Switches to the list; each day row holds its own lsv_fev1 list of records.
        history.findViewById(R.id.linear_fev1_list).performClick();
        ListView days = history.findViewById(R.id.lsv_fev1);
        Ui.waitFor(() -> days.getAdapter().getCount() == 1);
        View day = days.getAdapter().getView(0, null, days);
        ListView records = day.findViewById(R.id.lsv_fev1);
        View record = records.getAdapter().getView(0, null, records);
        assertEquals("2.0", ((TextView) record.findViewById(R.id.tv_fev1)).getText().toString());
        // The row shows createTime without its first 11 characters.
        assertEquals(saved.createTime.substring(11), ((TextView) record.findViewById(R.id.tv_time)).getText().toString());

        record.performClick();
        SelfTestFev1InfoActivity info = Ui.next(history, SelfTestFev1InfoActivity.class);
        // The detail's score is the record's getShowProgress value.
        assertEquals(String.valueOf(saved.getShowProgress()), text(info, R.id.tv_score_fev1));
        assertEquals("6.0", text(info, R.id.tv_pef_test));

        record.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Ui.waitFor(() -> rule.server.store.live("fev1", userId).isEmpty());
        // Gone from live, but the raw table still holds the row.
        assertEquals(1, rule.server.store.table("fev1").size());
        assertTrue(valid().isEmpty());
        // The day drops out once its only record is gone.
        Ui.waitFor(() -> days.getAdapter().getCount() == 0);
    }

    /** Under 18 the predicted PEF is the default 5.58 L/s, on the test result as on manual entry. */
    @Test
    public void predictsTheDefaultPefUnder18() {
        rule.login();
        // the profile of a twelve-year-old
        SpfUser.getInstance().setCurrUserBirth((Calendar.getInstance().get(Calendar.YEAR) - 12) + "-03-01");
        SelfTestFev1ResultActivity result = Robolectric.buildActivity(SelfTestFev1ResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelfTestFev1ResultActivity.class)).setup().get();
        assertEquals("5.58", text(result, R.id.tv_pef));
        SelfTestFev1ManualInputActivity manual = Robolectric.buildActivity(SelfTestFev1ManualInputActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelfTestFev1ManualInputActivity.class)).setup().get();
        assertEquals("5.58", text(manual, R.id.tv_pef));
    }

    /** All three values are needed, within what the meter can read. */
    @Test
    public void refusesEntriesOutOfRange() {
        rule.login();
        // Each case breaks one field only: an empty FEV1, an empty FVC, an FEV1 of 12, an FVC of 0
        // and a PEF of 16.
        assertRefused(enter("", "3.1", "5.2"), "FEV1不能为空，请核对");
        assertRefused(enter("2.4", "", "5.2"), "FVC不能为空，请核对");
        assertRefused(enter("12", "3.1", "5.2"), "FEV1不正确，请核对");
        assertRefused(enter("2.4", "0", "5.2"), "FVC不正确，请核对");
        assertRefused(enter("2.4", "3.1", "16"), "PEF不正确，请核对");
        assertTrue(valid().isEmpty());
        assertTrue(rule.server.store.table("fev1").isEmpty());
    }

    /** The FEV1% thresholds are saved as the user's two rules and kept for the colours; normal must be above warning. */
    @Test
    public void savesThresholds() {
        String userId = Store.text(rule.login(), "userId");
        SelfTestFev1SettingsActivity screen = Robolectric.buildActivity(SelfTestFev1SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelfTestFev1SettingsActivity.class)).setup().get();
        EditText normal = screen.findViewById(R.id.edt_fev1Normal);
        EditText warn = screen.findViewById(R.id.edt_fev1Warn);
        // The fields fill after the screen opens, so one is awaited before the values are edited.
        Ui.waitFor(() -> normal.getText().length() > 0);
        // the predicted values of the user are the reference
        assertEquals(String.format(Locale.US, "%.2f", predictedFev1()), text(screen, R.id.tv_fev1));

        // Equal normal and warning values are refused, because normal must be above warning.
        normal.setText("60");
        warn.setText("60");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("肺功能和度设置不正确，请核对", ShadowToast.getTextOfLatestToast());
        assertTrue(rule.server.store.table("warningrule").isEmpty());

        // Only the normal value changes; warning stays at 60.
        normal.setText("80");
        screen.findViewById(R.id.btn_save).performClick();
        Ui.waitFor(screen::isFinishing);
        List<JsonObject> rules = rule.server.store.select("warningrule", r -> userId.equals(Store.text(r, "userId")));
        assertEquals(2, rules.size());
        for (JsonObject r : rules) {
            assertEquals("fev1%", Store.text(r, "itemName"));
            // Of the two rules, ">=" carries the normal 80 and the other carries the warning 60.
            assertEquals(">=".equals(Store.text(r, "operator")) ? 80 : 60, r.get("valueNum").getAsInt());
        }
        DBWarn dbWarn = DBWarn.getDbWarn(RuntimeEnvironment.getApplication());
        assertEquals(80, dbWarn.fev1WarningLevel10);
        assertEquals(60, dbWarn.fev1WarningLevel20);
    }

    /** The test user: a man born 1960, 170 cm, 65 kg. */
    private static double predictedFev1() {
        // Age is the difference of calendar years, with no adjustment for the birthday.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1960;
        // Linear in age, height 170 and weight 65; these must match the logged-in test user's
        // profile for the expected values to agree with the screens.
        return -3.65523 - age * 0.01850 + 170 * 0.04283 + 65 * 0.009228832;
    }

    private SelfTestFev1ManualInputActivity enter(String fev1, String fvc, String pef) {
        // Builds a fresh screen and submits it; it returns without waiting for the outcome.
        SelfTestFev1ManualInputActivity screen = Robolectric.buildActivity(SelfTestFev1ManualInputActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelfTestFev1ManualInputActivity.class)).setup().get();
        type(screen, fev1, fvc, pef);
        return screen;
    }

    private static void type(SelfTestFev1ManualInputActivity screen, String fev1, String fvc, String pef) {
        ((EditText) screen.findViewById(R.id.edt_fev1)).setText(fev1);
        ((EditText) screen.findViewById(R.id.edt_fvc)).setText(fvc);
        ((EditText) screen.findViewById(R.id.edt_pef)).setText(pef);
        // Submit is tapped here, so callers only have to wait on isFinishing or read the toast.
        screen.findViewById(R.id.btn_submit).performClick();
    }

    private static void assertRefused(SelfTestFev1ManualInputActivity screen, String toast) {
        // The toast is read right after submit; the screen still being open shows nothing was
        // saved.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<BrzDbFev1> valid() {
        // The local rows as the app loads them, compared with the server's live rows.
        return BrzDbFev1.loadAllValid(RuntimeEnvironment.getApplication(), BrzDbFev1.class);
    }
}
