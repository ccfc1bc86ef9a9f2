/*
 * Lists every habit as an expandable glimpse row for one selected date and saves them together.
 * setHabitObjects rebuilds the whole list: it loads that date's records once, pairs each habit
 * with its record or an empty one, and appends save and cancel buttons. Picking a day on the
 * calendar changes selectedDate and rebuilds the list, and expanding a row collapses the others.
 * Saving asks each row to save, averages their percentages and shows a dialog with a message
 * chosen by that average. The save and cancel buttons then hand control back to the parent
 * fragment.
 */
package com.nordevia.view.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.view.activities.ActivityTrackingFragment;
import com.nordevia.view.adapter.UpdateActivityListAdapter;
import com.tyczj.extendedcalendarview.Day;
import com.tyczj.extendedcalendarview.ExtendedCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class UpdateActivityView extends RelativeLayout implements ExtendedCalendarView.OnDayClickListener,UpdateActivityGlimpseRow.GlimpseViewListener {

    private Context context;
    /**
     * The list last passed to setHabitObjects, kept so that a calendar day click can rebuild the
     * rows for the new date.
     */
    ArrayList<HabitObject> habitObjects;
    private static final String LOG_TAG = "UAV";

    private UpdateActivityListAdapter updateActivityListAdapter;

    /**
     * Rows in display order, cleared and refilled on each rebuild; saving and collapsing iterate
     * over it.
     */
    private Vector<UpdateActivityGlimpseRow> glimpseRows;
    /**
     * Null until the first rebuild, which sets it to the current moment; after that only a
     * calendar click changes it, so it persists across rebuilds.
     */
    private Date selectedDate = null;
    private ActivityTrackingFragment activityTrackingFragment;
    private Dialog completionStatusDialog;

    public UpdateActivityView(Context context) {
        this(context, null);
    }

    public UpdateActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.update_activity_layout, this, true);

    }

    /**
     * Registers this view for day clicks and switches the calendar to mini mode; if the layout has
     * no calendar, the call does nothing.
     */
    public void hideCalendar(boolean calendarHidden) {
        ExtendedCalendarView extendedCalendarView =  (ExtendedCalendarView)findViewById(R.id.update_activity_calendar);
        if(extendedCalendarView != null)
        {
            extendedCalendarView.setOnDayClickListener(this);
            extendedCalendarView.setMiniMode(true);

        }

    }

    public void setParentTrackingFragment(ActivityTrackingFragment fragment)
    {
        activityTrackingFragment = fragment;
    }

    public void setHabitObjects(ArrayList<HabitObject> habitObjects) {
        // The old rows are dropped along with the container's views, so rows from an earlier
        // rebuild no longer receive save or collapse calls.
        if(glimpseRows != null)
            glimpseRows.removeAllElements();
        else
            glimpseRows = new Vector<UpdateActivityGlimpseRow>();
        this.habitObjects = habitObjects;

        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.update_activity_container_scroll_layout);
        containerLayout.removeAllViews();

        if(selectedDate == null)
            selectedDate = new Date(); //Default is set to today
        if (this.habitObjects != null && this.habitObjects.size() != 0) {
            // The records for the date are fetched once and then searched for each habit, instead
            // of being queried for every row.
            ArrayList<HabitDataRecord> habitDataRecords = NHDataManager.getInstance().getHabitDataRecords(selectedDate);

            for (int i = 0; i < this.habitObjects.size(); i++) {
                HabitObject habitObject = this.habitObjects.get(i);
                if (habitObject != null) {
                    UpdateActivityGlimpseRow glimpseRow = new UpdateActivityGlimpseRow(context);
                    glimpseRow.setHabitObject(habitObject);
                    HabitDataRecord habitRecord = NHDataManager.getInstance().getHabitDataRecordForHabit(habitObject.getHabitID(),habitDataRecords);
                    // A habit with no record for the date gets a fresh one with null data, so
                    // every row has a record to show and save into.
                    if(habitRecord == null)
                    {
                        habitRecord = new HabitDataRecord(selectedDate,habitObject,null);
                    }
                    glimpseRow.setHabitDataRecord(habitRecord);
                    View v = glimpseRow.getView();
                    containerLayout.addView(v);
                    glimpseRows.addElement(glimpseRow);
                    // Registering this view lets an expanding row call glimpseViewExpanded so that
                    // its siblings collapse.
                    glimpseRow.glimpseViewListener = this;

                        // A separator follows every index except the last; for example, three
                        // habits give row, separator, row, separator, row.
                        if (i != this.habitObjects.size() - 1) {
                            UpdateActivitySeparatorView separatorView = new UpdateActivitySeparatorView(context);
                            v = separatorView.getView();
                            containerLayout.addView(v);
                        }

                }
            }

            // The button area is added after all the rows, and only when there is at least one
            // habit.
            UpdateActivityBottomButtonAreaView areaView = new UpdateActivityBottomButtonAreaView(context);
            containerLayout.addView(areaView);

            CButton saveButton = areaView.getSaveButton();
            if (saveButton != null) {
                // Save writes every row and shows the completion dialog and a toast, then lets the
                // fragment consume the back action if a fragment was set.
                saveButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveActivityData();
                        Toast.makeText(getContext(), "Saved habit data successfully", Toast.LENGTH_SHORT).show();
                        if(activityTrackingFragment != null)
                            activityTrackingFragment.consumeBackAction();
                    }
                });
            }
            CButton cancelButton = areaView.getCancelButton();
            if(cancelButton != null)
            {
                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(activityTrackingFragment != null)
                            activityTrackingFragment.consumeBackAction();
                    }
                });
            }
        }
    }

    private ArrayList<HabitObject> getHabitObjects()
    {
        return new ArrayList<HabitObject>();
    }


    @Override
    public void onDayClicked(AdapterView<?> adapterView, View view, int position, long id, Day day) {

        Log.d(LOG_TAG,"onDayClicked :" + day.getMonth() + "yr :" + day.getYear() + " day :" + day.getDay());
        // Starts from the current time and replaces only the day, month and year, so the time of
        // day is that of the click.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE,day.getDay());
        c.set(Calendar.MONTH,day.getMonth());
        c.set(Calendar.YEAR,day.getYear());
        selectedDate = c.getTime();
        hideCalendar(true);
        // Rebuilds all the rows so they show the records of the newly selected date.
        setHabitObjects(habitObjects);
        Log.d(LOG_TAG,"Populating the day's activity");
    }

    @Override
    public boolean shouldShowDeleteForHabit(HabitObject habitObject) {
        return false;
    }

    @Override
    public void glimpseViewExpanded(UpdateActivityGlimpseRow row) {
        if(glimpseRows != null && row != null)
        {
            for(int i = 0;i < glimpseRows.size();i++)
            {
                UpdateActivityGlimpseRow iterRow = glimpseRows.elementAt(i);
                // Rows are compared by reference, and the expanded row itself is skipped.
                if(iterRow != row)
                    iterRow.collapse();
            }
        }
    }

    @Override
    public void glimpseViewCollapsed(UpdateActivityGlimpseRow row) {

    }

    @Override
    public void glimpseRowRemoved(UpdateActivityGlimpseRow row) {

    }

    private void saveActivityData()
    {
        int totalPercentAchieved = 0;

        if(glimpseRows != null)
        {
            for(int i = 0;i < glimpseRows.size();i++)
            {
                UpdateActivityGlimpseRow row = glimpseRows.elementAt(i);
                if(row != null)
                {
                    row.saveActivityData();
                    // getPercentage is read after that row's save call.
                    totalPercentAchieved += row.getPercentage();
                }
            }
            // Integer division truncates. For example, percentages 100, 80 and 45 sum to 225, and
            // 225/3 gives 75, which picks the message for above 70.
            int overAllPercentAchieved = totalPercentAchieved/glimpseRows.size();

            String resStr;
            // The thresholds are strict and checked from the top, so exactly 90 falls to the
            // above-80 message and only 0 or below reaches the last branch.
            if(overAllPercentAchieved > 90)
            {
                resStr = context.getResources().getString(R.string.update_inspiration_msg_90);
            }
             else if(overAllPercentAchieved > 80)
            {
                resStr = context.getResources().getString(R.string.update_inspiration_msg_80);
            }
            else if(overAllPercentAchieved > 70)
            {
                resStr = context.getResources().getString(R.string.update_inspiration_msg_70);
            }
            else if(overAllPercentAchieved > 60)
            {
                resStr = context.getResources().getString(R.string.update_inspiration_msg_60);
            }
            else if(overAllPercentAchieved > 50)
            {
                resStr = context.getResources().getString(R.string.update_inspiration_msg_50);
            }
            else if(overAllPercentAchieved > 40)
            {
                resStr = context.getResources().getString(R.string.update_inspiration_msg_40);
            }
            else if(overAllPercentAchieved > 30)
            {
                resStr = context.getResources().getString(R.string.update_inspiration_msg_30);
            }
            else if(overAllPercentAchieved > 20)
            {
                resStr = context.getResources().getString(R.string.update_inspiration_msg_20);
            }
            else if(overAllPercentAchieved > 10)
            {
                resStr = context.getResources().getString(R.string.update_inspiration_msg_10);
            }
            else if(overAllPercentAchieved > 0)
            {
                resStr = context.getResources().getString(R.string.update_inspiration_msg_10);
            }
            else
            {
                resStr = context.getResources().getString(R.string.update_inspiration_msg_0);
            }
            // The dialog is shown before the click handler goes on to the toast and the back
            // action.
            showCompletionStatusDialog(overAllPercentAchieved,resStr);
        }
    }

    /**
     * Each call builds a new dialog and replaces the field, so hideCompletionStatusDialog only dismisses the
     * latest one.
     */
    public void showCompletionStatusDialog(int percent,String message){
        completionStatusDialog = new Dialog(context);
        completionStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        completionStatusDialog.setContentView(R.layout.activity_update_completion_status_layout);

        completionStatusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        completionStatusDialog.show();

        // The views are looked up on the dialog after setContentView; any id missing from the
        // layout is skipped and its text is not set.
        CTextview percentTV = (CTextview)(completionStatusDialog.findViewById(R.id.tv_percentage));
        if(percentTV != null)
        {
            percentTV.setText(percent + "%");
        }
        CTextview msgTV = (CTextview)(completionStatusDialog.findViewById(R.id.tv_message));
        if(msgTV != null)
        {
            msgTV.setText(message);
        }
    }
    /**
     * Does nothing until showCompletionStatusDialog has been called at least once.
     */
    public void hideCompletionStatusDialog() {
        if(completionStatusDialog != null)
            completionStatusDialog.dismiss();

    }

}
