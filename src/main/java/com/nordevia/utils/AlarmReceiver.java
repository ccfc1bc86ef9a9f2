/*
 * Turns alarm broadcasts into status-bar notifications. onReceive branches on the intent extras:
 * an "alarmMode" of "daily" posts a fixed reminder under NOTIFICATION_ID. Otherwise the "ALARM_ID"
 * extra selects a record from NHAlarmManager, whose title, message and sound name feed
 * showNotification, and then the next alarm is scheduled. A "STEALTH" id skips the notification
 * and only schedules. The NHDataManager and NHAlarmManager singletons get the application context
 * before any record lookup, and showNotification reads the sound and vibration switches from
 * CommonStorage.
 */
package com.nordevia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.nordevia.model.AlarmRecord;
import com.nordevia.model.AlarmService;
import com.nordevia.model.NHAlarmManager;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.view.activities.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {
    public static String LOG_TAG = "AlarmReceiver ==>";
    /**
     * Id for the daily reminder; notify replaces a posted notification that has the same id, so
     * repeated daily alarms update one entry instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NHLogger.logInfo("-- Alarm fired -- " + intent + ":" + context);

        Log.v(LOG_TAG, "===== AlarmReceiver ===");
        // With a null intent or context the broadcast does nothing: no notification is posted and
        // no next alarm is scheduled.
        if (intent != null && context != null) {
            String alarmMode = intent.getStringExtra("alarmMode");
            // The match ignores case, so "Daily" also takes this branch; a missing extra falls
            // through to the habit-alarm branch.
            if (alarmMode != null && alarmMode.equalsIgnoreCase("daily")) {
                Log.d(LOG_TAG, "ALARM MANAGER nuhabit received intent");
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent(context, SplashActivity.class);
                // If SplashActivity is already in the task, the activities above it are cleared
                // instead of a second copy being launched.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent
                // is reused and its extras are replaced.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Uri soundUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        context).setSmallIcon(R.drawable.ic_stat_nu)
                        .setContentTitle("nuhabits")
                        .setContentText("Please update your activity.")
                        .setSound(soundUri).setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

                notificationManager.notify(NOTIFICATION_ID, builder.build());
            } else {
                String alarmId = intent.getStringExtra("ALARM_ID");
                // The singletons get the application context rather than the receiver's
                // short-lived one, and this must happen before the record lookup and save below.
                NHDataManager.getInstance().setContext(context.getApplicationContext());
                NHAlarmManager.getInstance().setContext(context.getApplicationContext());
                Log.v(LOG_TAG, "Its habit alarm for :" + alarmId);
                // A "STEALTH" id in any case posts nothing and only keeps the alarm chain going.
                if (alarmId != null && alarmId.equalsIgnoreCase("STEALTH")) {
                    Log.v(LOG_TAG, "Alarm is stealth, scheduling another for stealth.");
                    //If its a stealth alarm, lets only schedule the next alarm.
                    NHAlarmManager.getInstance().scheduleAlarm(context);
                } else {
                    // If no record is found, the notification is skipped, but scheduleAlarm at the
                    // end still runs.
                    AlarmRecord alarmRecord = NHAlarmManager.getInstance().getAlarmRecordWithId(alarmId);
                    Log.v(LOG_TAG, "alarmRecord :" + alarmRecord);
                    NHLogger.logInfo("Alarm was for :" + alarmId + " alarm record :" + alarmRecord);
                    if (alarmRecord != null) {
                        String alarmMessage = alarmRecord.getAlarmMessage();
                        String alarmTitle = alarmRecord.getAlarmTitle();
                        // The fire time is stamped before saveAlarmRecords so that the persisted
                        // record carries it.
                        alarmRecord.setLastFireTime(System.currentTimeMillis());
                        String soundName = alarmRecord.getAlarmSoundName();
                        // getIdentifier returns 0 when no raw resource has this name, for example
                        // a sound name that is not bundled. In that case R.raw.airplane is used.
                        int resourceId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
                        if (resourceId == 0)
                            resourceId = R.raw.airplane;
                        NHAlarmManager.getInstance().saveAlarmRecords(context.getApplicationContext());
                        if (alarmTitle == null) {
                            alarmTitle = "nuhabits";
                        }
                        NHLogger.logInfo("Alarm messsage :" + alarmMessage);
                        // Without a message nothing is shown, even though the fire time has
                        // already been saved.
                        if (alarmMessage != null)
                            showNotification(context, alarmTitle, alarmMessage,resourceId);
                    }
                    // This runs whether or not a record was found, so a missing record does not
                    // stop later alarms.
                    NHAlarmManager.getInstance().scheduleAlarm(context);
                }
            }
        }
    }
    /**
     * Posts a habit notification that opens SplashActivity through a one-shot PendingIntent. Sound
     * and vibration are added only when CommonStorage enables them, and both switches default to
     * on when never set.
     */
    public void showNotification(Context context, String title,String message,int soundId) {
        NHLogger.logInfo("Going to show notification with title :"+title+ " message:"+message);
        // This fixed id differs from NOTIFICATION_ID, so a daily reminder and a habit notification
        // can both be shown. Each new habit notification replaces the previous one.
        int notiId = 1234;
        Intent splashIntent = new Intent(context,SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_ONE_SHOT);
        // Settings intent, currently unused.
        Intent  notiClickIntent = new Intent(context,SplashActivity.class);
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 0, notiClickIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
                setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notif_settings_head)).
                setSmallIcon(R.drawable.ic_stat_nu).
                setTicker(message).
                setContentTitle(title).
                setContentText(message).
                setContentIntent(pendingIntent).
                setAutoCancel(true);

        boolean allowSound = CommonStorage.getInstance(context).isNotificationSoundEnabled();
        boolean allowVibrate = CommonStorage.getInstance(context).isNotificationVibrationEnabled();
        NHLogger.logInfo("Notification has sound : "+allowSound+" and vibration :"+allowVibrate);
        if(allowSound) {
            Uri path = Uri.parse("android.resource://"+context.getPackageName()+"/"+soundId);
            builder.setSound(path);
        }

        if(allowVibrate) {
            builder.setVibrate(new long[]{1000, 1000});
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notiId, builder.build());
    }

    /**
     * Posts an inbox-style notification that lists six fixed event lines. The tap action and the
     * "Done" and "Missed" actions all send the same PendingIntent to AlarmService, carrying title,
     * text and notiId extras. The message appears only as the ticker text.
     */
    public  void showNotificationInboxStyle(Context context,String message) {
        Intent intent = new Intent(context, AlarmService.class);

        String strtitle = "Reminder";
        // This is the same id that showNotification uses, so each of the two notifications
        // replaces the other.
        int notiId = 1234;
        intent.putExtra("title", strtitle);
        intent.putExtra("text", message);
        intent.putExtra("notiId", notiId);

        // FLAG_UPDATE_CURRENT replaces the extras of any existing matching service PendingIntent
        // with the ones set above.
        PendingIntent pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notif_settings_head)
                .setContentTitle("Event tracker")
                .setContentText("Events received")
                .setTicker(message)
                .addAction(0, "Done", pIntent)
                .addAction(0, "Missed", pIntent)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();
        String[] events = new String[6];
        events[0] = "Event 1";
        events[1] = "Event 2";
        events[2] = "Event 3";
        events[3] = "Event 4";
        events[4] = "Event 5";
        events[5] = "Event 6";

        // Sets a title for the Inbox in expanded layout
        inboxStyle.setBigContentTitle("Event tracker details:");

        // Moves events into the expanded layout
        for (int i=0; i < events.length; i++) {

            inboxStyle.addLine(events[i]);
        }
        // Moves the expanded layout object into the notification object.
        builder.setStyle(inboxStyle);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification noti = builder.build();
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notiId, noti);

    }

}
