/*
 * Holds one reminder's schedule and text, built either from explicit values or from the JSON form
 * that getJSONObject writes, and computes its next fire time. fireTime means different things
 * depending on timeType: an absolute timestamp, an interval added to the last firing, or an offset
 * from local midnight. Callers record each firing with setLastFireTime, so later getFireTime calls
 * for relative alarms advance from it. actions are not written to JSON, so a record rebuilt from
 * JSON has none.
 */
package com.nordevia.model;

import android.app.AlarmManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

public class AlarmRecord {

    /**
     * These three values select how getFireTime reads fireTime; any other value makes getFireTime
     * return fireTime unchanged, as for absolute.
     */
    public static final int TIME_TYPE_ABSOLUTE = 0;
    public static final int TIME_TYPE_RELATIVE = 2;
    public static final int TIME_TYPE_TIME_OF_DAY = 1;

    private long fireTime;
    private long lastFireTime;
    private String alarmTitle;
    private String alarmMessage;
    private String soundName;
    private Hashtable actions;
    private Hashtable userInfo;
    private int timeType;
    private boolean isRecurring;
    private String alarmId;
    private String reminderExpression;


    private static final String LOG_TAG = "ALRMRECD";

    /**
     * lastFireTime starts at 0 here, and getFireTime treats 0 as never fired for recurring
     * relative alarms.
     */
    public AlarmRecord(String alarmId, long fireTime, int timeType, boolean isRecurring, String alarmTitle, String alarmMessage,String reminderExpression, String soundName,Hashtable actions) {
        this.fireTime = fireTime;
        this.alarmTitle = alarmTitle;
        this.alarmMessage = alarmMessage;
        this.soundName = soundName;
        this.actions = actions;
        this.timeType = timeType;
        this.isRecurring = isRecurring;
        this.alarmId = alarmId;
        this.reminderExpression = reminderExpression;
    }

    /**
     * A missing key leaves its field at the Java default (0, false or null). A key of the wrong
     * type stops parsing at that point, so every later field stays unset, and the exception is
     * only printed.
     */
    public AlarmRecord(JSONObject recordObject)
    {
        try {
            if (recordObject.has("fireTime")) {
                this.fireTime = recordObject.getLong("fireTime");
            }
            if (recordObject.has("alarmTitle")) {
                this.alarmTitle = recordObject.getString("alarmTitle");
            }
            if (recordObject.has("alarmMessage")) {
                this.alarmMessage = recordObject.getString("alarmMessage");
            }
            if (recordObject.has("timeType")) {
                this.timeType = recordObject.getInt("timeType");
            }
            if (recordObject.has("isRecurring")) {
                this.isRecurring = recordObject.getBoolean("isRecurring");
            }
            if (recordObject.has("lastFireTime")) {
                this.lastFireTime = recordObject.getLong("lastFireTime");
            }
            if (recordObject.has("alarmId")) {
                this.alarmId = recordObject.getString("alarmId");
            }
            if (recordObject.has("reminderExpression")) {
                this.reminderExpression = recordObject.getString("reminderExpression");
            }
            if (recordObject.has("soundName")) {
                this.soundName = recordObject.getString("soundName");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public void setLastFireTime(long lastFireTime) {
        this.lastFireTime = lastFireTime;
    }

    public long getFireTime() {
        long nextFireTimeMillis = 0L;
        if (this.timeType == TIME_TYPE_ABSOLUTE) {
            nextFireTimeMillis = this.fireTime;
        } else if (this.timeType == TIME_TYPE_RELATIVE) {


            if (this.isRecurring) {
                long startTS ;
                // With no recorded firing the interval counts from now, so a new recurring
                // relative alarm first fires one interval after this call.
                if(this.lastFireTime == 0L){
                    startTS = System.currentTimeMillis();
                }
                else {
                    startTS = this.lastFireTime;
                }
                nextFireTimeMillis = startTS + this.fireTime;

                // Example: interval 1 h, last firing 3.5 h ago. The first candidate is 2.5 h ago;
                // the loop moves it to 1.5 h ago (missed 1), then 0.5 h ago (missed 2), then 0.5 h
                // ahead and breaks, keeping the original phase.
                if(nextFireTimeMillis < System.currentTimeMillis()){
                    //..we missed the reminder, advance by whole intervals
                    int missedCount = 0;
                    // Catch-up stops at ten missed intervals; past that the phase is dropped and
                    // the alarm is set one interval from now. The same cap ends the loop when
                    // fireTime is zero or negative.
                    int maxCount = 10;
                    while(nextFireTimeMillis < System.currentTimeMillis()){
                        nextFireTimeMillis = nextFireTimeMillis + this.fireTime;
                        if(nextFireTimeMillis >= System.currentTimeMillis()){
                            break;
                        }
                        missedCount++;
                        //..log alarm
                        Log.v(LOG_TAG, "missed at :" + new Date(nextFireTimeMillis));
                        if(missedCount >= maxCount){
                            Log.v(LOG_TAG,"Missed count exceeds max count, ");
                            nextFireTimeMillis = System.currentTimeMillis() + this.fireTime;
                            break;
                        }
                    }

                }
            } else {
                // No catch-up for non-recurring alarms: with lastFireTime still 0 this is fireTime
                // alone, and a time already past is returned as is.
                nextFireTimeMillis = this.lastFireTime + this.fireTime;
            }
        } else if (this.timeType == TIME_TYPE_TIME_OF_DAY) {
            // Midnight today in the device's default time zone; milliseconds are not cleared, so
            // startTime keeps the current millisecond part.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long startTime = calendar.getTimeInMillis();
            Log.d(LOG_TAG, "start day millis :" + new Date(startTime));
            if (this.isRecurring) {
                // Example: fireTime 8 h (28,800,000 ms). At 10:00 today's 08:00 has passed, so the
                // result is 08:00 tomorrow; at 07:00 it stays 08:00 today. Non-recurring alarms
                // always get today's time, even when it has passed.
                long nextFireTimeCal = startTime + this.fireTime;
                if (nextFireTimeCal < System.currentTimeMillis()) {
                    // INTERVAL_DAY is a fixed 24 h, so across a daylight-saving change the next
                    // day's time shifts by the change.
                    nextFireTimeCal = (startTime + AlarmManager.INTERVAL_DAY);
                    nextFireTimeMillis = nextFireTimeCal + this.fireTime;
                } else {
                    nextFireTimeMillis = nextFireTimeCal;
                }
            } else {
                nextFireTimeMillis = startTime + this.fireTime;
            }
        } else {
            nextFireTimeMillis = fireTime;
        }

        return nextFireTimeMillis;
    }

    /**
     * Concatenating with "" turns a null id into the string "null" instead of returning null.
     */
    public String getAlarmId() {
        return "" + this.alarmId;
    }

    public String getAlarmTitle() {
        return alarmTitle;
    }

    public String getAlarmMessage() {
        return alarmMessage;
    }

    public Hashtable getActions() {
        return actions;
    }

    /**
     * Writes every field the JSON constructor reads, under the same keys, so a record round-trips
     * apart from actions; returns null if a put throws.
     */
    public JSONObject getJSONObject(){



        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("fireTime", this.fireTime);
            jsonObject.put("alarmTitle", this.alarmTitle);
            jsonObject.put("alarmMessage", this.alarmMessage);
            jsonObject.put("timeType", this.timeType);
            jsonObject.put("isRecurring", this.isRecurring);
            jsonObject.put("lastFireTime",this.lastFireTime);
            jsonObject.put("alarmId",this.alarmId);
            jsonObject.put("reminderExpression",this.reminderExpression);
            jsonObject.put("soundName",this.soundName);
        }
        catch(Exception ex){ex.printStackTrace(); jsonObject = null;}

        return jsonObject;
    }

    public String getAlarmExpression(){
        return this.reminderExpression;
    }

    public String getAlarmSoundName(){
        return this.soundName;
    }

}
