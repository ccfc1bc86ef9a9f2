/*
 * Shows completion meters on a dashboard: one for the user's own habits, one each for the first
 * two selected coaches, and an overall meter that averages those three. The three filter buttons
 * pick a window of 7 days, CalendarActivity.HABIT_PICKUP_DURATION days or 365 days. populateData
 * computes each summary on a worker thread and stores it in percentageInfo under a key that ends
 * in the filter index. It then posts setHabitDetails and setSelection back to the UI thread, where
 * setSelection reads the map for the chosen filter and redraws every meter. The screen also has
 * share, rate and tutorial buttons, and each logs a tracking event first.
 */
package com.nordevia.view.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordevia.model.CoachObject;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.model.NHStorageManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.NHLogger;
import com.nordevia.view.customui.CircledPicker;
import com.nordevia.view.customui.UnderlineTextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class DashboardActivity extends AppCompatActivity {
    /**
     * Holds summary percentages as decimal strings, keyed "MyHabit_<filter>" or "COACH_<coach
     * position>_<filter>", where filter is 0 to 2. It stays null until the first
     * updateActivityPercentage call, and setSelection shows 0 for a null map or a missing key. The
     * worker thread in populateData writes it, and the UI thread reads it.
     */
    private Hashtable<String, String> percentageInfo;
    /**
     * Index into filterResIds, from 0 to 2. setSelection reads it as the previously selected
     * button before overwriting it, so the first call after creation recolours button 0 as the
     * "old" button.
     */
    private int currentSelection = 0;
    /**
     * The position of each button is the filter index used in the percentageInfo keys: 0 is the
     * 7-day window, 1 is HABIT_PICKUP_DURATION and 2 is the 365-day window.
     */
    private int filterResIds[] = {
            R.id.btn_statistics_filter1,
            R.id.btn_statistics_filter2,
            R.id.btn_statistics_filter3
            };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard2);

        //Set title bar
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tbar_dashboard_activity);
        if (titleBarView != null) {
            titleBarView.setBackgroundColor(Color.parseColor("#3991C1"));
            titleBarView.hideRightSideButtons();
            titleBarView.setTitle("Dashboard");
        }

        //Sample meter set
        CircledPicker habit_meter_3 = (CircledPicker) findViewById(R.id.circle_picker_achieve_meter_single_3);
        if(habit_meter_3 != null) {
            // This id is also the second coach meter, so setSelection(0) in this method
            // overwrites the 33 almost at once.
            CommonUtils.setCirclePickerAttributesForValue(habit_meter_3, 33);
        }

        // The image buttons below are null-checked, but these three filter buttons are not, so the
        // layout must contain all three ids or setOnClickListener throws a NullPointerException.
        Button filter = (Button)findViewById(filterResIds[0]);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(0);
            }
        });

        Button filterB = (Button)findViewById(filterResIds[1]);
        filterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(1);
            }
        });

        Button filterC = (Button)findViewById(filterResIds[2]);
        filterC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(2);
            }
        });

        ImageButton share = (ImageButton)findViewById(R.id.ib_share_app);
        if(share != null){
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("Dashboard", "share", "Dashboard > Share");
                // The text goes out as EXTRA_TEXT in a plain-text SEND intent, so any app that
                // takes shared text can receive it.
                String shareBody = "Hey, build good habits with this app! It is simple to use, useful and powerful. Download the app from - https://play.google.com/store/apps/details?id=com.nordevia.nuhabits";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Wrapping the intent in createChooser shows the app picker on every tap, instead
                // of reusing a default share target.
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
        }

        ImageButton rate = (ImageButton)findViewById(R.id.ib_rate_app);
        if(rate != null){
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("Dashboard", "Rate", "Dashboard > Rate");
                    // The market: scheme opens the store app on this package's own listing,
                    // because getPackageName supplies the id.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY drops the store activity from the back stack once the user leaves
                    // it, and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task, so Back
                    // returns here.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });
        }

        ImageButton info = (ImageButton)findViewById(R.id.ib_info);
        if(info != null){
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("Dashboard", "Tutorial", "Dashboard > Tutorial");
                    CommonUtils.launchTutorialVideo(DashboardActivity.this);
                }
            });
        }
        // The load runs on a worker thread, so this first setSelection(0) draws the meters from
        // whatever is already stored (zero at first). The thread redraws them when it finishes.
        populateData();
        setSelection(0);
        CommonUtils.trackEvent("Dashboard", "Dashboard Entry", "Dashboard > Dashboard Entry");
    }

    public void populateData(){
        // Each call starts a new thread, and nothing orders two overlapping runs, so the later
        // finisher's values end up in percentageInfo for any shared key.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<HabitObject> myHabits = NHDataManager.getInstance().getMyHabitList();
                // With no own habits, no MyHabit_ keys are written, and setSelection then shows 0
                // on the first meter.
                if(myHabits != null && myHabits.size() > 0) {
                    ArrayList<String> habitIds = getHabitIds(myHabits);
                    // Each call returns a map from habit id to a table holding "percent" and
                    // "recCount" strings, which getPercentageSummary reduces to one 0–100 integer
                    // per window.
                    Hashtable<String, Hashtable> weekMap = NHStorageManager.getInstance().getCompletionPercentage(7, habitIds);
                    Hashtable<String, Hashtable> monthMap = NHStorageManager.getInstance().getCompletionPercentage(CalendarActivity.HABIT_PICKUP_DURATION, habitIds);
                    Hashtable<String, Hashtable> totalMap = NHStorageManager.getInstance().getCompletionPercentage(365, habitIds);
                    // The key suffixes 0, 1 and 2 must match the filterResIds positions, because
                    // setSelection builds its lookup key from currentSelection.
                    updateActivityPercentage("MyHabit_0", getPercentageSummary(weekMap));
                    updateActivityPercentage("MyHabit_1", getPercentageSummary(monthMap));
                    updateActivityPercentage("MyHabit_2", getPercentageSummary(totalMap));
                }

                ArrayList<CoachObject> coachList = NHDataManager.getInstance().getSelectedCoaches();
                if(coachList != null && coachList.size() > 0){
                    // Keys use the coach's position in getSelectedCoaches. setSelection reads
                    // only positions 0 and 1, so values for further coaches are stored but not
                    // shown.
                    for(int i=0; i < coachList.size(); i++){
                        CoachObject coach = coachList.get(i);
                        // getHabitIds reads habitList.size() without a null check, so every
                        // selected coach must return a non-null habit list.
                        ArrayList<HabitObject> habitList = coach.getHabitObjects();
                        ArrayList<String> habitIds = getHabitIds(habitList);
                        if(habitIds != null){
                            Hashtable<String, Hashtable> weekMap = NHStorageManager.getInstance().getCompletionPercentage(7, habitIds);
                            Hashtable<String, Hashtable> monthMap = NHStorageManager.getInstance().getCompletionPercentage(CalendarActivity.HABIT_PICKUP_DURATION, habitIds);
                            Hashtable<String, Hashtable> totalMap = NHStorageManager.getInstance().getCompletionPercentage(365, habitIds);
                            updateActivityPercentage("COACH_"+i+"_0", getPercentageSummary(weekMap));
                            updateActivityPercentage("COACH_"+i+"_1", getPercentageSummary(monthMap));
                            updateActivityPercentage("COACH_"+i+"_2", getPercentageSummary(totalMap));
                        }
                    }
                }
                NHLogger.logInfo("Populated data :"+percentageInfo);
                // Views may only be touched on the main thread. Redrawing with currentSelection
                // keeps any filter the user tapped while the load was running.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setHabitDetails();
                        setSelection(currentSelection);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Copies the ids in list order and keeps duplicates. An empty list gives an empty result, and
     * a null list throws a NullPointerException at size().
     */
    private ArrayList<String> getHabitIds(ArrayList<HabitObject> habitObjectList){
        ArrayList<String> habitIds = new ArrayList<String>();
        for(int i=0; i < habitObjectList.size() ; i++){
            HabitObject habitObject = habitObjectList.get(i);
            habitIds.add(habitObject.getHabitID());
        }
        return habitIds;
    }

    /**
     * Creates the map on first use and replaces any earlier value under the same key. The int is
     * stored as a decimal string, and setSelection parses it back with Integer.parseInt.
     */
    private void updateActivityPercentage(String category, int value){
        if(percentageInfo == null){
            percentageInfo = new Hashtable<String, String>();
        }
        percentageInfo.put(category, ""+value);
    }

    private void setFilterActions(){
        for(int i=0; i< filterResIds.length; i++){
            setSelection(2);
        }
    }


    /**
     * For each habit, "percent" is divided by "recCount" and capped at 100. Habits without a
     * positive recCount add zero but still count in the final average. Example: {percent 150,
     * recCount 3} and {percent 50, recCount 0} give (150/3 + 0)/2 = 50/2 = 25, all integer
     * division. Returns 0 for a null or empty map, and a non-numeric string throws
     * NumberFormatException.
     */
    public int getPercentageSummary(Hashtable allHabitData){
        int summary = 0;
        if(allHabitData != null && allHabitData.size() > 0){
            Iterator iterator = allHabitData.keySet().iterator();
            while (iterator.hasNext()){
                String habitId = (String)iterator.next();
                // Each value must be a Hashtable of strings. A null entry for a habit would throw
                // at the "percent" lookup.
                Hashtable<String, String> values = (Hashtable)allHabitData.get(habitId);
                int percentage = 0;
                int recCount = 0;
                String percentStr = values.get("percent");
                String recCountStr = values.get("recCount");
                if(percentStr != null){
                    percentage = Integer.parseInt(percentStr);
                }
                if(recCountStr != null){
                    recCount = Integer.parseInt(recCountStr);
                }
                if(recCount > 0) summary += Math.min(percentage/recCount, 100);
            }
            // Dividing by the full map size means habits skipped for a zero recCount still lower
            // the average.
            summary = summary/allHabitData.size();
        }
        return summary;
    }

    /**
     * Runs on the UI thread after populateData. The second name slot shows selected coach 0 and
     * the third shows coach 1, matching the COACH_0 and COACH_1 meters. An empty slot hides its
     * name and shows an "add" link instead. coachList must not be null, because size() is called
     * on it directly.
     */
    private void setHabitDetails(){
        ArrayList<CoachObject> coachList = NHDataManager.getInstance().getSelectedCoaches();

        TextView coach2 = (TextView) findViewById(R.id.dash_skill_name_2);
        if(coach2 != null) {
            if(coachList.size() > 0) {
                CoachObject coachObject = coachList.get(0);
                coach2.setText(coachObject.getNickname());
            } else {
                coach2.setVisibility(View.INVISIBLE);
                UnderlineTextView addCoach2 = (UnderlineTextView) findViewById(R.id.dash_skill_name_add_new2);
                if(addCoach2 != null){
                    addCoach2.setVisibility(View.VISIBLE);
                    addCoach2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Switches the tracker activity returned by CommonUtils to tab 1
                            // before finishing this screen, so the user lands on that tab when the
                            // dashboard closes.
                            CommonUtils.getHabitTrackerActivity().setFocusedTab(1);
                            DashboardActivity.this.finish();
                        }
                    });
                }
            }
        }

        TextView coach3 = (TextView) findViewById(R.id.dash_skill_name_3);
        if(coach3 != null) {
            if(coachList.size() > 1) {
                CoachObject coachObject = coachList.get(1);
                coach3.setText(coachObject.getNickname());
            } else {
                coach3.setVisibility(View.INVISIBLE);
                UnderlineTextView addCoach3 = (UnderlineTextView) findViewById(R.id.dash_skill_name_add_new3);
                if(addCoach3 != null){
                    addCoach3.setVisibility(View.VISIBLE);
                    addCoach3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.getHabitTrackerActivity().setFocusedTab(1);
                            DashboardActivity.this.finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * Highlights the button for index (0 to 2; any other value throws
     * ArrayIndexOutOfBoundsException), then redraws the three single meters and the overall meter.
     * The old button is recoloured before the new one, so when index equals currentSelection the
     * highlight colour is applied last and wins.
     */
    private void setSelection(int index){
        CommonUtils.trackEvent("Dashboard", "Dashboard Tab Selection", "Dashboard > Dashboard tab "+index);
        int newSelected = filterResIds[index];
        int oldSelected = filterResIds[currentSelection];
        Button oldBtn = (Button)findViewById(oldSelected);
        Button newBtn = (Button)findViewById(newSelected);
        oldBtn.setBackgroundColor(Color.parseColor("#AECCDB"));
        newBtn.setBackgroundColor(Color.parseColor("#3991C1"));
        currentSelection = index;

        // Sums the three single meters. The overall meter always divides by 3, so an absent coach
        // counts as 0: values 60, 30 and none give 90/3 = 30.
        int total = 0;
        CircledPicker myHabitMeter = (CircledPicker) findViewById(R.id.circle_picker_achieve_meter_single_1);
        if (myHabitMeter != null) {
            int myHabitValue = 0;
            String averageStr=null;
            if(percentageInfo != null) {
                // The suffix is the filter index, so filter 1 reads "MyHabit_1", the
                // HABIT_PICKUP_DURATION summary.
                averageStr = percentageInfo.get("MyHabit_" + currentSelection);
            }
            if(averageStr != null){
                myHabitValue = Integer.parseInt(averageStr);
            }
            total += myHabitValue;
            CommonUtils.setCirclePickerAttributesForValue(myHabitMeter, myHabitValue);
        }


        //Coach 1
        CircledPicker coach_improvement1 = (CircledPicker) findViewById(R.id.circle_picker_achieve_meter_single_2);
        if (coach_improvement1 != null) {
            int coachValue = 0;
            String averageStr=null;
            if(percentageInfo != null) {
                averageStr = percentageInfo.get("COACH_0_" + currentSelection);
            }
            if(averageStr != null){
                coachValue = Integer.parseInt(averageStr);
            }
            total += coachValue;
            CommonUtils.setCirclePickerAttributesForValue(coach_improvement1, coachValue);
        }

        CircledPicker coach_improvement2 = (CircledPicker) findViewById(R.id.circle_picker_achieve_meter_single_3);
        if (coach_improvement2 != null) {
            int coachValue = 0;
            String averageStr=null;
            if(percentageInfo != null) {
                averageStr = percentageInfo.get("COACH_1_" + currentSelection);
            }
            if(averageStr != null){
                coachValue = Integer.parseInt(averageStr);
            }
            total += coachValue;
            CommonUtils.setCirclePickerAttributesForValue(coach_improvement2, coachValue);
        }

        CircledPicker achieve = (CircledPicker) findViewById(R.id.circle_picker_achieve_meter);
        if (achieve != null){
            // The same integer average drives both the meter and the status text that
            // getAchievePercentageStr picks for it.
            CommonUtils.setCirclePickerAttributesForValue(achieve, total/3);
            String status = CommonUtils.getAchievePercentageStr(total/3, getApplicationContext());
            TextView status_desc = (TextView)findViewById(R.id.dash_total_status_desc);
            if(status_desc != null){
                status_desc.setText(status);
            }
        }
    }
}
