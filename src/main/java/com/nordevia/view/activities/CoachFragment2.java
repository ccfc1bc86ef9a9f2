/*
 * Shows the coaching skills as a list and, when one is tapped, swaps that list for one of three
 * overlays: a sub-habit list, a celebrity-coach view or a skill-detail view. Skill data comes from
 * the NHDataManager singleton. When a coach is added or removed, the data manager is updated and
 * the parent activity is sent to tab 0 with a parameter table. The back-action pair and the
 * visibility hooks share the visibility of these views as the fragment's only navigation state, so
 * showing the tab again always resets it to the skill list.
 */
package com.nordevia.view.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordevia.model.CoachObject;
import com.nordevia.model.CoachingSkill;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.view.adapter.SkillHabitListAdapter;
import com.nordevia.view.adapter.SkillListAdapter;
import com.nordevia.view.customui.CelebrityCoachView;
import com.nordevia.view.customui.SkillDetailView;

import java.util.ArrayList;
import java.util.Hashtable;

public class CoachFragment2 extends Fragment {

    ListView skillListView = null;
    SkillListAdapter skillListAdapter;
    ArrayList<CoachingSkill> coachingSkills;

    ListView skillHabitList = null;
    SkillHabitListAdapter skillHabitListAdapter;

    SkillDetailView skillDetailView = null;
    CelebrityCoachView celebrityCoachView = null;

    HabitTrackerActivity parentActivity = null;

    /**
     * Call this before onCreateView, because onCreateView copies the activity into the two overlay
     * views only once.
     */
    public void setParentActivity(HabitTrackerActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * The skill list is hidden only while an overlay is showing, so a GONE list means the back
     * press should close that overlay rather than leave the screen.
     */
    public boolean needToConsumeBackAction() {
        if ((skillListView != null) && (skillListView.getVisibility() == View.GONE)) {
            return true;
        }
        return false;
    }

    /**
     * Resets to the top-level skill list by hiding every overlay. It also runs from onResume, so
     * it must tolerate views that were never found or created.
     */
    public void consumeBackAction() {
        if (skillHabitList != null) {
            skillHabitList.setVisibility(View.GONE);
        }
        if (skillListView != null) {
            skillListView.setVisibility(View.VISIBLE);
        }
        if (skillDetailView != null) {
            skillDetailView.setVisibility(View.GONE);
        }
        if (celebrityCoachView != null) {
            celebrityCoachView.setVisibility(View.GONE);
        }
        // Re-binds the detail view to this fragment after the reset so that later add or remove
        // callbacks reach it.
        if (skillDetailView != null) {
            skillDetailView.setCoachFragment(this);
        }
    }

    /**
     * Saves the coach first, so the selected-coach count read below already includes it.
     */
    public void coachSelected(CoachObject coachObject) {
        CommonUtils.trackEvent("Coach","Detail","Coach Added " + coachObject.getName());
        NHDataManager.getInstance().addCoachToTheUser(coachObject);
        if (skillListView != null) {
            skillListView.setVisibility(View.VISIBLE);
            // celebrityCoachView is hidden only inside this null check on skillListView.
            celebrityCoachView.setVisibility(View.GONE);
        }
        if (skillDetailView != null) {
            skillDetailView.setVisibility(View.GONE);
        }
        if (parentActivity != null) {
            Hashtable<String,Object> launchParams = new Hashtable<>();
            ArrayList<CoachObject> selectedCoaches = NHDataManager.getInstance().getSelectedCoaches();
            // With 3 coaches selected after the add, focusIdx is the string "3". The key is left
            // out when the list is null or empty.
            if (selectedCoaches != null && selectedCoaches.size() > 0) {
                launchParams.put("focusIdx" , "" + selectedCoaches.size());
            }
            launchParams.put("coachObject" , coachObject);
            launchParams.put("action" , "add");
            parentActivity.setFocusTabWithParams(0,launchParams);
        }
    }

    public void coachRemoved(CoachObject coachObject) {
        CommonUtils.trackEvent("Coach","Detail","Coach Removed " + coachObject.getName());
        NHDataManager.getInstance().removeCoachFromUser(coachObject);
        if (skillListView != null) {
            skillListView.setVisibility(View.VISIBLE);
        }
        if (skillDetailView != null) {
            skillDetailView.setVisibility(View.GONE);
        }

        // Builds the same table as coachSelected, with action "remove". After the last coach is
        // removed the list is empty, so focusIdx is absent.
        Hashtable<String,Object> launchParams = new Hashtable<>();
        ArrayList<CoachObject> selectedCoaches = NHDataManager.getInstance().getSelectedCoaches();
        if (selectedCoaches != null && selectedCoaches.size() > 0) {
            launchParams.put("focusIdx" , "" + selectedCoaches.size());
        }
        launchParams.put("coachObject" , coachObject);
        launchParams.put("action" , "remove");
        parentActivity.setFocusTabWithParams(0,launchParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both overlays start hidden, so the skill list is what first shows.
        rootView = inflater.inflate(R.layout.fragment_two_2, container, false);
        skillListView = (ListView)rootView.findViewById(R.id.skillListView);

        skillDetailView = (SkillDetailView)rootView.findViewById(R.id.coach_fragment_skill_detail_view);
        celebrityCoachView = (CelebrityCoachView)rootView.findViewById(R.id.coach_fragment_celebrty_coach_view);

        if (skillDetailView != null) {
            skillDetailView.setParentActivity(parentActivity);
            skillDetailView.setVisibility(View.GONE);
        }
        if (celebrityCoachView != null) {
            celebrityCoachView.setParentActivity(parentActivity);
            celebrityCoachView.setVisibility(View.GONE);
        }
        if (skillListView != null) {
            coachingSkills = getCoachingSkills();
            skillListAdapter = new SkillListAdapter(coachingSkills,getContext());
            skillListView.setAdapter(skillListAdapter);
            // The branches are checked in order. A skill with a sub-habit list always opens that
            // list, even if it also has a description or coaches. A skill without a description
            // opens the celebrity view. Otherwise the detail view opens only when the skill has at
            // least one coach, and a toast is shown when it has none.
            skillListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CoachingSkill coachingSkill = coachingSkills.get(position);
                    if (coachingSkill.isHavingSubHabitList()) {
                        // The habit list is looked up only on the first such tap, so
                        // skillHabitList stays null until then and consumeBackAction skips it.
                        skillHabitList = (ListView)rootView.findViewById(R.id.skillHabitListView);
                        if (skillHabitList != null) {
                            skillHabitListAdapter = new SkillHabitListAdapter(coachingSkill,getContext());
                            skillHabitList.setAdapter(skillHabitListAdapter);
                            skillHabitList.setVisibility(View.VISIBLE);
                            skillListView.setVisibility(View.GONE);
                        }
                    } else if (!coachingSkill.isHavingDescription()) {
                        skillListView.setVisibility(View.GONE);
                        celebrityCoachView.setCoachingSkill(coachingSkill);
                        celebrityCoachView.setCoachFragment2(CoachFragment2.this);
                        celebrityCoachView.setVisibility(View.VISIBLE);
                    } else if((coachingSkill.getCoachObjects()!=null)&&(coachingSkill.getCoachObjects().size()>0)) {
                        CommonUtils.trackEvent("Coach","Detail","Skill Detail " + coachingSkill.getName());
                        skillListView.setVisibility(View.GONE);
                        skillDetailView.setVisibility(View.VISIBLE);
                        skillDetailView.setCoachingSkill(coachingSkill);
                        skillDetailView.setCoachFragment(CoachFragment2.this);
                    } else {
                        showToast("No Coach/Habits associated with this skill.");
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Posting to the main looper lets this be called from any thread.
     */
    public void showToast(final String msg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(getContext(), msg , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets the field as well as returning it, so the click listener indexes the same list the
     * adapter shows.
     */
    private ArrayList<CoachingSkill> getCoachingSkills() {
        coachingSkills = NHDataManager.getInstance().getCoachingSkills();
        return coachingSkills;
    }

    /**
     * With a pager the tab can become visible without a new lifecycle resume. Calling onResume
     * here makes the reset below run in that case too.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reset happens only when the tab is visible to the user, which avoids resetting tabs
        // the pager keeps resumed off-screen.
        if (getUserVisibleHint()) {
            consumeBackAction();
        }
    }

}
