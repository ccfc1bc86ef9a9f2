/*
 * Shows a target field and an achieved field for one habit, keeps the circular meter in the parent
 * row at the achieved share of the target, and saves both values as the day's record.
 * setHabitObject fills an empty target with the habit's default and wires up the fields and the
 * set-as-default link. Enter or Done in the target field only redraws the meter, while in the
 * achieved field it also saves. getCompletionPercentage feeds both the meter and the saved record,
 * and updateViewFromDataRecord refills the fields from a stored record. The record is the
 * dataRecord field from the base class, which the first save creates if it is still null.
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

import java.util.Date;

import org.json.JSONObject;

public class UpdateActivityTemplateFit extends UpdateActivityTemplateBase {

    private static final String LOG_TAG = "UATB";
    /**
     * Root of the inflated layout; every field lookup in this class goes through it.
     */
    private View baseView = null;
    private HabitObject habitObject = null;

    /**
     * Unlike the other constructor, this one does not set parentView, which evaluateGoal uses to
     * find the meter.
     */
    public UpdateActivityTemplateFit(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        baseView = inflater.inflate(R.layout.update_activity_template_fit, this, true);
    }

    /**
     * Use this constructor when the meter lives in parentView, the row that contains this
     * template.
     */
    public UpdateActivityTemplateFit(Context context, View parentView) {
        super(context, null);
        this.parentView = parentView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        baseView = inflater.inflate(R.layout.update_activity_template_fit, this, true);
    }

    @Override
    public View getView() {
        return baseView;
    }

    @Override
    public void setHabitObject(HabitObject object) {
        this.habitObject = object;
        if(habitObject != null) {

            final CEdittext targetField = (CEdittext) baseView.findViewById(R.id.uat_basic_colum1_target_value);
            if (targetField != null)
            {
                // Only an empty field takes the default, so a value typed earlier or restored from
                // a record survives a second call.
                if(targetField.getText().toString().length() == 0){
                    targetField.setText("" + habitObject.getDefaultTargetAsInt(getContext()));
                }

                targetField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // && binds tighter than ||, so this reads (event present and Enter) or
                        // actionId is IME_ACTION_DONE. Returning false leaves
                        // the action unconsumed, so the TextView still does its own handling.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE){
                            Log.i(LOG_TAG , "Enter pressed");
                            evaluateGoal();
                        }
                        return false;
                    }
                });
            }

            final CEdittext completionField = (CEdittext) baseView.findViewById(R.id.uat_basic_colum2_achieve_value);
            if(completionField != null)
            {
                completionField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // Same Enter/Done test as in the target field, but here the typed
                        // achievement is also saved, after the meter is redrawn.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE){
                            Log.i(LOG_TAG , "Enter pressed");
                            evaluateGoal();
                            saveActivityData();
                        }
                        return false;
                    }
                });
            }

            final UnderlineTextView utvDefault = (UnderlineTextView) baseView.findViewById(R.id.utv_set_as_default);
            if(utvDefault != null)
            {
                // Clicking stores the typed target as this habit's default, then saves today's
                // values and refreshes the meter. An empty target stores nothing; a decimal value is
                // stored as its whole part, and other text throws before anything is stored.
                utvDefault.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(targetField.getText().toString().length() == 0)
                        {
                            Toast.makeText(getContext(), "Please specify target value.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Set the Default value
                        CommonStorage.getInstance(getContext()).setHabitDefaultTarget(
                                habitObject.getHabitID(), (int) Double.parseDouble(targetField.getText().toString()));

                        Toast.makeText(getContext(), targetField.getText() + " is set as your daily target.",
                                Toast.LENGTH_SHORT).show();
                        // An empty achieved field counts as 0, and a decimal keeps only its whole
                        // part, so "2.7" is saved as 2.
                        int completion = 0;
                        if(completionField.getText().toString().length() != 0)
                        {
                            completion = (int) Double.parseDouble(completionField.getText().toString());
                        }
                        int target;
                        if(targetField.getText().toString().length() == 0)
                        {
                            target = habitObject.getDefaultTargetAsInt(getContext());
                        }
                        else
                        {
                            target = (int) Double.parseDouble(targetField.getText().toString());
                        }
                        CommonUtils.saveHabitDataToDB(getContext(), habitObject, target, completion);
                        evaluateGoal();
                    }
                });
            }

            // Draws the meter from whatever the fields hold now: the default or earlier target,
            // and an empty or earlier achievement.
            evaluateGoal();
        }
    }

    /**
     * Recomputes the percentage and pushes it to the meter in parentView. A parse error or a
     * missing parentView ends in the catch and leaves the meter as it was.
     */
    private void evaluateGoal() {

        try{
            int percentage = getCompletionPercentage();
            CircledPicker circledPicker = (CircledPicker) parentView.findViewById(R.id.circle_picker_achieve_meter);
            if(circledPicker != null)
            {
                CommonUtils.setCirclePickerAttributesForValue(circledPicker, percentage);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Turns the two fields into a whole percentage: completion divided by target, times 100,
     * truncated toward zero and capped at 100. For target 8 and achieved 3 this gives 0.375 × 100
     * = 37; achieved 12 of 8 gives 150, which is capped to 100. An empty field counts as 0, a
     * target of 0 or less returns 0, and text that is not a number throws NumberFormatException to
     * the caller.
     */
    public int getCompletionPercentage() {

        CEdittext targetField = (CEdittext) baseView.findViewById(R.id.uat_basic_colum1_target_value);
        CEdittext completionField = (CEdittext) baseView.findViewById(R.id.uat_basic_colum2_achieve_value);

        double target = 0;
        double completion = 0;
        if(targetField != null)
        {

            if(targetField.getText() != null && targetField.getText().length() > 0)
            {
                target = Double.parseDouble(targetField.getText().toString());
            }
        }
        if(completionField != null){
            if(completionField.getText() != null && completionField.getText().length() > 0) {
                completion = Double.parseDouble(completionField.getText().toString());
            }
        }
        int percentage = 0;
        if(target > 0)  // Avoid divide by zero
        {
            float perComp = (float)(completion  / target);
            percentage = (int)(perComp * 100);
        }
        if(percentage > 100)
            percentage = 100;
        return percentage;
    }

    @Override
    public void saveActivityData() {

        Log.d(LOG_TAG, "save Activity Data");

        CEdittext targetField = (CEdittext) baseView.findViewById(R.id.uat_basic_colum1_target_value);
        CEdittext completionField = (CEdittext) baseView.findViewById(R.id.uat_basic_colum2_achieve_value);

        if(completionField != null && targetField != null){

            // The raw field text is stored, not parsed numbers, so "7.5" or "" is kept as typed
            // and updateViewFromDataRecord can put it back unchanged.
            String targetValue = targetField.getText().toString();
            String completionValue = completionField.getText().toString();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("target", targetValue);
                jsonObject.put("completion", completionValue);
                // If either field does not parse, getCompletionPercentage throws here and nothing
                // is saved.
                jsonObject.put("percentage" , getCompletionPercentage());

                Log.d(LOG_TAG, "basic template save data :" + jsonObject);
               // The first save creates a record stamped with the current time. Later saves
               // replace only its JSON and keep its date.
               if(dataRecord == null)
                   dataRecord= new HabitDataRecord(new Date(),habitObject,jsonObject);
               else
                   dataRecord.habitData = jsonObject;
                NHDataManager.getInstance().saveHabitDataRecord(dataRecord);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void updateViewFromDataRecord() {
        // With no record, the fields keep what setHabitObject put there.
        if(dataRecord != null)
        {
            // The set-as-default link is hidden for a record from another day, so only today's
            // entry can change the habit's default.
            if(!CommonUtils.isDateToday(dataRecord.recordDate)){
                UnderlineTextView utvDefault = (UnderlineTextView) baseView.findViewById(R.id.utv_set_as_default);
                if(utvDefault != null)
                {
                    utvDefault.setVisibility(View.GONE);
                }
            }
            String target = dataRecord.getFieldAsString("target");
            String completion = dataRecord.getFieldAsString("completion");
            CEdittext targetField = (CEdittext) baseView.findViewById(R.id.uat_basic_colum1_target_value);
            CEdittext completionField = (CEdittext) baseView.findViewById(R.id.uat_basic_colum2_achieve_value);
            // setText fires no editor action, so restoring saves nothing; only the meter is
            // redrawn below.
            if(targetField != null)
                targetField.setText(target);
            if(completionField != null)
                completionField.setText(completion);
            evaluateGoal();
        }
    }

    /**
     * Returns a new current time on each call.
     */
    public Date getSaveDate()
    {
        return new Date();
    }
}
