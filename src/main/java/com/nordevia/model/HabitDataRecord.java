package com.nordevia.model;

import java.util.Date;

import org.json.JSONObject;

/**
 * One day's data of a habit: a row of the HABIT_HISTORY table. dbRecordId stays -1 until the row
 * is in the database; habitID and dataTemplate come from the habit when one is given.
 */
public class HabitDataRecord {

    public Date recordDate;
    public String habitID;
    public JSONObject habitData;
    public Date syncTime;
    public String dataTemplate;
    public int dbRecordId = -1;

    public HabitDataRecord(Date recordDate, HabitObject habit, JSONObject habitData) {
        this.recordDate = recordDate;
        this.habitData = habitData;
        if (habit != null) {
            habitID = habit.getHabitID();
            dataTemplate = habit.getDataCaptureTemplateID();
        }
    }

    /**
     * Numeric strings count as numbers; 0 when there is no such field.
     */
    public int getFieldAsInt(String fieldName) {
        return habitData == null ? 0 : habitData.optInt(fieldName);
    }

    /**
     * Null when there is no data or no such field.
     */
    public String getFieldAsString(String fieldName) {
        return habitData == null ? null : habitData.optString(fieldName, null);
    }

    public int getPercentage() {
        return getFieldAsInt("percentage");
    }
}
