/*
 * Robolectric tests that drive the medical record screens the way a user would, against the stub
 * server that ServerRule holds: editing the history, adding a lab sheet with a photo, opening and
 * deleting a sheet the server already has, and the checks a new sheet must pass before it saves.
 * Each test logs in, opens the record from a plain host activity, then checks both the screens and
 * the rows left in the server's store. Sheets reach the server only through ChecklistSyncService,
 * and Robolectric records started services without running them, so a test must call
 * runChecklistSync before it reads the checklist table.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.service.ChecklistSyncService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import custom.wbr.com.libdb.BrzDbCheckList;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class BingLiActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** My medical record, as Home's 病历 opens it. */
    private BingLiActivity open() {
        // A bare Activity acts as the launcher, so the record is reached through its own
        // jumpIntent, the intent the home screen builds, rather than being built directly.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.startActivity(BingLiActivity.jumpIntent(home));
        return Ui.next(home, BingLiActivity.class);
    }

    /**
     * The cast also serves EditText and Button ids, since both extend TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * setText replaces the whole value in one change rather than simulating key presses.
     */
    private static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /** Runs the record upload the screens started, as the system runs a started service. */
    private static void runChecklistSync() {
        Intent started;
        boolean ran = false;
        // Drains every started service the shadow application recorded, not just the first, so
        // unrelated services are skipped and several upload requests are all handled in the order
        // they were started.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ChecklistSyncService.class.getName().equals(started.getComponent().getClassName())) {
                // handleIntent runs the service's work synchronously on the test thread, so the
                // server rows exist as soon as the loop ends.
                Robolectric.buildIntentService(ChecklistSyncService.class, started).handleIntent();
                ran = true;
            }
        }
        // Fails when no upload was ever queued, which catches a save that never reached the sync
        // step.
        assertTrue("the upload was not started", ran);
    }

    private JsonObject checklistOnServer() {
        // Takes every checklist row; exactly one is expected, so both a duplicate upload and a
        // missing one fail here.
        List<JsonObject> rows = rule.server.store.select("checklist", r -> true);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void writesTheMedicalHistory() {
        // The user object from login is kept to compare the userId that each saved row carries.
        JsonObject user = rule.login();
        BingLiActivity record = open();
        assertEquals("张三", text(record, R.id.tv_name));

        record.findViewById(R.id.tv_name).performClick();
        BingLiInfoActivity info = Ui.next(record, BingLiInfoActivity.class);
        // Waiting for the date shows the info screen has filled in its data before the fields are
        // typed.
        Ui.waitFor(() -> "1960-05-01".equals(text(info, R.id.tv_date)));
        type(info, R.id.edt_weight, "63.5");
        type(info, R.id.edt_bs, "慢阻肺十年");
        type(info, R.id.edt_gms, "青霉素过敏");
        type(info, R.id.edt_jzbs, "父亲哮喘");
        type(info, R.id.edt_sss, "无");
        // The counter is the typed history's length over its limit: the history typed above is
        // five characters, hence the value checked.
        assertEquals("5/120", text(info, R.id.tv_bs));
        info.findViewById(R.id.btn_save).performClick();

        // The server rows are read only once the info screen is finishing, which this test takes
        // as the end of the save.
        Ui.waitFor(info::isFinishing);
        List<JsonObject> rows = rule.server.store.select("medical", r -> true);
        assertEquals(1, rows.size());
        assertEquals(Store.text(user, "userId"), Store.text(rows.get(0), "userId"));
        assertEquals("慢阻肺十年", Store.text(rows.get(0), "medHistory"));
        assertEquals("青霉素过敏", Store.text(rows.get(0), "allergicHis"));
        assertEquals("父亲哮喘", Store.text(rows.get(0), "familyMedHis"));
        assertEquals("无", Store.text(rows.get(0), "opeHis"));
        // Weight is checked on the user object from login, not on the medical row.
        assertEquals("63.5", Store.text(user, "weight"));
        // the record shows the new history
        Ui.waitFor(() -> "慢阻肺十年".equals(text(record, R.id.tv_bs)));
        assertEquals("青霉素过敏", text(record, R.id.tv_gms));
    }

    @Test
    public void addsALabSheetWithAPhoto() {
        JsonObject user = rule.login();
        BingLiActivity record = open();
        record.findViewById(R.id.btn_add).performClick();
        AddBingLiCheckActivity add = Ui.next(record, AddBingLiCheckActivity.class);

        // the kind of sheet
        add.findViewById(R.id.linear_type).performClick();
        // The type screen offers several lists of sheet kinds; btn_jyd loads one of them, which
        // fills asynchronously, hence the wait for children.
        BingLiCheckType types = Ui.next(add, BingLiCheckType.class);
        types.findViewById(R.id.btn_jyd).performClick();
        ListView list = types.findViewById(R.id.lsv_name);
        Ui.waitFor(() -> list.getChildCount() > 0);
        assertEquals("血常规", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Position 0 with id 0 picks the first kind; picking finishes the type screen and sends
        // the name back to the add screen's tv_checkType.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(types.isFinishing());
        assertEquals("血常规", text(add, R.id.tv_checkType));

        // a photo from the gallery, kept in black and white
        add.findViewById(R.id.btn_add).performClick();
        // The photo source is chosen in a dialog, then galleryPicks answers the gallery request
        // with the named test image.
        MeTabViews.chooseInLatestDialog("选择图片");
        MeTabViews.galleryPicks(add, MeTabViews.photo("blood"));
        SelectBingLiPictureActivity select = Ui.next(add, SelectBingLiPictureActivity.class);
        select.findViewById(R.id.relative_three).performClick();
        select.findViewById(R.id.iv_toolbar_right).performClick();
        // The toolbar's right icon confirms the choice; returnResult then carries the select
        // screen's result to the add screen, which Robolectric does not deliver by itself.
        MeTabViews.returnResult(add, select);
        RecyclerView photos = add.findViewById(R.id.recycler);
        assertEquals(1, photos.getAdapter().getItemCount());

        type(add, R.id.edt_remark, "白细胞偏高");
        add.findViewById(R.id.btn_save).performClick();
        // The save closes the add screen right away; the upload itself waits in the started
        // service.
        assertEquals("保存成功", MeTabViews.latestToast());
        assertTrue(add.isFinishing());

        runChecklistSync();
        JsonObject sheet = checklistOnServer();
        assertEquals(Store.text(user, "userId"), Store.text(sheet, "userId"));
        assertEquals("血常规", Store.text(sheet, "checkType"));
        assertEquals("白细胞偏高", Store.text(sheet, "remark"));
        JsonArray imgs = sheet.getAsJsonArray("imgRelates");
        assertEquals(1, imgs.size());
        JsonObject img = imgs.get(0).getAsJsonObject();
        assertEquals("2003", Store.text(img, "imgSourceInt"));
        // Stored paths start with "upload/"; dropping that prefix gives a name inside the server's
        // upload directory, so "upload/x.jpg" is checked as "x.jpg". Both the imgStr and the
        // imgUrl file must exist.
        assertTrue(new File(rule.server.uploadDir, Store.text(img, "imgStr").substring("upload/".length())).isFile());
        assertTrue(new File(rule.server.uploadDir, Store.text(img, "imgUrl").substring("upload/".length())).isFile());

        // the record lists the new sheet
        RecyclerView sheets = record.findViewById(R.id.recyclerView);
        // The record's list refreshes after the sync, so this waits for one row showing a type.
        Ui.waitFor(() -> MeTabViews.shows(sheets, 1, R.id.tv_type));
        assertEquals("血常规", ((TextView) sheets.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void opensASheetFromTheServerAndDeletesIt() {
        JsonObject user = rule.login();
        // Writes a sheet straight into the store, bypassing the app, shaped like the app's upload
        // and marked valid, so the record must load it from the server on opening.
        JsonObject sheet = new JsonObject();
        sheet.addProperty("checklistId", 1700000000000L);
        sheet.addProperty("userId", Store.text(user, "userId"));
        sheet.addProperty("checkType", "肺功能检查");
        sheet.addProperty("checkDate", "2024-03-02");
        sheet.addProperty("remark", "FEV1 下降");
        sheet.addProperty("createTime", "2024-03-02 10:00:00");
        sheet.addProperty("updateTime", "2024-03-02 10:00:00");
        sheet.add("imgRelates", new JsonArray());
        sheet.addProperty("validFlag", true);
        sheet.addProperty("_stamp", rule.server.store.stamp());
        rule.server.store.insert("checklist", sheet);

        BingLiActivity record = open();
        RecyclerView sheets = record.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> MeTabViews.shows(sheets, 1, R.id.tv_type));
        sheets.getChildAt(0).performClick();
        BingLiCheckInfoActivity info = Ui.next(record, BingLiCheckInfoActivity.class);
        assertEquals("肺功能检查", text(info, R.id.tv_checkType));
        assertEquals("2024-03-02", text(info, R.id.tv_date));
        assertEquals("FEV1 下降", text(info, R.id.edt_remark));

        // On the detail screen btn_save removes the sheet: the server row is kept, but the same
        // sync service flips its validFlag to false.
        info.findViewById(R.id.btn_save).performClick();
        assertTrue(info.isFinishing());
        runChecklistSync();
        assertFalse(checklistOnServer().get("validFlag").getAsBoolean());
    }

    @Test
    public void aSheetNeedsACheckTypeAndAPhoto() {
        rule.login();
        // Built directly, with no type picked and no photo, to reach the save checks.
        AddBingLiCheckActivity add = Robolectric.buildActivity(AddBingLiCheckActivity.class).setup().get();
        add.findViewById(R.id.btn_save).performClick();
        // The first save fails on the photo, yet after the type is cleared it fails on the type
        // although there is still no photo; so the type is checked before the photo, and the
        // screen starts with some type filled in.
        assertEquals("请选择图片", MeTabViews.latestToast());

        type(add, R.id.tv_checkType, "");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择检查项", MeTabViews.latestToast());

        assertFalse(add.isFinishing());
        // Neither failed save wrote a local sheet.
        assertTrue(BrzDbCheckList.loadAllValid(add, BrzDbCheckList.class).isEmpty());
    }
}
