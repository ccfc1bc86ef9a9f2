/*
 * Keeps one app-wide list of alarm records, stores it in a private file as a single serialized
 * JSON string, and hands the next due record to the Android alarm service. The list is loaded
 * lazily on first use, sorted in place by fire time, and saved after each add or remove.
 * scheduleAlarm picks the earliest future record outside the do-not-disturb window and registers
 * one AlarmReceiver broadcast for it, or a 30-minute fallback when none qualifies. Separate
 * broadcasts with their own request codes drive daily news updates and inactivity checks.
 * Plain-text helpers parse reminder phrases and fill template placeholders, and the scheduling and
 * file methods rely on a context set beforehand.
 */
package com.nordevia.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.AlarmReceiver;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.InactivityCheckReceiver;
import com.nordevia.utils.NHLogger;
import com.nordevia.utils.NewsUpdateReceiver;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Keeps the alarm records and schedules them with the Android alarm service
 *
 */

public class NHAlarmManager {

    /**
     * Created eagerly when the class loads, so every caller of getInstance shares this one list
     * and context.
     */
    private static NHAlarmManager ourInstance = new NHAlarmManager();
    /**
     * Set through setContext or saveAlarmRecords; file access, scheduling, news timing and DND
     * lookups read it, so it must be set before any of them run.
     */
    private Context context;
    /**
     * Holds the AlarmReceiver pending intent most recently built by scheduleAlarm or
     * cancelPreviousAlarms; each call overwrites it.
     */
    private PendingIntent pendingIntent;
    /**
     * Null until the first load, then the in-memory copy of the stored records. Several methods
     * re-sort it in place by ascending fire time.
     */
    private ArrayList<AlarmRecord> alarmList;
    private static final String LOG_TAG = "NHAM";

    public static NHAlarmManager getInstance() {
        return ourInstance;
    }

    /**
     * Nothing is read here; the record list is loaded on first use by whichever method needs it.
     */
    private NHAlarmManager() {

    }


    /***
     * public method to add a new Alarm record
     *
     * @param alarmRecord
     */
    public void addAlarmRecord(AlarmRecord alarmRecord) {
        // Adds the record to the shared list, re-sorts it and rewrites the store file. It does not
        // reschedule, so scheduleAlarm must run before the new record reaches the alarm service.
        NHLogger.logInfo("About to addAlarmRecord"+alarmRecord);
        // loadAlarmRecords assigns a fresh list before it reads, so after this call the list is
        // non-null even when the file is missing.
        if (alarmList == null) {
            loadAlarmRecords();
        }
        if (alarmList == null) {
            alarmList = new ArrayList<AlarmRecord>();
        }

        // Stamps the current time as the record's last fire time before it enters the list.
        alarmRecord.setLastFireTime(System.currentTimeMillis());
        alarmList.add(alarmRecord);
        Log.v(LOG_TAG,"Before sorting records:");
        printAlarmRecords();

        // Keeps the list ordered by fire time, which getUpcomingAlarms and getNextOccurringAlarm
        // depend on.
        sortAlarmRecords();

        Log.v(LOG_TAG,"After sorting records:");
        printAlarmRecords();
        saveAlarmRecords(getContext());
    }


    /***
     * stores the context so that later updating the alarms can happen.
     * @param context
     */
    public void setContext(Context context) {
        NHLogger.logInfo("AlarmManager context set to "+context);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }


    /**
     * Removes only the first record whose id equals alarmId (case-sensitive), saves the list and
     * reschedules. A null alarmId or no match leaves the list, the file and the alarms unchanged.
     */
    public void removeAlarmRecord(String alarmId) {
        if (alarmList == null) {
            loadAlarmRecords();
        }

        if (alarmList != null) {
            int iterSize = alarmList.size();
            for (int i = 0; i < iterSize; i++) {
                AlarmRecord record = alarmList.get(i);

                if (record != null) {
                    String id = record.getAlarmId();
                    if (alarmId != null && id != null) {
                        if (alarmId.equals(id)) {
                            // Returning right after removal keeps the loop from indexing past the
                            // shortened list with the old iterSize.
                            alarmList.remove(i);
                            // The record just removed may have been the one armed with the alarm
                            // service, so the next due alarm is chosen again from the updated
                            // list.
                            saveAlarmRecords(getContext());//save all the contents
                            //now schedule next alarm
                            scheduleAlarm(context);
                            return;
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns a list of sounds that can be set as notification sounds
     *
     *
     */
    public ArrayList getNotificationSounds() {

        // Fixed list of ten sound names, returned in this order as a new list on each call.
        String[] availableSounds = new String[]{"doorbell", "airplane", "fastalert", "rooster", "storebell", "swordcollide", "textalert", "tingpop", "woopwoop", "zenbuddist"};
        ArrayList soundList = new ArrayList();
        for (int i = 0; i < availableSounds.length; i++) {
            soundList.add(availableSounds[i]);
        }

        return soundList;
    }

    /**
     * Restores the alarm records from JSON file
     *
     */
    public void loadAlarmRecords() {

        // Any failure, including a missing file on first run, is caught and logged. The list then
        // stays empty or keeps the records parsed before the failure.
        try {
            NHLogger.logInfo("About to load alarm records " + getContext());
            // Replaces any cached list before reading, so a reload drops unsaved in-memory
            // changes.
            alarmList = new ArrayList<AlarmRecord>();

            Log.v(LOG_TAG, "Context for loading :" + getContext());
            // The file name depends on the storage suffix from NHDataManager, so each suffix keeps
            // its own set of alarms.
            FileInputStream fIn = getContext().openFileInput(getAlarmStorePath());

            ObjectInputStream is = new ObjectInputStream(fIn);

            Object responseObj = is.readObject();
            // The file holds one serialized Java String, written by saveAlarmRecords, whose text
            // is a JSON array of record objects.
            JSONArray alarmArray = new JSONArray((String) responseObj);
            if (alarmArray != null) {
                int iterSize = alarmArray.length();
                Log.v(LOG_TAG, "iterSize  :" + iterSize);

                NHLogger.logInfo("Alarm Array size :" + iterSize);

                StringBuffer alarmRecordIDs = new StringBuffer();
                for (int i = 0; i < iterSize; i++) {
                    JSONObject jsonObject = (JSONObject) alarmArray.get(i);
                    // Each array element must be a JSON object; a different element type throws a
                    // ClassCastException and ends the load at that element.
                    AlarmRecord record = new AlarmRecord(jsonObject);
                    alarmRecordIDs.append(record.getAlarmId() + ",");
                    alarmList.add(record);
                }
                NHLogger.logInfo("Alarm Record IDs are :" + alarmRecordIDs);
            } else {
                Log.v(LOG_TAG, "alarmArray is null");
                NHLogger.logInfo("Loaded alarm array is null");
            }
            // Records are added in file order; callers sort them as needed.
            is.close();

        } catch (Exception ex) {
            Log.v(LOG_TAG, "Exception while loading alarm records :" + ex.getMessage());
            NHLogger.logInfo("Exception while loading alarm recrds :" + Log.getStackTraceString(ex));
        }

    }


    /**
     * Gets all the alarms which are scheduled anytime after the current time
     *
     *
     * @return	Array of AlarmRecord objects
     */
    public ArrayList<AlarmRecord> getUpcomingAlarms() {
        // Returns a new list of the same record objects whose fire time is strictly after now,
        // earliest first. It returns an empty list when there are none and null only if an
        // exception occurs.
        ArrayList<AlarmRecord> upcomingAlarms = null;
        try {
            Log.v(LOG_TAG, "Upcoming alarms ENTRY");
            NHLogger.logInfo("-- get upcoming alarms ENTRY ---");

            upcomingAlarms = new ArrayList<AlarmRecord>();
            if (alarmList == null) {
                Log.v(LOG_TAG, "About to load alarm records");
                loadAlarmRecords();
            }
            if (alarmList != null) {

                // Sorting the shared list in place also changes the order later seen by
                // getAlarmRecordWithId and saveAlarmRecords.
                sortAlarmRecords();

                Log.v(LOG_TAG, "sorted alarm records :" + alarmList.size());
                int iterSize = alarmList.size();
                for (int i = 0; i < iterSize; i++) {
                    AlarmRecord record = alarmList.get(i);
                    // The clock is read again for each record, and a record due exactly now is
                    // left out.
                    if (record.getFireTime() > System.currentTimeMillis()) {
                        upcomingAlarms.add(alarmList.get(i));
                    }
                }
            } else {
                Log.v(LOG_TAG, "no alarm records found");
            }
        } catch (Exception ex) {
            NHLogger.logInfo("Exception while getting upcoming alarms :" + Log.getStackTraceString(ex));
            ex.printStackTrace();
            upcomingAlarms = null;
        }

        return upcomingAlarms;
    }

    /**
     * Shared by load and save so both use the same file for the current storage suffix.
     */
    private String getAlarmStorePath() {
        return "alarms_" + NHDataManager.getInstance().getStorageSuffix() + ".txt";
    }


    /***
     * Saves the Alarm records to the local FS.
     */
    public void saveAlarmRecords(Context context) {
        // Rewrites the whole store file from the in-memory list. Errors are logged and swallowed,
        // so callers cannot tell whether the write succeeded.
        try {
            NHLogger.logInfo("About to save Alarm records " + context);
            // Also records the passed context as the shared one, which later scheduling and DND
            // checks read.
            setContext(context);
            if (alarmList == null) {
                NHLogger.logInfo("Alarm records are null, about to load");
                loadAlarmRecords();
            }
            // With a null context nothing is written and only a log line is left.
            if (alarmList != null && context != null) {
                JSONArray recordArray = new JSONArray();
                int iterSize = alarmList.size();
                for (int i = 0; i < iterSize; i++) {
                    AlarmRecord record = alarmList.get(i);
                    JSONObject recordJSON = record.getJSONObject();
                    recordArray.put(recordJSON);
                }
                FileOutputStream fOs;

                // MODE_PRIVATE truncates the existing file, so the list written here replaces the
                // previous contents.
                fOs = context.openFileOutput(getAlarmStorePath(), Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fOs);
                // The JSON text goes out as one String object, the exact form loadAlarmRecords
                // reads back.
                os.writeObject(recordArray.toString());

                os.close();
            } else {
                NHLogger.logInfo("Alarm Records are still null");
            }
        } catch (Exception ex) {
            NHLogger.logInfo("Crash while saving alarm records :" + Log.getStackTraceString(ex));
            ex.printStackTrace();
        }
    }


    /**
     * Collections.sort is stable, so records with equal fire times keep their relative order after
     * sorting.
     */
    private void sortAlarmRecords() {
        if (alarmList != null) {
            Collections.sort(alarmList, new Comparator<AlarmRecord>() {
                public int compare(AlarmRecord rec1, AlarmRecord rec2) {
                    return Long.compare(rec1.getFireTime(), rec2.getFireTime());
                }
            });
        }
    }


    /**
     * Walks the sorted list and returns the first record that is still in the future and not
     * inside a DND range, or null. A record in DND is skipped and a later one can be chosen.
     */
    public AlarmRecord getNextOccurringAlarm() {
        if (alarmList == null) {
            loadAlarmRecords();
        }
        if (alarmList != null) {
            sortAlarmRecords();

            int iterSize = alarmList.size();
            for (int i = 0; i < iterSize; i++) {
                AlarmRecord record = alarmList.get(i);
                long fireTime = record.getFireTime();
                // Fire times at or before now are skipped.
                if (System.currentTimeMillis() < fireTime) {

                    //but we also need to check if the upcoming alarm time falls in between the DND period.
                    //pass it to a function to check return result
                    if (!isTimeWithinDNDPeriod(fireTime, record)) {
                        return record;
                    } else {
                        NHLogger.logInfo("Time is within DND period, skipping." + record.getAlarmId() + "," + new Date(fireTime));
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns true when the fire time's time of day falls in any stored DND range. Ranges are
     * comma-separated "start-end" pairs such as "10pm-6am" or "1:30pm-2pm". The alarmRecord
     * argument is not read. Each time is compared as an HHMM integer on the 24-hour clock.
     */
    public static boolean isTimeWithinDNDPeriod(long fireTime, AlarmRecord alarmRecord) {
        try {
            // DND settings are read through the singleton's stored context, not through a passed
            // one.
            boolean doNotDisturbEnabled = CommonStorage.getInstance(NHAlarmManager.getInstance().getContext()).isNotificationOffWhileSleeping();
            // With the sleep-time setting off, no time counts as DND.
            if (!doNotDisturbEnabled) {
                return false;
            } else {

                Calendar fireCal = Calendar.getInstance();
                fireCal.setTimeInMillis(fireTime);

                //check if the fire time falls within any of the dnd periods.
                String dndPeriod = CommonStorage.getInstance(NHAlarmManager.getInstance().getContext()).getDNDPeriod();
                if (dndPeriod == null) {
                    // With no stored period, a period string from the app's resources is parsed in
                    // its place.
                    dndPeriod = NHAlarmManager.getInstance().getContext().getString(R.string.dnd_default_timing);
                }

                String[] dndPeriods = dndPeriod.split(",");
                for (int i = 0; i < dndPeriods.length; i++) {
                    String dndRange = dndPeriods[i];
                    String[] rangeEnds = dndRange.split("-");

                    String startText = rangeEnds[0];
                    // A range without "-" throws here; the catch below makes the whole check
                    // return false.
                    String endText = rangeEnds[1];
                    boolean startIsAm = false;
                    boolean endIsAm = false;

                    // Only "am" is detected, so a time written without a suffix is treated as PM.
                    if (startText.contains("am")) {
                        startIsAm = true;
                    }

                    if (endText.contains("am")) {
                        endIsAm = true;
                    }

                    startText = startText.replace("am", "");
                    startText = startText.replace("pm", "").trim();
                    endText = endText.replace("am", "");
                    endText = endText.replace("pm", "").trim();


                    String startParts[] = startText.split(":");
                    String endParts[] = endText.split(":");


                    Calendar startCal = Calendar.getInstance();

                    int startHour = Integer.parseInt(startParts[0]);
                    int startMinute = 0;
                    if (startParts.length > 1) {
                        startMinute = Integer.parseInt(startParts[1]);
                    }
                    // The modulo maps 12 to 0, so "12am" becomes hour 0 (midnight) and "12pm"
                    // becomes hour 12 (noon) once AM_PM is applied.
                    startCal.set(Calendar.HOUR, startHour % 12);
                    startCal.set(Calendar.MINUTE, startMinute);
                    startCal.set(Calendar.AM_PM, startIsAm ? Calendar.AM : Calendar.PM);

                    // recompute the calendar fields after setting them
                    startCal.getTimeInMillis();


                    Calendar endCal = Calendar.getInstance();
                    int endHour = Integer.parseInt(endParts[0]);
                    int endMinute = 0;
                    if (endParts.length > 1) {
                        endMinute = Integer.parseInt(endParts[1]);
                    }
                    endCal.set(Calendar.HOUR, endHour % 12);
                    endCal.set(Calendar.MINUTE, endMinute);
                    endCal.set(Calendar.AM_PM, endIsAm ? Calendar.AM : Calendar.PM);

                    // Forces field recomputation as for the start calendar, so HOUR_OF_DAY below
                    // reflects the HOUR and AM_PM just set.
                    endCal.getTimeInMillis();

                    // The fire time's hour and minute are used on the 24-hour clock; its date
                    // plays no part.
                    int fireTimeHr = fireCal.get(Calendar.HOUR_OF_DAY);
                    int fireTimeMin = fireCal.get(Calendar.MINUTE);

                    int dndStartHr = startCal.get(Calendar.HOUR_OF_DAY);
                    int dndStartMin = startCal.get(Calendar.MINUTE);
                    int dndEndHr = endCal.get(Calendar.HOUR_OF_DAY);
                    int dndEndMin = endCal.get(Calendar.MINUTE);


                    // A start hour later than the end hour marks a range that crosses midnight.
                    // For "10pm-6am", 2200..2359 is tried first, then 0..600. Fire 23:15 gives
                    // 2315 and fire 5:30 gives 530, both true; fire 7:00 gives 700, which matches
                    // neither.
                    if (dndStartHr > dndEndHr) {

                        //two cases here. 0 midnight to endDnd. Or startDnd to midnight.
                        //find if fire time falls into either of them.

                        int start = Integer.parseInt(dndStartHr + "" + ((dndStartMin < 10) ? "0" : "") + dndStartMin);
                        // HHMM values are built by concatenation with a zero-padded minute: hour 9
                        // minute 5 becomes "9"+"0"+"5", which is 905.
                        int end = 2359;
                        int fire = Integer.parseInt(fireTimeHr + "" + ((fireTimeMin < 10) ? "0" : "") + fireTimeMin);
                        if (fire >= start && fire <= end) {
                            return true;
                        } else {
                            start = 0;
                            end = Integer.parseInt(dndEndHr + "" + ((dndEndMin < 10) ? "0" : "") + dndEndMin);
                            if (fire >= start && fire <= end) {
                                return true;
                            }
                        }
                    } else {
                        //both range times fall in the same day.
                        int start = Integer.parseInt(dndStartHr + "" + ((dndStartMin < 10) ? "0" : "") + dndStartMin);
                        // Both bounds are inclusive. For "1pm-2:30pm", start 1300 and end 1430
                        // make fire 14:30 match and 14:31 miss.
                        int end = Integer.parseInt(dndEndHr + "" + ((dndEndMin < 10) ? "0" : "") + dndEndMin);

                        int fire = Integer.parseInt(fireTimeHr + "" + ((fireTimeMin < 10) ? "0" : "") + fireTimeMin);
                        if (fire >= start && fire <= end) {
                            return true;
                        }
                    }
                }

            }
        } catch (Exception ex) {
            // Parse errors such as a non-numeric hour are swallowed, and the result falls through
            // to false.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Logs each record's title and fire date at verbose level; it only reads the list.
     */
    public void printAlarmRecords() {
        if (alarmList != null) {
            for (int i = 0; i < alarmList.size(); i++) {
                AlarmRecord record = alarmList.get(i);
                String title = record.getAlarmTitle();
                Date fireDate = new Date(record.getFireTime());
                Log.v(LOG_TAG, "Alarm :" + title + " @ " + fireDate);
            }
        } else {
            Log.v(LOG_TAG, "Alarm list is null");
        }
    }

    /**
     * Missed alarms are not tracked; always returns null
     *
     *
     * @return	null
     */
    public ArrayList<AlarmRecord> getMissedAlarmRecords(int count) {

        return null;
    }


    /**
     * Gets an alarm record that matches the id
     *
     *
     * @return	AlarmRecord object
     */
    public AlarmRecord getAlarmRecordWithId(String alarmId) {
        // Returns the first record in current list order whose id matches, ignoring case, unlike
        // removeAlarmRecord. It returns null for a null id or no match.
        if (alarmList == null) {
            loadAlarmRecords();
        }

        if (alarmId != null) {
            if (alarmList != null) {

                int iterSize = alarmList.size();
                for (int i = 0; i < iterSize; i++) {
                    AlarmRecord record = alarmList.get(i);

                    String recordId = record.getAlarmId();
                    if (recordId != null) {
                        if (recordId.equalsIgnoreCase(alarmId)) {
                            return record;
                        }
                    }
                }

            }
        }
        return null;
    }

    /**
     * Schedules a new news update alarm
     *
     */
    public void scheduleNewsUpdateAlarm() {
        // Replaces the single news-update broadcast with one at the time from
        // getNextNewsUpdateTime. An unset context throws, and the outer catch only logs it.
        try {
            NHLogger.logInfo("About to schedule news update alarms");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, NewsUpdateReceiver.class);
            intent.putExtra("type", "news_notification");
            // Request code 200 keeps this broadcast apart from the inactivity (100) and reminder
            // (0) pending intents. FLAG_UPDATE_CURRENT reuses a matching one with the new extras.
            PendingIntent pIntent = PendingIntent.
                    getBroadcast(context, 200, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                // Cancelling first clears any alarm already set with this pending intent before it
                // is set again.
                am.cancel(pIntent);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "AlarmManager update was not canceled. " + ex.toString());
            }


            long fireTime = getNextNewsUpdateTime();
            NHLogger.logInfo("New update alarm set to :" + new Date(fireTime));

            // RTC_WAKEUP takes a wall-clock time and wakes the device when it fires.
            am.set(AlarmManager.RTC_WAKEUP, fireTime, pIntent);

        } catch (Exception ex) {
            NHLogger.logInfo("Exception while scheduling new update alarm :" + Log.getStackTraceString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * Arms the inactivity broadcast for 6 AM three days ahead, replacing any earlier one.
     * Failures, including an unset context, only print a stack trace.
     */
    public void scheduleInactivityAlarm() {

        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, InactivityCheckReceiver.class);
            intent.putExtra("type", "inactive_notification");
            // Request code 100 gives the inactivity broadcast its own pending intent, separate
            // from the news and reminder ones.
            PendingIntent pIntent = PendingIntent.
                    getBroadcast(context, 100, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                am.cancel(pIntent);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "AlarmManager update was not canceled. " + ex.toString());
            }

            long fireTime = getNextInactiveAlarmTime();
            am.set(AlarmManager.RTC_WAKEUP, fireTime, pIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Schedules one single alarm using the android alarm manager service.
     */
    public void scheduleAlarm(Context context) {

        // Keeps at most one reminder broadcast to AlarmReceiver armed. When reminders are off, any
        // pending one is cancelled. When a record is due outside DND, it is armed with that
        // record's id. When none is due, a fallback is armed 30 minutes ahead.
        NHLogger.logInfo("-- scheduleAlarm ENTRY --");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //first check if reminders are off.
        boolean reminderEnabled = CommonStorage.getInstance(context).isReminderNotificationsEnabled();

        // Reminders off means the old alarm is cancelled and no new one is set.
        if (!reminderEnabled) {
            NHLogger.logInfo("Reminder is off! Do not schedule any alarm");
            cancelPreviousAlarms(context);
            //no need to schedule any new alarms.
        } else {

            //now check if we have a pending alarm record
            AlarmRecord record = NHAlarmManager.getInstance().getNextOccurringAlarm();
            if (record != null) {

                // Cancelling before setting makes the new alarm replace the old one instead of
                // adding a second.
                cancelPreviousAlarms(context);

                long fireTime = record.getFireTime();

                // Saving here also stores the passed context as the shared one and persists the
                // list order after sorting.
                NHAlarmManager.getInstance().saveAlarmRecords(context);//save all the contents

                Log.v(LOG_TAG, "Alarm set to :" + new Date(fireTime));
                NHLogger.logInfo("Alarm set to :" + new Date(fireTime));

                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.putExtra("ALARM_ID", record.getAlarmId());
                // Request code 0 with AlarmReceiver is the same pending intent that
                // cancelPreviousAlarms builds. FLAG_UPDATE_CURRENT swaps in this record's ALARM_ID
                // extra.
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                am.set(AlarmManager.RTC_WAKEUP, fireTime, pendingIntent);

            } else {
                Log.v(LOG_TAG, "No Alarm to schedule");

                NHLogger.logInfo("No Alarm to schedule, scheduling a stealth one");

                //cancel any previous alarms.
                cancelPreviousAlarms(context);

                //now create a new fake one that fires in 30 minutes

                Intent intent = new Intent(context, AlarmReceiver.class);
                // With no record to fire, a fallback alarm still wakes AlarmReceiver in 30 minutes
                // (INTERVAL_HALF_HOUR, 1,800,000 ms). It carries the fixed id "STEALTH" in place of a
                // record id.
                intent.putExtra("ALARM_ID", "STEALTH");
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // INTERVAL_HALF_HOUR is 1,800,000 ms, so an alarm scheduled at 10:00 fires at
                // 10:30.
                long fireTime = System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR;
                am.set(AlarmManager.RTC_WAKEUP, fireTime, pendingIntent);
            }
        }

    }

    //This should cancel all the previous alarms.
    public void cancelPreviousAlarms(Context context) {
        // Pending intent matching ignores extras, so this intent with request code 0 cancels
        // whichever AlarmReceiver alarm is armed, whether it carries a record id or the fallback
        // id.
        Log.v(LOG_TAG, "Cancelling all previous alarms");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        //cancel old alarms
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "AlarmManager update was not canceled. " + ex.toString());
        }

    }


    /**
     * Tries to extract Alarm timing attributes from the user input.
     * It understands the following kind of formats:
     * - every N minutes
     * - every N hours
     * - everyday at H or H:MM, optionally followed by am or pm
     * <p>
     * Returns null when the input matches none of these or cannot be parsed.
     *
     * @return
     */
    public Hashtable getAlarmAttributes(String expression) {
        // Parses three phrase forms into a table holding "fireTime" as a millisecond string and
        // "type". Interval phrases get type "2" with an offset from now: "every 15 minutes" gives
        // 900000. Daily phrases get type "1" with an offset from midnight. The expression must be
        // non-null, since it is lowercased first.
        Hashtable alarmAttrDict = null;

        expression = expression.toLowerCase();

        //check if it is a frequency test
        if (expression.contains("every") && expression.contains("minutes")) {
            //it is a minute based execution
            String s = expression.replace("minutes", "").replace("every", "").trim();
            try {
                // A non-numeric count throws before the table is created, so the method returns
                // null; the singular "every 1 minute" matches no branch and also returns null.
                long intervalMinute = Long.parseLong(s);
                long intervalFromNow = intervalMinute * 60 * 1000;
                alarmAttrDict = new Hashtable();
                alarmAttrDict.put("fireTime", "" + intervalFromNow);
                alarmAttrDict.put("type", "2");
            } catch (Exception e) {
            }
        } else if (expression.contains("every") && expression.contains("hours")) {
            //it is a hourly frequency
            String s = expression.replace("hours", "").replace("every", "").trim();
            try {
                long hourIntervalLong = Long.parseLong(s);
                // INTERVAL_HOUR is 3,600,000 ms, so "every 2 hours" gives 7200000.
                long intervalFromNow = hourIntervalLong * AlarmManager.INTERVAL_HOUR;
                alarmAttrDict = new Hashtable();
                alarmAttrDict.put("fireTime", "" + intervalFromNow);
                alarmAttrDict.put("type", "2");
            } catch (Exception e) {
            }

        } else if (expression.contains("everyday at")) {
            //Every Day Based Execution.
            expression = expression.replace("everyday", "").replace("at", "").trim();
            // Without "pm" the time counts as AM, so "everyday at 7" means 7 AM.
            boolean isAm = true;
            if (expression.contains("pm")) {
                isAm = false;
                expression = expression.replace("pm", "");
            }
            String s = expression.replace("am", "").trim();
            try {
                String parts[] = s.split(":");
                alarmAttrDict = new Hashtable();
                if (parts.length == 2) {
                    // "everyday at 7:30 pm" gives 30*60000 + 7*3600000 + 43200000, which is
                    // 70200000, i.e. 19:30 after midnight. Hour 12 counts as 0, so "12:15 am"
                    // gives 900000.
                    int hours = Integer.parseInt(parts[0]);
                    int mins = Integer.parseInt(parts[1]);
                    //time from midnight (12.00 am)
                    long fireTime = (mins * 60 * 1000) + ((hours == 12 ? 0 : hours) * 60 * 60 * 1000) + (isAm ? 0 : (12 * 60 * 60 * 1000));
                    alarmAttrDict.put("fireTime", "" + fireTime);
                    alarmAttrDict.put("type", "1");
                } else if (parts.length == 1) {
                    // Hour-only form: "everyday at 12 pm" gives 0 plus 43200000, which is noon.
                    int hours = Integer.parseInt(parts[0]);
                    //time from midnight (12.00 am)
                    long fireTime = ((hours == 12 ? 0 : hours) * 60 * 60 * 1000) + (isAm ? 0 : (12 * 60 * 60 * 1000));
                    alarmAttrDict.put("fireTime", "" + fireTime);
                    alarmAttrDict.put("type", "1");

                } else {
                    // Any other colon count, for example "7:30:15", is rejected with null.
                    return null;//something wrong with the hourly format.
                }
            } catch (Exception e) {
                return null;
            }
        }
        return alarmAttrDict;
    }

    /**
     * Prints a message to standard output
     *
     *
     */
    private static void out(String message) {
        // Console output used only by the placeholder parsing helpers.
        System.out.println(message);
    }

    private static void out(String prefixTag, String message) {
        System.out.println(prefixTag + ":" + message);
    }

    /**
     * Expression will be something like - "I have a {meeting} at {time}" Evaluation Target -
     * "I have a meeting at 9 am"
     *
     * @param expression
     * @param evalTarget
     * @return
     */
    public static Hashtable getPlaceholdersAndValues(String expression, String evalTarget) {

        //break it down into pieces first.
        Hashtable operDict = getPlaceHoldersAndSearchStrings(expression);
        out("Oper Dict :" + operDict);
        if (operDict == null) {
            return null;
        }
        // Against a template, searchStrings holds the text before each placeholder plus any
        // trailing text, which the last value must be followed by.
        Vector placeholders = (Vector) operDict.get("placeHolders");
        Vector searchStrings = (Vector) operDict.get("searchStrings");

        //now we need to apply this on evaluation target.
        Hashtable keyValues = new Hashtable();
        if (placeholders.size() > 0 && searchStrings.size() > 0) {
            String operTarget = evalTarget;
            for (int i = 0; i < placeholders.size(); i++) {
                String firstSearchString = (String) searchStrings.elementAt(i);

                out("First Search String :" + operTarget);
                // The search is made in what remains of the target after the previous value, so
                // each match moves forward through the text.
                int startIdx = operTarget.indexOf(firstSearchString);
                out(LOG_TAG, "firstSearchString :" + firstSearchString + " with startIdx :" + startIdx);

                String secondString = null;
                // A placeholder value runs from the end of search string i to the start of search
                // string i+1. An empty next string ends the value at the first space after its start,
                // and with no next string it runs to the end of the target.
                int endIdx = operTarget.length();
                if (i + 1 < searchStrings.size()) {
                    secondString = (String) searchStrings.elementAt(i + 1);
                    if (secondString.length() == 0) {
                        int spaceIdx = operTarget.indexOf(' ', startIdx + firstSearchString.length());
                        if (spaceIdx > -1) {
                            endIdx = spaceIdx;
                        }
                    } else {
                        // In the example, " at " is found at index 16, so the first value is
                        // characters 9 to 16, "meeting".
                        endIdx = operTarget.indexOf(secondString);
                    }
                } else {
                    out(LOG_TAG, "second string does not exist. considering start to end");
                }

                out(LOG_TAG, "secondString :" + secondString + " endIdx :" + endIdx);

                // A search string missing from the target makes the whole match fail with null,
                // not a partial table.
                if (startIdx > -1 && endIdx > -1) {
                    String placeHolderVal = operTarget.substring(startIdx + firstSearchString.length(), endIdx);
                    // The target is cut at the value's end so the next search string is looked up
                    // only in the text after it: " at 9 am" in the example.
                    operTarget = operTarget.substring(endIdx, operTarget.length());
                    out(LOG_TAG, "Place holder value for " + placeholders.elementAt(i) + " is " + placeHolderVal);
                    out(LOG_TAG, "next Opertarget :" + operTarget);
                    keyValues.put(placeholders.elementAt(i), placeHolderVal);
                } else {
                    out(LOG_TAG, "Something wrong, start or end is -1");
                    return null;
                }
            }
        }

        return keyValues;

    }

    /**
     * Returns a Hashtable with all place holders and the search strings
     *
     * @param expression
     * @return
     */
    private static Hashtable getPlaceHoldersAndSearchStrings(String expression) {
        // Splits a template into its placeholders and the literal text before each. Any text after
        // the last placeholder becomes one extra search string. Adjacent placeholders such as
        // "{a}{b}" give an empty search string for the second. Only an unmatched '{' returns null.
        Vector placeholders = new Vector();
        Vector searchStrings = new Vector();

        if (expression != null && expression.length() > 0) {
            String operExp = expression;
            int startIdx;
            int endIdx;


            while (operExp.indexOf('{') > -1) {
                startIdx = operExp.indexOf('{');
                endIdx = operExp.indexOf('}');
                if (endIdx == -1) {
                    out(LOG_TAG, "Error: Expression incorrect, brackets do not match");
                    return null;
                }
                // The stored placeholder keeps its braces, for example "{time}".
                String placeholder = operExp.substring(startIdx, endIdx + 1);
                placeholder = placeholder.trim();
                placeholders.addElement(placeholder);

                // The text between the previous '}' and this '{' becomes the search string, " at "
                // for "{time}" in the example.
                String searchString = operExp.substring(0, startIdx);

                searchStrings.addElement(searchString);

                // Parsing continues after the closing brace, so each pass consumes one
                // placeholder.
                operExp = operExp.substring(endIdx + 1, operExp.length());
            }

            // Trailing literal text is kept as a final search string; for "Call {name} now" it is
            // " now".
            if (operExp.length() > 0) {
                endIdx = operExp.length();
                String searchString = operExp.substring(0, endIdx);
                searchStrings.addElement(searchString);
            }
        } else {
            out(LOG_TAG, "Error: inputs cannot be null");
        }
        // A null or empty template reaches here with both vectors empty.
        Hashtable returnTable = new Hashtable();
        returnTable.put("placeHolders", placeholders);
        returnTable.put("searchStrings", searchStrings);

        return returnTable;
    }

    /**
     * Returns the next time interval when inactivity message needs to be sent out. Typically at
     * 6 am, after 3 days from now
     *
     * @return
     */
    public long getNextInactiveAlarmTime() {
        // 1000*60*60*24*3 is 259,200,000 ms, which fits in an int. The time is then set to 6:00 AM
        // on that day; seconds and milliseconds carry over from now.
        long timeAfterThreeDays = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 3);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeAfterThreeDays);
        cal.set(Calendar.HOUR, 6);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.AM_PM, Calendar.AM);

        long inactiveTime = cal.getTimeInMillis();
        Log.v(LOG_TAG, "Inactive time calculated :" + new Date(inactiveTime));
        return inactiveTime;
    }


    /**
     * Returns the next time interval when News update needs to be downloaded. Typically at
     * 7 am everyday
     *
     * @return
     */
    public long getNextNewsUpdateTime() {
        // Starts from today at 7 AM. Before 7:00 the result is today at 7 plus the current minute:
        // at 6:40 it is 7:40. Later, if today's update succeeded, it is tomorrow at 7 plus the
        // current minute: at 9:15 that is 7:15 tomorrow. Otherwise it is 10 seconds from now, so a
        // failed update is retried soon.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR, 7);
        cal.set(Calendar.AM_PM, Calendar.AM);

        // Only HOUR and AM_PM have been changed, so this is still the current minute; it is saved
        // before the minute is zeroed.
        int currentMin = cal.get(Calendar.MINUTE);

        cal.set(Calendar.MINUTE, 0);


        long newsUpdateTime = cal.getTimeInMillis();

        Log.v(LOG_TAG, "Calendar time calculated :" + new Date(newsUpdateTime));


        long calculatedTime;
        // The comparison uses 7:00 with the minute at zero, so any time from 7:00 on counts as
        // past today's update time.
        if ((System.currentTimeMillis() < cal.getTimeInMillis())) {
            cal.set(Calendar.MINUTE, currentMin);
            calculatedTime = cal.getTimeInMillis();
        } else if (CommonStorage.getInstance(context).isNewsUpdateSuccessForToday()) {
            cal.set(Calendar.MINUTE, currentMin);
            cal.add(Calendar.DATE, 1);
            calculatedTime = cal.getTimeInMillis();
        } else {
            calculatedTime = System.currentTimeMillis() + 10 * 1000;
        }


        Log.v(LOG_TAG, "News Update time calculated :" + new Date(calculatedTime));

        return calculatedTime;
    }
}
