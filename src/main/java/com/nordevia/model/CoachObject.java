/*
 * Describes one coach, built from explicit values or from a coach JSON object. It exposes name
 * forms, a comma-joined specialization list and a video id, all derived from its fields. Habit
 * references in the JSON are resolved through NHDataManager on the first getHabitObjects call and
 * cached, so habits loaded later are not picked up. Accessors that read the stored JSON return
 * null, false or an empty list when the coach was built by the field constructor.
 */
package com.nordevia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachObject {

    private String coachId = null;
    private String coachName = null;
    private String coachDescription = null;
    private String[] coachSpecializations = null;
    private String coachIconURL = null;
    private String nickName = null;
    private String title = null;

    private JSONObject coachJSONObject = null;

    public CoachObject(String coachId, String coachName, String coachDescription, String[] coachSpecializations, String coachIconURL) {
        this.coachId = coachId;
        this.coachName = coachName;
        this.coachDescription = coachDescription;
        this.coachSpecializations = coachSpecializations;
        this.coachIconURL = coachIconURL;
    }

    /**
     * The five required keys are read into locals first; if any is missing or not an array where
     * expected, no field is assigned, even though the JSON is kept for the lazy getters.
     */
    public CoachObject(JSONObject jsonObject) {
        coachJSONObject = jsonObject;
        try {
            String coachId = coachJSONObject.getString("coach_id");
            String coachName = coachJSONObject.getString("name");
            String coachDescription = coachJSONObject.getString("description");
            JSONArray specializations = (JSONArray) coachJSONObject.get("specializations");
            String coachIconURL = coachJSONObject.getString("image_uri");

            if (coachJSONObject.has("nickname")) {
                this.nickName = coachJSONObject.getString("nickname");
            }

            if (coachJSONObject.has("title")) {
                this.title = coachJSONObject.getString("title");
            }

            String[] coachSpecializations = null;
            if (specializations != null) {
                coachSpecializations = new String[specializations.length()];
                for (int i = 0; i < specializations.length(); i++) {
                    coachSpecializations[i] = specializations.getString(i);
                }
            }
            this.coachId = coachId;
            this.coachName = coachName;
            this.coachDescription = coachDescription;
            this.coachSpecializations = coachSpecializations;
            this.coachIconURL = coachIconURL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getName() {
        return coachName;
    }

    /**
     * Falls back to the joined specializations, e.g. ["Sleep","Focus"] gives "Sleep, Focus", or ""
     * when there are none.
     */
    public String getTitle(){
        return (this.title == null) ? this.getCoachSpecializationString(): this.title;
    }

    /**
     * Uses the first space-separated word unless it is shorter than three characters, in which
     * case the full name is kept. Example: "Xy Zzz" stays whole, while "Abcd Efg" gives "Abcd". A
     * name starting with a space splits to an empty first word, so it too stays whole.
     */
    public String getFirstName(){
        String coachName = this.coachName;
        if(coachName != null){
            String[] components = coachName.split(" ");
            if(components.length >= 1) {
                coachName = components[0];
                if(coachName.length() < 3){
                    coachName  = this.coachName;
                }
            }
        }

        return coachName;
    }

    /**
     * A nickname key takes priority; otherwise the first-name rule applies, which returns null
     * when the name is null.
     */
    public String getNickname(){
        return (this.nickName == null) ? getFirstName() : nickName;
    }

    public String getCoachId() {
        return coachId;
    }

    public String getCoachDescription() {
        return coachDescription;
    }

    public String[] getCoachSpecializations() {
        return coachSpecializations;
    }

    /**
     * Separators go only between elements, so a single entry comes back unchanged, and null
     * specializations yield "".
     */
    public String getCoachSpecializationString() {
        String coachSpecStr = "";
        StringBuffer specStr = new StringBuffer();
        if (this.coachSpecializations != null) {
            for (int i = 0; i < this.coachSpecializations.length; i++) {
                specStr.append(coachSpecializations[i]);
                if (coachSpecializations.length > 1)
                {
                    if(i < coachSpecializations.length -1)
                        specStr.append(", ");//comma for more than one element
                }
            }
            coachSpecStr = specStr.toString();
        }
        return coachSpecStr;
    }

    public String getCoachIconURL() {
        return coachIconURL;
    }

    /**
     * Strips the two known YouTube prefixes; any other form comes back unchanged, and null comes
     * back when yt_url is absent.
     */
    public String getYTID() {
        String ytURLStr = this.getYtURL();
        if (ytURLStr != null) {
            ytURLStr = ytURLStr.replace("https://www.youtube.com/watch?v=", "");
            ytURLStr = ytURLStr.replace("https://youtu.be/", "");
        }
        return ytURLStr;
    }

    public String getYtURL() {
        try {
            if (this.coachJSONObject != null)
                return this.coachJSONObject.getString("yt_url");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Cache for getHabitObjects: null means not yet resolved, and once built the list is reused
     * even if it ended up empty.
     */
    private ArrayList<HabitObject> habitObjects = null;
    public ArrayList<HabitObject> getHabitObjects(){

        if(this.habitObjects == null) {
            this.habitObjects = new ArrayList<>();
            try {
                if (this.coachJSONObject != null) {
                    // Each element must be an object with habit_id. Ids unknown to NHDataManager
                    // are skipped. A missing habits key or a bad element stops the loop, and the
                    // habits resolved so far are kept.
                    JSONArray jsonArray = (JSONArray) this.coachJSONObject.get("habits");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String habit_id = ((JSONObject) jsonArray.get(i)).getString("habit_id");
                            if (habit_id != null) {
                                HabitObject habitObject = NHDataManager.getInstance().getHabitWithID(habit_id);
                                if (habitObject != null) {
                                    this.habitObjects.add(habitObject);
                                }
                            }
                        }
                    }

                }
            } catch (Exception ex) {
            }
        }

        return this.habitObjects;
    }

    /**
     * A missing or non-boolean isHabitPack key prints the exception and counts as false.
     */
    public boolean isHabitPack(){
        try {
            if (this.coachJSONObject != null)
                return this.coachJSONObject.getBoolean("isHabitPack");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
