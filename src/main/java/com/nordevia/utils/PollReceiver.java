package com.nordevia.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PollReceiver extends BroadcastReceiver {

    // Schedules the daily reminder at the stored hour and minute
    public static void scheduleAlarms(Context context) {
        // The reminder is a JSON string with "hour" and "min". A missing or unparsable one leaves no
        // alarm set, and a missing field counts as 0, e.g. {"hour":7} fires at 07:00.
        String remindStr = CommonStorage.getInstance(context).getReminderTime();
        JSONObject reminder = null;
        try {
            if (remindStr != null) {
                reminder = new JSONObject(remindStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (reminder == null) {
            return;
        }

        int hour = reminder.optInt("hour");
        int min = reminder.optInt("min");

        // Keeps today's date, so a time already past today gives a start in the past, which
        // AlarmManager fires at once.
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmStartTime.set(Calendar.MINUTE, min);
        alarmStartTime.set(Calendar.SECOND, 0);

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, ScheduledService.class);
        // Request code 0 with no flags yields the same PendingIntent on each call, so rescheduling
        // replaces the earlier alarm rather than adding another.
        PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);

        mgr.setRepeating(AlarmManager.RTC_WAKEUP,
                alarmStartTime.getTimeInMillis(),
                getInterval(), pi);
    }

    // One day in milliseconds
    public static int getInterval() {
        int milliseconds = 1000;
        int seconds = 60;
        int minutes = 60;
        int hour = 24;
        // 24 * 60 * 60 * 1000 = 86,400,000, well inside the int range.
        return hour * minutes * seconds * milliseconds;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleAlarms(context);
    }
}
