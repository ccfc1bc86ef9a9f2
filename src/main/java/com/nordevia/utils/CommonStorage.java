/*
 * Keeps app-wide settings and small records as key/value pairs in the sharedPreferences inherited
 * from LocalStorage, which is built under the name "common" and reached through the getInstance
 * singleton. Almost every member is a setter that writes one key and commits synchronously, paired
 * with a getter that checks contains first. When the key is absent the getter returns a fixed
 * default: true for the notification switches, 0 for times and null for strings. A few methods
 * hold more structure: a JSON array of backed-up users keyed by email, a "|"-separated location
 * trace, per-habit targets under a prefixed key, and a date string marking today's news update.
 */
package com.nordevia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonStorage extends LocalStorage {
    private static final String LOG_TAG = "CommonStorage";
    private static CommonStorage instance = null;

    public CommonStorage(Context context) {
        super(context, "common");
    }

    /**
     * Builds the instance on the first call and returns that same instance afterward, ignoring any
     * later context. A null context only forces entry into the synchronized block, where the
     * instance is still created only if it is missing.
     */
    public static CommonStorage getInstance(Context context) {
        if (instance == null || context == null) {
            synchronized (CommonStorage.class) {
                if (instance == null) {
                    instance = new CommonStorage(context);
                }
            }
        }
        return instance;
    }

    /**
     * Adds or replaces a user in the backup list, which is stored as a JSON array string and
     * matched on the "email" field. For example, stored [a, b] plus a new b' gives [a, b'].
     * Nothing happens while no backup list is stored, because a null value skips the whole body.
     * Parse errors or a missing email are caught and printed, and storage stays unchanged.
     */
    public void backupUser(String userDetails) {
        String backupUsers = this.getBackupUserDetails();
        if (backupUsers != null) {
            try {
                JSONObject backupUserObj = new JSONObject(userDetails);
                String emailToBackup = backupUserObj.getString("email");
                JSONArray userArray = new JSONArray(backupUsers);
                JSONArray newArray = new JSONArray();
                for(int i=0;i< userArray.length();i++) {
                    // Every element must be a JSON object; otherwise the cast throws, the
                    // exception is caught, and nothing is written.
                    JSONObject userObj = (JSONObject)userArray.get(i);
                    String email = userObj.getString("email");
                    if(emailToBackup.equals(email)) {
                        Log.v(LOG_TAG,"Found user to backup already present.");
                    } else {
                        newArray.put(userObj);
                    }
                }
                // The new entry is always appended last, after the filtered older entries.
                newArray.put(backupUserObj);
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                editor.putString("BACKUP_USER_DETAILS", newArray.toString());
                // commit writes synchronously before returning, unlike apply.
                editor.commit();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public String getBackupUserDetails() {
        if (sharedPreferences.contains("BACKUP_USER_DETAILS")) {
            return sharedPreferences.getString("BACKUP_USER_DETAILS", null);
        }
        return null;
    }

    /**
     * Returns the "email" field of the JSON from getUserDetails. It returns null when there are no
     * details, or when the JSON can't be parsed or has no email.
     */
    public String getLastLoginEmailId() {
        String userDetails = getUserDetails();
        if(userDetails != null) {
            try {
                JSONObject userObj = new JSONObject(userDetails);
                return userObj.getString("email");
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public void setReminderNotificationEnabled(boolean enabled) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean("REMINDER_NOTIFICATIONS",enabled);
        editor.commit();
    }

    /**
     * Returns true when the key was never written, so reminders are on by default.
     */
    public boolean isReminderNotificationsEnabled() {
        if (sharedPreferences.contains("REMINDER_NOTIFICATIONS")) {
            return sharedPreferences.getBoolean("REMINDER_NOTIFICATIONS", true);
        }
        return true;
    }

    public void setPlaySoundEnabled(boolean enabled) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean("PLAY_NOTIFICATION_SOUND", enabled);
        editor.commit();
    }

    public boolean isNotificationSoundEnabled() {
        if (sharedPreferences.contains("PLAY_NOTIFICATION_SOUND")) {
            return sharedPreferences.getBoolean("PLAY_NOTIFICATION_SOUND", true);
        }
        return true;
    }

    public void setNotificationVibrateEnabled(boolean enabled) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean("VIBRATE_ON_NOTIFICATION",enabled);
        editor.commit();
    }

    public boolean isNotificationVibrationEnabled() {
        if (sharedPreferences.contains("VIBRATE_ON_NOTIFICATION")) {
            return sharedPreferences.getBoolean("VIBRATE_ON_NOTIFICATION", true);
        }
        return true;
    }

    public void setNotificationOfWhileSleeping(boolean enabled) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean("NOTIFICATION_OFF_WHILE_SLEEP",enabled);
        editor.commit();
    }

    /**
     * Also defaults to true, so the sleep-time switch is on until set otherwise.
     */
    public boolean isNotificationOffWhileSleeping() {
        if (sharedPreferences.contains("NOTIFICATION_OFF_WHILE_SLEEP")) {
            return sharedPreferences.getBoolean("NOTIFICATION_OFF_WHILE_SLEEP", true);
        }
        return true;
    }

    public void setDNDPeriod(String period) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString("NOTIFICATION_DND_PERIOD",period);
        editor.commit();
    }

    public String getDNDPeriod() {
        if (sharedPreferences.contains("NOTIFICATION_DND_PERIOD")) {
            return sharedPreferences.getString("NOTIFICATION_DND_PERIOD", null);
        }
        return null;
    }

    /**
     * Adds to the running total instead of overwriting it; for example, a stored 120 plus 30 gives
     * 150, and a negative argument lowers the total. The total starts at 0 when nothing is stored.
     */
    public void updateUsageTime(long seconds) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        long currentUsage = getUsageTime();
        currentUsage += seconds;
        editor.putLong("USAGE_TIME",currentUsage);
        editor.commit();
    }

    public long getUsageTime() {
        if (sharedPreferences.contains("USAGE_TIME")) {
            return sharedPreferences.getLong("USAGE_TIME", 0);
        }
        return 0;
    }

    public void setFirebaseToken(String token) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString("FIREBASE_TOKEN",token);
        editor.commit();
    }

    public String getFirebaseToken() {
        if (sharedPreferences.contains("FIREBASE_TOKEN")) {
            return sharedPreferences.getString("FIREBASE_TOKEN", null);
        }
        return null;
    }

    /**
     * Each habit gets its own key; for example, habitId "h7" is stored under "DEFAULT_TARGET_h7".
     */
    public void setHabitDefaultTarget(String habitId, int target) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putInt("DEFAULT_TARGET_"+habitId,target);
        editor.commit();
    }

    /**
     * The caller supplies the fallback, which is returned when this habit has no stored target.
     */
    public int getHabitDefaultTarget(String habitId,int defaultValue) {
        if (sharedPreferences.contains("DEFAULT_TARGET_"+habitId)) {
            return sharedPreferences.getInt("DEFAULT_TARGET_"+habitId, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Stores today's date as month_day_year from the device calendar, with Calendar's zero-based
     * MONTH shifted by one. For example, MONTH 2 and DATE 5 give "3_5_" followed by the year.
     */
    public void setNewsUpdateSuccessForToday() {
        Calendar calendar = Calendar.getInstance();
        String newsUpdateStoreKey = (calendar.get(Calendar.MONTH)+1) + "_" + calendar.get(Calendar.DATE) + "_" + calendar.get(Calendar.YEAR);
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString("NEWS_UPDATE_SUCCESS_DATE", newsUpdateStoreKey);
        NHLogger.logInfo("Setting news update success date as :"+newsUpdateStoreKey);
        editor.commit();
    }

    /**
     * Builds the key the same way and compares it with the stored one, so the flag holds only
     * until the calendar day changes. The separators keep keys such as "1_12_" and "11_2_"
     * distinct. The result is false if no success was ever recorded.
     */
    public boolean isNewsUpdateSuccessForToday() {
        Calendar calendar = Calendar.getInstance();
        String newsUpdateKey = (calendar.get(Calendar.MONTH)+1) + "_" + calendar.get(Calendar.DATE) + "_" + calendar.get(Calendar.YEAR);
        NHLogger.logInfo("News Update Key is :"+newsUpdateKey);
        if (sharedPreferences.contains("NEWS_UPDATE_SUCCESS_DATE")) {
            String dateStr = sharedPreferences.getString("NEWS_UPDATE_SUCCESS_DATE", "");
            NHLogger.logInfo("News Update success date :"+dateStr);
            return dateStr.equalsIgnoreCase(newsUpdateKey);
        }
        return false;
    }

    public void setMapActivityInForeground(boolean inForeground) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean("mapInFG",inForeground);
        editor.commit();
    }

    /**
     * Returns false until the flag has been set.
     */
    public boolean isMapInForeground() {
        if (sharedPreferences.contains("mapInFG")) {
            return sharedPreferences.getBoolean("mapInFG", false);
        }
        return false;
    }

    /**
     * Appends one entry of the form title_lat_lon_timestamp, joined to earlier entries by "|";
     * accuracy is not stored. For example, "Home", 1.5, 2.5, 100 appends "Home_1.5_2.5_100".
     */
    public void addLocationItem(String title,double lat,double lon,float accuracy,long timestamp) {
        String locationInfo = title+"_"+lat+"_"+lon+"_"+timestamp;
        //add to existing value
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        String storedVal = "";
        if (sharedPreferences.contains("location_trace")) {
            storedVal = sharedPreferences.getString("location_trace", "");
            // The separator is added whenever the key exists. After resetLocationItems the stored
            // value is "", so the next entry starts with "|".
            storedVal += "|";
        }
        storedVal += locationInfo;
        editor.putString("location_trace", storedVal);
        editor.commit();
    }

    /**
     * Keeps the key with an empty string instead of removing it, so getStoredLocationItems returns
     * "" afterward rather than null.
     */
    public void resetLocationItems() {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString("location_trace", "");
        editor.commit();
    }

    public String getStoredLocationItems() {
        if (sharedPreferences.contains("location_trace")) {
            return sharedPreferences.getString("location_trace", null);
        }
        return null;
    }

    /**
     * String.replace substitutes every literal occurrence of oldTitle across the whole trace
     * string, wherever it appears. Nothing is written when no trace is stored.
     */
    public void updateStoredLocationItemTitle(String oldTitle,String newTitle) {
        String userLocations = getStoredLocationItems();
        if(userLocations != null) {
            userLocations = userLocations.replace(oldTitle,newTitle);
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            editor.putString("location_trace", userLocations);
            editor.commit();
        }
    }

    public void setActivityStartTime(long startTime) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putLong("activityStartTime", startTime);
        editor.commit();
    }

    public long getActivityStartTime() {
        if (sharedPreferences.contains("activityStartTime")) {
            return sharedPreferences.getLong("activityStartTime", 0);
        }
        return 0;
    }

    public void setFitInstallUserChoice(String userChoice) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString("fitInstallUserChoice", userChoice);
        editor.commit();
    }

    public String getFitInstallUserChoice() {
        if (sharedPreferences.contains("fitInstallUserChoice")) {
            return sharedPreferences.getString("fitInstallUserChoice", null);
        }
        return null;
    }

    public void setFitInstallPopupDisplayTime(long time) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putLong("FitInstallPopupTime", time);
        editor.commit();
    }

    public long getFitInstallPopupDisplayTime() {
        if (sharedPreferences.contains("FitInstallPopupTime")) {
            return sharedPreferences.getLong("FitInstallPopupTime", 0);
        }
        return 0;
    }

    public void setSharePromptTimeStamp(long timestamp) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putLong("sharePromptTS", timestamp);
        editor.commit();
    }

    public long getSharePromptTimestamp() {
        if (sharedPreferences.contains("sharePromptTS")) {
            return sharedPreferences.getLong("sharePromptTS", 0);
        }
        return 0;
    }

    /**
     * Reads any boolean key and defaults to false, unlike the named notification switches, which
     * default to true.
     */
    public boolean getBooleanPreference(String name) {
        if(this.sharedPreferences.contains(name)) {
            return this.sharedPreferences.getBoolean(name,false);
        }
        return false;
    }

    /**
     * Writes into the same store as the named settings, so passing a name such as "mapInFG"
     * changes that setting.
     */
    public void setBoolPreference(String name,boolean value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean(name,value);
        editor.commit();
    }
}
