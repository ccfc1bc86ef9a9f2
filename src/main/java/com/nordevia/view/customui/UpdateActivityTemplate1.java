/*
 * Presents a habit's progress as a seek bar with two text fields, mirrors the bar on the
 * achievement meter of the host glimpse view, and stores the values as a habit data record.
 * setHabitObject attaches the bar listener: each progress change redraws the meter through
 * evaluateGoal, and the end of a drag calls saveActivityData. setHabitDataRecord in the base class
 * runs updateViewFromDataRecord, which copies a stored record back into the bar and fields. The
 * meter lookup uses parentView, which in this class only the glimpse-view constructor sets.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;

import java.util.Date;

import org.json.JSONObject;

public class UpdateActivityTemplate1 extends UpdateActivityTemplateBase {

	private static final String LOG_TAG = "UAT1";

	private View baseView = null;

	/**
	 * Set by setHabitObject and passed to a new record in saveActivityData; this override does not
	 * touch the base class field of the same name.
	 */
	private HabitObject habitObject;

	public UpdateActivityTemplate1(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(
				R.layout.habit_update_template_1, this, true);
	}

	/**
	 * Used when the template is placed in a glimpse view; that view is kept as parentView so
	 * evaluateGoal can find its meter.
	 */
	public UpdateActivityTemplate1(Context context, View glimpseView) {
		super(context, null);
		this.parentView = glimpseView;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(
				R.layout.habit_update_template_1, this, true);
	}

	/**
	 * Inflating with attachToRoot true returns the root, so this is the template itself.
	 */
	public View getView() {
		return baseView;
	};

	@Override
	public void setHabitObject(HabitObject dataObject) {

		habitObject = dataObject;
		if (habitObject != null && baseView != null) {
			SeekBar sb = (SeekBar) baseView
					.findViewById(R.id.habit_update_template_seekbar_1);
			if (sb != null) {

				sb
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// need to set glimpse data based on the values
								// set in the
								// UI

								evaluateGoal(progress);

							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {

								// Save the data to the database:

								saveActivityData();

							}

						});

			}

		}

	}

	@Override
	public void saveActivityData() {

		SeekBar sb = (SeekBar) baseView
				.findViewById(R.id.habit_update_template_seekbar_1);
		try {

			if (sb != null) {
				// The progress is stored under both keys; for example a bar at 40 gives
				// progressValue 40 and percentage 40, next to the texts of the two fields.
				int val = sb.getProgress();
				JSONObject activityDataJSON = new JSONObject();
				activityDataJSON.put("progressValue", val);
				activityDataJSON.put("percentage", val);

				EditText goalDescET = (EditText) baseView
						.findViewById(R.id.habit_update_template_goal_desc);
				if (goalDescET != null) {
					String goalDesc = goalDescET.getText().toString();
					activityDataJSON.put("goalDescStr", goalDesc + "");
				}
				EditText goalAchievementET = (EditText) baseView
						.findViewById(R.id.habit_update_template_achievement_desc);
				if (goalAchievementET != null) {
					String goalAchievementDesc = goalAchievementET.getText()
							.toString();
					activityDataJSON.put("goalValStr", goalAchievementDesc
							+ "");
				}

				// A first save creates a record dated now; later saves replace only its data, so
				// the record keeps its date.
				if (dataRecord == null) {
					dataRecord = new HabitDataRecord(new Date(), habitObject,
							activityDataJSON);
				} else {
					dataRecord.habitData = activityDataJSON;
				}
				NHDataManager.getInstance().saveHabitDataRecord(dataRecord);

			}

		} catch (Exception ex) {

			ex.printStackTrace();

		}

	}

	@Override
	public void updateViewFromDataRecord() {
		Log.v(LOG_TAG, "Update View from Data Record");

		if (dataRecord != null && dataRecord.habitData != null) {
			try {
				SeekBar sb = (SeekBar) baseView
						.findViewById(R.id.habit_update_template_seekbar_1);

				if (sb != null) {
					// Setting the progress in code does not reach onStopTrackingTouch, so loading
					// a record never saves it again; the direct evaluateGoal call also covers an
					// unchanged value, for which onProgressChanged does not fire.
					int progressVal = dataRecord.getFieldAsInt("progressValue");
					sb.setProgress(progressVal);

					// update the goal and circled picker:

					evaluateGoal(progressVal);
				}

				EditText goalDescET = (EditText) baseView
						.findViewById(R.id.habit_update_template_goal_desc);
				if (goalDescET != null) {

					String goalDescStr = dataRecord
							.getFieldAsString("goalDescStr");
					goalDescET.setText(goalDescStr);

				}

				EditText goalAchievementET = (EditText) baseView
						.findViewById(R.id.habit_update_template_achievement_desc);
				if (goalAchievementET != null) {
					String goalAchievementStr = dataRecord
							.getFieldAsString("goalValStr");
					goalAchievementET.setText(goalAchievementStr);
				}

			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}

	}

	/**
	 * The percent goes straight to the meter; when parentView is null the lookup throws, the catch
	 * prints the trace and the meter stays as it was.
	 */
	private void evaluateGoal(int perCent) {
		// evaluate the percent complete:

		try {

			CircledPicker circledPicker = (CircledPicker) parentView
					.findViewById(R.id.circle_picker_achieve_meter);

			if (circledPicker != null) {

				CommonUtils.setCirclePickerAttributesForValue(circledPicker, perCent);

			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

}
