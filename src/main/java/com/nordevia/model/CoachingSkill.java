/*
 * Describes one coaching skill parsed from JSON: its id, name, description, icon and two flags,
 * plus lists of habit and coach ids. The id lists are turned into HabitObject and CoachObject
 * instances through NHDataManager on first request and then cached. Ids that NHDataManager cannot
 * resolve at that first call are dropped and never retried. Optional keys keep their defaults when
 * absent.
 */
package com.nordevia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachingSkill {

    private String skillId = null;
    private String skillName = null;
    private String skillDescription = null;
    private String skillIconURL = null;
    private boolean isHavingDesc = false;
    private boolean isHavingSubHabitList = false;


    private JSONObject skillJSONObject = null;

    //..habits chosen for skill coaching
    private String[] habitsArr = null;
    private String[] coachArr = null;


    /**
     * The required keys skill_id, name, description and icon are read before any field is
     * assigned, so if one is missing the skill keeps all its defaults. habits and coaches are
     * optional, but a non-array value fails the cast and likewise aborts.
     */
    public CoachingSkill(JSONObject jsonObject) {
        this.skillJSONObject = jsonObject;
        try {
            String skillId = this.skillJSONObject.getString("skill_id");
            String skillName = this.skillJSONObject.getString("name");
            String description = this.skillJSONObject.getString("description");
            String skillIconURL = this.skillJSONObject.getString("icon");

            JSONArray jsHabits = null;

            if (this.skillJSONObject.has("habits")) {
                jsHabits = (JSONArray) this.skillJSONObject.get("habits");
            }

            JSONArray jsonCoaches = null;
            if (this.skillJSONObject.has("coaches")) {
                jsonCoaches = (JSONArray) this.skillJSONObject.get("coaches");
            }

            this.skillId = skillId;
            this.skillName = skillName;
            this.skillDescription = description;
            this.skillIconURL = skillIconURL;

            if(this.skillJSONObject.has("isHavingDesc")){
                this.isHavingDesc = this.skillJSONObject.getBoolean("isHavingDesc");
            }

            if(this.skillJSONObject.has("isHavingSubHabitList")){
                this.isHavingSubHabitList = this.skillJSONObject.getBoolean("isHavingSubHabitList");
            }

            if (jsHabits != null) {
                habitsArr = new String[jsHabits.length()];
                for (int i = 0; i < jsHabits.length(); i++) {
                    habitsArr[i] = jsHabits.getString(i);
                }
            }

            if (jsonCoaches != null) {
                coachArr = new String[jsonCoaches.length()];
                for (int i = 0; i < jsonCoaches.length(); i++) {
                    coachArr[i] = jsonCoaches.getString(i);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getName() {
        return skillName;
    }

    public String getSkillId() {
        return skillId;
    }

    public boolean isHavingDescription(){
        return this.isHavingDesc;
    }

    public boolean isHavingSubHabitList(){
        return this.isHavingSubHabitList;
    }

    public String getSkillDescription() {
        return skillDescription;
    }


    public String getSkillIconURL() {
        return skillIconURL;
    }

    private ArrayList<HabitObject> habitObjects = null;

    /**
     * Keeps the order of the habit ids and drops unknown ones; e.g. ids [a, b, c] with b unknown
     * give the objects for a and c.
     */
    public ArrayList<HabitObject> getHabitObjects(){
        if( habitObjects == null) {

            habitObjects = new ArrayList<>();

            try {
                if (habitsArr != null) {
                    for (int i = 0; i < habitsArr.length; i++) {
                        String habitId = habitsArr[i];
                        //..skill chosen habit
                        HabitObject habitObject = NHDataManager.getInstance().getHabitWithID(habitId);
                        if(habitObject != null)
                            habitObjects.add(habitObject);
                    }
                }
            } catch(Exception ex){
            }
        }

        return habitObjects;
    }

    private ArrayList<CoachObject> coachObjects = null;
    /**
     * Same lazy, order-keeping resolution as getHabitObjects, applied to coach ids through
     * getCoachWithID.
     */
    public ArrayList<CoachObject> getCoachObjects(){
        if( coachObjects == null) {
            coachObjects = new ArrayList<>();
            try {
                if (coachArr != null) {
                    for (int i = 0; i < coachArr.length; i++) {
                        String coachId = coachArr[i];
                        CoachObject coachObject = NHDataManager.getInstance().getCoachWithID(coachId);
                        if(coachObject != null)
                            coachObjects.add(coachObject);
                    }
                }
            } catch(Exception ex){
            }
        }

        return coachObjects;
    }


    public String getYtURL() {
        try{
            if(this.skillJSONObject != null)
                return this.skillJSONObject.getString("yt_url");
        }catch(Exception ex){ex.printStackTrace();}

        return null;
    }

    /**
     * Strips the two known YouTube prefixes to leave the id; other URL forms come back unchanged,
     * and a missing yt_url gives null.
     */
    public String getYTID(){

        String ytURLStr = this.getYtURL();
        if(ytURLStr != null){
            ytURLStr = ytURLStr.replace("https://www.youtube.com/watch?v=","");
            ytURLStr = ytURLStr.replace("https://youtu.be/","");
        }
        return ytURLStr;

    }

    public ArrayList<String> getSubCategoryNames(){
        ArrayList<String> subCategoryNameArr = null;
        try{
            this.skillJSONObject.getJSONArray("subSkills");
        }catch(Exception ex){}

        return subCategoryNameArr;
    }
}
