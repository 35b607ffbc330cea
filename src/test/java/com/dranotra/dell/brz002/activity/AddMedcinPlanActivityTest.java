/*
 * Robolectric tests for the medication plan form, reached from the plan list or the Daily tab.
 * Each test logs in through ServerRule's stub server, loads the medicine catalogue and walks the
 * screens by clicking views. It then checks the local database, the stub server's store or the
 * AlarmManager shadow. The pickers the form opens are driven through their dialogs: the wheel is
 * set directly, then the dialog's confirm text is clicked. Server checks come after
 * MedTests.runStartedServices, because the store is read only once the services the app started
 * have run.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.fragment.DailyFragment;
import com.dranotra.dell.brz002.manager.MedClockManager;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import custom.wbr.com.libcommonview.date.DateTimePicker;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.DBMedcin;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AddMedcinPlanActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Builds the plan list screen through its full create, start and resume setup, from the intent
     * the screen itself provides.
     */
    private UseMedcinPlanActivity openPlans() {
        return Robolectric.buildActivity(UseMedcinPlanActivity.class,
                UseMedcinPlanActivity.jumpIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /** Picks a medicine in the catalogue screen the form opens and brings its choice back. */
    private void pickMedicine(AddMedcinPlanActivity form, String medName) {
        // Peeking leaves the started intent in place, so the catalogue screen can still be taken
        // from the queue next while the request intent is kept for the reply.
        form.findViewById(R.id.linear_medName).performClick();
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        MedFactoryActivity picker = Ui.next(form, MedFactoryActivity.class);
        MedTests.row(picker.findViewById(R.id.lsv_medcin), medName).findViewById(R.id.btn_add).performClick();
        // The catalogue screen finishes once a row's add button is pressed; only then do its
        // result code and result intent hold the choice.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to the form as onActivityResult would, completing the round
        // trip that Robolectric does not perform by itself.
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** From the plan list: add a plan with a catalogue medicine; it is listed and uploaded. */
    @Test
    public void addsAPlanWithACatalogueMedicine() {
        String userId = Store.text(rule.login(), "userId");
        MedTests.loadCatalogue(rule);
        UseMedcinPlanActivity plans = openPlans();
        plans.findViewById(R.id.btn_add_plan).performClick();
        AddMedcinPlanActivity form = Ui.next(plans, AddMedcinPlanActivity.class);

        pickMedicine(form, "茶碱缓释片");
        // Picking a medicine fills in its name, a daily count of 2 and its unit, all from the
        // catalogue entry.
        assertEquals("茶碱缓释片", ((TextView) form.findViewById(R.id.tv_medName)).getText().toString());
        assertEquals("2", ((TextView) form.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("片", ((TextView) form.findViewById(R.id.tv_unit)).getText().toString());

        form.findViewById(R.id.btn_save_bottom).performClick();
        assertTrue(form.isFinishing());
        MedTests.runStartedServices();

        // Only the user's live medplan records are read, and exactly one is expected for the one
        // save.
        List<JsonObject> stored = rule.server.store.live("medplan", userId);
        assertEquals(1, stored.size());
        assertEquals("1005", Store.text(stored.get(0), "medId"));
        assertEquals("2", Store.text(stored.get(0), "dayCount"));
        // The two dose times, 8:00 and 20:00, are stored as one comma-joined string in the order
        // of the day.
        assertEquals("8:00,20:00", Store.text(stored.get(0), "planTime"));
        assertEquals("true", Store.text(stored.get(0), "isRemind"));
        RecyclerView list = plans.findViewById(R.id.recycler_plan);
        // The row lookup serves as the assertion that the saved plan appears in the list the form
        // returned to.
        MedTests.row(list, "茶碱缓释片");
    }

    /** The form refuses a plan with no medicine, an end date already past, or no dose. */
    @Test
    public void formChecks() {
        String userId = Store.text(rule.login(), "userId");
        MedTests.loadCatalogue(rule);
        // Blanking the catalogue dose of medicine 1006 and saving it back makes that medicine the
        // case with no dose.
        DBMedcin noDose = DBMedcin.getMedicineById(1006);
        noDose.eveDos = "";
        noDose.saveOrUpdate("medId = ?", "1006");
        UseMedcinPlanActivity plans = openPlans();
        plans.findViewById(R.id.btn_add_plan).performClick();
        AddMedcinPlanActivity form = Ui.next(plans, AddMedcinPlanActivity.class);

        // The first check comes before any medicine is picked, so the form's first refusal is for
        // the missing medicine.
        form.findViewById(R.id.btn_save_bottom).performClick();
        assertEquals("请先选择药品", ShadowToast.getTextOfLatestToast());

        pickMedicine(form, "茶碱缓释片");
        form.findViewById(R.id.tv_endTime).performClick();
        Dialog datePicker = ShadowDialog.getLatestDialog();
        DateTimePicker wheel = find(datePicker.getWindow().getDecorView(), DateTimePicker.class);
        // 2 × 86,400,000 ms puts the end date two days before now, which the form must reject.
        wheel.setMillisecond(System.currentTimeMillis() - 2 * 86_400_000L);
        MedTests.findText(datePicker.getWindow().getDecorView(), "确定").performClick();
        form.findViewById(R.id.btn_save_bottom).performClick();
        assertEquals("结束日期不能小于当前时间", ShadowToast.getTextOfLatestToast());
        // After the refusal the end-date field is emptied, so a later save needs a new end date.
        assertEquals("", ((TextView) form.findViewById(R.id.tv_endTime)).getText().toString());

        pickMedicine(form, "乙酰半胱氨酸泡腾片");
        form.findViewById(R.id.tv_endTime).performClick();
        // Confirming the date picker without touching the wheel takes the picker's preset date,
        // which passes the end-date check, so the refusal here comes from the empty dose.
        MedTests.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        form.findViewById(R.id.btn_save_bottom).performClick();
        assertEquals("用药次数或用量为空,请核对", ShadowToast.getTextOfLatestToast());

        // None of the three refusals closes the form, saves a plan locally or sends one to the
        // server.
        assertTrue(!form.isFinishing());
        assertTrue(BrzDbMedicinePlan.loadAllValid(form, BrzDbMedicinePlan.class).isEmpty());
        MedTests.runStartedServices();
        assertTrue(rule.server.store.live("medplan", userId).isEmpty());
    }

    /**
     * The plan form's reminder switch: the app's reminder set-up (MedClockManager, run by the main
     * screen) schedules an alarm for each dose time of a plan saved with it on, none for one saved
     * with it off.
     */
    @Test
    public void reminderSwitchSchedulesTheDoseAlarms() {
        rule.login();
        MedTests.loadCatalogue(rule);
        UseMedcinPlanActivity plans = openPlans();
        plans.findViewById(R.id.btn_add_plan).performClick();
        AddMedcinPlanActivity form = Ui.next(plans, AddMedcinPlanActivity.class);
        pickMedicine(form, "茶碱缓释片");
        // The reminder box starts checked, so the first plan is saved with reminders on without
        // touching it.
        assertTrue(((CheckBox) form.findViewById(R.id.ck_alarm)).isChecked());
        form.findViewById(R.id.btn_save_bottom).performClick();

        plans.findViewById(R.id.btn_add_plan).performClick();
        AddMedcinPlanActivity second = Ui.next(plans, AddMedcinPlanActivity.class);
        pickMedicine(second, "乙酰半胱氨酸泡腾片");
        // A click unchecks the box, so the second plan is saved with reminders off.
        second.findViewById(R.id.ck_alarm).performClick();
        second.findViewById(R.id.btn_save_bottom).performClick();
        // Both plans are stored, which shows the alarm count below depends on the switch and not
        // on a missing plan.
        assertEquals(2, BrzDbMedicinePlan.loadAllValid(second, BrzDbMedicinePlan.class).size());

        Application app = RuntimeEnvironment.getApplication();
        // The reminder set-up is called directly with the application context, in place of the
        // main screen that runs it in the app.
        MedClockManager.setClock(app);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Hour and minute are joined without zero padding, so a trigger at 8:01 reads "8:1".
            times.add(at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            // Every alarm must lie in the future, so a dose time already past today is expected to
            // be scheduled for a later day.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            Intent ring = shadowOf(alarm.operation).getSavedIntent();
            // Every alarm carries the first plan's message, so none belongs to the plan saved with
            // reminders off.
            assertEquals("该吃茶碱缓释片了", ring.getStringExtra("msg"));
        }
        Collections.sort(times);
        // The sort is by string, so "20:1" comes before "8:1".
        assertEquals(Arrays.asList("20:1", "8:1"), times);

        // set up again, as on the next start of the main screen: the same two alarms, not four
        MedClockManager.setClock(app);
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    /**
     * From the Daily tab's plan list: a plan opens with its own count, dose and times; a new count,
     * dose and time are saved here and on the server, and the Daily tab counts the new doses.
     */
    @Test
    public void editsAPlanFromTheList() {
        String userId = Store.text(rule.login(), "userId");
        MedTests.loadCatalogue(rule);
        // Seeds a plan both in the local database and on the server: medicine 1005, three doses a
        // day at 8:00, 14:00 and 20:00, with a dose of 1.
        MedTests.syncedPlan(rule, userId, 1005, "茶碱缓释片", "片剂", 3, "8:00,14:00,20:00", 1);
        DailyFragment daily = MedTests.openDaily();
        daily.requireView().findViewById(R.id.btn_plan).performClick();
        UseMedcinPlanActivity plans = Ui.next(daily.requireActivity(), UseMedcinPlanActivity.class);
        MedTests.row(plans.findViewById(R.id.recycler_plan), "茶碱缓释片").performClick();
        AddMedcinPlanActivity form = Ui.next(plans, AddMedcinPlanActivity.class);
        assertEquals("3", shown(form, R.id.tv_time));
        // tv_second shows the plan's second dose time, here 14:00 of the three.
        assertEquals("14:00", shown(form, R.id.tv_second));

        form.findViewById(R.id.tv_time).performClick();
        // Raising the count from 3 to 4 re-plans the dose times, as the stored planTime checked
        // below shows.
        choose("4");
        form.findViewById(R.id.ll_yongliang).performClick();
        choose("1.5");
        form.findViewById(R.id.tv_second).performClick();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 30);
        View timePicker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Only the hour and minute matter to the time picker; the calendar keeps today's date and
        // the current seconds.
        find(timePicker, DateTimePicker.class).setMillisecond(at.getTimeInMillis());
        MedTests.findText(timePicker, "确定").performClick();
        form.findViewById(R.id.btn_save_bottom).performClick();
        MedTests.runStartedServices();

        JsonObject stored = rule.server.store.live("medplan", userId).get(0);
        assertEquals("4", Store.text(stored, "dayCount"));
        assertEquals("1.5", Store.text(stored, "eveDos"));
        // The new second time, 10:30, is stored in place, and the count of four yields four
        // comma-joined times in the order of the day.
        assertEquals("8:00,10:30,16:00,20:00", Store.text(stored, "planTime"));
        MedTests.row(plans.findViewById(R.id.recycler_plan), "茶碱缓释片").performClick();
        AddMedcinPlanActivity again = Ui.next(plans, AddMedcinPlanActivity.class);
        assertEquals("4", shown(again, R.id.tv_time));
        assertEquals("1.5", shown(again, R.id.edt_useLiang));
        assertEquals("10:30", shown(again, R.id.tv_second));
        RecyclerView card = daily.requireView().findViewById(R.id.lsv_medcin);
        // The Daily tab shows the new count as "/4次"; its update can lag the save, hence the wait.
        Ui.waitFor(() -> "/4次".equals(((TextView) MedTests.row(card, "茶碱缓释片").findViewById(R.id.tv_medUnit)).getText().toString()));
    }

    /**
     * Reads the current text of a TextView on a screen, with the id as given.
     */
    private static String shown(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Chooses an option in the picker the form shows and confirms it. */
    private static void choose(String option) {
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker wheel = find(picker, NumberPicker.class);
        // A position in getDisplayedValues is used as the value, which requires the picker's
        // minimum value to be 0.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(option));
        MedTests.findText(picker, "确定").performClick();
    }

    /**
     * Depth-first, pre-order search of a view tree that returns the first view of the given type,
     * the root included, or null when none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
