package com.dranotra.dell.brz002.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import custom.wbr.com.libdb.DBMedcin;
import stubserver.Store;

/** Test helpers of the medicine screens: the catalogue on the phone, the sync services run. */
public final class MedTests {

    private MedTests() {
    }

    /** The catalogue as the sync leaves it on the phone (rows of the server's medicine table). */
    public static void loadCatalogue(ServerRule rule) {
        for (JsonObject row : rule.server.store.table("medicine")) {
            DBMedcin medcin = new Gson().fromJson(Store.out(row), DBMedcin.class);
            medcin.saveOrUpdate("medId = ?", String.valueOf(medcin.medId));
        }
    }

    /** Runs the IntentServices the app started (and those they start) as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            Ui.waitFor(() -> true);
        }
    }
}
