package com.nordevia.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;

import com.nordevia.model.AlarmRecord;
import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.services.AnalyticsManager;
import com.nordevia.view.activities.HabitTrackerActivity;
import com.nordevia.view.activities.LaunchActivity;
import com.nordevia.view.activities.YoutubePlayerActivity;
import com.nordevia.view.customui.CircledPicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A utility class having all generic methods required
 *
 */
public class CommonUtils {

	/**
	 * Stored answers to the fit-install prompt. shouldPromptForFitInstall compares them
	 * case-insensitively, and any other stored value never triggers the prompt.
	 */
	public static final String FIT_REMINDER_NONE = "NONE";
	public static final String FIT_REMINDER_OPTION_NO_THANKS = "NO_THANKS";
	public static final String FIT_REMINDER_REMIND = "REMIND";


	/**
	 * HabitTracker activity to store the instance of the activity. 
	 * To be used when some updates needs to be fetched from MainActivity
	 */
	private static HabitTrackerActivity habitTrackerActivity = null;	
	


	/**
	 * Method to remove the habit records from the history array.
	 * This is required to migrate old logged data
	 * @param history
	 * @param prevDay
	 * @param prevMonth
	 * @param prevYear
	 * @return
	 */
	public static JSONArray getHistoryWithRecordsRemovedForDate(JSONArray history, int prevDay, int prevMonth, int prevYear) {

		//Intialize the result history array. Will not be storing the date requested records.
		JSONArray newHistory = new JSONArray();

		// Keeps every entry whose day, month and year differ from the given date. The input array
		// is left as is. Missing fields read as 0, and every element must be a JSON object.
		for (int i=0; i < history.length(); i++) {

			JSONObject histEle = history.optJSONObject(i);
			int hDay = histEle.optInt("day");
			int hMonth = histEle.optInt("month");
			int hYear = histEle.optInt("year");

			if (hDay != prevDay || hMonth != prevMonth || hYear != prevYear) {

				newHistory.put(histEle);

			}
		}

		return newHistory;
	}


	/**
	 * Get total habit value for today
	 * @param hObject
	 * @return
	 */
	public static String getTodayValue(JSONObject hObject) {
		
		Calendar cal = Calendar.getInstance();
		int cDay = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH starts at 0, so add 1 to store January as 1. The stored "month" fields
		// use the same numbering.
		int cMonth = cal.get(Calendar.MONTH) + 1;
		int cYear = cal.get(Calendar.YEAR);

		// The object must contain a "history" array. Each of its elements must be a JSON object.
		JSONArray history = hObject.optJSONArray("history");

		int todayVal = 0;

		for (int i = 0; i < history.length(); i++) {

			JSONObject histEle = history.optJSONObject(i);

			int hDay = histEle.optInt("day");
			int hMonth = histEle.optInt("month");
			int hYear = histEle.optInt("year");

			if (hDay == cDay && hMonth == cMonth && hYear == cYear) {

				// Adds up all of today's entries. For example, counts 2 and 3 give "5". With no
				// entry for today the result is "0".
				todayVal += histEle.optInt("count");
			}
		}

		return "" + todayVal;
	}





	/**
	 * Method to get the device name and modal for reporting to analytics
	 * 
	 * @return
	 */
	public static String getDeviceName() {

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		return manufacturer + " " + model;
	}




	/**
	 * Method to get the OS and build version from the device
	 * 
	 * @return
	 */
	public static String getOSVAndBuildVersion() {
		String osVersion = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		return "OS:" + osVersion + " SDK:" + sdkVersion;

	}

	/**
	 * Method to get the application version name from the app
	 * 
	 * @param context
	 * @return
	 */
	public static String getApplicationVersionName(Context context) {

		String version = "";
		try{
			// On any failure the result stays "".
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		}catch(Exception e){}

		return version;
	}




	/**
	 * Convert stream to string
	 * @param is InputStream
	 * @return String
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Each line ends with "<br>", including the last one, and the original line breaks are
			// dropped. For example, "a\nb" becomes "a<br>b<br>". Bytes are decoded with the
			// platform default charset.
			sb.append(line).append("<br>");
		}
		// Closing the reader also closes the stream that was passed in.
		reader.close();
		return sb.toString();
	}

	/**
	 * Method to read a file and convert it into a string.
	 * 
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public static String getStringFromFile(String filePath) throws Exception {
		// Any read failure is caught and printed here and not rethrown, so the caller gets null.
		String ret = null;

		try {
			Log.i("CommonUtils", "File path :" + filePath);
			File file = new File(filePath);
			FileInputStream fin = new FileInputStream(file);
			ret = convertStreamToString(fin);
			fin.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * A generic stream copy method to copy one stream to another.
	 * @param is
	 * @param os
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		// Copies in 1024-byte chunks until the end of the stream. Neither stream is closed, and
		// errors end the copy without notice.
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The text comes back with "<br>" line separators, the same as convertStreamToString.
	 */
	public static String getStringFromRaw(Context context, int raw_res_id) throws Exception {
		Resources r = context.getResources();
		InputStream is = r.openRawResource(raw_res_id);
		String text = convertStreamToString(is);

		is.close();
		return text;
	}

	/**
	 * Method to get a resource ID based on the resource name
	 * @param name
	 * @return
	 */
	public static int getResourceIDByName(String name) {
		// Looks up a field on R.drawable by reflection. If no drawable has that name, -1 is
		// returned.
		int drawableId=-1;
		try {
			Class<R.drawable> res = R.drawable.class;
			Field field = res.getField(name);
			drawableId = field.getInt(null);
		}
		catch (Exception e) {
			Log.e("MyTag", "Failure to get drawable id.", e);
		}

		return drawableId;
	}

	/**
	 * Method to know whether the user is logged in using facebook
	 * @param context
	 * @return
	 */
	public static boolean isLoginTypeFB(Context context) {
		try{
			// The stored login status is JSON with a "type" field. A missing or unparseable status
			// gives false.
			String status = CommonStorage.getInstance(context).getLoginStatus();
			JSONObject statusObj = new JSONObject(status);

			String type = statusObj.getString("type");
			if(type != null && type.equals("fb"))
				return true;

		}catch(Exception ex){ex.printStackTrace();}
		return false;
	}


	/**
	 * Method to track Events in analytics
	 * @param category category of the action Performed
	 * @param action Actual action Performed
	 * @param label A label that defines source or data 
	 */
	public static void trackEvent(String category, String action,
			String label){
		try {
			// Creates the analytics singleton on first use from NHDataManager's context. Failures
			// are printed and never reach the caller.
			if (AnalyticsManager.getInstance() == null) {
				AnalyticsManager.initialize(NHDataManager
						.getInstance().getContext());
			}
			AnalyticsManager.getInstance().trackEvent(category, action,
					label);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Method to know the criteria to popup the share method is met or not
	 * @return
	 */
	public static boolean isCriteriaMetForAppShare() {

		boolean result = false;
		try {
			if (AnalyticsManager.getInstance() == null) {
				AnalyticsManager.initialize(NHDataManager.getInstance().getContext());
			}
			result = AnalyticsManager.getInstance().isCriteriaMetForAppShare();			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	

	/**
	 * Method to report the active visit to analytics
	 */
	public static void addVisit(String key, String value) {
		try {
			if (AnalyticsManager.getInstance() == null) {
				AnalyticsManager.initialize(NHDataManager
						.getInstance().getContext());
			}
			AnalyticsManager.getInstance().addVisit(key, value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	

	/**
	 * Method to report the action with parameters to the given category
	 * @param category Category to which the event has to be added
	 * @param action Action to be performed
	 * @param label Event label that needs to be tracked
	 * @param hashTable Collection of parameter value pairs.
	 */
	public static void trackEventWithAttrs(String category, String action,
			String label, Hashtable<String, String> hashTable){
		try {
			if (AnalyticsManager.getInstance() == null) {
				AnalyticsManager.initialize(NHDataManager
						.getInstance().getContext());
			}
			AnalyticsManager.getInstance().trackEventWithAttrs(category, action,
					label, hashTable);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Get the formatted notification time from the alarm record
	 * @param record Record for which time needs to be calculated
	 * @return
	 */
	public static String getFormattedNotificationTime(AlarmRecord record) {

		String result = "";
		if (record != null) {
			long time = record.getFireTime();

			long systemTime = System.currentTimeMillis();

			// A fire time already in the past shows "Done".
			if (time < systemTime) {
				result = "Done";
			} else {
				long timeDiff = time - systemTime;

				if (timeDiff < 60 * 1000) {
					//					time < 1 minute
					result = "in a min";
				} else if (timeDiff < 60 * 60 * 1000) {
					// Integer division rounds down. For example, 150000 ms ahead shows "in 2
					// mins".
					result = "in " + timeDiff/(60*1000) + " mins";
				} else {
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(time);
					// HOUR uses a 12-hour clock where noon and midnight read 0, shown as 12. For
					// example, 14:05 gives "at 2:05 pm".
					int hr = cal.get(Calendar.HOUR);
					int min = cal.get(Calendar.MINUTE);
					int meridiem = cal.get(Calendar.AM_PM);

					result = "at " + (hr == 0 ? 12 : hr) + 
							(min < 10 ? ":0" + min : ":" + min) + 
							(meridiem == Calendar.AM ? " am" : " pm");
				}
			}
		}

		return result; 		
	}
	
	
	
	/**
	 * Set the circle picker attributes basing on the argument
	 * @param picker
	 * @param perc
	 */
	public static void setCirclePickerAttributesForValue(CircledPicker picker, int perc) {

		if (picker != null) {
			picker.setValue(perc);
			
			// Below 50 the line is red, exactly 50 is orange, and above 50 is green.
			if (perc < 50) {
				picker.setLineColor(Color.RED);
			} else if (perc == 50) {
				picker.setLineColor(Color.parseColor("#FF8C00"));
			} else {
				picker.setLineColor(Color.parseColor("#32CD32"));
			}
			picker.animateToValue(perc);
		}
	}
	
	
	
	/**
	 * Method to save the HabitData record 
	 * @param habitObject
	 * @return
	 */
	public static HabitDataRecord saveHabitDataToDB(Context context, HabitObject habitObject, int target, int valueNow) {
		
ArrayList<HabitDataRecord> records = NHDataManager.getInstance().getHabitDataForDate(habitObject.getHabitID(), new Date());			
		
		NHLogger.logInfo("Total records retrieved :" + records.size());
		
		HabitDataRecord record = null;
		
		// Only the first record for today is updated. When there is none, a new record is created.
		if (records != null && records.size() > 0) {
			
			//Should be only one always
			record = records.get(0);
		}

		try {

			JSONObject habitData = new JSONObject();

			CommonStorage.getInstance(context).getHabitDefaultTarget(habitObject.getHabitID(), target);

			// Target and completion are stored as strings and percentage as an int. For example, 3
			// of 4 gives 75, and 2 of 3 gives 66 after truncation. A target of 0 or less gives 0.
			habitData.put("target", "" + target);
			habitData.put("completion", "" + valueNow);
			int percentage = 0; 
			if (target > 0) {
				percentage = valueNow * 100 / target;
			}
			habitData.put("percentage", percentage);

			
			if (record == null) {
				
				record = new HabitDataRecord(new Date(), habitObject, habitData);

			} else {

				// The new data replaces the record's data entirely; nothing is merged.
				record.habitData = habitData;
			}
			
			NHDataManager.getInstance().saveHabitDataRecord(record);

		} catch (Exception ex) {
			// After a failure the record is still returned, though it may not have been saved.
			ex.printStackTrace();
		}
		
		return record;
		
	}	
	
	
	/**
	 * This method returns true if the date passed is 'Today'
	 * @param compareDate
	 * @return
	 */
	public static boolean isDateToday(Date compareDate) {

		boolean retVal = false;
		try{

			Calendar cal = Calendar.getInstance();
			cal.setTime(compareDate);
			int month, day, year;

			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			year = cal.get(Calendar.YEAR);

			// Compares only the calendar date in the default time zone, so time of day is ignored.
			// A null date throws inside the try and gives false.
			String selDate = month + "_" + day + "_" + year;
			cal.setTime(new Date());

			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			year = cal.get(Calendar.YEAR);

			String today = month + "_" + day + "_" + year;

			if(selDate.equalsIgnoreCase(today)){
				retVal=true;
			}		

		}catch(Exception ex){}
		return retVal;
	}	
	

	/**
	 * Set the HabitTracker activity to this Class
	 * @param activity
	 */
	public static void setHabitTrackerActivity(HabitTrackerActivity activity) {

		// Holds a static reference until it is replaced. Passing null releases it.
		habitTrackerActivity = activity;		
	}

	/**
	 * Get the habittracker activity instance.
	 * @return
	 */
	public static HabitTrackerActivity getHabitTrackerActivity() {

		return habitTrackerActivity;
	}

	/**
	 * Method to show the contextual tutorial for given tutorialID
	 * @param tutorialID
	 */
	public static void showContextualTutorial(int tutorialID) {

		// Does nothing when no activity is registered.
		if (habitTrackerActivity != null) {

			habitTrackerActivity.showContextualTutorial(tutorialID);

		}
	}


	
	/**
	 * Method to return the tutorial video ID	
	 */
	public static String getTutorialVideoID() {

		return "kaV9RR5hgb0";		
	}


	/**
	 * Method to launch the youtube video
	 * @param activity
	 */
	public static void launchTutorialVideo(Activity activity) {
		try {

			String ytID = CommonUtils.getTutorialVideoID();
			Intent ytIntent = new Intent(activity, YoutubePlayerActivity.class);
			// The player reads the video ID from the "yturl" extra.
			ytIntent.putExtra("yturl", ytID);
			activity.startActivity(ytIntent);

		}catch(Exception ex){}		
	}
	
	/**
	 * Method to check whether google fit is installed on user's device or not
	 * @param context
	 * @return
	 */
	public static boolean isFitAppInstalled(Context context) {

		boolean result = true;
		try	{
			// Only NameNotFoundException counts as not installed.
			context.getPackageManager().getPackageInfo(FIT_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e)	{
			result = false;
		}

		return result;
	}
	
	
	public interface AlertActionListener {
		
		public void onPositiveAction();
		
		public void onNegativeAction();
		
		public void onNeutralAction();
	}
	
	public static void showAlertMessage(Context context, String title,  
			String message,
			String positiveAction,
			String negativeAction,
			String neutralAction,
			boolean cancellable,
			final AlertActionListener actionListener) {

		final SpannableString linkedMessage = 
				new SpannableString(message); 
		// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
		// message into tappable links.
		Linkify.addLinks(linkedMessage, Linkify.ALL);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(linkedMessage);

		builder.setCancelable(cancellable);

		// Positive and negative buttons are added only when their label is non-null. With a null
		// listener, a tap just dismisses the dialog.
		if (positiveAction != null) {
			builder.setPositiveButton(positiveAction, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					if (actionListener != null) {
						
						actionListener.onPositiveAction();
					}					
				}
			});	
		}
			
		if (negativeAction != null) {
		builder.setNegativeButton(negativeAction, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (actionListener != null) {
					actionListener.onNegativeAction();
				}
			}
		});
		}

		builder.setNeutralButton(neutralAction, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (actionListener != null) {
					actionListener.onNeutralAction();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	public static void launchGooglePlay(Context context, String packageName) {

		try {
			// The market: scheme opens the Play Store app. If nothing can handle it, the web page
			// is opened instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName)));
		} catch (Exception e) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ packageName)));
			} catch (Exception ex) {
				NHLogger.logInfo("Exception while launching the " + Log.getStackTraceString(ex));
			}
		}
	}
	
	
	
	public static final String FIT_REMINDER_OPTION_YES = "YES";
	
	
	
	public static final String FIT_PACKAGE_NAME = "com.google.android.apps.fitness";
	
	
	/**
	 * Method to know whether we should prompt user to install google fit or not
	 * @param context
	 * @return
	 */
	public static boolean shouldPromptForFitInstall(Context context) {
		
		boolean result = false;
		
		String userChoice = CommonStorage.getInstance(context).getFitInstallUserChoice();
		
		// A null or NONE choice means the user was never asked. NO_THANKS never prompts again.
		if (userChoice == null || userChoice.equalsIgnoreCase(FIT_REMINDER_NONE)) {
			
			result = true;
			
		} else if (userChoice.equalsIgnoreCase(FIT_REMINDER_OPTION_NO_THANKS)) {
			
			//Do not do anything here as user has chosen to ignore this option.
			
		} else if (userChoice.equalsIgnoreCase(FIT_REMINDER_REMIND)) {
			
			long lastPopupTime = CommonStorage.getInstance(context).getFitInstallPopupDisplayTime();
			
			// For REMIND, a stored time of 0 means the popup has not been shown yet.
			if (lastPopupTime == 0) {
				
				result = true;
				
			} else {
				
				// Remind again once a day has passed since the last popup
				if (lastPopupTime + AlarmManager.INTERVAL_DAY < System.currentTimeMillis()) {
					
					result = true;
				}
			}
		}
				
		return result;
	}
	
	public static String getAchievePercentageStr(int perc, Context context) {
		int msgID;
		
		// Each threshold is exclusive, so 90 maps to msg_80 and 91 to msg_90. Both 1–10 and 11–20
		// use msg_10, and 0 or below uses msg_0.
		if (perc > 90) {
			msgID = R.string.update_inspiration_msg_90;
		} else if (perc > 80) {
			msgID = R.string.update_inspiration_msg_80;
		} else if (perc > 70) {
			msgID = R.string.update_inspiration_msg_70;
		} else if (perc > 60) {
			msgID = R.string.update_inspiration_msg_60;
		} else if (perc > 50) {
			msgID = R.string.update_inspiration_msg_50;
		} else if (perc > 40) {
			msgID = R.string.update_inspiration_msg_40;
		} else if (perc > 30) {
			msgID = R.string.update_inspiration_msg_30;
		} else if (perc > 20) {
			msgID = R.string.update_inspiration_msg_20;
		} else if (perc > 10) {
			msgID = R.string.update_inspiration_msg_10;
		} else if (perc > 0) {
			msgID = R.string.update_inspiration_msg_10;
		} else {
			msgID = R.string.update_inspiration_msg_0;
		}
		
		return context.getResources().getString(msgID);
	}
	
	
	/**
	 * Method to post notification for a given message.
	 * @param context
	 * @param intentCode
	 * @param title
	 * @param message
	 */
public static void postNotification(Context context, String intentCode, String title, String message, int notiID){
		
		Intent launchIntent = new Intent(context, LaunchActivity.class);
		// Concatenating with "" turns a null code into the text "null". Title and message below
		// behave the same way.
		launchIntent.putExtra("intentCode", "" + intentCode);
		// FLAG_ONE_SHOT lets this pending intent be sent only once. FLAG_UPDATE_CURRENT gives one
		// still waiting the new intent code.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notif = new Notification.Builder(context)
		.setContentIntent(pendingIntent)
		.setContentTitle(""+title)
		.setContentText(""+message)
		.setSmallIcon(R.drawable.ic_stat_nu)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_notif_settings_head))
		.build();

		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		// Posting again with the same notiID replaces the notification already shown.
		notificationManager.notify(notiID, notif);
	}

	
}
