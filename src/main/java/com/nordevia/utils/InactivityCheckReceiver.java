/*
 * Handles an alarm broadcast by posting a fixed reminder notification that opens SplashActivity
 * with type "use_reminder", then asks NHAlarmManager to schedule the next inactivity alarm, so
 * each delivery sets up the one after it. The NHAlarmManager singleton is handed the receiving
 * context before it is used.
 */
package com.nordevia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.nordevia.model.NHAlarmManager;
import com.nordevia.nuhabits.R;
import com.nordevia.view.activities.SplashActivity;

public class InactivityCheckReceiver extends BroadcastReceiver {
	
	public static String LOG_TAG = "InactivityCheckReceiver ==>";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		NHLogger.logInfo("-- InactivityCheckReceiver fired -- " + intent + ":" + context );
		
		// With a null intent or context nothing is posted and no further alarm is scheduled, so
		// the reminder chain stops here.
		if (intent == null || context == null) {
			
			
		} else {
		
			// Set here, before scheduleInactivityAlarm is called at the end of this branch.
			NHAlarmManager.getInstance().setContext(context);
					
			//Post the notification here.			
			//Intent in case the user clicks on it
			Intent notificationIntent = new Intent(context,SplashActivity.class);
			notificationIntent.putExtra("type", "use_reminder");
			// FLAG_ONE_SHOT lets this pending intent be sent only once; request code 100 matches
			// the one CommonUtils.postNotification uses.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notif = new Notification.Builder(context)
												.setContentIntent(pendingIntent)
												.setContentTitle("Stay with us!")
												.setContentText("We will make it easy for you to change.")
												.setSmallIcon(R.drawable.ic_stat_nu)
												.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_notif_settings_head))
												.setStyle(new Notification.BigPictureStyle().bigPicture(BitmapFactory.decodeResource(context.getResources(),R.drawable.inactive_notification_img)))
												.build();
			
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
			// The fixed ID 1 makes a new reminder replace any earlier one still shown instead of
			// stacking.
			notificationManager.notify(1, notif);
			
			//Schedule the next inactive alarm
			NHAlarmManager.getInstance().scheduleInactivityAlarm();
			
		}
	}
}
