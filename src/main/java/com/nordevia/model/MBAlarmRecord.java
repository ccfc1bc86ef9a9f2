/*
 * Record of a scheduled alarm: a fire time as a long, a message, whether confirmation is needed,
 * and a type code. The constructor sets every field and nothing changes them later, so getters
 * return exactly the constructor arguments.
 */
package com.nordevia.model;

public class MBAlarmRecord {

    private long fireTime = 0;
    private String fireTimeMessage;
    private boolean needConfirmation = false;
    private int type = ALARM_TYPE_ALARM;

    public static final int ALARM_RECORD_VERSION = 1;
    public static final int ALARM_TYPE_REMINDER = 1;
    public static final int ALARM_TYPE_ALARM = 1;

    public MBAlarmRecord(int type, long fireTime, String fireTimeMessage, boolean needConfirmation) {
        this.fireTime = fireTime;
        this.type = type;
        this.fireTimeMessage = fireTimeMessage;
        this.needConfirmation = needConfirmation;
    }

    public long getFireTime() {
        return fireTime;
    }

    public String getFireMessage() {
        return fireTimeMessage;
    }

    public boolean doesNeedConfirmation() {
        return needConfirmation;
    }


    public String getSerializableRecord() {

        return null;

    }
}
