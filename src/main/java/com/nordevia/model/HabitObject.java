/*
 * Models a habit, mostly as a view over its JSON definition. The JSON constructor copies a few
 * keys into fields and keeps the object itself. The other getters read that object on demand for
 * action links, the video URL, generic typed properties and the dropdown_map / questions_map
 * option lists. Lookup errors are swallowed, so getters return null, 0, false or an empty string
 * instead of throwing. Dropdown display text comes from NHDataManager by each slot's "qn" ID, and
 * the default target is resolved through CommonStorage.
 */
package com.nordevia.model;

import android.content.Context;
import android.view.View;

import com.nordevia.utils.CommonStorage;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HabitObject implements Serializable {

    public static final String HABIT_DATA_CAPTURE_TEMPLATE_SINGLE_SLIDER = "tpl_single_slider";
    public static final String HABIT_DATA_CAPTURE_TEMPLATE_SET_GOAL = "tpl_goal_set";
    public static final String HABIT_DATA_CAPTURE_TEMPLATE_DROP_DOWN = "tpl_dropdown";
    public static final String HABIT_DATA_CAPTURE_TEMPLATE_MULTI_DYNAMIC_FIELDS = "tpl_multi_dynamic_fields";
    public static final String HABIT_DATA_CAPTURE_TEMPLATE_BASIC_FIT = "tpl_single_numeric_fit";
    public static final String HABIT_DATA_CAPTURE_TEMPLATE_SINGLE_NUMERIC = "tpl_single_numeric";
    public static final String HABIT_DATA_CAPTURE_TEMPLATE_SINGLE_NUMERIC_AUTO = "tpl_single_numeric_auto";
    public static final String HABIT_DATA_CAPTURE_TEMPLATE_RADIO_GROUP = "tpl_radio_group";
    public static final String HABIT_DATA_CAPTURE_TEMPLATE_MULTI_DROP_DOWN = "tpl_multi_dropdown";
    /**
     * Values for habitVisibility: the JSON constructor sets PUBLIC, otherwise the field keeps
     * PRIVATE.
     */
    public static final int HABIT_TYPE_PRIVATE = 0;
    public static final int HABIT_TYPE_PUBLIC = 1;

    private String name;
    private String habitID;
    /**
     * Set only through setIcon, so it reads 0 until then.
     */
    private int icon;
    private String iconName;
    private String description;
    private int habitVisibility = HABIT_TYPE_PRIVATE;
    private String detailTemplateID = null;
    private String dataCaptureTemplateID = null;
    /**
     * Transient, so a deserialized HabitObject has no JSON and every JSON-backed getter falls back
     * to its default.
     */
    private transient JSONObject habitJSONObject = null;

    /**
     * Transient UI handle, null until setViewReference is called and again after deserialization.
     */
    private transient View viewReference;


    /**
     * Habits built this way have no JSON object, so template, action, video and property getters
     * return their defaults.
     */
    public HabitObject(String ID, String name, String iconName, String description,
                       int visibility) {
        this.habitID = ID;
        this.name = name;
        this.iconName = iconName;
        this.description = description;
    }

    /**
     * The JSON is kept before any key is read; if habit is null, has() throws, the catch absorbs
     * it, and every field stays at its default.
     */
    public HabitObject(JSONObject habit) {
        try {
            this.habitJSONObject = habit;
            if (habit.has("ID"))
                this.habitID = habit.getString("ID");
            if (habit.has("name"))
                this.name = habit.getString("name");
            if (habit.has("icon"))
                this.iconName = habit.getString("icon");
            if (habit.has("description"))
                this.description = habit.getString("description");
            // Any habit loaded from JSON counts as public whatever the JSON contains.
            this.habitVisibility = HABIT_TYPE_PUBLIC;

            if (habit.has("detail_template"))
                this.detailTemplateID = habit.getString("detail_template");
            if (habit.has("data_capture_template"))
                this.dataCaptureTemplateID = habit.getString("data_capture_template");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Case-sensitive prefix test; a null ID gives false.
     */
    public boolean isUserCreatedHabit() {
        return habitID != null && habitID.startsWith("HBIT_USER");
    }


    /**
     * Yields "" rather than null when there is no JSON or the key is missing, unlike getActionText
     * and getActionScheme.
     */
    public String dataCaptureDescription() {
        String datacaptureDesc = "";
        try {
            if (this.habitJSONObject != null)
                datacaptureDesc = this.habitJSONObject.getString("data_capture_description");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return datacaptureDesc;
    }

    public String getName() {
        return this.name;
    }

    public String getHabitID() {
        return this.habitID;
    }

    /**
     * Null when there is no JSON object or "action_link_text" is absent.
     */
    public String getActionText() {
        String actionText = null;
        try {
            if (this.habitJSONObject != null) {
                actionText = this.habitJSONObject.getString("action_link_text");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return actionText;
    }

    /**
     * Null when there is no JSON object or "action_link" is absent.
     */
    public String getActionScheme() {
        String actionScheme = null;
        try {
            if (this.habitJSONObject != null) {
                actionScheme = this.habitJSONObject.getString("action_link");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return actionScheme;
    }


    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getIconName() {
        return iconName;
    }

    public String getHabitDescription() {
        return this.description;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setViewReference(View view) {
        this.viewReference = view;
    }

    public View getViewReference() {
        return this.viewReference;
    }

    public String getDetailTemplateID() {
        return detailTemplateID;
    }

    public String getDataCaptureTemplateID() {
        return dataCaptureTemplateID;
    }

    /**
     * Null when there is no JSON object or "yt_url" is absent.
     */
    public String getYtURL() {
        String ytURL = null;
        try {
            if (this.habitJSONObject != null) {
                ytURL = this.habitJSONObject.getString("yt_url");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ytURL;

    }

    /**
     * Removes the YouTube watch-page and short-link prefixes wherever they occur, so a short link
     * ending in "/abc123" gives "abc123"; other URL forms come back unchanged, and any extra query
     * text stays attached.
     */
    public String getYTID() {
        String ytURL = getYtURL();
        if (ytURL != null) {
            ytURL = ytURL.replace("https://www.youtube.com/watch?v=", "");
            ytURL = ytURL.replace("https://www.youtu.be/", "");
            ytURL = ytURL.replace("https://youtu.be/", "");
        }
        return ytURL;
    }

    /**
     * A null habitJSONObject raises NullPointerException, which is caught too, so JSON-less habits
     * get null here.
     */
    public String getPropertyAsString(String propertyName) {
        String property = null;
        try {
            property = this.habitJSONObject.getString(propertyName);
        } catch (Exception ex) {
            // missing property: fall back to default
        }
        return property;
    }

    public boolean getPropertyAsBoolean(String propertyName) {
        boolean property = false;
        try {
            property = this.habitJSONObject.getBoolean(propertyName);
        } catch (Exception ex) {
            // missing property: fall back to default
        }
        return property;
    }

    /**
     * A stored 0 and a missing or non-numeric value both return 0.
     */
    public int getPropertyAsInt(String propertyName) {
        int property = 0;
        try {
            property = this.habitJSONObject.getInt(propertyName);
        } catch (Exception ex) {
            // missing property: fall back to default
        }
        return property;
    }


    /**
     * Display texts are in array order, so list position i matches the index taken by
     * getIDforDropDownIndex and getPointValueForSelectedDropDownIndex; a missing array or a bad
     * slot makes the whole result null.
     */
    public ArrayList<String> getDropDownOptions() {
        try {
            JSONArray dropDownMap = this.habitJSONObject.getJSONArray("dropdown_map");
            if (dropDownMap != null) {
                String optionID;
                ArrayList<String> mappedQuestions = new ArrayList<>();
                for (int elemIndx = 0; elemIndx < dropDownMap.length(); elemIndx++) {
                    JSONObject slot = (JSONObject) dropDownMap.get(elemIndx);
                    optionID = slot.getString("qn");
                    mappedQuestions.add(NHDataManager.getInstance().getOptionDescriptionForID(optionID));
                }
                return mappedQuestions;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * An index outside the array makes get throw, and the result is null.
     */
    public String getIDforDropDownIndex(int index) {
        String optionID = null;
        try {
            JSONArray dropDownMap = this.habitJSONObject.getJSONArray("dropdown_map");
            if (dropDownMap != null) {
                JSONObject slot = (JSONObject) dropDownMap.get(index);
                optionID = slot.getString("qn");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return optionID;
    }

    /**
     * Returns 0 when "pts" is missing, the index is out of range or there is no JSON.
     */
    public int getPointValueForSelectedDropDownIndex(int index) {
        int points = 0;
        try {
            JSONArray dropDownMap = this.habitJSONObject.getJSONArray("dropdown_map");
            if (dropDownMap != null) {
                JSONObject slot = (JSONObject) dropDownMap.get(index);
                points = slot.getInt("pts");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return points;
    }

    /**
     * Case-insensitive, first match wins: slots "A","B" with id "b" give 1. A null id, no match or
     * an error all give 0, the same as a real match at slot 0.
     */
    public int getSelectedDropDownIndexForId(String id) {
        int selectedIndex = 0;
        try {
            if (id != null) {
                JSONArray dropDownMap = this.habitJSONObject.getJSONArray("dropdown_map");
                for (int counter = 0; counter < dropDownMap.length(); counter++) {
                    JSONObject optionObject = (JSONObject) dropDownMap.get(counter);
                    String qnId = optionObject.getString("qn");
                    if (qnId.equalsIgnoreCase(id)) {
                        selectedIndex = counter;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return selectedIndex;
    }

    /**
     * A negative index makes get throw, which is caught, and an index past the end skips the
     * lookup; both give null.
     */
    public JSONObject getQuestionObjectForMultiDropDown(int questionIndex) {
        JSONObject jsonObject = null;
        if (this.habitJSONObject != null) {
            try {
                JSONArray questions_map = (JSONArray) this.habitJSONObject.get("questions_map");
                if (questions_map != null) {
                    if (questionIndex < questions_map.length()) {
                        jsonObject = (JSONObject) questions_map.get(questionIndex);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Same mapping as getDropDownOptions, but applied to the dropdown_map nested inside the chosen
     * questions_map entry; any failure along the path yields null.
     */
    public ArrayList<String> getDropDownOptionsForMultiDropDown(int questionIndex) {
        try {
            if (this.habitJSONObject != null) {
                JSONArray questions_map = (JSONArray) this.habitJSONObject.get("questions_map");
                if (questions_map != null) {
                    if (questionIndex < questions_map.length()) {
                        JSONObject jsonObject = (JSONObject) questions_map.get(questionIndex);
                        JSONArray dropDownMap = (JSONArray) jsonObject.get("dropdown_map");
                        if (dropDownMap != null) {
                            String optionID;
                            ArrayList<String> mappedQuestions = new ArrayList<>();
                            for (int elemIndx = 0; elemIndx < dropDownMap.length(); elemIndx++) {
                                JSONObject slot = (JSONObject) dropDownMap.get(elemIndx);
                                optionID = slot.getString("qn");
                                mappedQuestions.add(NHDataManager.getInstance().getOptionDescriptionForID(optionID));
                            }
                            return mappedQuestions;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Per-question form of getSelectedDropDownIndexForId: case-insensitive, first match wins, and
     * 0 stands for both slot 0 and "not found".
     */
    public int getMultiRowSelectedDropDownIndexForId(String id, int questionIndex) {
        int selectedIndex = 0;
        try {
            if (id != null) {
                JSONArray questions_map = (JSONArray) this.habitJSONObject.get("questions_map");
                if (questions_map != null) {
                    if (questionIndex < questions_map.length()) {
                        JSONObject jsonObject = (JSONObject) questions_map.get(questionIndex);
                        JSONArray dropDownMap = (JSONArray) jsonObject.get("dropdown_map");
                        if (dropDownMap != null) {
                            for (int counter = 0; counter < dropDownMap.length(); counter++) {
                                JSONObject optionObject = (JSONObject) dropDownMap.get(counter);
                                String qnId = optionObject.getString("qn");
                                if (qnId.equalsIgnoreCase(id)) {
                                    selectedIndex = counter;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return selectedIndex;
    }

    /**
     * 0 when there is no JSON or questions_map is missing, so callers looping up to this count do
     * nothing then.
     */
    public int getMultiRowTemplateQuestionMapCount() {
        try {
            if (habitJSONObject != null) {
                JSONArray questionsMap = (JSONArray) this.habitJSONObject.get("questions_map");
                if (questionsMap != null)
                    return questionsMap.length();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Null when "data_provider" is absent or there is no JSON.
     */
    public String getDataProvider() {
        return getPropertyAsString("data_provider");
    }

    public JSONObject getHabitJSONObject() {
        return habitJSONObject;
    }


    /**
     * Deletes each listed character and adds the "icn_" prefix, e.g. "HBIT-Run 5k" becomes
     * "icn_HBITRun5k"; habitID must not be null.
     */
    public static String getIconFileNameForHabitId(String habitID) {
        String iconFileName = habitID;
        iconFileName = iconFileName.replace(" ", "");
        iconFileName = iconFileName.replace("-", "");
        iconFileName = iconFileName.replace("|", "");
        iconFileName = iconFileName.replace("\\", "");
        iconFileName = iconFileName.replace("?", "");
        iconFileName = iconFileName.replace("*", "");
        iconFileName = iconFileName.replace("<", "");
        iconFileName = iconFileName.replace(":", "");
        iconFileName = iconFileName.replace(">", "");
        iconFileName = iconFileName.replace("+", "");
        iconFileName = iconFileName.replace("[", "");
        iconFileName = iconFileName.replace("]", "");
        iconFileName = iconFileName.replace("/", "");
        iconFileName = iconFileName.replace("'", "");
        iconFileName = iconFileName.replace("\"", "");
        iconFileName = "icn_" + iconFileName;
        return iconFileName;
    }

    /**
     * Passes the habit ID and the JSON "default_target" (0 when absent) to CommonStorage, which
     * returns the target.
     */
    public int getDefaultTargetAsInt(Context ctx) {
        return CommonStorage.getInstance(ctx).getHabitDefaultTarget(getHabitID(), getPropertyAsInt("default_target"));
    }

    /**
     * Reads the same key as getActionText but through getPropertyAsString, so failures return null
     * without a stack trace.
     */
    public String getActionString() {
        return getPropertyAsString("action_link_text");
    }
}
