/*
 * Handles the news-update alarm: gives the data and alarm managers the application context if they
 * lack one, arms the next alarm, then starts the news update service.
 */
package com.nordevia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nordevia.model.NHAlarmManager;
import com.nordevia.model.NHDataManager;

public class NewsUpdateReceiver extends BroadcastReceiver {
    /**
     * PictureStyleNotification posts under this ID, so each new picture notification replaces the
     * one before it.
     */
    public static final int NOTIFICATION_ID = 1;
    public static String LOG_TAG = "NewsUpdateReceiver ==>";

    @Override
    public void onReceive(Context context, Intent intent) {
        NHLogger.logInfo("-- NewsUpdateReceiver Alarm fired -- " + intent + ":" + context);
        Log.v(LOG_TAG, "===== NewsUpdateReceiver ===");
        if (intent != null && context != null) {
            if (NHDataManager.getInstance().getContext() == null) {
                NHDataManager.getInstance().setContext(context.getApplicationContext());
            }
            if (NHAlarmManager.getInstance().getContext() == null) {
                NHAlarmManager.getInstance().setContext(context.getApplicationContext());
            }
            // Rescheduling comes before the service starts, so the next alarm is armed regardless
            // of how the update turns out.
            NHAlarmManager.getInstance().scheduleNewsUpdateAlarm();
            NHDataManager.getInstance().startNewsUpdateService();
        }
    }
}
