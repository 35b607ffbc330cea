/*
 * Robolectric tests of the blood-oxygen self-test screen, driven by a simulated FingerOximeter and
 * a server held by ServerRule. The first test logs in, sets the two warning thresholds in DBWarn,
 * then measures twice through the Daily tab's card, checking the server store, the local table and
 * the card's text colour after each save. The second builds the screen directly, lets the device
 * search run out, then reconnects. It also checks that a pause and resume keeps a single receiver
 * and that a reading from another thread marks the link connected. measure runs one open, read,
 * save and close cycle and returns only once the link has stopped, so consecutive calls each start
 * from a stopped oximeter.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.creative.FingerOximeter.FingerOximeter;
import com.dranotra.baseble.BleManager;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.DBWarn;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SelfTestBloodOxygenActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * From the Daily tab's SpO2 card the screen finds the oximeter and shows what it measures; a
     * saved reading is kept here and on the server, and the card shows it in the colour of the
     * warning thresholds: normal for 97, red for 88.
     */
    @Test
    public void measuresFromTheDailyCardAndWarnsOfALowReading() {
        String userId = Store.text(rule.login(), "userId");
        DBWarn warn = DBWarn.getDbWarn(RuntimeEnvironment.getApplication());
        // The thresholds are saved before the tab is opened. With 95 and 90, the reading of 97 is
        // at or above 95 and is expected in the normal colour, while 88 is below 90 and is
        // expected in the level-20 colour.
        warn.bloodWarningLevel10 = 95;
        warn.bloodWarningLevel20 = 90;
        warn.saveOrUpdate();
        Devices.oximeterInRange();
        DailyTab daily = DailyTab.open();
        TextView score = daily.view(R.id.tv_score);

        measure(daily, 97, 76, 4.5f);
        // The upload finishes asynchronously, so the test waits until the row count reaches one
        // before it reads row 0.
        Ui.waitFor(() -> rule.server.store.live("ox", userId).size() == 1);
        JsonObject row = rule.server.store.live("ox", userId).get(0);
        assertEquals(97.0, row.get("ox").getAsDouble(), 0);
        assertEquals(76, row.get("heartRate").getAsInt());
        assertEquals(4.5, row.get("bloodFlow").getAsDouble(), 0.001);
        Ui.waitFor(() -> "97".equals(score.getText().toString()));
        assertEquals(DBWarn.normalColor(), score.getCurrentTextColor());

        // Waiting for a count of two, rather than for a non-empty list, makes sure the second save
        // has reached the server before the score is checked.
        measure(daily, 88, 92, 2.0f);
        Ui.waitFor(() -> rule.server.store.live("ox", userId).size() == 2);
        Ui.waitFor(() -> "88".equals(score.getText().toString()));
        assertEquals(DBWarn.warnColorLevel20(), score.getCurrentTextColor());
        // Both readings must also be kept in the local database, not only on the server.
        List<BrzDbBloodOxygen> local = BrzDbBloodOxygen.loadAllValid(RuntimeEnvironment.getApplication(), BrzDbBloodOxygen.class);
        assertEquals(2, local.size());
    }

    /** No oximeter in range: the search times out; once it is switched on, 重新连接 finds it. */
    @Test
    public void reconnectsAfterTheSearchTimesOut() throws Exception {
        rule.login();
        Devices.oximeterInRange();
        // Clearing the fake devices after oximeterInRange leaves the search with nothing to find
        // until addFakeDevice further down.
        BleManager.getInstance().resetFakes();
        // jumpIntent needs a host Activity, so a plain Activity is built and set up only to supply
        // one.
        ActivityController<SelfTestBloodOxygenActivity> controller = Robolectric.buildActivity(SelfTestBloodOxygenActivity.class,
                SelfTestBloodOxygenActivity.jumpIntent(Robolectric.buildActivity(android.app.Activity.class).setup().get())).setup();
        SelfTestBloodOxygenActivity screen = controller.get();
        Button button = screen.findViewById(R.id.btn_submit);
        // Idling the main looper for 11 simulated seconds lets the search give up, which switches
        // the state text to the time-out message and the button to "reconnect".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("连接超时", text(screen, R.id.tv_BlueState));
        assertEquals("重新连接", button.getText().toString());

        // The same address that the in-range helper uses is registered again under a device name,
        // so the click on the reconnect button finds it.
        BleManager.getInstance().addFakeDevice("PC-60F_SN0001", Devices.OXIMETER_ADDRESS);
        button.performClick();
        Ui.waitFor(FingerOximeter::isRunning);
        assertEquals("连接成功", text(screen, R.id.tv_BlueState));
        // a spot measurement counting down its 30 seconds
        FingerOximeter.feedWorkStatus(1, 2, 12, 70);
        Ui.waitFor(() -> "18/30s".equals(text(screen, R.id.tv_progress)));
        FingerOximeter.feed(95, 70, 3.0f);
        Ui.waitFor(() -> "95".equals(text(screen, R.id.realplay_spo2_spo2)));
        // The button turns into "save" only after a reading has been shown.
        assertEquals("保存", button.getText().toString());

        // paused and resumed without a stop (a permission dialog): still one receiver
        controller.pause().resume();
        // getReceiversForIntent counts registrations for "find_device". A count of one after pause
        // and resume means resuming did not register a second receiver.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("find_device")).size());
        // the device is seen again; its next reading, on the oximeter's own thread, marks it connected
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("find_device"));
        Ui.waitFor(() -> "正在连接".equals(text(screen, R.id.tv_BlueState)));
        // An exception thrown on another thread would not fail the test, so it is caught into this
        // one-element array and asserted null after join.
        Throwable[] failed = new Throwable[1];
        Thread reader = new Thread(() -> {
            try {
                FingerOximeter.feed(96, 71, 3.0f);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        reader.start();
        reader.join();
        assertNull(failed[0]);
        Ui.waitFor(() -> "连接成功".equals(text(screen, R.id.tv_BlueState)));
        // Tearing the activity down ends the link, so no running oximeter is left behind.
        controller.pause().stop().destroy();
    }

    private static void measure(DailyTab daily, int spo2, int pr, float pi) {
        daily.tap(R.id.linear_device_blood);
        // getNextStartedActivity consumes the started intent, so each call of measure sees only
        // the screen that its own tap opened.
        Intent opened = shadowOf(daily.host).getNextStartedActivity();
        assertEquals(SelfTestBloodOxygenActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<SelfTestBloodOxygenActivity> controller = Robolectric.buildActivity(SelfTestBloodOxygenActivity.class, opened).setup();
        SelfTestBloodOxygenActivity screen = controller.get();
        Ui.waitFor(FingerOximeter::isRunning);
        assertEquals("连接成功", text(screen, R.id.tv_BlueState));

        FingerOximeter.feed(spo2, pr, pi);
        Ui.waitFor(() -> String.valueOf(spo2).equals(text(screen, R.id.realplay_spo2_spo2)));
        assertEquals(String.valueOf(pr), text(screen, R.id.realplay_spo2_pr));
        assertEquals(String.valueOf(pi), text(screen, R.id.realplay_spo2_pi));
        Button save = screen.findViewById(R.id.btn_submit);
        assertEquals("保存", save.getText().toString());
        save.performClick();
        // Saving finishes the screen. The test waits for that before it tears the screen down.
        Ui.waitFor(screen::isFinishing);
        // leaving the screen ends the link
        controller.pause().stop().destroy();
        // Later calls expect to start a fresh link, so this waits until the oximeter has stopped.
        Ui.waitFor(() -> !FingerOximeter.isRunning());
    }

    private static String text(SelfTestBloodOxygenActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
