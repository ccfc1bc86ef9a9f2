/*
 * Describes one table column (name, SQL type, key flags) and optionally a value to write, and
 * serves both for table models and for row writes. Three factories set the same base fields and
 * differ in whether they also set auto-increment or a value.
 */
package com.nordevia.model;

public class TableColumnInfo {


    public String columnName;

    public String dataType;

    public Object columnValue;

    public boolean isPrimaryKey;

    public boolean isAutoIncrement;

    /**
     * Leaves isAutoIncrement false and columnValue null.
     */
    public static TableColumnInfo createColumnInfo(String columnName,String dataType,boolean isPrimaryKey){
        TableColumnInfo info = new TableColumnInfo();
        info.isPrimaryKey = isPrimaryKey;
        info.columnName = columnName;
        info.dataType = dataType;
        return info;
    }

    /**
     * Sets the auto-increment flag and leaves columnValue null.
     */
    public static TableColumnInfo createColumnInfo(String columnName,String dataType,boolean isPrimaryKey,boolean isAutoIncrement){
        TableColumnInfo info = new TableColumnInfo();
        info.isPrimaryKey = isPrimaryKey;
        info.columnName = columnName;
        info.dataType = dataType;
        info.isAutoIncrement = isAutoIncrement;

        return info;
    }

    /**
     * Sets the value at creation and leaves isAutoIncrement false.
     */
    public static TableColumnInfo createColumnInfo(String columnName,String dataType,boolean isPrimaryKey,Object columnValue){
        TableColumnInfo info = new TableColumnInfo();
        info.isPrimaryKey = isPrimaryKey;
        info.columnName = columnName;
        info.dataType = dataType;
        info.columnValue = columnValue;
        return info;
    }

}
