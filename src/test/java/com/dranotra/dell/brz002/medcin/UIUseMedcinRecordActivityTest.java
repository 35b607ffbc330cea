/*
 * Robolectric tests drive the medication history screen and its list adapter against the stub
 * server that ServerRule starts. Each scenario logs in and seeds catalogue, plan or device data,
 * either through MedTests helpers or through local database writes. It then opens the screen from
 * the Daily tab, clicks views and polls with Ui.waitFor until the screen's later updates arrive.
 * Uploads are checked by running the started services and reading the store's live rows. The pill
 * box scenario scripts an exchange with a fake BLE device: answer waits for each command the app
 * writes, then pushes a reply that frame builds.
 */
package com.dranotra.dell.brz002.medcin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.MedicineRecordHisAdapter;
import bean.MedHisBean;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.MedTests;
import com.dranotra.dell.brz002.activity.UIUseMedcinAddActivity;
import com.dranotra.dell.brz002.fragment.DailyFragment;
import com.dranotra.baseble.BleManager;
import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.seeker.calendar.CalendarDay;
import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.utils.CalendarUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import custom.wbr.com.libcommonview.widget.UnitTextView;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.DBMedcin;
import org.litepal.crud.DataSupport;
import stubserver.Store;
import utils.CommonUtils;
import utils.TelCheck;

@RunWith(RobolectricTestRunner.class)
public class UIUseMedcinRecordActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Reads the text of a UnitTextView, or else casts the view to TextView; a view of any other
     * type throws ClassCastException, and an id missing under root yields null and so a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof UnitTextView ? ((UnitTextView) v).getText().toString() : ((TextView) v).getText().toString();
    }

    /**
     * From the Daily tab's medication card: the history sums the week's planned doses, draws them, takes a manual count for today
     * (uploaded), shows another day of the strip and another range of the calendar.
     */
    @Test
    public void weekHistoryManualCountDaysAndRange() {
        // The login reply supplies the userId under which the stub store files this user's
        // uploaded rows, used by every later server check.
        String userId = Store.text(rule.login(), "userId");
        MedTests.loadCatalogue(rule);
        MedTests.syncedPlan(rule, userId, 1005, "茶碱缓释片", "片剂", 2, "8:00,20:00", 70);

        DailyFragment daily = MedTests.openDaily();
        MedTests.row(daily.requireView().findViewById(R.id.lsv_medcin), "茶碱缓释片").findViewById(R.id.ll_msg).performClick();
        // Clicking ll_msg on the medicine's row in the Daily card opens the history screen, which
        // Ui.next returns once it has started.
        UIUseMedcinRecordActivity screen = Ui.next(daily.requireActivity(), UIUseMedcinRecordActivity.class);
        // The week's planned total is two times a day ("8:00,20:00") over seven days, so 2 × 7 =
        // 14; it is polled because the figure arrives after the screen opens.
        Ui.waitFor(() -> "14".equals(text(screen.getWindow().getDecorView(), R.id.utv_plan)));
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.utv_real));
        BarChart chart = screen.findViewById(R.id.barChart);
        Ui.waitFor(() -> chart.getData() != null);
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        // Index 6 is the last of the seven daily entries, today, and its value 2 matches the
        // plan's two doses a day.
        assertEquals(2f, chart.getData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0.01f);

        // today's manual count: 2
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        MedTests.row(list, "茶碱缓释片").findViewById(R.id.iv_arrow).performClick();
        // The row's arrow opens a dialog holding a NumberPicker; the newest dialog shadow is that
        // dialog, and its confirm text applies the picked value.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class)).setValue(2);
        MedTests.findText(picker.getWindow().getDecorView(), "确定").performClick();
        Ui.waitFor(() -> "2".equals(text(screen.getWindow().getDecorView(), R.id.utv_real)));
        assertEquals("2", text(MedTests.row(list, "茶碱缓释片"), R.id.tv_medCountReal));
        // Runs the services the screen started, so the count reaches the stub server; a count of 2
        // is stored as two medrecord rows, both for medicine 1005.
        MedTests.runStartedServices();
        assertEquals(2, rule.server.store.live("medrecord", userId).size());
        assertEquals("1005", Store.text(rule.server.store.live("medrecord", userId).get(0), "medId"));

        // the first day of the strip: no dose taken that day
        RecyclerView strip = screen.findViewById(R.id.recyclerCal);
        // Position 0 of the strip is six days before today, so its day number is what the date
        // label must show after the click.
        CalendarDay first = CalendarUtils.nextDay(-6);
        strip.scrollToPosition(0);
        Ui.waitFor(() -> strip.findViewHolderForAdapterPosition(0) != null);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Ui.waitFor(() -> String.valueOf(first.day).equals(text(screen.getWindow().getDecorView(), R.id.tv_date_pic)));
        // Doses were entered only for today, so that earlier day's real count reads 0.
        Ui.waitFor(() -> "0".equals(text(MedTests.row(list, "茶碱缓释片"), R.id.tv_medCountReal)));

        // the 1st to the 5th of last month
        screen.findViewById(R.id.tv_date).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        // imgv_pre steps the calendar back one month before the 1st and the 5th are clicked as the
        // start and end of the range.
        range.findViewById(R.id.imgv_pre).performClick();
        SmartCalendarView calendar = range.findViewById(R.id.smartCalendar);
        // The month page may not be laid out yet, and shownMonth returns null until one is.
        Ui.waitFor(() -> shownMonth(calendar) != null);
        MedTests.findText(shownMonth(calendar), "1").performClick();
        MedTests.findText(shownMonth(calendar), "5").performClick();
        // The right toolbar button confirms the range and closes the dialog, which the next
        // assertion checks.
        range.findViewById(R.id.tv_toolbar_right).performClick();
        assertTrue(!range.isShowing());
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Calendar.MONTH is zero-based, hence the +1; the label joins the year, the month and both
        // day numbers with the date characters the screen uses.
        assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月1日~" + (last.get(Calendar.MONTH) + 1) + "月5日",
                text(screen.getWindow().getDecorView(), R.id.tv_date));
        // Five days at two doses a day give the planned total 10, and nothing was taken in that
        // range, so the real count stays 0.
        Ui.waitFor(() -> "10".equals(text(screen.getWindow().getDecorView(), R.id.utv_plan)));
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.utv_real));
    }

    /**
     * The pill box: 同步 on the inhaler's row finds the bound box, sets its clock, reads its two
     * doses of today and stores them as records (uploaded).
     */
    @Test
    public void syncsThePillBox() {
        String userId = Store.text(rule.login(), "userId");
        MedTests.loadCatalogue(rule);
        MedTests.syncedPlan(rule, userId, 1001, "噻托溴铵粉吸入剂", "粉雾剂", 1, "8:00", 3);
        Application app = RuntimeEnvironment.getApplication();
        // A pill box bound to medicine 1001 is saved as a locally added row, and the services run
        // next upload it.
        BrzDbDevice box = new BrzDbDevice();
        box.devId = 1_600_000_000_001L;
        box.medId = 1001;
        box.devType = "01";
        box.devName = "BRZ-0001";
        box.macAddress = "AABBCCDDEEF1";
        box.createTime = "2024-01-01 08:00:00";
        box.updateTime = box.createTime;
        box.localOperation(app, 1);
        MedTests.runStartedServices();

        // The shadows switch Bluetooth on, grant both location permissions and enable location
        // before the fake device is registered.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BleManager ble = BleManager.getInstance();
        // BleManager is a shared singleton, so fakes left by earlier tests are cleared before the
        // box is added under its name and address.
        ble.resetFakes();
        ble.addFakeDevice("BRZ-0001", BOX);

        DailyFragment daily = MedTests.openDaily();
        MedTests.row(daily.requireView().findViewById(R.id.lsv_medcin), "噻托溴铵粉吸入剂").findViewById(R.id.ll_msg).performClick();
        UIUseMedcinRecordActivity screen = Ui.next(daily.requireActivity(), UIUseMedcinRecordActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View row = MedTests.row(list, "噻托溴铵粉吸入剂");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_sync).getVisibility());
        row.findViewById(R.id.tv_sync).performClick();

        // the box answers each command the app writes
        answer(ble, 0x04, new byte[]{1});
        // Each answer waits for a fresh write of its command, so the replies follow the order in
        // which the app sends its commands.
        answer(ble, 0x02, new byte[]{0, 2});
        Calendar now = Calendar.getInstance();
        // The date bytes are the year less 2000, the one-based month (Calendar.MONTH starts at 0)
        // and the day of the month.
        byte[] date = {(byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH)};
        answer(ble, 0x03, new byte[]{date[0], date[1], date[2], 8, 0, 0});
        // A second reply to the same command is pushed without waiting for another write, which
        // gives a second dose at 20:00 after the first at 8:00.
        ble.pushData(BOX, frame(0x03, new byte[]{date[0], date[1], date[2], 20, 0, 0}));
        answer(ble, 0x06, new byte[]{1});

        // the list shows the doses once the user pulls to refresh
        MedTests.runStartedServices();
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoRefresh();
        // The two doses read from the box become two stored records, each carrying the medicine id
        // and the box's devId.
        Ui.waitFor(() -> "2".equals(text(MedTests.row(list, "噻托溴铵粉吸入剂"), R.id.tv_medCountReal)));
        List<JsonObject> stored = rule.server.store.live("medrecord", userId);
        assertEquals(2, stored.size());
        assertEquals("1001", Store.text(stored.get(0), "medId"));
        assertEquals(String.valueOf(box.devId), Store.text(stored.get(0), "devId"));
    }

    /** A history row that showed an urgent medicine, reused for a planned one with a pill box, loses the urgent mark. */
    @Test
    public void aReusedRowDropsTheUrgentMark() {
        Application app = RuntimeEnvironment.getApplication();
        DBMedcin med = new DBMedcin();
        med.medName = "沙丁胺醇气雾剂";
        med.medType = "气雾剂";
        MedicineRecordHisAdapter adapter = new MedicineRecordHisAdapter();
        // Both beans share one medicine: the first carries a BrzDbUrgentMed and a null device, the
        // second a BrzDbMedicinePlan and a BrzDbDevice.
        adapter.setNewInstance(new ArrayList<>(List.of(new MedHisBean(null, med, new BrzDbUrgentMed(), null, 1, 1, 0),
                new MedHisBean(null, med, new BrzDbMedicinePlan(), new BrzDbDevice(), 1, 0, 1))));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // One view holder is created and bound twice, first to position 0 and then to position 1,
        // the way a RecyclerView reuses a row.
        BaseViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        TextView name = row.getView(R.id.tv_medcin_name);
        adapter.onBindViewHolder(row, 0);
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the drawable on
        // the right of the name.
        assertNotNull(name.getCompoundDrawables()[2]);
        adapter.onBindViewHolder(row, 1);
        assertNull(name.getCompoundDrawables()[2]);
    }

    /** The older dose-entry screen, saved with an urgent medicine listed: its dose stays an urgent one. */
    @Test
    public void theDoseEntryKeepsUrgentDosesUrgent() {
        rule.login();
        MedTests.loadCatalogue(rule);
        Application app = RuntimeEnvironment.getApplication();
        BrzDbUrgentMed urgent = new BrzDbUrgentMed();
        urgent.medId = 1004;
        urgent.urgentType = true;
        // An urgent-medicine entry for 1004 and today's urgent dose of 2 are saved locally before
        // the screen opens, so the screen starts with them.
        urgent.localOperation(app, 1);
        long today = TelCheck.getTime(CommonUtils.getCurrentDay());
        BrzDbMedRecord.newRecord(1004, 0, today, today, 2, true).localOperation(app, 1);

        UIUseMedcinAddActivity screen = Robolectric.buildActivity(UIUseMedcinAddActivity.class).setup().get();
        screen.findViewById(R.id.btn_submit).performClick();
        // Counts only rows whose localStatus is not negative; exactly one row means submitting
        // added no second dose, and that row must keep urgentType.
        List<BrzDbMedRecord> doses = DataSupport.where("medId = 1004 and localStatus >= 0").find(BrzDbMedRecord.class);
        assertEquals(1, doses.size());
        assertTrue(doses.get(0).urgentType);
    }

    /**
     * The colon-separated form of the box's macAddress; the fake device, the written data and the
     * pushed replies are all keyed by it.
     */
    private static final String BOX = "AA:BB:CC:DD:EE:F1";

    /** Waits for the app to write the command to the box, then sends the box's reply. */
    private static void answer(BleManager ble, int command, byte[] payload) {
        // The writes of this command are counted before waiting, so only a write made after this
        // call releases the reply.
        int before = countWritten(ble, command);
        Ui.waitFor(() -> countWritten(ble, command) > before || (before == 0 && countWritten(ble, command) > 0));
        ble.pushData(BOX, frame(command, payload));
    }

    private static int countWritten(BleManager ble, int command) {
        int n = 0;
        for (byte[] data : ble.getWrittenData(BOX)) {
            // A written command starts with byte 0xc7 and carries the command in byte 2, and
            // arrays of two bytes or fewer are skipped; since data[2] is a signed byte, only
            // commands 0x00 to 0x7F can match.
            if (data.length > 2 && data[0] == (byte) 0xc7 && data[2] == command) n++;
        }
        return n;
    }

    /** A reply of the box: c8, the checksum's index, the command, the payload, the XOR of all before. */
    private static byte[] frame(int command, byte[] payload) {
        // For frame(0x04, {1}) the bytes are c8, 04, 04, 01 and then the checksum c8^04^04^01 =
        // c9; out[1] is always the last index, the payload length plus 3.
        byte[] out = new byte[payload.length + 4];
        out[0] = (byte) 0xc8;
        out[1] = (byte) (payload.length + 3);
        out[2] = (byte) command;
        System.arraycopy(payload, 0, out, 3, payload.length);
        byte xor = 0;
        for (int i = 0; i < out.length - 1; i++) xor ^= out[i];
        out[out.length - 1] = xor;
        return out;
    }

    /** The month page the calendar shows (the one laid out at its left edge). */
    private static View shownMonth(SmartCalendarView calendar) {
        Ui.waitFor(() -> true);
        for (int i = 0; i < calendar.getChildCount(); i++) {
            // The page at x 0 with a non-zero width is the one on screen; if no page qualifies,
            // the method returns null.
            if (calendar.getChildAt(i).getLeft() == 0 && calendar.getChildAt(i).getWidth() > 0) return calendar.getChildAt(i);
        }
        return null;
    }

    private static View find(View root, Class<?> type) {
        // Searches depth first in child order and returns root itself when it matches; it returns
        // null when nothing under root is of that type.
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
