/*
 * Robolectric tests of the data repair screen, reached from the Me tab of a real MainActivity.
 * Each test seeds the server's store, the local LitePal database or both, taps one repair row,
 * accepts the warning, then reads the result dialog's message along with both databases. setUp
 * logs in and fixes now, which is also the id of records created on the phone so they can be found
 * afterwards. closeMain destroys the MainActivity that open() built.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import adapter.ProfileAdapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbImgRelates;
import custom.wbr.com.libdb.DBMedcin;
import stubserver.Store;
import wbr.com.libbase.TimeUtils;

/**
 * Data repair (Me → 数据修复): each row first sends what the phone still holds unsent, then pages
 * the user's records back from the server into the local database.
 */
@RunWith(RobolectricTestRunner.class)
public class DataFixActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private Context app;
    private String userId;
    private long now;
    /**
     * Kept so closeMain can destroy it; it stays null when a test never opens the screen.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        userId = Store.text(rule.login(), "userId");
        now = System.currentTimeMillis();
    }

    @Test
    public void repairingTheMedicalRecordRestoresItsReports() throws IOException {
        // a report the server has (with its two photos), which this phone lost
        JsonObject report = new JsonObject();
        // The server's report uses now - 1000 so its id differs from the phone's report, which
        // uses now.
        report.addProperty("checklistId", now - 1000);
        report.addProperty("checkType", "胸部CT");
        report.addProperty("checkDate", "2026-11-20");
        report.addProperty("remark", "");
        JsonArray photos = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject photo = new JsonObject();
            photo.addProperty("imgNo", i);
            photo.addProperty("imgStr", "upload/ct" + i + "_s.jpg");
            photo.addProperty("imgUrl", "upload/ct" + i + ".jpg");
            photos.add(photo);
        }
        report.add("imgRelates", photos);
        // Upserted by checklistId under the logged-in user, as the app's upload would store it.
        rule.server.store.upsert("checklist", "checklistId", userId, report);
        // and a report made on this phone that was never sent
        saveNewSheet(picture().getPath());

        DataFixActivity screen = open();
        repair(screen, R.id.btn_fix_bingli);

        assertEquals("已完成修复", resultMessage());
        List<BrzDbCheckList> sheets = BrzDbCheckList.loadAllValid(app, BrzDbCheckList.class);
        // Two sheets: the server's report and the phone's own.
        assertEquals(2, sheets.size());
        assertEquals("胸部CT", BrzDbCheckList.loadByChecklistId(app, now - 1000).checkType);
        // The second of the two photos, imgNo 1, keeps the imgUrl the server stored.
        assertEquals("upload/ct1.jpg", BrzDbCheckList.loadDbImgRelatesByCheckListId(app, now - 1000).get(1).imgUrl);
        // the phone's own report went up first, with its photo, and came back from the server
        assertEquals(2, rule.server.store.live("checklist", userId).size());
        List<BrzDbImgRelates> own = BrzDbCheckList.loadDbImgRelatesByCheckListId(app, now);
        assertEquals(1, own.size());
        assertTrue(new File(rule.server.uploadDir, own.get(0).imgUrl.substring("upload/".length())).isFile());
        // Nothing is left pending upload after the repair.
        assertTrue(BrzDbCheckList.loadAllNeedUpload(app, BrzDbCheckList.class).isEmpty());
    }

    /** A new report whose photo went up but whose post failed is sent by the repair, not wiped. */
    @Test
    public void repairingTheMedicalRecordSendsAReportWhosePhotosAreAlreadyUp() {
        // No file is written at this path: the photo is already marked sent, so the repair must
        // not need to read it.
        saveNewSheet(new File(app.getCacheDir(), "report.png").getPath());
        // the photo's upload succeeded (the app marks it sent), the report's own post did not
        BrzDbImgRelates.updateImg(app, "upload/blood_s.jpg", "upload/blood.jpg", now, 0);

        DataFixActivity screen = open();
        repair(screen, R.id.btn_fix_bingli);

        assertEquals("已完成修复", resultMessage());
        // The report is sent exactly once.
        assertEquals(1, rule.server.store.live("checklist", userId).size());
        assertEquals("血常规", BrzDbCheckList.loadByChecklistId(app, now).checkType);
        assertEquals("upload/blood.jpg", BrzDbCheckList.loadDbImgRelatesByCheckListId(app, now).get(0).imgUrl);
    }

    @Test
    public void repairingSpo2RestoresEveryPageOfReadings() {
        // twelve readings on the server (two pages), one new reading still on the phone
        for (int i = 0; i < 12; i++) {
            JsonObject reading = new JsonObject();
            // Ids step back 100000 ms per reading, and test days are one day apart: reading 0 is
            // today and reading 11 is eleven days back; the ox value cycles through 90 to 97 with
            // i % 8.
            reading.addProperty("oxId", now - 100000 * (i + 1));
            reading.addProperty("ox", 90 + i % 8);
            reading.addProperty("heartRate", 70);
            reading.addProperty("testDay", now - 86400000L * i);
            reading.addProperty("createTime", TimeUtils.stamp2Time(now - 86400000L * i, "yyyy-MM-dd HH:mm:ss"));
            reading.addProperty("updateTime", TimeUtils.stamp2Time(now - 86400000L * i, "yyyy-MM-dd HH:mm:ss"));
            rule.server.store.upsert("ox", "oxId", userId, reading);
        }
        BrzDbBloodOxygen mine = new BrzDbBloodOxygen();
        mine.oxId = now;
        mine.ox = 96;
        mine.testDay = now;
        mine.createTime = TimeUtils.stamp2Time(now, "yyyy-MM-dd HH:mm:ss");
        mine.updateTime = mine.createTime;
        // Saved through localOperation with 1, the same call saveNewSheet uses for records not yet
        // sent.
        mine.localOperation(app, 1);

        DataFixActivity screen = open();
        repair(screen, R.id.btn_fix_xueyang);

        assertEquals("已完成修复", resultMessage());
        // Twelve server readings plus the phone's one give thirteen, both on the phone and on the
        // server.
        assertEquals(13, BrzDbBloodOxygen.loadAllValid(app, BrzDbBloodOxygen.class).size());
        assertEquals(13, rule.server.store.live("ox", userId).size());
        assertTrue(BrzDbBloodOxygen.loadAllNeedUpload(app, BrzDbBloodOxygen.class).isEmpty());
    }

    @Test
    public void repairingTheMedicineListRestoresTheCatalogue() {
        // Checks that the catalogue starts empty, so the count below can only come from the
        // repair.
        assertTrue(DataSupport.findAll(DBMedcin.class).isEmpty());

        DataFixActivity screen = open();
        repair(screen, R.id.btn_fix_yaopinku);

        assertEquals("已完成修复", resultMessage());
        assertEquals(rule.server.store.table("medicine").size(), DataSupport.findAll(DBMedcin.class).size());
        assertEquals("硫酸沙丁胺醇吸入气雾剂", DBMedcin.getMedicineById(1004).getMedName());
    }

    @Test
    public void aRepairThatCannotReachTheServerSaysSo() throws IOException {
        DataFixActivity screen = open();
        // Port 0 picks a free port that is closed again when the try block ends, so connections to
        // it are refused; the property is set after open(), so the Me tab loads normally and only
        // the repair's requests fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("brz.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        repair(screen, R.id.btn_fix_yaopinku);

        assertEquals("修复失败，请检查后重试", resultMessage());
    }

    /** Me page → the row "数据修复", as the user gets there. */
    /** A blood-test report made on this phone, with one photo at photoPath, not sent yet. */
    private void saveNewSheet(String photoPath) {
        BrzDbCheckList sheet = new BrzDbCheckList();
        sheet.checklistId = now;
        sheet.checkType = "血常规";
        sheet.checkDate = "2026-12-01";
        sheet.createTime = TimeUtils.stamp2Time(now, "yyyy-MM-dd HH:mm:ss");
        BrzDbImgRelates picked = new BrzDbImgRelates();
        // The same checklistId links the photo to the sheet.
        picked.checklistId = now;
        picked.imgNo = 0;
        picked.localImgPath = photoPath;
        picked.localOperation(app, 1);
        sheet.localOperation(app, 1);
    }

    private DataFixActivity open() {
        // setup() runs create, start and resume, so the tabs exist before the click.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_profile).performClick();
        Fragment[] me = new Fragment[1];
        // The one-element array lets the lambda hand back the fragment it found under the tag
        // "f3".
        Ui.waitFor(() -> (me[0] = main.get().getSupportFragmentManager().findFragmentByTag("f3")) != null && me[0].getView() != null);
        RecyclerView rows = me[0].getView().findViewById(R.id.recyclerView);
        // The assertion pins row 10 to the repair row, so a reordered Me list fails here rather
        // than opening another screen.
        int position = 10;
        assertEquals("数据修复", ((ProfileAdapter) rows.getAdapter()).getData().get(position).text);
        // RecyclerView creates views only for rows near the visible area, so the row is scrolled
        // in and its holder awaited before the click.
        rows.scrollToPosition(position);
        Ui.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Ui.next(main.get(), DataFixActivity.class);
    }

    /** The main screen ends with the test, so its bus subscribers don't hear the next test's events. */
    @After
    public void closeMain() {
        // Pause, stop and destroy run in lifecycle order.
        if (main != null) main.pause().stop().destroy();
    }

    /** Taps the row, confirms the warning and waits for the result dialog. */
    private void repair(DataFixActivity screen, int row) {
        screen.findViewById(row).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("修复过程中可能会有其他的数据异常，是否确认修复",
                ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm).performClick();
        // The result dialog is taken as the newest showing dialog with a confirm button that is
        // not the warning itself; comparing against confirm keeps the wait from ending on the
        // warning.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm) != null
                && ShadowDialog.getLatestDialog().isShowing());
    }

    private String resultMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    /** A photo the user picked from the gallery. */
    private File picture() throws IOException {
        File file = new File(app.getCacheDir(), "report.png");
        // An 800x600 solid-colour bitmap; the quality argument has no effect on PNG, which is
        // lossless.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF5B8CFF);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
