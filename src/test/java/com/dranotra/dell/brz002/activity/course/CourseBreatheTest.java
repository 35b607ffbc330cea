/*
 * Runs the breathing course under Robolectric with a fake BLE trainer provided by BleManager.
 * trainerInRange grants location, turns Bluetooth on and registers a fake device whose GATT
 * connection exposes a service with a write and a notify characteristic. The tests walk from the
 * course list to CourseBreatheActivity after CourseUtils.clear. With the Choreographer paused,
 * they move time with idle in 100 ms steps and push hand-built trainer frames through
 * BleManager.pushData. They then check the result screen and what the stub server stored.
 */
package com.dranotra.dell.brz002.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dranotra.baseble.BleDevice;
import com.dranotra.baseble.BleManager;
import com.dranotra.baseble.HexUtil;
import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.MeTabViews;
import com.dranotra.dell.brz002.activity.course.breathe.CourseBreatheActivity;
import com.dranotra.dell.brz002.activity.course.breathe.CourseBreatheHistoryActivity;
import com.google.gson.JsonObject;

import custom.wbr.com.libcommonview.widget.UnitTextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import stubserver.Store;
import utils.CourseUtils;

@RunWith(RobolectricTestRunner.class)
public class CourseBreatheTest {

    /**
     * BleManager keys both the written commands and the pushed frames by this address.
     */
    private static final String TRAINER_ADDRESS = "AA:BB:CC:DD:EE:21";

    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void trainerInRange() {
        Application app = RuntimeEnvironment.getApplication();
        // BLE scanning on Android needs location permission and, on many versions, location turned
        // on; both are set so the screen's scan can go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Making the Chinese locale available lets the screen's TextToSpeech accept its language,
        // which the spoken-prompt asserts rely on.
        ShadowTextToSpeech.addLanguageAvailability(Locale.SIMPLIFIED_CHINESE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // BleManager is a single shared instance, so fakes left by an earlier test are cleared
        // before the trainer is added.
        BleManager.getInstance().resetFakes();
        BleDevice trainer = BleManager.getInstance().addFakeDevice("BRZ-T01", TRAINER_ADDRESS);
        shadowOf(trainer.getDevice()).setName("BRZ-T01");
        // The app matches the service and characteristics by these UUIDs after connecting; the
        // write characteristic takes commands and the notify one carries the trainer's frames.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        // The service is added only when a GATT connection is made, so it appears the way a real
        // device reveals it on discovery.
        shadowOf(trainer.getDevice()).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));
    }

    /**
     * The breathing course with the trainer: the rate set in the settings paces the animation and
     * its spoken prompts, the trainer is found and started, its frames draw the airflow curve, and
     * at the set duration the result screen shows the breath ratio (exhaling samples to inhaling
     * ones); the stored session then shows in the course's history.
     */
    @Test
    public void trainerSessionIsStoredWithItsBreathRatio() {
        String userId = Store.text(rule.login(), "userId");
        CourseUtils.clear();
        CourseHomeActivity home = Courses.openFromList(Courses.openList(), Courses.TRAINER);
        Courses.tickAndStart(home);
        CourseBreatheActivity breathe = Courses.nextFocused(home, CourseBreatheActivity.class);
        assertEquals("持续时间1分钟", Courses.text(breathe, R.id.tv_time_set));
        // the phone's speech engine is ready
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The engine's init callback is fired by hand with SUCCESS, so the screen treats speech as
        // ready.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // settings: 10 breaths a minute instead of the course's first option (6)
        breathe.findViewById(R.id.iv_toolbar_right).performClick();
        CourseSettingActivity settings = Ui.next(breathe, CourseSettingActivity.class);
        assertEquals("6次/分钟", Courses.text(settings, R.id.tv_breathe_times_value));
        settings.findViewById(R.id.tv_breathe_times_value).performClick();
        NumberPicker picker = MeTabViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof NumberPicker);
        // Value 1 is the picker's second option, which the next assertion shows is 10 per minute.
        picker.setValue(1);
        MeTabViews.tapInLatestDialog("确定");
        assertEquals("10次/分钟", Courses.text(settings, R.id.tv_breathe_times_value));
        settings.finish();
        // The breathe screen is handed window focus again by hand after settings close; the
        // 6-second breath checked later shows that the new rate took effect.
        breathe.onWindowFocusChanged(true);

        // the trainer: found, connected, told to stop and then to start measuring
        breathe.findViewById(R.id.btn_ble).performClick();
        Ui.waitFor(() -> "监测中".equals(Courses.text(breathe, R.id.btn_ble)));
        Ui.waitFor(() -> BleManager.getInstance().getWrittenData(TRAINER_ADDRESS).size() == 2);
        List<byte[]> written = BleManager.getInstance().getWrittenData(TRAINER_ADDRESS);
        // Each command ends with the XOR of its earlier bytes, as in frame(): c7^04^03^00 gives
        // c0, and changing the fourth byte to 01 gives c1.
        assertEquals("c7040300c0", HexUtil.encodeHexStr(written.get(0)));
        assertEquals("c7040301c1", HexUtil.encodeHexStr(written.get(1)));

        // Pausing the Choreographer before start makes animation frames arrive only as idle moves
        // the clock.
        animationFollowsTheClock();
        breathe.findViewById(R.id.btn_start).performClick();
        assertEquals(View.VISIBLE, breathe.findViewById(R.id.lineView).getVisibility());
        // Only frames with header C8 and command 4 are expected to count: four exhaling against
        // two inhaling gives the 2.0 ratio, while the still frame and the two bad ones are
        // ignored.
        for (int i = 0; i < 4; i++) push(frame(0xC8, 4, 0, 5));     // exhaling
        for (int i = 0; i < 2; i++) push(frame(0xC8, 4, 1, 5));     // inhaling
        push(frame(0xC8, 4, 2, 5));                                 // still
        push(frame(0x00, 4, 1, 5));                                 // not a trainer frame
        push(frame(0xC8, 5, 1, 5));                                 // another command
        // one breath every 6 seconds: breathe out at four fifths of it
        idle(4500);
        assertEquals(List.of("吸气"), engine.getSpokenTextList());
        idle(1000);
        assertEquals(List.of("吸气", "呼气"), engine.getSpokenTextList());
        // At most 600 steps of 100 ms, 60 s, covers the rest of the one-minute session; the loop
        // stops as soon as the screen finishes, so the clock is not pushed further.
        for (int s = 0; s < 600 && !breathe.isFinishing(); s++) {
            idle(100);
        }
        assertTrue(breathe.isFinishing());
        assertEquals("01:00", Courses.text(breathe, R.id.tv_time));
        // the system pauses the screen it finishes, and its clock with it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(breathe);

        CourseBreatheResultActivity result = Ui.next(breathe, CourseBreatheResultActivity.class);
        assertEquals("01:00", Courses.text(result, R.id.tv_time));
        assertEquals(View.VISIBLE, result.findViewById(R.id.cl_breathe).getVisibility());
        // Four exhaling frames over two inhaling ones (40 samples to 20) shows as 2.0/1.
        assertEquals("2.0/1", ((UnitTextView) result.findViewById(R.id.ut_breathe_rate)).getText().toString());
        result.findViewById(R.id.tv_em_1).performClick();
        result.findViewById(R.id.tv_toolbar_right).performClick();
        Ui.waitFor(result::isFinishing);
        // The stored session carries 60000 ms for the minute, the 2.0 ratio in result1, the
        // reference ratio in result2 and the chosen 10 breaths per minute in result4.
        JsonObject session = rule.server.store.table("trainresult").get(0);
        assertEquals(userId, Store.text(session, "userId"));
        assertEquals("1001", Store.text(session, "courseId"));
        assertEquals("60000", Store.text(session, "trainDuration"));
        assertEquals("2.0", Store.text(session, "result1"));
        assertEquals("4/1", Store.text(session, "result2"));
        assertEquals("1", Store.text(session, "result3"));
        assertEquals("10", Store.text(session, "result4"));

        // the course's history (the page's clock icon)
        Ui.waitFor(() -> "开始第 2 次训练".equals(Courses.text(home, R.id.btn_start)));
        home.findViewById(R.id.session_history).performClick();
        CourseBreatheHistoryActivity history = Ui.next(home, CourseBreatheHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recycler);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_breathe_duration) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // History formats the duration as hours, minutes and seconds and the ratio with two
        // decimals, unlike the result screen's one decimal.
        assertEquals("呼吸时长    00:01:00", ((TextView) row.findViewById(R.id.tv_breathe_duration)).getText().toString());
        assertEquals("呼吸比    2.00/1", ((TextView) row.findViewById(R.id.tv_breathe_percent)).getText().toString());
        assertEquals("参考呼吸比    4/1", ((TextView) row.findViewById(R.id.tv_breathe_targetPercent)).getText().toString());
    }

    /**
     * Stopping before a minute asks whether to end early: "取消" breathes on, "结束" leaves
     * without a result.
     */
    @Test
    public void sessionUnderAMinuteEndsWithoutAResult() {
        rule.login();
        CourseUtils.clear();
        CourseHomeActivity home = Courses.openFromList(Courses.openList(), Courses.TRAINER);
        Courses.tickAndStart(home);
        CourseBreatheActivity breathe = Courses.nextFocused(home, CourseBreatheActivity.class);
        View start = breathe.findViewById(R.id.btn_start);
        animationFollowsTheClock();
        start.performClick();
        // 20.3 s puts the clock just past twenty seconds, so the display reads 00:20 however the
        // tick at exactly 20 s falls.
        idle(20_300);
        assertEquals("00:20", Courses.text(breathe, R.id.tv_time));

        // Tapping start while the session runs stops it; under a minute it first asks whether to
        // end early.
        start.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("本次训练时间未到，是否提前结束？", Courses.text(ask, R.id.dialog_message));
        MeTabViews.tapInLatestDialog("取消");
        // Cancelling lets the session run on: ten more seconds takes the display to 00:30.
        idle(10_000);
        assertEquals("00:30", Courses.text(breathe, R.id.tv_time));

        start.performClick();
        MeTabViews.tapInLatestDialog("结束");
        assertTrue(breathe.isFinishing());
        // Ending early opens no result screen.
        assertNull(shadowOf(breathe).getNextStartedActivity());
        // Waits a real second so that any upload would have had time to reach the store before the
        // table is checked empty.
        long end = System.currentTimeMillis() + 1000;
        Ui.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(rule.server.store.table("trainresult").isEmpty());
    }

    /** Lets the clock run in steps of a tenth of a second, as the screen's frames see it. */
    private static void idle(long millis) {
        // Steps of 100 ms, the last one cut by Math.min so the total is exactly millis: idle(4500)
        // runs 45 steps, and idle(250) would run 100, 100 and 50.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
        }
    }

    /** The breathing animation draws its frames as the clock goes, not all at once whenever the looper idles. */
    private static void animationFollowsTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * A trainer frame: header (C8), checksum index, command (4: pressure), sign (1 inhaling, 2
     * still, else exhaling), ten samples, checksum.
     */
    private static byte[] frame(int header, int command, int sign, int sample) {
        byte[] frame = new byte[15];
        frame[0] = (byte) header;
        // Byte 1 holds 14, the index of the checksum byte.
        frame[1] = 14;
        frame[2] = (byte) command;
        frame[3] = (byte) sign;
        // The ten samples fill bytes 4 to 13.
        for (int i = 4; i < 14; i++) frame[i] = (byte) sample;
        byte x = 0;
        // The checksum is the XOR of bytes 0 to 13; byte arithmetic keeps header 0xC8 to eight
        // bits.
        for (int i = 0; i < 14; i++) x ^= frame[i];
        frame[14] = x;
        return frame;
    }

    private static void push(byte[] frame) {
        BleManager.getInstance().pushData(TRAINER_ADDRESS, frame);
    }
}
