/*
 * Shows a dialog with no title that lists habits to pick from and hands the picked habit to a
 * listener. The list comes from the coaching skill given to the constructor or, without one, from
 * the public habits minus the user's own. A tap reports the habit and then dismisses, unless
 * setDismissOnItemClick(false) was called; the cancel button also dismisses. Each showHabitPicker
 * builds a new dialog, and hideHabitPicker dismisses only the latest one.
 */
package com.nordevia.view.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.nordevia.model.CoachingSkill;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.view.adapter.HabitPickerAdapter;

import java.util.ArrayList;

public class HabitPickerDialog 
{
	private Dialog dialog = null;
	private Context context = null;
	private CoachingSkill coachingSkill;
	private HabitPickerAdapter adapter;
	/**
	 * Read at tap time, so changing it after showHabitPicker still takes effect.
	 */
	private boolean dismissOnItemClick = true;
	
	private OnHabitSelection habitSelectionListener = null;
	
	public HabitPickerDialog(Context context)
	{
		this.context = context;
	}
	
	public HabitPickerDialog(Context context, CoachingSkill coachingSkill)
	{
		this.context = context;
		this.coachingSkill = coachingSkill;
	}
	
	public void setOnHabitSelectionListener(OnHabitSelection habitSelectionListener)
	{
		this.habitSelectionListener = habitSelectionListener;
	}
	
	public void setDismissOnItemClick(boolean dismiss)
	{
		this.dismissOnItemClick = dismiss;
	}
	
	public void showHabitPicker()
	{
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.habit_selection_dialog_layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				
			}
		});
		ListView habitSelectionList = (ListView) dialog.findViewById(R.id.habit_selection_list);
		if(habitSelectionList != null)
		{
			ArrayList<HabitObject> habitObjects; 
			if(coachingSkill != null)
			{
				habitObjects = coachingSkill.getHabitObjects();
			}
			else
			{
				habitObjects = NHDataManager.getInstance().getPublicHabitExcludedMyHabits();
			}
			// The same list backs the adapter and the tap handler, so a tap position indexes
			// straight into it.
			final ArrayList<HabitObject> publicHabits = habitObjects;
			final Dialog pickerDialog = dialog;
			habitSelectionList.setAdapter(new HabitPickerAdapter(publicHabits,context));
			habitSelectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
				{
					HabitObject habitObject = publicHabits.get(position);
					// With no listener set, a tap only dismisses, and only when dismissing is
					// allowed.
					if(habitSelectionListener != null)
						habitSelectionListener.OnHabitSelected(habitObject);
					if(dismissOnItemClick == true)
						pickerDialog.dismiss();
				}
			});
		}
		Button cancelButton = (Button) dialog.findViewById(R.id.habit_selection_cancel);
		if(cancelButton != null)
		{
			cancelButton.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					hideHabitPicker();
				}
			});
		}
		
		dialog.show();
	}
	
	public void hideHabitPicker()
	{
		if(dialog != null)
			dialog.dismiss();
	}
	
	public interface OnHabitSelection
	{
		void OnHabitSelected(HabitObject habitSelected);
	}
}
