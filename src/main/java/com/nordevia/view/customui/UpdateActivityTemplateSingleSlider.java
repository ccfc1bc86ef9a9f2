/*
 * Binds one SeekBar to a habit's daily record. setHabitObject labels the template and wires the
 * bar, so dragging it updates the circle picker in parentView as it moves, and releasing it writes
 * the progress into dataRecord and saves it through NHDataManager. updateViewFromDataRecord runs
 * the reverse path, restoring the bar and the picker from a stored record. habitObject should be
 * set before a save, because a new record is built from it when dataRecord is still null.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * Slider template for a single value: the bar's progress is stored under "progressValue" and
 * "percentage" in the data record and mirrored on the circle picker found in parentView.
 */
public class UpdateActivityTemplateSingleSlider extends UpdateActivityTemplateBase
{
    private HabitObject habitObject;
    private View baseView;
    private static final String LOG_TAG = "UATSS";
    public UpdateActivityTemplateSingleSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so baseView and this are the
        // same object and findViewById on either reaches the slider.
        baseView = inflater.inflate(
                R.layout.habit_update_template_single_slider, this, true);


    }

    public UpdateActivityTemplateSingleSlider(Context context, View parent)
    {
        super(context, null);
        // Sets the inherited parentView, which evaluateGoal searches for the circle picker; the
        // attribute-set constructor does not assign it.
        this.parentView = parent;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        baseView = inflater.inflate(
                R.layout.habit_update_template_single_slider, this, true);
    }

    public View getView()
    {
        return baseView;
    }



    @Override
    public void setHabitObject(HabitObject h)
    {
        habitObject = h;
        // Without a habit or an inflated layout nothing is wired, so the bar then neither drives
        // the picker nor saves.
        if(habitObject != null && baseView != null)
        {
            CTextview goalSetTV =(CTextview)(baseView.findViewById(R.id.habit_update_tmpl3_goal_setting_label));
            if(goalSetTV != null)
            {
                String habitGoalDescription = habitObject.getPropertyAsString("data_capture_description");
                if(habitGoalDescription != null)
                    goalSetTV.setText(habitGoalDescription);
            }
            SeekBar seekBar1 = (SeekBar)baseView.findViewById(R.id.habit_update_template_seekbar_1);
            // onProgressChanged ignores fromUser, so programmatic setProgress calls also refresh
            // the picker. Saving happens only in onStopTrackingTouch, once the user lets go, so
            // restoring a value never writes it back.
            seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    evaluateGoal(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    saveActivityData();
                }
            });
        }

    }

    private void evaluateGoal(int progress)
    {
        try
        {
            // If parentView is null or lacks the picker, the lookup throws or returns null; either
            // way the picker is left unchanged and any error is only printed.
            CircledPicker circledPicker = (CircledPicker) parentView.findViewById(R.id.circle_picker_achieve_meter);
            if(circledPicker != null)
            {
                CommonUtils.setCirclePickerAttributesForValue(circledPicker, progress);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    public void saveActivityData()
    {
        Log.d(LOG_TAG,"save Activity Data UATMRB");
        try {
            SeekBar seekBar1 = (SeekBar) baseView.findViewById(R.id.habit_update_template_seekbar_1);
            if (seekBar1 != null) {

                int progressValue = seekBar1.getProgress();
                // The same progress goes under both keys; for example, a bar at 65 is stored as
                // progressValue 65 and percentage 65.
                JSONObject habitDataJSON = new JSONObject();
                habitDataJSON.put("progressValue",progressValue);
                habitDataJSON.put("percentage",progressValue);
                // With no record yet, one is created for the current moment and the current
                // habitObject; otherwise only its data is replaced, keeping its date and habit.
                if (dataRecord == null) {
                    dataRecord = new HabitDataRecord(new Date(), habitObject, habitDataJSON);
                }
                else
                {
                    dataRecord.habitData = habitDataJSON;
                }
                NHDataManager.getInstance().saveHabitDataRecord(dataRecord);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void updateViewFromDataRecord()
    {
        Log.v(LOG_TAG,"Update View from Data Record");
        if(dataRecord != null && dataRecord.habitData != null)
        {
            try {
                SeekBar seekBar1 = (SeekBar) baseView.findViewById(R.id.habit_update_template_seekbar_1);
                if (seekBar1 != null) {

                    // Reads the key written by saveActivityData. evaluateGoal is also called
                    // directly because setProgress with an unchanged value fires no listener
                    // callback, and the listener may not be attached yet.
                    int progress = dataRecord.getFieldAsInt("progressValue");
                    seekBar1.setProgress(progress);
                    evaluateGoal(progress);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
