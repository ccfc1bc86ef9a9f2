/*
 * Posts the daily reminder notification when the repeating alarm set by PollReceiver starts this
 * service. Tapping the notification opens Dashboard with CLEAR_TOP, so activities above an
 * existing Dashboard are closed instead of a new copy being stacked on top.
 */
package com.nordevia.utils;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.nordevia.nuhabits.R;
import com.nordevia.view.activities.Dashboard;

public class ScheduledService extends IntentService {
    Context context;
    /**
     * 001 is an octal literal equal to 1. Posting under a fixed ID makes each day's reminder
     * replace the previous one.
     */
    public static final int NOTIFICATION_ID = 001;


    public ScheduledService() {
        super("ScheduledService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(getClass().getSimpleName(), "I ran!");
        context = this;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, Dashboard.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibrate array alternates wait and vibrate durations in milliseconds, starting with a
        // wait: 1 s pause, 1 s buzz, 1 s pause, 1 s buzz, 1 s pause.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_reminder)
                .setContentTitle("NuHabit")
                .setContentText("Please update your activity.")
                .setSound(alarmSound)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
        notificationManager.notify(NOTIFICATION_ID, mNotifyBuilder.build());
    }
}
