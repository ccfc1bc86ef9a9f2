/*
 * Shows a title-less dialog listing upcoming alarms. Each call to showNotificationSettings builds
 * a new dialog, fills its list view from NHAlarmManager's upcoming alarms through
 * NotificationListAdapter, and shows it.
 */
package com.nordevia.view.customui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import com.nordevia.model.AlarmRecord;
import com.nordevia.model.NHAlarmManager;
import com.nordevia.nuhabits.R;
import com.nordevia.view.adapter.NotificationListAdapter;

import java.util.ArrayList;

public class NotificationSettings{

   private Dialog settingsDialog = null;
   private static final String LOG_TAG = "NOTIFSETTINGS";


    public void showNotificationSettings(final Context context) {

        // Each call replaces this reference with a new dialog; an earlier one is not dismissed
        // here.
        settingsDialog = new Dialog(context);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.settings_dialog);

        ListView lvNotifications = (ListView)settingsDialog.findViewById(R.id.lv_alarms);

        // If the layout has no list view, the dialog is still shown, without entries.
        if(lvNotifications != null) {

            Log.v(LOG_TAG, "popuplating notification settings");

            ArrayList<AlarmRecord> alarmRecords = NHAlarmManager.getInstance().getUpcomingAlarms();
            // The alarm list may be null; the log line handles that case, and the adapter receives
            // the list as is.
            Log.v(LOG_TAG, "Upcoming alarm records :" + (alarmRecords == null ? "null" : "" + alarmRecords.size()));

            NotificationListAdapter notificationListAdapter = new NotificationListAdapter(alarmRecords, context);
            lvNotifications.setAdapter(notificationListAdapter);
        }

        settingsDialog.show();
    }

}
