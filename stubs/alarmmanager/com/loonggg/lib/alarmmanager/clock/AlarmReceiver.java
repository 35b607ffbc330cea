// Stand-in for the loonggg alarm-clock library's receiver: when an alarm set by AlarmManagerUtil
// rings, shows its tip as a notification (tapping it opens the app) and sets the next one of a
// repeating alarm.
package com.loonggg.lib.alarmmanager.clock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "alarm_clock";
    private static final String CHANNEL_NAME = "提醒";

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(AlarmManagerUtil.EXTRA_ID, 0);
        String msg = intent.getStringExtra(AlarmManagerUtil.EXTRA_MSG);
        long interval = intent.getLongExtra(AlarmManagerUtil.EXTRA_INTERVAL, 0);
        long triggerAt = intent.getLongExtra(AlarmManagerUtil.EXTRA_TRIGGER_AT, System.currentTimeMillis());
        int soundOrVibrator = intent.getIntExtra(AlarmManagerUtil.EXTRA_SOUND_OR_VIBRATOR, 0);
        if (interval > 0) {
            AlarmManagerUtil.schedule(context, triggerAt + interval, id, interval, msg, soundOrVibrator);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(soundOrVibrator != 0);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int defaults = 0;
        if (soundOrVibrator != 1) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (soundOrVibrator != 0) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(msg)
                .setDefaults(defaults)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }
}
