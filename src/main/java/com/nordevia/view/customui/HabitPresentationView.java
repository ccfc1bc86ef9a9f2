/*
 * Shows the habits either as a HabitListView or as a draggable DynamicGridView, chosen by
 * isListView when the layout is inflated. Only the chosen view is looked up and made visible, so
 * the other's field stays null. setAdapter maps a tab index to habits: tab 0 is the user's own
 * habits and tab n is the (n-1)th selected coach. In list mode the list view gets those habits and
 * that coach; in grid mode a new grid adapter is set, and setUIListeners wires drag logging,
 * long-press edit mode and item taps.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.nordevia.model.CoachObject;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.view.activities.ActivityTrackingFragment;
import com.nordevia.view.activities.CreateHabitActivity;
import com.nordevia.view.activities.HabitDetailActivity;
import com.nordevia.view.adapter.HabitGridAdapter;

import java.util.ArrayList;

import org.askerov.dynamicgrid.DynamicGridView;

public class HabitPresentationView extends RelativeLayout
{
    private final static String LOG_TAG = "HPV";
	private static final String NEW_HABIT_BUTTON_TITLE = "New Habit";
	private static final String NEW_COACH_BUTTON_TITLE = "Add Coach";

	private ActivityTrackingFragment parentTrackingFragment = null;
	
	/**
	 * Decides which view the constructor looks up; every other method branches on it, so it must
	 * stay fixed after construction or the null field would be used.
	 */
	private boolean isListView = true;
	private DynamicGridView dynamicGridView;
	private View rootView = null;

	private HabitListView habitListView;
	
	public HabitPresentationView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layoutInflater.inflate(R.layout.layout_habit_presentation_view, this,true);
		if(isListView)
		{
			habitListView = (HabitListView) rootView.findViewById(R.id.hlv_habit_list);
			habitListView.setVisibility(View.VISIBLE);
		}
		else
		{
			dynamicGridView = (DynamicGridView) rootView.findViewById(R.id.dgv_habits_grid);
			dynamicGridView.setVisibility(View.VISIBLE);
		}
	}
	private static final String CREATE_HABIT_BUTTON_TITLE = "Create Habit";

	public HabitPresentationView(Context context)
	{
	    this(context,null);
	}
	
	/**
	 * Back is consumed only while isEditMode reports true; consumeBackAction then calls
	 * stopEditMode.
	 */
	public boolean needToConsumeBackAction()
	{
		if(isEditMode() == true)
			return true;
		else
			return false;
	}
	
	public void consumeBackAction()
	{
		stopEditMode();
	}
	
	public void stopEditMode()
	{
	}
	
	public boolean isEditMode()
	{
		return false;
	}
	
	public void setAdapter(int tabIndex)
	{
		if(isListView)
		{
			ArrayList<HabitObject> habitObjects = getHabitObjectsForTabIndex(tabIndex);
			habitListView.setHabitObjects(habitObjects);
			habitListView.setCoach(getCoachForTabIndex(tabIndex));
		}
		else
		{
			HabitGridAdapter habitGridAdapter = getGridAdapterForTabIndex(tabIndex);
			dynamicGridView.setAdapter(habitGridAdapter);
		}

	}
	
	/**
	 * Only grid mode gets listeners here; in list mode the rows report their events to
	 * HabitListView instead.
	 */
	public void setUIListeners()
	{
		if(isListView == false)
		{
			dynamicGridView.setOnDragListener(new DynamicGridView.OnDragListener() 
			{
				 
				@Override
				public void onDragStarted(int position) 
				{
					Log.d(LOG_TAG, "drag started at position " + position);
				}
	 
				@Override
				public void onDragPositionsChanged(int oldPosition, int newPosition) 
				{
					Log.d(LOG_TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
				}
			});
			dynamicGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
				{
					dynamicGridView.startEditMode(position);
					return true;
				}
			});
			dynamicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// New habit opens the create screen, add coach does nothing, habits open their details
					HabitObject givenHabit = (HabitObject) parent.getAdapter().getItem(position);
					// Tiles are recognized by exact, case-sensitive equality of the name with the
					// title constants.
					if(givenHabit.getName().equals(NEW_HABIT_BUTTON_TITLE) == true)
					{
						// Launch create new habit screen
						getContext().startActivity(new Intent(getContext(),CreateHabitActivity.class));
					}
					else if(givenHabit.getName().equals(NEW_COACH_BUTTON_TITLE) == true)
					{
						// Nothing to open for the add coach item
					}
					else
					{
						Intent intent = new Intent(getContext(),HabitDetailActivity.class);
						intent.putExtra("habitID", givenHabit.getHabitID());
						getContext().startActivity(intent);
					}
		    	}
			});
		}
	}

	public void setSelection(int i)
	{
		if(!isListView)
			dynamicGridView.setSelection(i);
	}
	
	private HabitGridAdapter getGridAdapterForTabIndex(int tabIndex)
	{
		HabitGridAdapter result;
		ArrayList<HabitObject> habitObjects = getHabitObjectsForTabIndex(tabIndex);
		result = new HabitGridAdapter(getContext(), habitObjects, 3);
		return result;
	}

	private ArrayList<HabitObject> getHabitObjectsForTabIndex(int tabIndex) 
	{
		// Tab 0 copies the my-habits list into a new list, so removals made later by HabitListView
		// change only the copy. A coach tab passes the coach's list on without copying it here. An
		// unknown coach gives the empty list.
		ArrayList<HabitObject> habitObjects = new ArrayList<HabitObject>();
		if(tabIndex == 0)
		{
			// Show my habits
			ArrayList<HabitObject> myhabits = NHDataManager.getInstance().getMyHabitList();
			if(myhabits != null)
			{
				habitObjects.addAll(myhabits);
			}
		}
		else
		{
			// Get the habits of the coach shown on this tab
			CoachObject coachObject = getCoachForTabIndex(tabIndex);
			if(coachObject != null)
				habitObjects = coachObject.getHabitObjects();
		}
		return habitObjects;
	}

	private CoachObject getCoachForTabIndex(int tabIndex) 
	{
		CoachObject coachObject = null;
		// Example: tab 2 with three selected coaches reads index 1; tab 4 with three coaches is
		// out of range and gives null, as do tab 0 and a null or empty coach list.
		if(tabIndex != 0)
		{
			// Show different coach.
			// Minus 1 because we have my habits in the first tab
			ArrayList<CoachObject> coachObjectList = NHDataManager.getInstance().getSelectedCoaches();
			if(coachObjectList != null && coachObjectList.size() > 0)
			{
				int coachIndex = tabIndex - 1;
				if(coachObjectList.size() > coachIndex)
				{
					coachObject = coachObjectList.get(coachIndex);
				}
			}
		}
		return coachObject;
	}

	public void setParentTrackingFragment(ActivityTrackingFragment parentTrackingFragment)
	{
		this.parentTrackingFragment = parentTrackingFragment;
		// The fragment is also handed to the list view so its row removals reach the fragment; in
		// grid mode only this view keeps it.
		if(habitListView != null)
			habitListView.setParentTrackingFragment(parentTrackingFragment);
	}
	
	/**
	 * Passes a removal on; it is ignored until setParentTrackingFragment has been called.
	 */
	public void glimpseRowRemoved(UpdateActivityGlimpseRow glimpseRow) 
	{
		if(parentTrackingFragment != null)
			parentTrackingFragment.glimpseRowRemoved(glimpseRow);
	}
	
}
