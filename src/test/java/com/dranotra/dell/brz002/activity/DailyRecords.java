/*
 * Static helpers for the symptom and temperature screen tests: they write rows into the stub
 * server's store in the shape the app uploads, and run the Daily tab's view-model syncs so the
 * phone's database holds what the server has. The expected order is to write rows first, then call
 * sync, then open the screen. today and daysAgo give local "yyyy-MM-dd" strings to match the day
 * arguments.
 */
package com.dranotra.dell.brz002.activity;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.viewmodel.DailyViewModel;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import custom.wbr.com.libdb.BrzDbTemp;
import stubserver.Json;
import wbr.com.libbase.TimeUtils;

/** Test helpers of the symptom and temperature screens: records on the server, the Daily tab's sync. */
final class DailyRecords {

    private DailyRecords() {
    }

    /** A temperature reading on the server as the app uploads it (day "yyyy-MM-dd", time "HH:mm:ss"). */
    static void temperature(ServerRule rule, String userId, long dataId, String day, String time, double value) {
        // The row is built by the app's own upload map from the day, the full "day time" string,
        // the value and dataId, so it matches the app's shape; the upsert is keyed on dataId under
        // the user.
        JsonObject row = Json.tree(BrzDbTemp.getUploadMap(day, day + " " + time, value, dataId)).getAsJsonObject();
        rule.server.store.upsert("monitor", "dataId", userId, row);
    }

    /** A day's symptom record on the server as the app uploads it (sym: comma list of codes); the stored row. */
    static JsonObject symptoms(ServerRule rule, String userId, long symId, String day, String sym) {
        // symDay is the stamp of the day's start, and both times come from symId read as a
        // millisecond stamp, so symId doubles as the creation time.
        long symDay = TimeUtils.time2Stamp(day, "yyyy-MM-dd");
        String time = TimeUtils.stamp2Time(symId, "yyyy-MM-dd HH:mm:ss");
        return rule.server.store.upsert("symp", "symId", userId, Json.obj("symId", symId, "symDay", symDay,
                "symType", "001", "sym", sym, "symOther", "", "createTime", time, "updateTime", time));
    }

    /** What the Daily tab's sync leaves on the phone: the symptom dictionary, the diary, the readings. */
    static void sync() {
        DailyViewModel daily = new DailyViewModel(RuntimeEnvironment.getApplication());
        daily.syncSymptom();
        daily.syncTemperature();
    }

    static String today() {
        return TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar rolls across month and year boundaries, so daysAgo(3) on the 2nd of a month
        // gives a day in the month before; daysAgo(0) equals today().
        day.add(Calendar.DAY_OF_YEAR, -days);
        return TimeUtils.stamp2Time(day.getTimeInMillis(), "yyyy-MM-dd");
    }
}
