/*
 * Drives the six-minute walk test with Robolectric. It logs in on the stub server, fakes the
 * oximeter and the accelerometer, and walks through the hub, guide, notice, warning, walk, Borg
 * and result screens. It then checks the screens, the local database and the uploaded row. Steps
 * are synthesised sample by sample by swing, with one running timestamp. Walk time advances only
 * when the main looper is idled, so the timer checks depend on the idleFor durations.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.creative.FingerOximeter.FingerOximeter;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import custom.wbr.com.libcommonview.widget.UnitTextView;
import custom.wbr.com.libdb.BrzDb6mwt;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SelfTest6mwtActivityTest {

    /**
     * The rule gives each test a stub server; login returns the user as JSON, and server.store
     * holds what the app uploaded.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /** Walking pace: two steps a second, sampled at 50 Hz. */
    private static final int SAMPLES_PER_STEP = 25;
    /**
     * Sensor timestamp in nanoseconds. It grows by 20 ms per sample and is never reset within a
     * test, so successive walk and swing calls keep strictly increasing times. JUnit makes a fresh
     * instance per test, so each test starts at 0.
     */
    private long sensorTime;

    /**
     * From the hub: notice, warning with the Borg score, then the walk. The oximeter gives SpO2
     * and heart rate before and after, the phone counts the steps for six minutes; after the
     * Borg score again the result (steps x stride) is saved here and on the server.
     */
    @Test
    public void walksSixMinutesWithTheOximeter() {
        // Kept to filter the server's rows to this user later.
        String userId = Store.text(rule.login(), "userId");
        Devices.oximeterInRange();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registered before any activity is built, so the walk screen finds an accelerometer when
        // it registers its listener.
        shadowOf(sensorManager()).addSensor(accelerometer);

        // the hub as the Service tab's 更多 opens it
        Activity service = Robolectric.buildActivity(Activity.class).setup().get();
        SelfTestToolsActivity hub = Robolectric.buildActivity(SelfTestToolsActivity.class,
                SelfTestToolsActivity.jumpIntent(service, 2)).setup().get();
        // Each tap starts the next screen. The test builds it from the recorded intent rather than
        // having the system launch it.
        hub.findViewById(R.id.linear_6mwt).performClick();
        SelfTestGuideActivity guide = Ui.next(hub, SelfTestGuideActivity.class);
        guide.findViewById(R.id.btn_start).performClick();
        SelfTest6mwtPreNoticeActivity notice = Ui.next(guide, SelfTest6mwtPreNoticeActivity.class);
        notice.findViewById(R.id.btn_next).performClick();
        SelfTest6mwtWarnActivity warn = Ui.next(notice, SelfTest6mwtWarnActivity.class);

        Button next = warn.findViewById(R.id.btn_next);
        // Opens the Borg screen for a result; borg completes it and delivers the result back to
        // the warning screen.
        warn.findViewById(R.id.tv_brog_select).performClick();
        borg(warn, R.id.borgView2);
        ((CheckBox) warn.findViewById(R.id.checkbox)).setChecked(true);
        // The test expects Next to be enabled only once both the Borg score and the checkbox are
        // set.
        assertTrue(next.isEnabled());
        next.performClick();
        SelfTest6mwtActivity test = Ui.next(warn, SelfTest6mwtActivity.class);

        // the oximeter is found and connected
        Ui.waitFor(FingerOximeter::isRunning);
        assertEquals("已连接", text(test, R.id.tv_device_state));
        // Arguments are SpO2, pulse and PI. 96 and 80 become the before-walk values, uploaded
        // below as valueInt1 and valueInt2.
        FingerOximeter.feed(96, 80, 3.0f);
        assertEquals("96", text(test, R.id.tv_oxygen));
        assertEquals("80", text(test, R.id.tv_heart));

        test.findViewById(R.id.btn_start).performClick();
        assertEquals("结束测试", text(test, R.id.btn_start));
        // 500 steps × 25 samples = 12,500 events, 250 s of sensor time at 20 ms each. Sensor
        // timestamps do not move the looper clock, so the timer below is still at 0.
        walk(accelerometer, 500);
        // Fed during the walk, so 93 and 98 become the after-walk values (valueInt3 and
        // valueInt4).
        FingerOximeter.feed(93, 98, 2.5f);
        // 200 s of looper time shows as 03:20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertEquals("03:20", text(test, R.id.tv_time));
        assertEquals("500", text(test, R.id.tv_steps));
        // Another 161 s makes 361 s, one second past six minutes, so the final tick has run; the
        // display is expected to stop at 06:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(161));
        assertEquals("06:00", text(test, R.id.tv_time));

        // six minutes: the Borg score after the walk, then the result
        borg(test, R.id.borgView3);
        // The expected 352.8 comes from a stride of 0.415 × 170 cm = 70.55 cm; 500 × 0.7055 m =
        // 352.75, shown to one decimal.
        SelfTest6mwtResultActivity result = Ui.next(test, SelfTest6mwtResultActivity.class);
        assertTrue(test.isFinishing());
        // 500 steps of a 170 cm man's stride (0.415 x height)
        assertEquals("352.8", ((UnitTextView) result.findViewById(R.id.tv_distance)).getText().toString());
        result.findViewById(R.id.btn_save).performClick();
        Ui.next(result, SelfTestResultActivity.class);

        // Server rows are filtered by user; exactly one walk row is expected after a single save.
        List<JsonObject> walks = rule.server.store.live("monitor", userId);
        assertEquals(1, walks.size());
        JsonObject walk = walks.get(0);
        assertEquals("20", Store.text(walk, "monitorType"));
        assertEquals("352.8", Store.text(walk, "valueDouble1"));
        assertEquals("96", Store.text(walk, "valueInt1"));
        assertEquals("80", Store.text(walk, "valueInt2"));
        assertEquals("93", Store.text(walk, "valueInt3"));
        assertEquals("98", Store.text(walk, "valueInt4"));
        assertEquals("3", Store.text(walk, "valueString1"));
        // The same walk is also kept in the phone's database.
        List<BrzDb6mwt> local = BrzDb6mwt.loadAll(RuntimeEnvironment.getApplication());
        assertEquals(1, local.size());
        assertEquals(352.8, local.get(0).distance, 0.001);
    }

    /** With the oximeter on, the walk waits for it and for a reading; without it, steps only. */
    @Test
    public void walksWithoutTheOximeterOnlyWhenItIsSwitchedOff() {
        rule.login();
        Devices.oximeterInRange();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(accelerometer);
        // Started directly with a Borg value, skipping the guide and warning screens.
        SelfTest6mwtActivity test = Robolectric.buildActivity(SelfTest6mwtActivity.class,
                SelfTest6mwtActivity.jumpIntent(Robolectric.buildActivity(Activity.class).setup().get(), new BorgData(0, "没有")))
                .setup().get();
        Ui.waitFor(FingerOximeter::isRunning);
        // With the device box ticked and no reading fed yet, start is refused: a toast is shown
        // and the label stays 开始测试.
        test.findViewById(R.id.btn_start).performClick();
        assertEquals("请将手指插入血氧仪", ShadowToast.getTextOfLatestToast());
        assertEquals("开始测试", text(test, R.id.btn_start));

        ((CheckBox) test.findViewById(R.id.cb_device)).setChecked(false);
        // Unticking the box ends the oximeter link, after which start no longer needs a reading.
        assertFalse(FingerOximeter.isRunning());
        test.findViewById(R.id.btn_start).performClick();
        assertEquals("结束测试", text(test, R.id.btn_start));
        walk(accelerometer, 100);
        // 100 steps are 2,000 events; 61 s of looper time lets the screen update past its first
        // minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("100", text(test, R.id.tv_steps));
        // 100 × 0.7055 m = 70.55, shown as 70.6: the same stride as the first test.
        assertEquals("70.6", text(test, R.id.tv_distance));

        // ended early by the user
        test.findViewById(R.id.btn_start).performClick();
        // Stopping early still asks for the Borg score before the result screen opens.
        borg(test, R.id.borgView1);
        SelfTest6mwtResultActivity result = Ui.next(test, SelfTest6mwtResultActivity.class);
        assertEquals("70.6", ((UnitTextView) result.findViewById(R.id.tv_distance)).getText().toString());
        // With no oximeter reading, the result shows 0 for SpO2.
        assertEquals("0", ((UnitTextView) result.findViewById(R.id.utv_oxygen_0)).getText().toString());
    }

    /** Only walking swings count: small sways and fast shaking of the phone are no steps. */
    @Test
    public void countsOnlyWalkingSwings() {
        rule.login();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(accelerometer);
        SelfTest6mwtActivity test = Robolectric.buildActivity(SelfTest6mwtActivity.class,
                SelfTest6mwtActivity.jumpIntent(Robolectric.buildActivity(Activity.class).setup().get(), new BorgData(0, "没有")))
                .setup().get();
        ((CheckBox) test.findViewById(R.id.cb_device)).setChecked(false);
        test.findViewById(R.id.btn_start).performClick();

        // Amplitude 4 at 4 samples a swing is 12.5 swings a second for 4 s: fast shaking that the
        // counter is expected to reject.
        swing(accelerometer, 4f, 4, 50);
        // Walking pace (25 samples, 2 a second) but only 0.5 m/s² around gravity: a sway too small
        // to count.
        swing(accelerometer, 0.5f, SAMPLES_PER_STEP, 50);
        // Idles the looper so any step-count update reaches the view before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0", text(test, R.id.tv_steps));
        // Real steps after the noise are all counted, so the noise left no state that swallows
        // them.
        walk(accelerometer, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("20", text(test, R.id.tv_steps));
    }

    /** The Borg screen the activity opened for a result: the user picks a level and confirms. */
    private static void borg(Activity from, int level) {
        // Takes the intent off Robolectric's started-for-result list. Calling this twice for one
        // launch would find nothing the second time.
        Intent opened = shadowOf(from).getNextStartedActivityForResult().intent;
        // taken off the plain list of started screens too
        assertEquals(opened, shadowOf(from).getNextStartedActivity());
        assertEquals(SelfTest6mwtBorgActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the very intent that was opened, so the Borg screen gets its extras and
        // request.
        SelfTest6mwtBorgActivity borg = Robolectric.buildActivity(SelfTest6mwtBorgActivity.class, opened).setup().get();
        borg.findViewById(level).performClick();
        borg.findViewById(R.id.btn_save).performClick();
        assertTrue(borg.isFinishing());
        // Robolectric does not route results between separately built activities, so the result
        // code and intent are handed back to the opener's onActivityResult here.
        shadowOf(from).receiveResult(opened, shadowOf(borg).getResultCode(), shadowOf(borg).getResultIntent());
    }

    /** Steps as the accelerometer sees them: one swing of the acceleration around gravity each. */
    private void walk(Sensor accelerometer, int steps) {
        // 3 m/s² swings at 25 samples each: 2 steps a second at 50 Hz.
        swing(accelerometer, 3f, SAMPLES_PER_STEP, steps);
    }

    /** Swings of the acceleration around gravity, sampled at 50 Hz. */
    private void swing(Sensor accelerometer, float amplitude, int samplesPerSwing, int swings) {
        for (int i = 0; i < swings * samplesPerSwing; i++) {
            // One full sine cycle every samplesPerSwing samples; with 25 that is 0.5 s per swing.
            double phase = 2 * Math.PI * i / samplesPerSwing;
            // Only z moves, around SensorManager.GRAVITY_EARTH. x and y stay fixed, so the swing
            // size is set by amplitude alone.
            float z = (float) (SensorManager.GRAVITY_EARTH + amplitude * Math.sin(phase));
            // 20,000,000 ns = 20 ms between samples, that is 50 Hz.
            sensorTime += 20_000_000L;
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0.5f, 1.0f, z}).setTimestamp(sensorTime).build());
        }
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
