/*
 * Captures a target and an achieved amount in two text fields, turns them into a percent for the
 * glimpse view's achievement meter and saves both into a habit data record. setHabitObject fills
 * an empty target with the habit's default, hooks the keyboard actions of both fields and wires
 * the set-as-default link. getCompletionPercentage computes the percent for the meter and for
 * saving alike. setHabitDataRecord in the base class leads to updateViewFromDataRecord, which
 * refills the fields from a stored record and redraws the meter; the meter lookup needs
 * parentView, which the glimpse-view constructor sets.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.NHLogger;

import java.util.Date;

import org.json.JSONObject;

public class UpdateActivityTemplateBasic extends UpdateActivityTemplateBase 
{
	private static final String LOG_TAG = "UATB";
	
	private View  baseView = null;
	/**
	 * Set by setHabitObject in this class; saveActivityData passes it to a new record and the link
	 * handler reads its ID.
	 */
	private HabitObject habitObject;
	
	public UpdateActivityTemplateBasic(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(R.layout.update_activity_template_basic, this, true);
	}
	
	public UpdateActivityTemplateBasic(Context context, View glimpseView) {
		super(context, null);
		
		this.parentView = glimpseView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(R.layout.update_activity_template_basic, this, true);
		
	}
	
	public View getView() {return baseView;};
	
	
	@Override
	public void setHabitObject(HabitObject dataObject) {
		
		habitObject = dataObject;
		if (habitObject != null)
		{
			// one way to get the value of an editText is to use an EventListener so we can track changes.
			// As a change occurs the glimpsHabit parent needs to be notified so that the circle meter value can be displayed.
			
			// Target Value:
			CEdittext teDefaultTarget = (CEdittext) baseView.findViewById(R.id.uat_basic_colum1_target_value);
			if(teDefaultTarget != null)
			{
				// The empty check keeps a target already loaded from a record when setHabitObject
				// runs after setHabitDataRecord.
				if (teDefaultTarget.getText().toString().length() == 0)
				{
					teDefaultTarget.setText(""+ habitObject.getDefaultTargetAsInt(getContext()));
				}
				teDefaultTarget.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						
						NHLogger.logInfo("onEditorAction ENTRY");
						
																			
						// Either a hardware Enter key or the keyboard's Done action counts; a
						// target change only redraws the meter and saves nothing.
						if ((event!=null && (event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) || actionId==EditorInfo.IME_ACTION_DONE) 
			            { 
							NHLogger.logInfo("UATBEnter pressed");
							evaluateGoal();
			            }
						// Returning false leaves the event unconsumed, so the editor's own
						// handling of the action still runs.
						return false;					
					}
		      });
			}
			
			CEdittext teDefaultAchievement = (CEdittext) baseView.findViewById(R.id.uat_basic_colum2_achieve_value);
			if (teDefaultAchievement != null)
			{
				teDefaultAchievement.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
										
						
						if ((event!=null && (event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) || actionId==EditorInfo.IME_ACTION_DONE) 
			            { 
								Log.i(LOG_TAG, "Enter pressed");
								// Only the achievement field saves on Enter; the meter is redrawn
								// first from the same text the save reads.
								evaluateGoal();
								saveActivityData();
			            }			
						return false;
					}
					
				});
			}
			
			// set the goal percent complete:
			
			evaluateGoal();
			
			// add listener for set default target textView
			UnderlineTextView utvSetAsDefault = (UnderlineTextView) baseView.findViewById(R.id.utv_set_as_default);
			if (utvSetAsDefault != null)
			{
				utvSetAsDefault.setOnClickListener(new OnClickListener()
					{

						public void onClick(View v) 
						{
							// Stays 0 when the achievement field is empty.
							int complete =0;
							// A decimal value, which the meter also accepts, is stored as its whole
							// part.
							if(teDefaultTarget.getText().length()>0 ){
								CommonStorage.getInstance(getContext()).setHabitDefaultTarget(habitObject.getHabitID(), (int) Double.parseDouble(teDefaultTarget.getText().toString()));
								Toast.makeText(getContext(),teDefaultTarget.getText()+" is set as your daily target.",Toast.LENGTH_SHORT).show();
								if(teDefaultAchievement.getText().toString().length()!=0) complete=(int) Double.parseDouble(teDefaultAchievement.getText().toString());
								int target=teDefaultTarget.getText().toString().length()==0?habitObject.getDefaultTargetAsInt(getContext()):(int) Double.parseDouble(teDefaultTarget.getText().toString());
								// The truncated target and achievement go to
								// CommonUtils.saveHabitDataToDB, apart from saveActivityData; for
								// example target 8.5 and achievement 6 are passed as 8 and 6.
								CommonUtils.saveHabitDataToDB(getContext(),habitObject,target,complete);
								evaluateGoal();
			 				} else {
				                Toast.makeText(getContext(),"Please specify target value.",Toast.LENGTH_SHORT).show();
			 				}
						}
					});
			}									
		}
	}
	
	private void evaluateGoal()
	{
		// evaluate the percent complete:
		
		try
		{
		  // A non-numeric entry makes the parse in getCompletionPercentage throw; the catch below
		  // prints it and leaves the meter unchanged, as it also does when parentView is null.
		  int perCent = getCompletionPercentage();
		  
		  CircledPicker circledPicker = (CircledPicker) parentView.findViewById(R.id.circle_picker_achieve_meter);

		  if (circledPicker != null)
		  {

			  CommonUtils.setCirclePickerAttributesForValue(circledPicker,perCent);
		  }
		  
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads both fields live, treats an empty or missing field as 0, and gives the achieved share
	 * of the target as a whole percent, truncated and capped at 100. For example target 8 and
	 * achievement 6 give 0.75, so 75; achievement 10 gives 125, capped to 100; target 3 and
	 * achievement 1 give 33. A target of 0 or less leaves the result 0, so no division by zero
	 * occurs; a negative achievement gives a negative result. A parse failure is thrown to the
	 * caller.
	 */
	public int getCompletionPercentage()
	{
		
		double targetVal = 0.0f;
		double completionVal = 0.0f;
		int perCentComplete = 0;
		
		// Target Value:
		CEdittext teDefaultTarget = (CEdittext) baseView.findViewById(R.id.uat_basic_colum1_target_value);
		
		// Achievement Value:
		CEdittext teDefaultAchievement = (CEdittext) baseView.findViewById(R.id.uat_basic_colum2_achieve_value);

		// Get the Target and Achievement Values: 

		if (teDefaultTarget != null && teDefaultTarget.getText() != null && teDefaultTarget.getText().length()>0)
		{
			targetVal  = Double.parseDouble(teDefaultTarget.getText().toString());
		}

		if (teDefaultAchievement != null && teDefaultAchievement.getText() != null && teDefaultAchievement.getText().length()>0)
		{
			completionVal  = Double.parseDouble(teDefaultAchievement.getText().toString());
		}

		if (targetVal > 0)
		{
		  float perCent = (float) (completionVal/targetVal);

		  float mult = 100.0f;
		  perCentComplete = (int) (mult*(perCent));
		}
		
		// if score is > 100 set score to 100;
		if (perCentComplete > 100)
		{
			perCentComplete = 100;
		}
		
		return perCentComplete;
		
	}
	
	/**
	 * Stores the raw field texts and the computed percent; for example target 8 and achievement 6
	 * give target "8", completion "6" and percentage 75. Nothing is saved unless both fields are
	 * found.
	 */
	public void saveActivityData()
	{
		
		Log.d(LOG_TAG, "save Activity Data");
		
		// get the Achievement value:
		
		String targetValStr;
		String completionValStr;
		
		CEdittext teDefaultTarget = (CEdittext) baseView.findViewById(R.id.uat_basic_colum1_target_value);
		CEdittext teDefaultAchievement = (CEdittext) baseView.findViewById(R.id.uat_basic_colum2_achieve_value);

		
		// Get the Achievement and Target Strings:
		
		if (teDefaultAchievement != null && teDefaultTarget != null)
		{
		   targetValStr = teDefaultTarget.getText().toString();
		   completionValStr = teDefaultAchievement.getText().toString();
		   
		   // Save the Achievement value to the Database:
		   // Results in a save to the Database HabitDataRecord
		   
		   try
		   {
			   JSONObject habitDataJson = new JSONObject();
			   habitDataJson.put("target", targetValStr);
			   habitDataJson.put("completion", completionValStr);
			   habitDataJson.put("percentage", this.getCompletionPercentage());

			   Log.d(LOG_TAG, "basic template save data :" + habitDataJson);
			   
			   
			   // A first save makes a record dated now; later saves keep the record and its date
			   // and replace all of its data.
			   if (dataRecord == null)
			   {
			     dataRecord = new HabitDataRecord(new Date(), habitObject, habitDataJson);
			   }
			   else
			   {
				   dataRecord.habitData = habitDataJson;
			   }
			   NHDataManager.getInstance().saveHabitDataRecord(dataRecord);
			   
			   
		   }
		   catch (Exception ex)
		   {
			   ex.printStackTrace();
		   }
		   			
		}
		
	}
	
	/**
	 * Each call returns the current time.
	 */
	public Date getSaveDate()
	{
		return new Date();	
	}
	
	// Update the view from the saved data record:
	public void updateViewFromDataRecord()
	{
		if (dataRecord != null)
		{
			
			// Set-as-default is hidden for a record not from today; this method never makes the
			// link visible again.
			if(!CommonUtils.isDateToday(dataRecord.recordDate)) //Hide set default
			{
				UnderlineTextView utvDefault = (UnderlineTextView) baseView.findViewById(R.id.utv_set_as_default);
				if (utvDefault != null)
				{
					utvDefault.setVisibility(View.GONE);
				}
			}
			
			// update target and completion:
			
			String targetStr = dataRecord.getFieldAsString("target");
			String completionStr = dataRecord.getFieldAsString("completion");
			
			CEdittext teTarget = (CEdittext) baseView.findViewById(R.id.uat_basic_colum1_target_value);
			CEdittext teCompletion = (CEdittext) baseView.findViewById(R.id.uat_basic_colum2_achieve_value);
			
			if(teTarget != null)
			{
				teTarget.setText(targetStr);
			}
			
			if(teCompletion != null)
			{
				teCompletion.setText(completionStr);
			}
			// Redraws the meter from the refilled fields; setText does not fire the editor action
			// listeners, so nothing is saved here.
			this.evaluateGoal();
		}
		
	}
}
