/*
 * Stacks one drop-down row per multi-row question of a habit, averages the points of the rows'
 * chosen answers into the meter in the parent row, and saves all chosen answers as one record.
 * setHabitObject builds the rows once. A row whose selection changes calls back into
 * subItemDropDownSelectionChanged, which redraws the meter and saves. updateViewFromDataRecord
 * matches saved entries to rows by question id, sets their drop-downs and then redraws the meter.
 * The row list is shared by every method and stays null until the rows are built.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateActivityTemplateMultiRowBase extends UpdateActivityTemplateBase {

    private static final String LOG_TAG = "UATMRB";
    private View baseView = null;
    private HabitObject habitObject = null;
    /**
     * Rows in question order: the row at index i holds question i.
     */
    private ArrayList<UpdateActivityTemplateMultiRowSingleItem> rowSingleItems = null;
    public UpdateActivityTemplateMultiRowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        baseView = inflater.inflate(R.layout.habit_update_template_multi_row_base, this, true);

    }

    public UpdateActivityTemplateMultiRowBase(Context context, View parentView) {
        super(context, null);
        this.parentView = parentView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        baseView = inflater.inflate(R.layout.habit_update_template_multi_row_base, this, true);

    }

    @Override
    public View getView() {
        return baseView;
    }

    @Override
    public void setHabitObject(HabitObject object) {

        try {
            habitObject = object;
            if (habitObject != null) {
                int count = object.getMultiRowTemplateQuestionMapCount();
                LinearLayout baseLayout = (LinearLayout) baseView.findViewById(R.id.uat_multi_row_base);

                // Rows are added only to an empty layout, so a second call neither duplicates them
                // nor replaces the list.
                if (baseLayout != null && baseLayout.getChildCount() == 0) {
                    rowSingleItems = new ArrayList<>();
                    for (int i = 0; i < count; i++) {

                        UpdateActivityTemplateMultiRowSingleItem rowSingleItem =
                                new UpdateActivityTemplateMultiRowSingleItem(getContext(), this);
                        // The index must be set before setHabitObject, because the row's
                        // setHabitObject does nothing while its index is still -1.
                        rowSingleItem.setQuestionIndex(i);
                        rowSingleItem.setHabitObject(habitObject);
                        baseLayout.addView(rowSingleItem);
                        rowSingleItems.add(rowSingleItem);
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /*
    This method is called when any sub question drop down selection has been changed.
     */
    public void subItemDropDownSelectionChanged()
    {
        // Rows pass on only a changed selection, so setting up the rows saves nothing.
        evaluateGoal();
        saveActivityData();
    }

    /**
     * Any failure, including a parentView that the attribute-set constructor never set, is caught
     * and leaves the meter unchanged.
     */
    private void evaluateGoal() {

        try{
            int percentage = getAveragePercentage();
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
     * Returns average percentage for all the multi row items
     */
    private int getAveragePercentage() {

        int average = 0;
        int totalPer = 0;
        if(rowSingleItems != null) {

            for(int i = 0 ; i < rowSingleItems.size(); i++)
            {
                UpdateActivityTemplateMultiRowSingleItem singleItem = rowSingleItems.get(i);
                totalPer += singleItem.getSelectedPercentageValue();
            }

            // Integer division truncates: rows worth 40, 30 and 25 give 95 / 3 = 31. With an empty
            // list this throws ArithmeticException, which evaluateGoal catches; saveActivityData
            // calls this method only after at least one row gave data.
            average = totalPer/rowSingleItems.size();
        }
        return average;
    }

    @Override
    public void saveActivityData() {

        Log.d(LOG_TAG, "save Activity Data UATMRB");

        try {
            //  "{"saveMap":[{"qn":"q1","pts":"p1"},{"qn":"q2","pts":"p2"},"percentage":2}";
            if (rowSingleItems != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < rowSingleItems.size(); i++) {
                    UpdateActivityTemplateMultiRowSingleItem item = rowSingleItems.get(i);
                    JSONObject saveData = item.getAcitvitySaveData();
                    // A row whose selection cannot be read returns null and is left out of the
                    // map.
                    if (saveData != null) {
                        jsonArray.put(saveData);
                    }
                }

                // If no row gave data, no record is created or changed.
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject habitDataJSON = new JSONObject();
                    habitDataJSON.put("saveMap", jsonArray);
                    // A new record is stamped with the current time; an existing record keeps its
                    // date and gets the new JSON.
                    if(dataRecord == null)
                        dataRecord = new HabitDataRecord(new Date(),habitObject,habitDataJSON);
                    else
                        dataRecord.habitData = habitDataJSON;
                    int percentage = getAveragePercentage();
                    // The percentage is added after the JSON is attached, into that same object.
                    // On the existing-record path, the stored JSON therefore carries it.
                    habitDataJSON.put("percentage", percentage);
                    // save...
                    NHDataManager.getInstance().saveHabitDataRecord(dataRecord);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void updateViewFromDataRecord(){

        Log.v(LOG_TAG,"Update View from Data Record");

        if(dataRecord != null && dataRecord.habitData != null)
        {
            try {
                // A record without a saveMap array throws here, so nothing is restored and the
                // meter is not redrawn.
                JSONArray recordArr = dataRecord.habitData.getJSONArray("saveMap");
                for (int i = 0; i < recordArr.length(); i++) {
                    JSONObject qnObject = recordArr.getJSONObject(i);
                    String questionId = qnObject.getString("qn");
                    if(questionId != null && rowSingleItems != null) {
                        // Entries whose question matches no row are skipped.
                        UpdateActivityTemplateMultiRowSingleItem rowSingleItem = getSingleItemWithQuestionId(questionId);
                        if (rowSingleItem != null) {
                            String answerId = qnObject.getString("pts");
                            // This selection is not saved again, because the row records it as its
                            // shown position first.
                            rowSingleItem.setDropDownIndexForAnswerId(answerId);
                        }
                    }
                }
                evaluateGoal();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the first row whose question id equals questionId, ignoring case. Returns null when
     * no row matches or no rows are built.
     */
    public UpdateActivityTemplateMultiRowSingleItem getSingleItemWithQuestionId(String questionId){

        if(rowSingleItems != null){

            for(int i = 0 ; i < rowSingleItems.size(); i++)
            {
                UpdateActivityTemplateMultiRowSingleItem singleItem = rowSingleItems.get(i);
                if(singleItem.isHoldingTheQuestionWithId(questionId))
                {
                    return singleItem;
                }
            }
        }

        return null;
    }

    /**
     * Returns a new current time on each call.
     */
    public Date getSaveDate()
    {
        return new Date();
    }
}
