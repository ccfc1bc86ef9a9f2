/*
 * Shows the upcoming reminders in the platform's two-line list row. The first line holds the alarm
 * title; the second holds the reminder expression followed by its formatted next firing time. The
 * records list is held as given. setData swaps the list but does not notify the adapter, so the
 * caller has to trigger the refresh.
 */
package com.nordevia.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordevia.model.AlarmRecord;
import com.nordevia.utils.CommonUtils;

import java.util.ArrayList;

/**
 * The upcoming reminders: the habit's name, then the reminder text and when it next fires. A null
 * list shows no rows.
 */
public class NotificationListAdapter extends BaseAdapter {

    private ArrayList<AlarmRecord> records;
    /**
     * Kept, unlike in HabitPickerAdapter, because getView inflates new rows from this context
     * rather than from the parent's.
     */
    private Context context;

    public NotificationListAdapter(ArrayList<AlarmRecord> records, Context context) {
        this.records = records;
        this.context = context;
    }

    /**
     * Only replaces the reference. The list shows the new records once the caller calls
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<AlarmRecord> records) {
        this.records = records;
    }

    public int getCount() {
        return records == null ? 0 : records.size();
    }

    public Object getItem(int position) {
        return records.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // For the expression "Every 15 minutes", the second line reads "Every 15 minutes - "
        // followed by getFormattedNotificationTime's text for the record.
        AlarmRecord record = records.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(record.getAlarmTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(record.getAlarmExpression() + " - "
                + CommonUtils.getFormattedNotificationTime(record));
        return row;
    }
}
