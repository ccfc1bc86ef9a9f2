/*
 * Turns a checked radio button into a meter value in the glimpse row and a saved answer, and shows
 * the habit's capture description as the goal text. setHabitObject installs the check listener,
 * which sets perValue, redraws the meter and calls saveActivityData. updateViewFromDataRecord
 * checks the saved button again. perValue is the state that the listener and the save share.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;

import org.json.JSONObject;

/**
 * Yes/No template: the checked button's label sets the meter to 100 for "Yes", 0 for "No" and 50
 * for anything else, and the answer is saved as the day's record.
 */
public class UpdateActivityTemplateRadioGroup extends UpdateActivityTemplateBase {

    private View baseView = null;
    private HabitObject habitObject = null;
    /**
     * 0 until the first check; afterwards it holds the last meter value, which saveActivityData
     * stores as percentage.
     */
    private int perValue = 0;

    /**
     * Chains to the attribute-set constructor for inflation, then records the glimpse row that
     * holds the meter.
     */
    public UpdateActivityTemplateRadioGroup(Context context, View glimpseView) {
        this(context, (AttributeSet) null);
        this.parentView = glimpseView;
    }

    public UpdateActivityTemplateRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        baseView = inflater.inflate(R.layout.habit_update_template_radio_group, this, true);
    }

    @Override
    public void setHabitObject(HabitObject habitObject) {

        this.habitObject = habitObject;
        RadioGroup radioGroup = (RadioGroup) baseView.findViewById(R.id.radio_group);
        if(radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                    // The meter is in the glimpse row this template was built with.
                    CircledPicker circledPicker = (CircledPicker) parentView.findViewById(R.id.circle_picker_achieve_meter);
                    ImageView thumbsUpDownIcon = (ImageView) parentView.findViewById(R.id.uat_glimpse_thumbs_up_down_icon);
                    RadioButton button = (RadioButton) baseView.findViewById(checkedId);
                    perValue = 50;
                    if(button.getText().equals("Yes"))
                        perValue = 100;
                    else if(button.getText().equals("No"))
                        perValue = 0;
                    else
                        perValue = 50;

                    if(circledPicker != null)
                    {
                        CommonUtils.setCirclePickerAttributesForValue(circledPicker, perValue);
                    }
                    saveActivityData();
                }
            });
        }
        CTextview goalText = (CTextview) baseView.findViewById(R.id.uat_radiogroup_goal_text);
        if(goalText != null){

            // The goal text comes from the habit's data_capture_description property.
            String captureDescription = habitObject.getPropertyAsString("data_capture_description");
            goalText.setText(captureDescription);
        }
    }

    @Override
    public View getView() {
        return baseView;
    }

    @Override
    public void saveActivityData() {
        RadioGroup radioGroup = (RadioGroup) baseView.findViewById(R.id.radio_group);
        View button = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        try {
            // Nothing is saved before an answer is checked; the answer is the button's position.
            if (button != null) {
                // No record is created here: the JSON replaces that of the dataRecord already set,
                // and if none is set the write throws and is caught. Checking the second button
                // saves answer 1.
                dataRecord.habitData = new JSONObject().put("answer", radioGroup.indexOfChild(button)).put("percentage", perValue);
                NHDataManager.getInstance().saveHabitDataRecord(dataRecord);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateViewFromDataRecord() {
        if (dataRecord != null && dataRecord.habitData != null) {
            RadioGroup radioGroup = (RadioGroup) baseView.findViewById(R.id.radio_group);
            // The saved index picks the child to check. If the listener is set and that button is
            // not already checked, check fires onCheckedChanged, which redraws the meter and saves
            // again.
            radioGroup.check(radioGroup.getChildAt(dataRecord.getFieldAsInt("answer")).getId());
        }
    }
}
