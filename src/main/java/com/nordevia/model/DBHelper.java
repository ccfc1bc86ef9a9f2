package com.nordevia.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The user's database, "nuhabits_<storage suffix>.db" for the suffix NHDataManager holds when the
 * helper is built. Tables are made by prepareTable; rows are written from TableColumnInfo values,
 * bound as parameters.
 */
public class DBHelper extends SQLiteOpenHelper {

    private Context context;

    public DBHelper(Context context) {
        super(context, "nuhabits_" + NHDataManager.getInstance().getStorageSuffix() + ".db", null, 1);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs the full select and returns its cursor on the first row, or null when the table is not
     * there yet.
     */
    public Cursor getTableRecords(String tableName, String query) {
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, null);
            cursor.moveToFirst();
            return cursor;
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void prepareTable(String tableName, Vector<TableColumnInfo> columns) {
        String sql = "";
        for (TableColumnInfo column : columns) {
            sql += (sql.length() > 0 ? ", " : "") + column.columnName + " " + column.dataType
                    + (column.isPrimaryKey ? " PRIMARY KEY" : "") + (column.isAutoIncrement ? " AUTOINCREMENT" : "");
        }
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + sql + ")");
    }

    public void insertDataIntoTable(String tableName, Vector<TableColumnInfo> columns) {
        String names = "", marks = "";
        Object[] values = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            names += (i > 0 ? "," : "") + columns.get(i).columnName;
            marks += (i > 0 ? ",?" : "?");
            values[i] = columns.get(i).columnValue;
        }
        getWritableDatabase().execSQL("INSERT INTO " + tableName + " (" + names + ") VALUES (" + marks + ")", values);
    }

    /**
     * The first column names the row to update (the id); the others are the new values.
     */
    public void updateDataIntoTable(String tableName, Vector<TableColumnInfo> columns) {
        String sets = "";
        Object[] values = new Object[columns.size()];
        for (int i = 1; i < columns.size(); i++) {
            sets += (i > 1 ? "," : "") + columns.get(i).columnName + "=?";
            values[i - 1] = columns.get(i).columnValue;
        }
        values[columns.size() - 1] = columns.get(0).columnValue;
        getWritableDatabase().execSQL("UPDATE " + tableName + " SET " + sets + " WHERE " + columns.get(0).columnName + "=?", values);
    }
}
