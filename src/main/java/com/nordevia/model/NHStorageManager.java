/*
 * Stores and reads a habit-history table through a shared DBHelper held by a lazily created
 * singleton. Writes go through addHabitRecordToStore, which first ensures the table exists, looks
 * for a row of the same habit on the same calendar day, and then inserts or updates by id. Reads
 * run SQL over HABIT_HISTORY and map rows to HabitDataRecord objects or to per-habit completion
 * totals. setContext has to come before the first database access, because every helper is built
 * from the stored context.
 */
package com.nordevia.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

public class NHStorageManager
{
    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static NHStorageManager instance = null;

    private Context context;
    /**
     * Built from context and replaced by reinitDBHelper, setStorageSuffix or getDbHelper, so
     * callers should fetch it through getDbHelper.
     */
    private DBHelper dbHelper;

    private NHStorageManager()
    {
        super();
    }

    private String storageSuffix = null;
    /**
     * Rebuilds the helper only when the suffix differs from the stored one; the first call always
     * rebuilds, since the field starts null.
     */
    public void setStorageSuffix(String suffix, Context context)
    {

        if(storageSuffix == null || !storageSuffix.equals(suffix)){
            storageSuffix = suffix;
            reinitDBHelper();
        }
    }

    public void setContext(Context context)
    {
        this.context = context;

    }

    public static NHStorageManager getInstance()
    {

        if (instance == null)
            instance = new NHStorageManager();

        return instance;
    }

    public void reinitDBHelper()
    {
        dbHelper = new DBHelper(context);
    }

    /**
     * Returns len comma-separated question marks, for example len 3 gives "?,?,?". len must be at
     * least 1, because the builder capacity is len*2-1.
     */
    String makePlaceholders(int len) {
        StringBuilder sb = new StringBuilder(len * 2 - 1);
        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Returns, per habit id, a table of strings: "percent" is the sum of the rows' percentage
     * values, "recCount" is the number of rows added, and "time" is the earliest row time. For
     * example, rows of 40 and 60 give percent "100" and recCount "2". The window runs from numDays
     * days ago at 00:01:01 up to the current moment.
     */
    public Hashtable<String,Hashtable> getCompletionPercentage(int numDays,ArrayList<String> habitIds){

        Hashtable<String,Hashtable> dataMap = new Hashtable<String,Hashtable>();

        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTime().getTime();

        calendar.add(Calendar.DATE,-(numDays));
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE,01);
        calendar.set(Calendar.SECOND,01);
        long startTime = calendar.getTime().getTime();


        // Each id is quoted and has its quotes doubled, so a list of a and b becomes 'a','b'
        // inside the IN clause.
        StringBuffer habitIdBuff = new StringBuffer();
        for(int i=0;i<habitIds.size();i++) {
            habitIdBuff.append("'"+escapeSqlValue(habitIds.get(i))+"'");
            if (i != habitIds.size()-1) {
                habitIdBuff.append(",");
            }
        }



        String queryStr = "select * from " + TABLE_NAME_HABIT_HISTORY + " where time >=" + startTime + " AND time <=" + endTime + " AND habitid IN (" + habitIdBuff + ")";
        Cursor cursor = getDbHelper().getTableRecords(TABLE_NAME_HABIT_HISTORY, queryStr);

        if(cursor != null){
            // Reads from the cursor's current position without moving to the first row, and
            // advances once per row at the bottom.
            while(!cursor.isAfterLast()){



                long time = cursor.getLong(cursor.getColumnIndex("time"));
                String habitData = cursor.getString(cursor.getColumnIndex("habitdata"));

                try {
                    String habitId = cursor.getString(cursor.getColumnIndex("habitid"));
                    // A row whose habitdata is not JSON or lacks an integer "percentage" throws
                    // here and is skipped without affecting the totals.
                    JSONObject jsonObject = new JSONObject(habitData);

                    int percent = jsonObject.getInt("percentage");
                    Hashtable<String,String> map = dataMap.get(habitId);

                    if(map == null){
                        map = new Hashtable<String,String>();
                    }
                    String percStr = map.get("percent");

                    int percentTotal;

                    if(percStr == null){
                        percentTotal = 0;
                    }else{
                        percentTotal = Integer.parseInt(percStr);
                    }


                    String recCountStr = map.get("recCount");
                    int recCount;
                    if(recCountStr == null){
                        recCount = 0;
                    }else{
                        recCount = Integer.parseInt(recCountStr);
                    }


                    String timeStr = map.get("time");
                    long earliestTime;

                    if(timeStr == null){
                        // Zero marks "no time yet", so the first row's time always replaces it
                        // below.
                        earliestTime = 0;
                    }else{
                        earliestTime = Long.parseLong(timeStr);
                    }

                    percentTotal = percentTotal + percent;

                    if(earliestTime == 0 || time < earliestTime){
                        earliestTime = time;
                    }
                    recCount += 1;

                    map.put("percent", percentTotal + "");
                    map.put("recCount",recCount + "");
                    map.put("time",earliestTime + "");
                    // The map is put back every time, which is what stores it when it was just
                    // created above.
                    dataMap.put(habitId,map);

                }catch(Exception ex){
                    ex.printStackTrace();
                }

                cursor.moveToNext();
            }
            cursor.close();
        }

        return dataMap;
    }

    /**
     * Runs the caller's full SQL, so the statement must select the id, habitid, type, time,
     * habitdata and synctime columns. Each row becomes a HabitDataRecord that carries its database
     * id, which lets addHabitRecordToStore turn a later write into an update.
     */
    public ArrayList<HabitDataRecord> getHabitRecordsForQuery(String queryStmt)
    {
        Cursor cursor = getDbHelper().getTableRecords(TABLE_NAME_HABIT_HISTORY, queryStmt);
        HabitDataRecord item;
        ArrayList<HabitDataRecord> records = new ArrayList<HabitDataRecord>();
        if(cursor != null){
            while(!cursor.isAfterLast()){


                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String habitid = cursor.getString(cursor.getColumnIndex("habitid"));
                String templateType = cursor.getString(cursor.getColumnIndex("type"));
                long recordDate = cursor.getLong(cursor.getColumnIndex("time"));
                String habitData = cursor.getString(cursor.getColumnIndex("habitdata"));
                long syncTime = cursor.getLong(cursor.getColumnIndex("synctime"));

                Log.v("DAte :","" + new Date(recordDate));
                try {
                    // The habit object is looked up by id through NHDataManager; a row whose
                    // habitdata fails to parse as JSON is skipped.
                    item = new HabitDataRecord(new Date(recordDate), NHDataManager.getInstance().getHabitWithID(habitid), new JSONObject(habitData));
                    item.syncTime = new Date(syncTime);
                    item.dataTemplate = templateType;
                    item.dbRecordId = id;
                    records.add(item);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return records;
    }

    /**
     * Keeps at most one new row per habit per calendar day. A row already in the day window reuses
     * its id, so the write becomes an update. A null recordDate makes the lookup use today, and
     * the record is then stored at the current time.
     */
    public void addHabitRecordToStore(HabitDataRecord dataRecord) {
        // Runs before any query so the table exists even on the first write.
        prepareHabitHistoryTable();
        DBHelper dbHelper = getDbHelper();

        Calendar calendar = Calendar.getInstance();

        if(dataRecord.recordDate != null){
            calendar.setTime(dataRecord.recordDate);
        }else{
            dataRecord.recordDate = calendar.getTime();
        }

        // The window is 00:01:01 to 23:59:00 of the record's day, so a row stored at 00:00:30 or
        // 23:59:30 is not found and a second row is inserted.
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE,01);
        calendar.set(Calendar.SECOND,01);

        long startTime = calendar.getTime().getTime();

        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,00);

        long endTime = calendar.getTime().getTime();


        String habitID = dataRecord.habitID;
        ArrayList<HabitDataRecord> habitDataRecords = NHStorageManager.getInstance().getHabitRecordsForQuery("select * from " + NHStorageManager.TABLE_NAME_HABIT_HISTORY + " where time >=" + startTime + " AND time <=" + endTime + " AND habitid='" + escapeSqlValue(habitID) + "'");

        if(habitDataRecords != null && habitDataRecords.size()>0){
            // Only the first matching row's id is taken, even when several rows fall in the same
            // day.
            HabitDataRecord record = habitDataRecords.get(0);

            dataRecord.dbRecordId = record.dbRecordId;
        }

        // -1 means no id is known. A record that arrives with an id and finds no same-day row is
        // still written as an update with that id.
        if (dataRecord.dbRecordId == -1)
        {
            dbHelper.insertDataIntoTable(TABLE_NAME_HABIT_HISTORY, prepareValueColumnInfoForHabitRecords(dataRecord,false));
        } else
        {
            dbHelper.updateDataIntoTable(TABLE_NAME_HABIT_HISTORY, prepareValueColumnInfoForHabitRecords(dataRecord,true));
        }

    }

    /**
     * Builds the column list for a write in the same names as the table model, adding the id
     * column first only for updates. recordDate must be non-null. A missing syncTime is set to now
     * on the record itself, and null habitData is stored as an empty string.
     */
    private Vector prepareValueColumnInfoForHabitRecords(HabitDataRecord habitDataRecord,boolean isUpdate) {
        TableColumnInfo columnInfo;

        Vector columnDetails = new Vector();

        if(isUpdate) {
            columnInfo = TableColumnInfo.createColumnInfo("id", "integer", false);
            columnInfo.columnValue = new Integer(habitDataRecord.dbRecordId);
            columnDetails.addElement(columnInfo);
        }

        columnInfo = TableColumnInfo.createColumnInfo("habitid", "text", false);
        columnInfo.columnValue = habitDataRecord.habitID;
        columnDetails.addElement(columnInfo);

        columnInfo = TableColumnInfo.createColumnInfo("type", "text", false);
        columnInfo.columnValue = habitDataRecord.dataTemplate;
        columnDetails.addElement(columnInfo);

        columnInfo = TableColumnInfo.createColumnInfo("time", "integer", false);
        columnInfo.columnValue = new Long(habitDataRecord.recordDate.getTime());
        columnDetails.addElement(columnInfo);

        columnInfo = TableColumnInfo.createColumnInfo("habitdata", "text", false);
        String habitDataStr = "";

        if(habitDataRecord.habitData != null){
            habitDataStr = habitDataRecord.habitData.toString();
        }

        columnInfo.columnValue = habitDataStr;
        columnDetails.addElement(columnInfo);

        columnInfo = TableColumnInfo.createColumnInfo("synctime", "integer", false);

        if(habitDataRecord.syncTime == null){
            habitDataRecord.syncTime = new Date();
        }

        columnInfo.columnValue = new Long(habitDataRecord.syncTime.getTime());
        columnDetails.addElement(columnInfo);

        return columnDetails;

    }

    public void updateHabitRecordInStore(int recordId, String habitName, int type, String updatedDataStr)
    {

    }

    public void deleteHabitRecordWithId(int recordId)
    {

    }

    public void deleteHabitRecordsWithName(String habitName)
    {
        prepareHabitHistoryTable();
    }

    /**
     * Errors from table preparation are printed and swallowed, so the write that follows still
     * runs.
     */
    private void prepareHabitHistoryTable() {

        try {
            DBHelper dbHelper = getDbHelper();
            Vector columns = getHabitHistoryTableColumnModel();
            dbHelper.prepareTable(TABLE_NAME_HABIT_HISTORY,columns);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * id is the only primary-key, auto-increment column; the other five column names match those
     * read back by the query methods.
     */
    private Vector getHabitHistoryTableColumnModel() {
        TableColumnInfo infoId = TableColumnInfo.createColumnInfo("id", "integer", true, true);
        TableColumnInfo infoHabitId = TableColumnInfo.createColumnInfo("habitid", "text", false);
        TableColumnInfo infoHabitType = TableColumnInfo.createColumnInfo("type", "text", false);
        TableColumnInfo infoTime = TableColumnInfo.createColumnInfo("time", "integer", false);
        TableColumnInfo infoHabitData = TableColumnInfo.createColumnInfo("habitdata", "text", false);
        TableColumnInfo infoSyncTime = TableColumnInfo.createColumnInfo("synctime", "integer", false);
        Vector columns = new Vector();
        columns.addElement(infoId);
        columns.addElement(infoHabitId);
        columns.addElement(infoHabitType);
        columns.addElement(infoTime);
        columns.addElement(infoHabitData);
        columns.addElement(infoSyncTime);

        return columns;
    }

    /**
     * Builds a new helper when none exists or when the current one has lost its context.
     */
    public DBHelper getDbHelper()
    {
        if (dbHelper == null || dbHelper.getContext() == null)
            dbHelper = new DBHelper(context);
        return dbHelper;
    }

    public static final String TABLE_NAME_HABIT_HISTORY = "HABIT_HISTORY";


}
