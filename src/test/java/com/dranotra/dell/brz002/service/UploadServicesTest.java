/*
 * Robolectric tests for the sync services, each run against the stub server of ServerRule. setUp
 * logs in and fixes now and its formatted time, which the tests reuse as record ids and
 * timestamps. A test writes rows with localOperation (1 when adding, 2 for an edit, -1 for a
 * deletion), starts services with Services.start and then compares the store's live rows with
 * loadAllNeedUpload, which is empty after an accepted upload. Where answers come back on the main
 * thread, Ui.waitFor polls instead of asserting at once. One test checks OkNet's upload builder on
 * its own against a local HttpServer.
 */
package com.dranotra.dell.brz002.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import custom.wbr.com.libdb.BaseDataSupport;
import custom.wbr.com.libdb.BrzDb6mwt;
import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.BrzDbBmi;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libdb.BrzDbImgRelates;
import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.BrzDbMedicalInfo;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbTemp;
import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.BrzDbUserMed;
import custom.wbr.com.libdb.DBUser;
import stubserver.Store;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;

/**
 * The upload services the editing screens start: what the user added, changed or deleted on the
 * phone (records marked pending in the local database) reaches the server, and a record stays
 * pending until the server has taken it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServicesTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private Context app;
    private JsonObject user;
    private String userId;
    /**
     * Serves as the id of most records in a test; where two records of one kind would otherwise
     * share it, the second takes now + 1.
     */
    private long now;
    private String time;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        user = rule.login();
        userId = Store.text(user, "userId");
        now = System.currentTimeMillis();
        // The local time in the pattern that the records' createTime and updateTime fields hold.
        time = TimeUtils.stamp2Time(now, "yyyy-MM-dd HH:mm:ss");
    }

    @Test
    public void aReportWithPhotosReachesTheServerWithThePathsOfItsPhotos() throws IOException {
        // as the "add a check" screen saves it: the sheet and one row per picked photo
        BrzDbCheckList sheet = new BrzDbCheckList();
        sheet.checklistId = now;
        sheet.checkDate = "2026-12-01";
        sheet.checkType = "血常规";
        sheet.remark = "复查";
        sheet.createTime = time;
        sheet.updateTime = time;
        // The photo rows are saved before the sheet; each links to it through checklistId = now
        // and is numbered by imgNo 0 and 1.
        for (int i = 0; i < 2; i++) {
            BrzDbImgRelates photo = new BrzDbImgRelates();
            photo.checklistId = now;
            photo.imgNo = i;
            photo.localImgPath = picture("report" + i + ".png").getPath();
            photo.createTime = time;
            photo.updateTime = time;
            photo.imgSource = "2003";
            photo.localOperation(app, 1);
        }
        sheet.localOperation(app, 1);
        // and the history text of the medical record
        BrzDbMedicalInfo history = new BrzDbMedicalInfo();
        history.medicalId = now;
        history.medHistory = "慢阻肺十年";
        history.allergicHis = "青霉素";
        history.createTime = time;
        history.updateTime = time;
        history.localOperation(app, 1);

        // A single run of this service uploads the sheet, its photos and the history text, which
        // is later read from the medical table.
        Services.start(ChecklistSyncService.class);

        List<JsonObject> sheets = rule.server.store.live("checklist", userId);
        assertEquals(1, sheets.size());
        assertEquals("血常规", Store.text(sheets.get(0), "checkType"));
        JsonArray photos = sheets.get(0).getAsJsonArray("imgRelates");
        assertEquals(2, photos.size());
        for (int i = 0; i < 2; i++) {
            JsonObject photo = photos.get(i).getAsJsonObject();
            // The server lists the photos in imgNo order, so entry i must carry imgNo i.
            assertEquals(i, photo.get("imgNo").getAsInt());
            // the small and the large copy the server stored, which the app loads back from it
            assertTrue(new File(rule.server.uploadDir, Store.text(photo, "imgStr").substring("upload/".length())).isFile());
            assertTrue(new File(rule.server.uploadDir, Store.text(photo, "imgUrl").substring("upload/".length())).isFile());
        }
        // Nothing stays pending for the sheet, the photos or the history once the server has taken
        // them.
        assertTrue(BrzDbCheckList.loadAllNeedUpload(app, BrzDbCheckList.class).isEmpty());
        assertTrue(BrzDbImgRelates.loadAllNeedUpload(app, BrzDbImgRelates.class).isEmpty());
        assertEquals("青霉素", Store.text(rule.server.store.live("medical", userId).get(0), "allergicHis"));
        assertTrue(BrzDbMedicalInfo.loadAllNeedUpload(app, BrzDbMedicalInfo.class).isEmpty());
    }

    @Test
    public void temperatureReadingsAndTheirDeletionReachTheServer() {
        // The second reading takes now + 1 as its dataId, so the two rows have different ids.
        BrzDbTemp kept = temperature(now, 36.8);
        BrzDbTemp deleted = temperature(now + 1, 38.2);
        Services.start(SymptomSyncService.class);
        assertEquals(2, rule.server.store.live("monitor", userId).size());

        // Marks the second reading deleted; the next run sends the deletion, and the server keeps
        // only the first reading.
        deleted.localOperation(app, -1);
        Services.start(SymptomSyncService.class);

        List<JsonObject> live = rule.server.store.live("monitor", userId);
        assertEquals(1, live.size());
        assertEquals(String.valueOf(kept.dataId), Store.text(live.get(0), "dataId"));
        assertEquals("10", Store.text(live.get(0), "monitorType"));
        assertEquals(36.8, live.get(0).get("valueDouble1").getAsDouble(), 1e-9);
        // loadAllValid leaves out the deleted row, so one reading remains locally and none is
        // pending.
        assertEquals(1, BrzDbTemp.loadAllValid(app, BrzDbTemp.class).size());
        assertTrue(BrzDbTemp.loadAllNeedUpload(app, BrzDbTemp.class).isEmpty());
    }

    @Test
    public void deletionsOnThePhoneReachTheServer() {
        BrzDbBloodOxygen ox = new BrzDbBloodOxygen();
        ox.oxId = now;
        ox.testDay = now;
        ox.ox = 93;
        ox.createTime = time;
        BrzDbFev1 fev1 = new BrzDbFev1();
        fev1.fev1Id = now;
        fev1.testDayStamp = now;
        fev1.createTime = time;
        BrzDbBmi bmi = new BrzDbBmi();
        bmi.recId = now;
        bmi.updateTime = time;
        BrzDb6mwt walk = new BrzDb6mwt();
        walk.recId = now + 1;
        walk.updateTime = time;
        BrzDbDevice device = new BrzDbDevice();
        device.devId = now;
        device.macAddress = "A1B2C3D4E5F6";
        BrzDbUserMed regular = new BrzDbUserMed();
        regular.medId = 1002;
        regular.createTime = time;
        BrzDbUrgentMed urgent = new BrzDbUrgentMed();
        urgent.medId = 1004;
        urgent.urgentType = true;
        urgent.createTime = time;
        BrzDbMedicinePlan plan = new BrzDbMedicinePlan();
        plan.planId = now;
        plan.medId = 1002;
        plan.dayCount = 1;
        plan.setPlanTime("08:00");
        BrzDbMedRecord dose = BrzDbMedRecord.newRecord(1002, 0, now, now, 1, false);
        // Nine record kinds, one of each, are all added locally and uploaded by the services in
        // runUploads.
        BaseDataSupport[] records = {ox, fev1, bmi, walk, device, regular, urgent, plan, dose};
        for (BaseDataSupport record : records) {
            record.localOperation(app, 1);
        }
        runUploads();
        // Seven server tables hold nine kinds, so some of these tables receive more than one kind.
        String[] tables = {"ox", "fev1", "monitor", "userdev", "usermed", "medplan", "medrecord"};
        for (String table : tables) {
            assertFalse(table, rule.server.store.live(table, userId).isEmpty());
        }
        // the next start of the app: the services' downloads bring the phone up to date
        runUploads();

        // Every record is then marked deleted locally, and the same services send the deletions.
        for (BaseDataSupport record : records) {
            record.localOperation(app, -1);
        }
        runUploads();
        // dose deletions are sent without waiting for the answer: the service may end first
        Ui.waitFor(() -> rule.server.store.live("medrecord", userId).isEmpty());

        for (String table : tables) {
            assertTrue(table, rule.server.store.live(table, userId).isEmpty());
            // kept as tombstones, so the user's other phones learn of the deletions
            assertFalse(table, rule.server.store.select(table, r -> userId.equals(Store.text(r, "userId"))).isEmpty());
        }
        for (BaseDataSupport record : records) {
            // dose deletions are sent without waiting: their answers come back on the main thread
            Ui.waitFor(() -> BaseDataSupport.loadAllNeedUpload(app, record.getClass()).isEmpty());
        }
    }

    @Test
    public void aChangedPlanIsSentAsAnUpdate() {
        BrzDbMedicinePlan plan = new BrzDbMedicinePlan();
        plan.planId = now;
        plan.medId = 1001;
        plan.medName = "噻托溴铵粉吸入剂";
        plan.eveDos = "1";
        plan.dayCount = 1;
        plan.setPlanTime("08:00");
        plan.localOperation(app, 1);
        Services.start(MedPlanSyncService.class);
        // the next start of the app brings the phone up to date
        Services.start(MedPlanSyncService.class);

        // the plan screen saves an edit with status 2
        plan.dayCount = 2;
        plan.setPlanTime("08:00,20:00");
        // Status 2 marks an edit of a row the server already has; the server must still hold one
        // plan, now with both times.
        plan.localOperation(app, 2);
        Services.start(MedPlanSyncService.class);

        List<JsonObject> plans = rule.server.store.live("medplan", userId);
        assertEquals(1, plans.size());
        assertEquals("08:00,20:00", Store.text(plans.get(0), "planTime"));
        assertTrue(BrzDbMedicinePlan.loadAllNeedUpload(app, BrzDbMedicinePlan.class).isEmpty());
    }

    @Test
    public void aRecordTheServerDidNotTakeStaysPendingAndGoesUpNextTime() {
        BrzDbFev1 fev1 = new BrzDbFev1();
        fev1.fev1Id = now;
        fev1.testDayStamp = now;
        fev1.fev1Test = 1.9;
        fev1.createTime = time;
        fev1.localOperation(app, 1);
        // the session ran out: the server answers code 2
        rule.server.store.logoutAll(userId);
        Services.start(Fev1SyncService.class);
        // The rejected fev1 row is absent from the server and stays pending on the phone.
        assertTrue(rule.server.store.live("fev1", userId).isEmpty());
        assertEquals(1, BrzDbFev1.loadAllNeedUpload(app, BrzDbFev1.class).size());

        // signed in again
        DBUser.login(userId, rule.server.store.login(user));
        Services.start(Fev1SyncService.class);
        assertEquals(1.9, rule.server.store.live("fev1", userId).get(0).get("fev1").getAsDouble(), 1e-9);
        assertTrue(BrzDbFev1.loadAllNeedUpload(app, BrzDbFev1.class).isEmpty());
    }

    /** Headers given to an upload go out with it. */
    @Test
    public void anUploadCarriesItsHeaders() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array lets the handler lambda pass the seen header out to the test.
        String[] seen = new String[1];
        server.createContext("/", ex -> {
            seen[0] = ex.getRequestHeaders().getFirst("X-Token");
            // The request body is read in full before the response is sent.
            ex.getRequestBody().readAllBytes();
            // The reply {"code":1}, which result.isSuccess() must accept for the assertion below
            // to pass.
            byte[] body = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            BaseResult result = OkNet.upload().url("http://127.0.0.1:" + server.getAddress().getPort() + "/file/upload")
                    .headers(Map.of("X-Token", "t1")).files(new Pair<>("file", picture("ct.png"))).build().executeBaseResult();
            assertTrue(result.getResultMsg(), result.isSuccess());
            assertEquals("t1", seen[0]);
        } finally {
            // Stopped in finally, so a failed assertion still frees the port.
            server.stop(0);
        }
    }

    /** The services that upload the records of deletionsOnThePhoneReachTheServer. */
    private void runUploads() {
        // Each service is started in turn, and the callers read the server right after this
        // returns; only dose deletions are polled.
        Services.start(BloodOxygenSyncService.class);
        Services.start(Fev1SyncService.class);
        Services.start(SelfTestSyncService.class);
        Services.start(DeviceSyncService.class);
        Services.start(UserMedSyncService.class);
        Services.start(UrgentSyncService.class);
        Services.start(MedPlanSyncService.class);
        Services.start(MedRecordSyncService.class);
    }

    private BrzDbTemp temperature(long dataId, double value) {
        BrzDbTemp temp = new BrzDbTemp();
        temp.temperature = value;
        temp.monitorTime = "08:30";
        temp.createTime = time;
        temp.updateTime = time;
        // monitorDay comes from now while the caller supplies dataId, so both readings share a day
        // and differ only in id and value.
        temp.monitorDay = TimeUtils.stampDayMin(now);
        temp.dataId = dataId;
        temp.localOperation(app, 1);
        return temp;
    }

    /** A photo the user picked from the gallery. */
    private File picture(String name) throws IOException {
        // Written into the app's cache directory; a later call with the same name overwrites the
        // file.
        File file = new File(app.getCacheDir(), name);
        // An 800 by 600 bitmap filled with one opaque colour is saved as PNG, where the quality
        // value 100 has no effect because PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF5B8CFF);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
