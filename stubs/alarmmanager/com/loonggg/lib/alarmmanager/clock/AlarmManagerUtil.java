// Stand-in for the loonggg alarm-clock library (com.loonggg.lib.alarmmanager.clock.AlarmManagerUtil):
// sets a real alarm with android.app.AlarmManager; when it rings, AlarmReceiver shows the tip as a
// notification and sets the next one of a repeating alarm.
package com.loonggg.lib.alarmmanager.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class AlarmManagerUtil {

    public static final String ALARM_ACTION = "com.loonggg.alarm.clock";

    static final String EXTRA_ID = "id";
    static final String EXTRA_MSG = "msg";
    static final String EXTRA_INTERVAL = "intervalMillis";
    static final String EXTRA_TRIGGER_AT = "triggerAtMillis";
    static final String EXTRA_SOUND_OR_VIBRATOR = "soundOrVibrator";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final long WEEK_MILLIS = 7 * DAY_MILLIS;

    private AlarmManagerUtil() {
    }

    /**
     * Sets the alarm at the next hour:minute to come.
     *
     * @param flag            0 rings once, 1 every day, 2 every week on the given day
     * @param id              the alarm's id; setting an id again replaces that alarm
     * @param week            with flag 2, the day: 1 Monday ... 7 Sunday
     * @param tips            the text shown
     * @param soundOrVibrator 0 sound, 1 vibration, 2 both
     */
    public static void setAlarm(Context context, int flag, int hour, int minute, int id, int week,
                                String tips, int soundOrVibrator) {
        Calendar now = Calendar.getInstance();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        long interval = 0;
        if (flag == 1) {
            interval = DAY_MILLIS;
        } else if (flag == 2) {
            interval = WEEK_MILLIS;
            // Calendar counts Sunday as 1, Monday as 2.
            int day = week % 7 + 1;
            at.add(Calendar.DAY_OF_MONTH, (day - at.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        }
        if (!at.after(now)) {
            at.add(Calendar.DAY_OF_MONTH, flag == 2 ? 7 : 1);
        }
        schedule(context, at.getTimeInMillis(), id, interval, tips, soundOrVibrator);
    }

    static void schedule(Context context, long triggerAtMillis, int id, long interval, String tips,
                         int soundOrVibrator) {
        Intent intent = new Intent(context, AlarmReceiver.class)
                .setAction(ALARM_ACTION)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_MSG, tips)
                .putExtra(EXTRA_INTERVAL, interval)
                .putExtra(EXTRA_TRIGGER_AT, triggerAtMillis)
                .putExtra(EXTRA_SOUND_OR_VIBRATOR, soundOrVibrator);
        PendingIntent operation = pendingIntent(context, intent, id);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            // Without the exact-alarm grant the alarm may ring a little late.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        }
    }

    /**
     * The intent's extras don't count in matching, so the same id gives the same PendingIntent.
     */
    private static PendingIntent pendingIntent(Context context, Intent intent, int id) {
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
