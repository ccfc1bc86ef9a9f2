/*
 * Shows a fixed, locally built list of coaches in a ListView, and a tap on an item only sends a
 * tracking event. It has the same public methods as CoachFragment2: a back-action check that
 * always returns false and callbacks that do nothing, so it never takes over the back press and
 * ignores coach changes. Its list comes from parallel string arrays inside getCoachesArray rather
 * than from the data manager, so changing a coach means editing those arrays.
 */
package com.nordevia.view.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordevia.model.CoachObject;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;

import java.util.ArrayList;

public class CoachFragment3 extends Fragment {

    ListView coachListView = null;
    GlobalCoachListAdapter coachListAdapter;
    ArrayList<CoachObject> coachesArray;

    HabitTrackerActivity parentActivity = null;

    public void setParentActivity(HabitTrackerActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * The list is the only view here, so there is never an inner state for a back press to close.
     */
    public boolean needToConsumeBackAction() {
        return false;
    }

    public void consumeBackAction() {
    }

    public void coachSelected(CoachObject coachObject) {
    }

    public void coachRemoved(CoachObject coachObject) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_three, container, false);

        coachListView = (ListView)rootView.findViewById(R.id.coachListView);
        // The adapter and click listener are attached only when the layout contains the list view.
        // Otherwise the inflated root is returned empty.
        if (coachListView != null) {
            coachesArray = getCoachesArray();
            coachListAdapter = new GlobalCoachListAdapter(coachesArray,getContext());
            coachListView.setAdapter(coachListAdapter);
            coachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CommonUtils.trackEvent("Coach","Coach list item tap","Coach list item tap");
                }
            });
        }
        return rootView;
    }

    /**
     * Builds a fresh list on each call, so each onCreateView gets new CoachObject instances.
     */
    private ArrayList<CoachObject> getCoachesArray() {
        ArrayList<CoachObject> coaches = new ArrayList<>();

        // These six arrays are parallel: entry i in each one describes the same coach.
        String[] coachArray = {"COACH_X100","COACH_X101","COACH_X102","COACH_X103","COACH_X104"};
        String[] coachLongNames = {"Arlen Voss","Brinna","Corwin Hale","Delia Marsh","Emmett Crane"};
        String[] coachNames = {"Arlen","Brinna","Corwin","Delia","Emmett"};
        String[] coachSpecializations = {"Parenting","Happiness, Sales","Sales","Happiness, Parenting","Happiness, Sales"};
        String[] imageNameArray = {"coach_arlen","coach_brinna","coach_corwin","coach_delia","coach_emmett"};

        String[] coachDescriptions = {
                "Arlen Voss is an award winning Indian writer for children with 30 books in English and translations in 9 foreign and 12 Indian languages.",
                "An Expert to influence & track your progress. Mentoring & Supporting you in becoming a happier and successful person. Brinna will focus on your strengths to bring out the best in you as a parent, as an Individual.",
                "Guiding & Supporting you in resolving your parenting challenge or sales challenge is Coach Corwin's USP. Corwin will focus on your style to help you bring out the best.",
                "Delia is a very charismatic coach who dives into your hearts to build in confidence. She energises and vitalises you, inspire you to keep momentum to track your progress as well as provide guidance in trying times.",
                "Utilize your areas of strength & stay firm on the goals you have set for yourself. Regularity & creating a positive attitude is the Coach Emmett's coaching mantra."
        };

        // The loop count comes from coachArray alone. Every other array needs at least that many
        // entries, or indexing them throws ArrayIndexOutOfBoundsException.
        int noOfCoaches = coachArray.length;
        for (int coachIndex = 0; coachIndex < noOfCoaches; coachIndex++) {
            // Each coach's specialization is wrapped as a one-element array, so a comma-separated
            // entry stays a single string. For example, index 1 gives {"Happiness, Sales"}, not
            // two elements.
            CoachObject coachObject = new CoachObject(coachArray[coachIndex],coachLongNames[coachIndex],
                    coachDescriptions[coachIndex],new String[]{coachSpecializations[coachIndex]},
                    imageNameArray[coachIndex]);
            coaches.add(coachObject);
        }

        return coaches;
    }

}
