package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordevia.model.HabitObject;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;

/**
 * Yes/No template: the checked button's label sets the meter to 100 for "Yes", 0 for "No" and 50
 * for anything else.
 */
public class UpdateActivityTemplateRadioGroup extends UpdateActivityTemplateBase {

    private View baseView = null;
    private HabitObject habitObject = null;

    public UpdateActivityTemplateRadioGroup(Context context) {
        this(context, null);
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
                public void onCheckedChanged(RadioGroup radioGroup, int resId) {

                    // The view must have a parent and a grandparent when a button is checked, or
                    // this throws NullPointerException.
                    View parentView = (View) baseView.getParent();
                    View superParent = (View) parentView.getParent();
                    // The meter is in the glimpse row, above the expand layout holding this view.
                    CircledPicker circledPicker = (CircledPicker) superParent.findViewById(R.id.circle_picker_achieve_meter);
                    ImageView thumbsUpDownIcon = (ImageView) superParent.findViewById(R.id.uat_glimpse_thumbs_up_down_icon);
                    RadioButton button = (RadioButton) baseView.findViewById(resId);
                    int perValue = 50;
                    // Labels are compared exactly, so renamed or translated labels fall back to
                    // 50.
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
                }
            });
        }
        CTextview goalText = (CTextview) baseView.findViewById(R.id.uat_radiogroup_goal_text);
        if(goalText != null){

            // habitObject is used here without a null check, so it must not be null.
            String captureDescription = habitObject.getPropertyAsString("data_capture_description");
            goalText.setText(captureDescription);
        }
    }

    @Override
    public View getView() {
        return baseView;
    }
}
