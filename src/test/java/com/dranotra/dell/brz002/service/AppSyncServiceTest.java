/*
 * Runs AppSyncService through Services.start, which runs it with the services it starts and
 * returns their names, against the stub server that ServerRule signs in to. Rows are created on
 * the phone by recordOnThisPhone or written straight into the server's store by postSelfTest and
 * tombstone; after a run both sides are compared, the store's live rows per table and the local
 * tables read through loadAllValid, loadAllNeedUpload or DataSupport. SpfUser.isAppSyncComplete
 * tells whether a run finished, so tests set it back to false before running again. Every record
 * uses now as its id, so one value links uploads, downloads and deletions.
 */
package com.dranotra.dell.brz002.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dranotra.dell.brz002.ServerRule;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import custom.wbr.com.libdb.BrzDb6mwt;
import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.BrzDbBmi;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.BrzDbUserMed;
import custom.wbr.com.libdb.BrzUserPref;
import custom.wbr.com.libdb.DBCAT;
import custom.wbr.com.libdb.DBCOPD;
import custom.wbr.com.libdb.DBMRC;
import custom.wbr.com.libdb.DBMedcin;
import custom.wbr.com.libdb.DBSymptom;
import custom.wbr.com.libdb.DBUser;
import stubserver.Store;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventUserLogout;

/**
 * The download chain that Home's first refresh starts: what one phone recorded comes back to a
 * phone whose local database is empty, deletions travel both ways, and the chain stops for a
 * logged-out user or an unreachable server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSyncServiceTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private Context app;
    private String userId;
    /**
     * One timestamp per test, used as the id, test day and time of every record, so tombstones and
     * lookups can name the same rows.
     */
    private long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Signs a user in on the stub server; that userId owns every row the tests read back.
        userId = Store.text(rule.login(), "userId");
        now = System.currentTimeMillis();
    }

    @Test
    public void recordsOfOnePhoneComeBackAfterTheLocalDatabaseIsCleared() {
        recordOnThisPhone();
        // the self-tests post their CAT, COPD and mMRC results straight to the server
        postSelfTest("cat", "catId", "catScore", 12);
        postSelfTest("copd", "copdId", "golds", "02");
        postSelfTest("mmrc", "mmrcId", "mmrc", 2);

        Services.start(AppSyncService.class);
        assertTrue(SpfUser.isAppSyncComplete);
        // the upload services the chain started sent every pending record
        for (String table : new String[]{"ox", "fev1", "symp", "userdev", "usermed", "medplan", "medrecord"}) {
            assertFalse(table, rule.server.store.live(table, userId).isEmpty());
        }
        // Two usermed rows match the two medicines saved locally, regular 1001 and urgent 1004,
        // though they are stored in different local classes.
        assertEquals(2, rule.server.store.live("usermed", userId).size());
        assertEquals(2, rule.server.store.live("monitor", userId).size());

        clearThisPhone();
        Services.start(AppSyncService.class);

        assertTrue(SpfUser.isAppSyncComplete);
        assertEquals(95, BrzDbBloodOxygen.loadAllValid(app, BrzDbBloodOxygen.class).get(0).getShowOx());
        // Ids survive the round trip: the oxygen row still has now as its id.
        assertEquals(now, BrzDbBloodOxygen.loadAllValid(app, BrzDbBloodOxygen.class).get(0).oxId);
        assertEquals(2.1, BrzDbFev1.loadAllValid(app, BrzDbFev1.class).get(0).fev1Test, 1e-9);
        assertEquals("002,005", BrzDbSymptom.loadAllValid(app, BrzDbSymptom.class).get(0).sym);
        assertEquals(24.2, BrzDbBmi.loadAllValid(app, BrzDbBmi.class).get(0).bmi, 1e-9);
        assertEquals(420.0, BrzDb6mwt.loadAllValid(app, BrzDb6mwt.class).get(0).distance, 1e-9);
        assertEquals("AA:BB:CC:DD:EE:FF", BrzDbDevice.loadAllValid(app, BrzDbDevice.class).get(0).getAndroidMacAddress());
        assertEquals(1001, BrzDbUserMed.loadAllValid(app, BrzDbUserMed.class).get(0).medId);
        assertEquals(1004, BrzDbUrgentMed.loadAllValid(app, BrzDbUrgentMed.class).get(0).medId);
        assertEquals("08:00,20:00", BrzDbMedicinePlan.loadAllValid(app, BrzDbMedicinePlan.class).get(0).getPlanTime());
        assertEquals(1001, BrzDbMedRecord.loadAllValid(app, BrzDbMedRecord.class).get(0).medId);
        assertEquals(12, DataSupport.findAll(DBCAT.class).get(0).getCatScore());
        assertEquals("02", DataSupport.findAll(DBCOPD.class).get(0).getGolds());
        assertEquals(2, DataSupport.findAll(DBMRC.class).get(0).getMmrc());
        // and the back office's dictionaries
        assertEquals("噻托溴铵粉吸入剂", DBMedcin.getMedicineById(1001).getMedName());
        assertEquals("发热", DBSymptom.getNameById("005"));
    }

    @Test
    public void recordsDeletedOnAnotherPhoneAreRemovedOnTheNextSync() {
        recordOnThisPhone();
        postSelfTest("cat", "catId", "catScore", 12);
        Services.start(AppSyncService.class);
        assertEquals(1, BrzDbBloodOxygen.loadAllValid(app, BrzDbBloodOxygen.class).size());
        // The downloaded CAT result is stored with operType 0, against the 2 a tombstone leaves
        // below.
        assertEquals(0, DataSupport.findAll(DBCAT.class).get(0).getOperType());

        // the other phone deletes them: the server keeps tombstones
        String day = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        // A tombstone names a row by table, id column, owner and id; now is the id every record
        // above was saved with.
        rule.server.store.tombstone("ox", "oxId", userId, String.valueOf(now), day);
        rule.server.store.tombstone("fev1", "fev1Id", userId, String.valueOf(now), day);
        rule.server.store.tombstone("userdev", "devId", userId, String.valueOf(now), day);
        rule.server.store.tombstone("cat", "catId", userId, String.valueOf(now), day);
        SpfUser.isAppSyncComplete = false; // the next start of the app
        Services.start(AppSyncService.class);

        assertTrue(BrzDbBloodOxygen.loadAllValid(app, BrzDbBloodOxygen.class).isEmpty());
        assertTrue(BrzDbFev1.loadAllValid(app, BrzDbFev1.class).isEmpty());
        assertTrue(BrzDbDevice.loadAllValid(app, BrzDbDevice.class).isEmpty());
        // a deleted self-test stays in the table, marked deleted (operType 2), out of the history
        assertEquals(2, DataSupport.findAll(DBCAT.class).get(0).getOperType());
        // the records nobody deleted stay
        assertEquals(1, BrzDbSymptom.loadAllValid(app, BrzDbSymptom.class).size());
    }

    @Test
    public void theSyncMarkerMovesOnlyWhenTheListCameThrough() {
        // The marker before any sync; it must already parse as a number for the comparison below.
        String never = DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestOxygen();
        Services.start(AppSyncService.class);
        String oxMarker = DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestOxygen();
        String fev1Marker = DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestFEV1();
        assertTrue(Long.parseLong(oxMarker) > Long.parseLong(never));

        // a reading reaches the server with a value this phone can't read: the list doesn't come
        // through, so the marker stays and the same rows are asked for next time
        JsonObject reading = new JsonObject();
        reading.addProperty("oxId", now);
        reading.addProperty("testDay", now);
        reading.addProperty("ox", "--");
        rule.server.store.upsert("ox", "oxId", userId, reading);
        SpfUser.isAppSyncComplete = false; // the next start of the app
        Services.start(AppSyncService.class);
        // The oxygen marker stayed while the FEV1 marker moved on: each table keeps its own
        // marker, and one failed list doesn't hold the others back.
        assertEquals(oxMarker, DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestOxygen());
        assertTrue(Long.parseLong(DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestFEV1()) > Long.parseLong(fev1Marker));

        // once the reading is put right it arrives, and the marker moves on
        reading.addProperty("ox", 94);
        rule.server.store.upsert("ox", "oxId", userId, reading);
        SpfUser.isAppSyncComplete = false;
        Services.start(AppSyncService.class);
        // The corrected reading under the same oxId is the one stored on the phone.
        assertEquals(94, BrzDbBloodOxygen.loadAllValid(app, BrzDbBloodOxygen.class).get(0).getShowOx());
        assertTrue(Long.parseLong(DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestOxygen()) > Long.parseLong(oxMarker));
    }

    @Test
    public void aLoggedOutUserStopsTheSyncAndIsToldSo() {
        Logouts listener = new Logouts();
        // The finally block unregisters the listener so it hears no events from later tests.
        EventBus.getDefault().register(listener);
        try {
            recordOnThisPhone();
            // the account was signed in elsewhere: this phone's session is gone (code 2)
            rule.server.store.logoutAll(userId);
            Services.start(AppSyncService.class);

            assertEquals(1, listener.events.size());
            assertFalse(SpfUser.isAppSyncComplete);
            // Nothing reached the server, and the oxygen record is still pending upload on the
            // phone.
            assertTrue(rule.server.store.live("ox", userId).isEmpty());
            assertEquals(1, BrzDbBloodOxygen.loadAllNeedUpload(app, BrzDbBloodOxygen.class).size());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void anUnreachableServerLeavesTheSyncToBeRetried() throws Exception {
        int closedPort;
        // Port 0 asks the system for a free port; closing the socket right away leaves nothing
        // listening there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // brz.server points the app's requests at the closed port.
        System.setProperty("brz.server", "http://127.0.0.1:" + closedPort);
        List<String> ran = Services.start(AppSyncService.class);

        assertFalse(SpfUser.isAppSyncComplete);
        // the chain stopped at its first step: no upload service was started
        assertEquals(Collections.singletonList("AppSyncService"), ran);
    }

    /** What the main screen hears when the server says the user is logged out. */
    public static class Logouts {
        final List<EventUserLogout> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(EventUserLogout event) {
            events.add(event);
        }
    }

    /** One record of each kind, saved the way the screens save them (pending upload). */
    private void recordOnThisPhone() {
        String time = TimeUtils.stamp2Time(now, "yyyy-MM-dd HH:mm:ss");

        BrzDbBloodOxygen ox = new BrzDbBloodOxygen();
        ox.oxId = now;
        ox.createTime = time;
        ox.updateTime = time;
        ox.testDay = now;
        ox.testType = "5005";
        ox.status = 1;
        ox.ox = 95;
        ox.heartRate = 72;
        // localOperation(app, 1) is how every record here is saved pending upload.
        ox.localOperation(app, 1);

        BrzDbFev1 fev1 = new BrzDbFev1();
        fev1.fev1Id = now;
        fev1.createTime = time;
        fev1.updateTime = time;
        fev1.testDayStamp = now;
        fev1.fev1Test = 2.1;
        fev1.fev1 = 2.8;
        fev1.localOperation(app, 1);

        BrzDbSymptom symptom = new BrzDbSymptom();
        symptom.symId = now;
        symptom.symDay = TimeUtils.stampDayMin(now);
        symptom.sym = "002,005";
        symptom.createTime = time;
        symptom.updateTime = time;
        symptom.localOperation(app, 1);

        BrzDbBmi bmi = new BrzDbBmi();
        bmi.recId = now;
        bmi.recordDay = TimeUtils.stampDayMin(now);
        bmi.recordTime = time;
        bmi.createTime = time;
        bmi.updateTime = time;
        bmi.height = 170;
        bmi.weight = 70;
        bmi.bmi = 24.2;
        bmi.localOperation(app, 1);

        BrzDb6mwt walk = new BrzDb6mwt();
        // now + 1 keeps the walk's id apart from the BMI record's id.
        walk.recId = now + 1;
        walk.recordDay = TimeUtils.stampDayMin(now);
        walk.recordTime = time;
        walk.createTime = time;
        walk.updateTime = time;
        walk.distance = 420;
        walk.target = 500;
        walk.borgLevel = "3";
        walk.localOperation(app, 1);

        BrzDbDevice device = new BrzDbDevice();
        device.devId = now;
        device.devName = "智能吸入器";
        device.devType = "01";
        device.macAddress = "AA:BB:CC:DD:EE:FF";
        device.medId = 1001;
        device.createTime = time;
        device.updateTime = time;
        device.localOperation(app, 1);

        BrzDbUserMed regular = new BrzDbUserMed();
        regular.medId = 1001;
        regular.medName = "噻托溴铵粉吸入剂";
        regular.createTime = time;
        regular.localOperation(app, 1);

        BrzDbUrgentMed urgent = new BrzDbUrgentMed();
        urgent.medId = 1004;
        urgent.medName = "硫酸沙丁胺醇吸入气雾剂";
        urgent.urgentType = true;
        urgent.createTime = time;
        urgent.localOperation(app, 1);

        BrzDbMedicinePlan plan = new BrzDbMedicinePlan();
        plan.planId = now;
        plan.medId = 1001;
        plan.medName = "噻托溴铵粉吸入剂";
        plan.medUnit = "吸";
        plan.eveDos = "1";
        plan.dayCount = 2;
        plan.setPlanTime("08:00,20:00");
        plan.startDay = TimeUtils.stampDayMin(now);
        // Thirty days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000, above int's maximum
        // of 2,147,483,647, so the L keeps the product from overflowing.
        plan.endDay = TimeUtils.stampDayMin(now) + 30L * 24 * 3600 * 1000;
        plan.createTime = time;
        plan.updateTime = time;
        plan.localOperation(app, 1);

        BrzDbMedRecord.newRecord(1001, 0, now, now, 1, false).localOperation(app, 1);
    }

    private void postSelfTest(String table, String idKey, String key, Object value) {
        JsonObject row = new JsonObject();
        row.addProperty(idKey, now);
        row.addProperty("testDay", TimeUtils.stampDayMin(now));
        row.addProperty("createTime", TimeUtils.stamp2Time(now, "yyyy-MM-dd HH:mm:ss"));
        row.addProperty("updateTime", TimeUtils.stamp2Time(now, "yyyy-MM-dd HH:mm:ss"));
        // Numbers stay JSON numbers and strings stay strings, so a value such as 02 keeps its
        // leading zero.
        if (value instanceof Number) row.addProperty(key, (Number) value);
        else row.addProperty(key, (String) value);
        // Stored straight on the server under userId, keyed by idKey, as if another phone had
        // posted it.
        rule.server.store.upsert(table, idKey, userId, row);
    }

    /** The same user on a phone with an empty database (a new phone, or the app reinstalled). */
    private void clearThisPhone() {
        for (Class<?> table : new Class<?>[]{BrzDbBloodOxygen.class, BrzDbFev1.class, BrzDbSymptom.class, BrzDbBmi.class,
                BrzDb6mwt.class, BrzDbDevice.class, BrzDbUserMed.class, BrzDbUrgentMed.class, BrzDbMedicinePlan.class,
                BrzDbMedRecord.class, DBCAT.class, DBCOPD.class, DBMRC.class, DBMedcin.class, DBSymptom.class,
                BrzUserPref.class}) {
            // Empties every local table the sync fills, dictionaries and BrzUserPref included,
            // while DBUser keeps the session.
            DataSupport.deleteAll(table);
        }
        SpfUser.isAppSyncComplete = false;
        // The login survives the wipe, so the next sync runs as the same user.
        assertNotNull(DBUser.getInstance().getToken());
        assertTrue(BrzDbBloodOxygen.loadAllValid(app, BrzDbBloodOxygen.class).isEmpty());
    }
}
