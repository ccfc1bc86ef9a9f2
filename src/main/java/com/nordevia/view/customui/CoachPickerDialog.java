/*
 * Shows a dialog listing a coaching skill's coaches and checks each tap before accepting it. A tap
 * is refused with a toast when two or more coaches are already selected, or when the tapped coach
 * is already with the user. An accepted tap notifies the optional listener and, by default, closes
 * the dialog. The one-argument constructor leaves coachingSkill null, so showCoachPicker needs the
 * two-argument form whenever the list view exists.
 */
package com.nordevia.view.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.nordevia.model.CoachObject;
import com.nordevia.model.CoachingSkill;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.view.adapter.CoachPickerAdapter;

import java.util.ArrayList;

public class CoachPickerDialog {
	
	private Dialog dialog = null;
	private Context context = null;
	/**
	 * Defaults to true: the dialog closes after an accepted pick and stays open after a refused
	 * one.
	 */
	private boolean dismissOnItemClick = true;
	private OnCoachSelection coachSelectionListener = null;
	private CoachPickerAdapter adapter;

	private CoachingSkill coachingSkill;

	public CoachPickerDialog(Context context) {
		this.context = context;
	}

	public CoachPickerDialog(Context context, CoachingSkill coachingSkill) {
		this.context = context;
		this.coachingSkill = coachingSkill;
	}

	/**
	 * Called only for picks that pass both the limit and duplicate checks.
	 */
	public interface OnCoachSelection
	{
	   public void OnCoachSelected(CoachObject coachObject);
	}
	
	public void setOnCoachSelectionListener(OnCoachSelection onCoachSelectionListener)
	{
		this.coachSelectionListener = onCoachSelectionListener;
	}
	
	public void setDismissOnItemClick(boolean dismiss)
	{
		dismissOnItemClick = dismiss;
	}
	
	/**
	 * Each call builds a new Dialog and replaces the field, so hideCoachPicker closes only the
	 * most recent one.
	 */
	public void showCoachPicker()
	{
		dialog = new Dialog(this.context);
		dialog.setTitle("Choose your Coach");
		dialog.setContentView(R.layout.coach_selection_dialog_layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		ListView coachSelectionList = (ListView) dialog.findViewById(R.id.coach_selection_list);
		if(coachSelectionList != null)
		{
			// Final so the click handler can index it by the tapped position.
			final ArrayList<CoachObject> coaches = coachingSkill.getCoachObjects();
			coachSelectionList.setAdapter(new CoachPickerAdapter(coaches, context));
			coachSelectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ArrayList<CoachObject> selectedCoaches = NHDataManager.getInstance().getSelectedCoaches();
					// Limit of two: with 2 already selected every tap shows the toast, and with 1
					// the tap goes on to the duplicate check.
					if(selectedCoaches != null && selectedCoaches.size() >= 2) {
						Toast.makeText(context, "You have already selected 2 coaches. Please remove a Coach from My Coaches to add another.", Toast.LENGTH_SHORT).show();
					} else {
						CoachObject selectedCoach = coaches.get(position);
						if(NHDataManager.getInstance().isCoachAlreadyAssociatedWithUser(selectedCoach)) {
							Toast.makeText(context, "Coach " + selectedCoach.getName() + " is already assisting you to shape your habits. Please choose another coach or remove from My Coaches tab.", Toast.LENGTH_SHORT).show();
						} else {
							if(coachSelectionListener != null)
							{
								coachSelectionListener.OnCoachSelected(selectedCoach);
							}
							// Dismissal does not depend on whether a listener was set.
							if(dismissOnItemClick)
							{
								dialog.dismiss();
							}
						}
					}
				}
			});
		}
		// Cancel closes the dialog without calling the listener.
		Button cancelButton = (Button) dialog.findViewById(R.id.coach_selection_cancel);
		if(cancelButton != null)
		{
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideCoachPicker();
				}
			});
		}
		dialog.show();
	}
	
	public void hideCoachPicker()
	{
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}
}
