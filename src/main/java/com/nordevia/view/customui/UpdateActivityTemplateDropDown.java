/*
 * Offers a habit's answers in a spinner, shows the chosen option's point value on the glimpse
 * view's achievement meter and saves the choice as a habit data record. setHabitObject fills the
 * question text and the spinner and adds the selection listener, which redraws the meter and saves
 * when the choice differs from the stored one. Loading a record through setHabitDataRecord selects
 * its stored option in updateViewFromDataRecord. setHabitObject has to run before a record is set,
 * as the index lookup there reads habitObject, which stays null until then.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/***
 * Habit Data Capture Template with Drop Down
 **/


public class UpdateActivityTemplateDropDown extends UpdateActivityTemplateBase
{

	private View baseView = null;
	/**
	 * Read by saving, loading and the meter; null until setHabitObject runs.
	 */
	private HabitObject habitObject;

	private boolean showSavedIndex=true;
	
	public UpdateActivityTemplateDropDown(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(R.layout.habit_update_template_dropdown, this, true);
	}
	
	public UpdateActivityTemplateDropDown(Context context, View glimpseView) {
		super(context, null);
		
		this.parentView = glimpseView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(R.layout.habit_update_template_dropdown, this, true);
		
	}
	
	@Override
	public void setHabitObject(HabitObject dataObject) 
	{
		
		// Set the habit Description Text:
		
		habitObject = dataObject;
	
		CTextview questionTextView = (CTextview) baseView.findViewById(R.id.uat_dropdown_habit_text);
		if (questionTextView != null)
		{
			String questionStr = dataObject.getPropertyAsString("data_capture_description");
			if (questionStr != null)
			{
				questionTextView.setText(questionStr);
			}
		}
		
		Spinner spinner = (Spinner) baseView.findViewById(R.id.uat_dropdown_habit_spinner);
		if (spinner != null)
		{
			ArrayList<String> dropDownOptionList = habitObject.getDropDownOptions();
			
			// A null option list is replaced by a single placeholder entry.
			if (dropDownOptionList == null)
			{
				dropDownOptionList = new ArrayList<String>();
				dropDownOptionList.add("No Options");
			}
			
			// Read before the adapter is replaced so a repeated call can restore the same
			// position.
			int prevPos = spinner.getSelectedItemPosition();
			
			
			 ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
			 (getContext(), R.layout.spinner_item, android.R.id.text1, dropDownOptionList) {
			        public View getDropDownView(int position, View convertView, ViewGroup parent) {
			            final View dropDownView =super.getDropDownView(position, convertView, parent);

			            // Posting defers setSingleLine(false) to a later pass on the UI thread,
			            // after the row has been bound, so long options wrap over several lines
			            // instead of one.
			            dropDownView.post(new Runnable() {
			                @Override
			                public void run() {
			                    ((TextView)dropDownView.findViewById(android.R.id.text1)).setSingleLine(false);
			                }
			            });

			            return dropDownView;
			        }
			    };
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerArrayAdapter);
			spinner.setSelection(prevPos);
			
			// A Spinner also reports the selection it shows, on its first layout and when the saved
			// option is set; only a choice other than the saved one (the first option when none is
			// saved) is saved.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			    {

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
						 // The meter is redrawn on every report, including the ones that do not
						 // save.
						 evaluateGoal();
						 String savedId = dataRecord != null ? dataRecord.getFieldAsString("selectionId") : null;
						 if (position != habitObject.getSelectedDropDownIndexForId(savedId))
						 {
							 saveActivityData();
						 }
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						
					}				
			});
		}
	};
	
	
	@Override
	public void saveActivityData()
	{
		
		Spinner spinner = (Spinner) baseView.findViewById(R.id.uat_dropdown_habit_spinner);
		//Selected item ID
		
		try
		{
			if (spinner != null)
			{
				// The position is mapped to the option's ID, which is what is stored; the point
				// value is stored next to it as percentage.
				int selectedIndex = spinner.getSelectedItemPosition();
				String selectedID = habitObject.getIDforDropDownIndex(selectedIndex);
				
				JSONObject saveHabitData = new JSONObject();
				saveHabitData.put("selectionId", selectedID);

				
				// When the habit gives no ID for the position, the record's data is left as it was
				// and the save below still runs.
				if (selectedID != null)
				{
					if (dataRecord == null)
					{
					  // Save the habit Data:

					  dataRecord = new HabitDataRecord(new Date(), habitObject, saveHabitData);
					}
					else
					{
						dataRecord.habitData = saveHabitData;
					}
				}
				
				// save the percent value
				
				if (spinner != null)
				{
					// saveHabitData is the same object now held as the record's data, so adding
					// percentage here changes the record before it is saved; for example a choice
					// worth 50 points saves its selectionId and percentage 50.
					int percentIndex = spinner.getSelectedItemPosition();
					int percentVal = habitObject.getPointValueForSelectedDropDownIndex(percentIndex);
					saveHabitData.put("percentage", percentVal);
				}
				
				// Save the record to the Database;			
				
						NHDataManager.getInstance().saveHabitDataRecord(dataRecord);
			}
			
		}
		catch(Exception ex)
		{
		  ex.printStackTrace();	
		}
		
	}
	

	@Override
	public View getView() {
		return baseView;
	}
	
	// Render View from the DataRecord:
	
	@Override
	public void updateViewFromDataRecord() 
	{
	
		// Get the selected Identifier:
		if (dataRecord != null){
		String selectedId = dataRecord.getFieldAsString("selectionId");
		// Maps the stored ID back to a position; setting the selection can fire onItemSelected,
		// which saves nothing for the saved option.
		int index = habitObject.getSelectedDropDownIndexForId(selectedId);
		
		// Set the spinner 
		
		Spinner spinner = (Spinner) baseView.findViewById(R.id.uat_dropdown_habit_spinner);
		
		if (spinner != null)
		{
		  spinner.setSelection(index);
		}
		
		// Setting the position already shown does not report a new selection, so the meter is
		// redrawn here directly.
		this.evaluateGoal();
	  
		}
	}
	
	/**
	 * Uses position 0 when the spinner is missing, looks up that position's point value on the
	 * habit and sends it to the meter.
	 */
	private void evaluateGoal()
	{
		int spinnerIndex = 0;
		Spinner spinner = (Spinner) baseView.findViewById(R.id.uat_dropdown_habit_spinner);
		if (spinner != null)
		{
			spinnerIndex = spinner.getSelectedItemPosition();
		}
		
		int percentVal = habitObject.getPointValueForSelectedDropDownIndex(spinnerIndex);
		
		CircledPicker circledPicker = (CircledPicker) this.parentView.findViewById(R.id.circle_picker_achieve_meter);
		
		if (circledPicker != null)
		{
			if (circledPicker != null)
			{
				
				CommonUtils.setCirclePickerAttributesForValue(circledPicker, percentVal);

				
			}
		}
	}
	
}
