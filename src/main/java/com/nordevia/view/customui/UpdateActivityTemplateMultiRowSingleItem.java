/*
 * One question row: a label with the question's text and a spinner of its answers, where the
 * spinner position picks an entry in the question's dropdown_map. The multi-row parent builds the
 * row, sets its question index and then its habit, reads getSelectedPercentageValue for the
 * average and getAcitvitySaveData for the saved map, and calls setDropDownIndexForAnswerId to
 * restore a saved answer. When the user changes the answer, evaluateGoal passes the change to the
 * parent, which redraws the meter and saves. The spinner listener and the restore path share
 * shownPosition, which keeps the spinner's own callbacks from saving.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateActivityTemplateMultiRowSingleItem extends RelativeLayout {

    private static final String LOG_TAG = "UATMRB";
    private View baseView = null;
    private HabitObject habitObject = null;
    /**
     * The parent told of selection changes; it is null for rows built from attributes, which then
     * report nothing.
     */
    private UpdateActivityTemplateMultiRowBase rowBase = null;
    /**
     * Stays -1 until setQuestionIndex is called; setHabitObject does nothing while it is -1.
     */
    private int questionIndex = -1;
    private int selectedPercentageVal = 0;
    /**
     * The position the spinner shows: the first option, or the saved answer once it is set.
     */
    private int shownPosition = 0;

    public UpdateActivityTemplateMultiRowSingleItem(Context context,
                                                    AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        baseView = inflater.inflate(R.layout.habit_update_template_dropdown, this, true);
    }

    public UpdateActivityTemplateMultiRowSingleItem(Context context, UpdateActivityTemplateMultiRowBase
            parentView) {
        super(context, null);
        rowBase = parentView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        baseView = inflater.inflate(R.layout.habit_update_template_dropdown, this, true);
    }

    public View getView() {
        return baseView;
    }

    public void setQuestionIndex(int index){
        questionIndex = index;
    }

    public void setHabitObject(HabitObject object) {
        try {
            this.habitObject = object;
            if (habitObject != null && questionIndex != -1) {

                CTextview questionTextView = (CTextview) baseView.findViewById(R.id.uat_dropdown_habit_text);
                Spinner answerSpinner = (Spinner) baseView.findViewById(R.id.uat_dropdown_habit_spinner);
                if (questionTextView != null){
                    JSONObject questionObject = getQuestionInfo();
                    if(questionObject != null) {
                        // The label shows the description NHDataManager holds for the question's
                        // id, or nothing if it holds none.
                        String question = NHDataManager.getInstance().getOptionDescriptionForID(questionObject.getString("qn"));
                        if(question == null)
                            question = "";
                        questionTextView.setText(question);
                    }
                }

                if(answerSpinner != null)
                {
                    ArrayList<String> dropDown = habitObject.getDropDownOptionsForMultiDropDown(questionIndex);
                    // Without options the spinner still gets a single "No Options" entry, so it is
                    // never empty.
                    if(dropDown == null){
                        dropDown = new ArrayList<String>();
                        dropDown.add("No Options");
                    }

                    ArrayAdapter<String> spinnerArrayAdapter;
                    // The adapter is made only on the first call; later calls reuse it, which
                    // keeps the spinner's options and position.
                    if(answerSpinner.getAdapter() == null)
                    {
                        spinnerArrayAdapter = new ArrayAdapter<String>(getContext(),
                                android.R.layout.simple_spinner_item, dropDown);
                        int prevPos = answerSpinner.getSelectedItemPosition();
                        answerSpinner.setAdapter(spinnerArrayAdapter);
                        // When no position is selected yet, the first option is chosen.
                        if(prevPos == AdapterView.INVALID_POSITION)
                            prevPos = 0;
                        answerSpinner.setSelection(prevPos);
                    }
                    else
                    {
                        spinnerArrayAdapter = (ArrayAdapter<String>) answerSpinner.getAdapter();
                    }


                    // Each call installs a new listener in place of the previous one.
                    answerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                            // The spinner also reports the position it shows; only a change is passed on.
                                                            if (position != shownPosition) {
                                                                shownPosition = position;
                                                                evaluateGoal();
                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> parent) {
                                                        }
                                                    });

                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public JSONObject getQuestionInfo(){
        // {"dropdown_map":[{"qn":"q1-s1","pts":"40"},{"qn":"q1-s2","pts":"30"},{"qn":"q1-s3","pts":"40"},{"qn":"q1-s4","pts":"20"}],"qn":"q1"
        return habitObject.getQuestionObjectForMultiDropDown(questionIndex);
    }

    /**
     * Compares question ids ignoring case; any error while reading the question returns false.
     */
    public boolean isHoldingTheQuestionWithId(String questionId){
        try {
            JSONObject questionObject = getQuestionInfo();
            if (questionObject != null) {
                String question = questionObject.getString("qn");
                if (question != null && question.equalsIgnoreCase(questionId)) {
                    return true;
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Passes a changed selection to the parent, which redraws its meter and saves all rows.
     */
    private void evaluateGoal() {
        if(rowBase != null){
            rowBase.subItemDropDownSelectionChanged();
        }
    }

    /**
     * Only logs; the parent saves all rows together.
     */
    public void saveActivityData() {
        Log.d(LOG_TAG, "save Activity Data");
    }

    public void updateViewFromDataRecord() {

    }

    /**
     * Returns a new current time on each call.
     */
    public Date getSaveDate()
    {
        return new Date();
    }

    /**
     * Reads the points of the chosen answer: the spinner position indexes dropdown_map, and that
     * entry's pts is read as an int, so the string "30" gives 30. With the example shape in
     * getQuestionInfo, position 1 gives 30. A missing map, a position outside the map, or a pts
     * that is not numeric returns 0.
     */
    public int getSelectedPercentageValue(){

        Spinner answerSpinner = (Spinner) baseView.findViewById(R.id.uat_dropdown_habit_spinner);
        JSONObject questionObject = habitObject.getQuestionObjectForMultiDropDown(questionIndex);
        try {
            int selIndex = answerSpinner.getSelectedItemPosition();
            JSONArray array = questionObject.getJSONArray("dropdown_map");
            if(array != null){
                JSONObject selObject = (JSONObject)array.get(selIndex);
                if(selObject != null){
                    return selObject.getInt("pts");
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds the entry saved for this row. Its qn is the question id, and its pts is the chosen
     * option's own qn id rather than its points, so position 2 of the example shape saves
     * {"qn":"q1","pts":"q1-s3"}. Any failure returns null, which the parent skips.
     */
    public JSONObject getAcitvitySaveData()
    {
        JSONObject saveData = new JSONObject();

        Spinner answerSpinner = (Spinner) baseView.findViewById(R.id.uat_dropdown_habit_spinner);
        JSONObject questionObject = habitObject.getQuestionObjectForMultiDropDown(questionIndex);
        try {
            int selIndex = answerSpinner.getSelectedItemPosition();
            JSONArray array = questionObject.getJSONArray("dropdown_map");
            if(array != null){
                JSONObject selObject = (JSONObject)array.get(selIndex);
                if(selObject != null){
                    saveData.put("qn", questionObject.getString("qn"));
                    saveData.put("pts", selObject.getString("qn"));
                    return saveData;
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /*
    Sets the dropdowns index for given answerID
     */
    public void setDropDownIndexForAnswerId(String answerId)
    {
        // The saved answer is the shown position, so the onItemSelected it fires saves nothing.
        int dropDownIndex = habitObject.getMultiRowSelectedDropDownIndexForId(answerId, questionIndex);
        shownPosition = dropDownIndex;
        Spinner answerSpinner = (Spinner) baseView.findViewById(R.id.uat_dropdown_habit_spinner);
        if(answerSpinner != null){
            // The index comes from the habit's lookup of answerId within this question.
            answerSpinner.setSelection(dropDownIndex);
        }
    }
}
