/*
 * Compound view that inflates a layout holding a coach list and a coach detail view, and shows one
 * of them at a time. setCoachingSkill fills the list from the skill's coaches. Tapping a row swaps
 * in the detail view, and the back action or a description tap swaps the list back. coachSelected
 * and coachRemoved update the user's coaches in NHDataManager, then ask the parent activity to
 * focus the habit tracker tab with parameters describing the change. coachRemoved calls the parent
 * activity without a null check, so setParentActivity must be called before it.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nordevia.model.CoachObject;
import com.nordevia.model.CoachingSkill;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.view.activities.CoachDetailView;
import com.nordevia.view.activities.CoachFragment2;
import com.nordevia.view.activities.HabitTrackerActivity;
import com.nordevia.view.adapter.CelebrityCoachListAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class CelebrityCoachView extends RelativeLayout {

	 /**
	  * Each transition below makes one of these two views visible and the other gone.
	  */
	 ListView coachListView = null;
	 CoachDetailView coachDetailView = null;
	 CelebrityCoachListAdapter coachListAdapter;
	 /**
	  * Holds the same list the adapter shows, so a clicked row position indexes it directly.
	  */
	 ArrayList<CoachObject> coachObjects;
	 HabitTrackerActivity parentActivity = null;
	 private CoachingSkill coachingSkill = null;
	 private CoachFragment2 coachFragment2 = null;
	
	/**
	 * Passes null attributes so the same inflation path runs as for XML inflation.
	 */
	public CelebrityCoachView(Context context) {
		this(context, null);
	}

	public void setParentActivity(HabitTrackerActivity activity)
	{
		this.parentActivity = activity;
	}
	
	public void setCoachFragment2(CoachFragment2 frag)
	{
		this.coachFragment2 = frag;
	}
	/**
	 * Inflates the layout into this view and hides the detail view, so the list shows first.
	 */
	public CelebrityCoachView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_two, this, true);
		View coachDescView = view.findViewById(R.id.coach_description);
		// A layout without a description view gets no listener; with one, tapping it returns to
		// the list.
		if(coachDescView != null) {
			coachDescView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					consumeBackAction();
				}
			});
		}
		coachListView = (ListView) view.findViewById(R.id.coachListView);
		coachDetailView = (CoachDetailView) view.findViewById(R.id.coach_fragment_coach_detail_view);
		if(coachDetailView != null) {
			coachDetailView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call rebuilds the adapter from the new skill's coaches and returns to the list.
	 */
	public void setCoachingSkill(CoachingSkill coachingSkill) {
		this.coachingSkill = coachingSkill;
		this.displayCoaches();
		
	}
	
	/**
	 * Guards only on the list view; the detail view is assumed found whenever the list is.
	 */
	private void displayCoaches() {
		if(coachListView != null) {
			coachListView.setVisibility(View.VISIBLE);
			coachDetailView.setVisibility(View.GONE);
			coachObjects = getCoaches();
			coachListAdapter = new CelebrityCoachListAdapter(coachObjects, getContext());
			coachListView.setAdapter(coachListAdapter);
			coachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position comes from the adapter over coachObjects, so get(position) returns
					// the tapped coach.
					coachListView.setVisibility(View.GONE);
					coachDetailView.setVisibility(View.VISIBLE);
					CoachObject coachObj = coachObjects.get(position);
					coachDetailView.setCoachObject(coachObj);
					coachDetailView.setCelebrityCoachView(CelebrityCoachView.this);
				}
			});
		}
	}
	
	/**
	 * Shows the list again in place of the detail view, and forwards only when a fragment has been
	 * set.
	 */
	public void onCoachSelected(CoachObject coach) {
		coachListView.setVisibility(View.VISIBLE);
		coachDetailView.setVisibility(View.GONE);
		if(coachFragment2 != null) {
			coachFragment2.coachSelected(coach);
		}
	}

	/**
	 * True only when the list exists and is hidden, which here means the detail view is showing.
	 */
	public boolean needToConsumeBackAction()
	{
		if(coachListView != null && coachListView.getVisibility() == View.GONE)
			return true;
		
		return false;
	}
	
	/**
	 * Unlike coachSelected, no null checks: the constructor must have found both views.
	 */
	public void consumeBackAction() {
		coachListView.setVisibility(View.VISIBLE);
		coachDetailView.setVisibility(View.GONE);
	}

	/**
	 * Stores the coach first, so the count read below already reflects the addition. The whole tab
	 * switch is skipped when no parent activity is set.
	 */
	public void coachSelected(CoachObject coachObject) {
		NHDataManager.getInstance().addCoachToTheUser(coachObject);
		if(coachListView != null) {
			coachListView.setVisibility(View.VISIBLE);
		}
		if(coachDetailView != null) {
			coachDetailView.setVisibility(View.GONE);
		}
		
		if(parentActivity != null) {
			Hashtable<String, Object> launchParams = new Hashtable<String, Object>();
			ArrayList<CoachObject> selectedCoaches = NHDataManager.getInstance().getSelectedCoaches();
			if(selectedCoaches != null && selectedCoaches.size() > 0) {
				// The count is sent as a string, e.g. two selected coaches give focusIdx "2". It
				// is left out when the list is null or empty.
				launchParams.put("focusIdx", "" + selectedCoaches.size());
			}
			launchParams.put("coachObject", coachObject);
			launchParams.put("action", "add");
			parentActivity.setFocusTabWithParams(HabitTrackerActivity.TAB_INDEX_HABIT_TRACKER, launchParams);
		}
		
	}
	
	/**
	 * Same flow as coachSelected but with action "remove". After the last coach is removed,
	 * focusIdx is absent.
	 */
	public void coachRemoved(CoachObject coachObject) {
		NHDataManager.getInstance().removeCoachFromUser(coachObject);
		if(coachListView != null) {
			coachListView.setVisibility(View.VISIBLE);
		}
		if(coachDetailView != null) {
			coachDetailView.setVisibility(View.GONE);
		}
		
		Hashtable<String, Object> launchParams = new Hashtable<String, Object>();
		ArrayList<CoachObject> selectedCoaches = NHDataManager.getInstance().getSelectedCoaches();
		if(selectedCoaches != null && selectedCoaches.size() > 0) {
			launchParams.put("focusIdx", "" + selectedCoaches.size());
		}
		launchParams.put("coachObject", coachObject);
		launchParams.put("action", "remove");
		parentActivity.setFocusTabWithParams(HabitTrackerActivity.TAB_INDEX_HABIT_TRACKER, launchParams);
	}
	
	/**
	 * Also overwrites the coachObjects field. It requires coachingSkill, which setCoachingSkill
	 * sets before calling displayCoaches.
	 */
	private ArrayList<CoachObject> getCoaches() {
		
		coachObjects = coachingSkill.getCoachObjects();
		return coachObjects;
	}
	
}
