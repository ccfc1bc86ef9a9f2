/*
 * Pattern info for alarm phrases. It adds a repeat frequency, one of the ALARM_REPEAT_FREQUENCY
 * constants, and an AM flag, both fixed at construction. Name, template and attribute handling
 * come from MBPatternInfo.
 */
package com.nordevia.model;

import java.util.Hashtable;

public class MBAlarmPatternInfo extends MBPatternInfo {
    public static final int ALARM_REPEAT_FREQUENCY_ONE_TIME = 0;
    public static final int ALARM_REPEAT_FREQUENCY_DAILY = 1;
    public static final int ALARM_REPEAT_FREQUENCY_HOURLY = 2;
    private int repeatFrequency = ALARM_REPEAT_FREQUENCY_ONE_TIME;


    private boolean isAM = true;

    public MBAlarmPatternInfo(String name, String pattern,
                              boolean isAM, int repeatFrequency, Hashtable patternAttrs) {
        super(name, pattern, patternAttrs);
        this.isAM = isAM;
        this.repeatFrequency = repeatFrequency;
    }

    public boolean isAM() {
        return isAM;
    }

}
