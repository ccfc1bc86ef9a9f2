/*
 * Shows a seek bar for a habit's percentage above a list of rows that can grow and shrink, mirrors
 * the bar on the glimpse view's achievement meter and saves the bar value into the current data
 * record. Registered as each row's action listener, this template handles onAddButtonPressed by
 * appending or removing rows in the row layout. setHabitObject fills the goal label and wires the
 * bar: each change redraws the meter and the end of a drag saves. updateViewFromDataRecord moves a
 * stored percentage back onto the bar.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;

import org.json.JSONObject;

public class UpdateActivityTemplate3 extends UpdateActivityTemplateBase
implements UpdateActivityDynamicRowItem.OnUpdateActivityDynamicRowItemAction {

	private View baseView = null;
	/**
	 * Kept so onAddButtonPressed can build new rows after construction.
	 */
	private Context context;


	private HabitObject habitObject;

	/**
	 * The chained constructor inflates the layout; parentView only has to be set before a bar
	 * event reads it.
	 */
	public UpdateActivityTemplate3(Context context, View glimpseView) {
		this(context, (AttributeSet) null);
		this.parentView = glimpseView;
	}

	public UpdateActivityTemplate3(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater
				.inflate(R.layout.habit_update_template_3, this, true);

		UpdateActivityDynamicRowItem firstRow = (UpdateActivityDynamicRowItem) findViewById(R.id.habit_update_tmpl3_dynamic_row_item1);
		if (firstRow != null)
		{
			firstRow.setUpdateActivityDynamicRowItemActionListener(this);
		}
	}

	@Override
	public void onAddButtonPressed(UpdateActivityDynamicRowItem rowItem) 
	{

		LinearLayout rowBaseLayout = (LinearLayout) findViewById(R.id.habit_update_tmpl3_dynamic_row_base_layout);

		if (rowBaseLayout != null)
		{
			// A row that shows its delete button is removed; a press on any other row appends a
			// new row, wired to this listener and showing its delete icon, so added rows act as
			// delete buttons.
			if (rowItem.isShowingDeleteButton())
			{
				rowBaseLayout.removeView(rowItem.getView());			
			}
			else
			{

				UpdateActivityDynamicRowItem newRowItem = new UpdateActivityDynamicRowItem(context);
			    newRowItem.setUpdateActivityDynamicRowItemActionListener(this);
			    newRowItem.showDeleteIcon(true);
			    rowBaseLayout.addView(newRowItem.getView());

			}


		}

	}


	public View getView() {
		return baseView;
	}

	public void setHabitObject(HabitObject dataObject) 
	{
		habitObject = dataObject;
		if (habitObject != null && baseView != null)
		{
			
			// Set the Text from the HabitObject
			
			CTextview goalLabel = (CTextview) baseView.findViewById(R.id.habit_update_tmpl3_goal_setting_label);
			if (goalLabel != null)
			{
				String captureDescription = dataObject.getPropertyAsString("data_capture_description");
				
				if (captureDescription != null)
				{
					goalLabel.setText(captureDescription);
				}
			}
			
			SeekBar sb = (SeekBar) baseView
					.findViewById(R.id.habit_update_template_seekbar_1);
			
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					// Set the value of CircledPicker if it is found:
					
					CircledPicker circledPicker = (CircledPicker) parentView
							.findViewById(R.id.circle_picker_achieve_meter);
					if (circledPicker != null)
					{
						CommonUtils.setCirclePickerAttributesForValue(circledPicker, progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				// As in template 1, the record is saved when a drag ends.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					saveActivityData();
				}});
		}
	}

	@Override
	public void saveActivityData() {
		SeekBar sb = (SeekBar) baseView.findViewById(R.id.habit_update_template_seekbar_1);
		// The data is replaced by an object holding only the percentage, so earlier keys in the
		// record are dropped; with no record set, the assignment throws, the catch prints it and
		// nothing is saved.
		try {
			// The row always hands this template its day's record.
			dataRecord.habitData = new JSONObject().put("percentage", sb.getProgress());
			NHDataManager.getInstance().saveHabitDataRecord(dataRecord);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void updateViewFromDataRecord() {
		if (dataRecord != null && dataRecord.habitData != null) {
			// Setting the progress in code redraws the meter through onProgressChanged when the
			// value changes and the listener is attached, but never saves, since only
			// onStopTrackingTouch does.
			try {
				((SeekBar) baseView.findViewById(R.id.habit_update_template_seekbar_1)).setProgress(dataRecord.getPercentage());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
