/*
 * Keeps the app's user, habit, login and sync values as separate entries in one private
 * SharedPreferences file named "Prefs_" plus a suffix; for example, suffix "u42" gives the file
 * "Prefs_u42". The shared instance from getInstance gets its suffix from NHDataManager on first
 * use, and setStorageSuffix can later point that same instance at another file. Every getter
 * checks contains() first and falls back to null, false or 0 for a missing key. Every setter
 * writes one key through commit(), which blocks until the value is on disk.
 */
package com.nordevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordevia.model.NHDataManager;

public class LocalStorage {

    /**
     * Created lazily by getInstance and held in a static field, so the context and suffix from the
     * first call stay in effect for every later caller.
     */
    private static LocalStorage instance = null;

    /**
     * Set only by the one-argument constructor; the suffix constructor leaves it null.
     */
    public Context context;
    /**
     * Replaced by setStorageSuffix, so getters and setters always act on whichever file was opened
     * last.
     */
    SharedPreferences sharedPreferences;
    /**
     * Stays null when the two-argument constructor is used, which turns setStorageSuffix into a
     * no-op for that instance.
     */
    private String storageSuffix = null;

    /**
     * Opens "Prefs_" + suffix directly and records neither the suffix nor the context, so
     * setStorageSuffix can never switch this instance. A null suffix gives the file "Prefs_null"
     * through string concatenation.
     */
    public LocalStorage(Context context, String suffix) {
        sharedPreferences = context.getSharedPreferences(
                "Prefs_" + suffix, Context.MODE_PRIVATE);
    }

    public LocalStorage(Context context) {
        this.context = context;
        // NHDataManager must already hold the suffix. If it returns null, the file becomes
        // "Prefs_null" and storageSuffix stays null, which again stops setStorageSuffix from
        // switching files.
        storageSuffix = NHDataManager.getInstance().getStorageSuffix();
        sharedPreferences = context.getSharedPreferences(
                "Prefs_" + storageSuffix, Context.MODE_PRIVATE);
    }

    /**
     * Switches files only when a suffix is already known and the new one differs: going from "a"
     * to "b" reopens "Prefs_b", while "a" to "a" keeps the current handle. Values in the old file
     * are not copied, so afterwards every getter reads only the new file. The lookup uses
     * pContext, not this.context.
     */
    public void setStorageSuffix(String suffix, Context pContext) {
        if (storageSuffix != null) {
            if (!storageSuffix.equals(suffix)) {
                storageSuffix = suffix;
                sharedPreferences = pContext.getSharedPreferences(
                        "Prefs_" + storageSuffix, Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from creating two
     * instances. The context argument matters only on the very first call.
     */
    public static LocalStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalStorage.class) {
                if (instance == null)
                    instance = new LocalStorage(context);
            }
        }
        return instance;
    }


    public String getHabitOne() {
        String habitOne = null;
        // The contains() guard makes an absent key return null. A key holding a non-string value
        // would make getString throw ClassCastException, so each key must always be written with
        // the same type.
        if (sharedPreferences.contains("HABIT_ONE")) {
            habitOne = sharedPreferences.getString("HABIT_ONE", null);
        }
        return habitOne;
    }

    public void setHabitOne(String pHabitOne) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Passing null has the same effect as removing the key, so getHabitOne returns null again
        // afterwards.
        editor.putString("HABIT_ONE", pHabitOne);
        // commit() writes synchronously on the calling thread and returns only after the file is
        // saved; every setter in this class blocks the same way.
        editor.commit();
    }

    public String getHabitTwo() {
        String habitTwo = null;
        if (sharedPreferences.contains("HABIT_TWO")) {
            habitTwo = sharedPreferences.getString("HABIT_TWO", null);
        }
        return habitTwo;
    }

    public void setHabitTwo(String habitTwo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("HABIT_TWO", habitTwo);
        editor.commit();
    }


    public String getHabitThree() {
        String habitThree = null;
        if (sharedPreferences.contains("HABIT_THREE")) {
            habitThree = sharedPreferences.getString("HABIT_THREE", null);
        }
        return habitThree;
    }

    public void setHabitThree(String pHabitThree) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("HABIT_THREE", pHabitThree);
        editor.commit();
    }

    public String getUserDetails() {
        String userDetails = null;
        if (sharedPreferences.contains("USER_DETAILS")) {
            userDetails = sharedPreferences.getString("USER_DETAILS", null);
        }
        return userDetails;
    }

    public void setUserDetails(String pUserDetails) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USER_DETAILS", pUserDetails);
        editor.commit();
    }

    public String getLoginStatus() {
        String loginStatus = null;
        if (sharedPreferences.contains("LOGIN_STATUS")) {
            loginStatus = sharedPreferences.getString("LOGIN_STATUS", null);
        }
        return loginStatus;
    }

    public void setLoginStatus(String pLoginStatus) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LOGIN_STATUS", pLoginStatus);
        editor.commit();
    }

    public String getFbAccessToken() {
        String fbAccessToken = null;
        // Like the other string getters, this returns null both when the key was never written and
        // when the setter last received null.
        if (sharedPreferences.contains("FB_ACCESS_TOKEN")) {
            fbAccessToken = sharedPreferences.getString("FB_ACCESS_TOKEN", null);
        }
        return fbAccessToken;
    }

    public void setFbAccessToken(String pFbAccessToken) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("FB_ACCESS_TOKEN", pFbAccessToken);
        editor.commit();
    }

    public String getGoogleAccessToken() {
        String googleAccessToken = null;
        if (sharedPreferences.contains("GOOGLE_ACCESS_TOKEN")) {
            googleAccessToken = sharedPreferences.getString("GOOGLE_ACCESS_TOKEN", null);
        }
        return googleAccessToken;
    }

    public void setGoogleAccessToken(String pGoogleAccessToken) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("GOOGLE_ACCESS_TOKEN", pGoogleAccessToken);
        editor.commit();
    }

    public String getHabitMeditation() {
        String habit = null;
        if (sharedPreferences.contains("HABIT_MEDITATION")) {
            habit = sharedPreferences.getString("HABIT_MEDITATION", null);
        }
        return habit;
    }

    public void setHabitMeditation(String pHabit) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("HABIT_MEDITATION", pHabit);
        editor.commit();
    }

    public String getHabitWalk() {
        String habit = null;
        if (sharedPreferences.contains("HABIT_WALK")) {
            habit = sharedPreferences.getString("HABIT_WALK", null);
        }
        return habit;
    }

    public void setHabitWalk(String pHabit) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("HABIT_WALK", pHabit);
        editor.commit();
    }


    public String getHabitCalories() {
        String habit = null;
        if (sharedPreferences.contains("HABIT_CALORIES")) {
            habit = sharedPreferences.getString("HABIT_CALORIES", null);
        }
        return habit;
    }

    public void setHabitCalories(String pHabit) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("HABIT_CALORIES", pHabit);
        editor.commit();
    }

    public String getFitDetails() {
        String fitDetails = null;
        // The key is "FIT_DATA", which differs from the method name, so any code that reads the
        // raw file must use that key.
        if (sharedPreferences.contains("FIT_DATA")) {
            fitDetails = sharedPreferences.getString("FIT_DATA", null);
        }
        return fitDetails;
    }

    public void setFitDetails(String pFitDetails) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("FIT_DATA", pFitDetails);
        editor.commit();
    }

    public String getNotifications() {
        String notifications = null;
        if (sharedPreferences.contains("NOTIFICATIONS")) {
            notifications = sharedPreferences.getString("NOTIFICATIONS", null);
        }
        return notifications;
    }

    public void setNotifications(String pNotifications) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NOTIFICATIONS", pNotifications);
        editor.commit();
    }


    public String getUpdateDetails() {
        String updates = null;
        if (sharedPreferences.contains("UPDATE")) {
            updates = sharedPreferences.getString("UPDATE", null);
        }
        return updates;
    }

    public void setUpdateDetails(String pUpdate) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UPDATE", pUpdate);
        editor.commit();
    }

    public String getReminderTime() {
        String reminder = null;
        if (sharedPreferences.contains("REMINDER")) {
            reminder = sharedPreferences.getString("REMINDER", null);
        }
        return reminder;
    }

    public void setReminderTime(String pReminder) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("REMINDER", pReminder);
        editor.commit();
    }

    public String getPointsDetails() {
        String points = null;
        if (sharedPreferences.contains("POINTS")) {
            points = sharedPreferences.getString("POINTS", null);
        }
        return points;
    }

    public void setPointsDetails(String pPoints) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("POINTS", pPoints);
        editor.commit();
    }

    public String getToken() {
        String token = null;
        if (sharedPreferences.contains("TOKEN")) {
            token = sharedPreferences.getString("TOKEN", null);
        }
        return token;
    }

    public void setToken(String pToken) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("TOKEN", pToken);
        editor.commit();
    }

    public boolean getDataStatus() {
        boolean dataStatus = false;
        if (sharedPreferences.contains("GOT_DATA")) {
            // A missing key and a stored false both read as false, so callers cannot tell "never
            // set" from "set to false".
            dataStatus = sharedPreferences.getBoolean("GOT_DATA", false);
        }
        return dataStatus;
    }

    public void setDataStatus(boolean status) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored with putBoolean, so only getBoolean can read this key without a
        // ClassCastException.
        editor.putBoolean("GOT_DATA", status);
        editor.commit();
    }

    public String getProfilePicture() {
        String profilePicture = null;
        if (sharedPreferences.contains("PROFILE_PIC")) {
            profilePicture = sharedPreferences.getString("PROFILE_PIC", null);
        }
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PROFILE_PIC", profilePicture);
        editor.commit();
    }

    public String getFitAccountDetails() {
        String fitAccount = null;
        if (sharedPreferences.contains("FIT_ACCOUNT")) {
            fitAccount = sharedPreferences.getString("FIT_ACCOUNT", null);
        }
        return fitAccount;
    }

    public void setFitAccountDetails(String fitAccount) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("FIT_ACCOUNT", fitAccount);
        editor.commit();
    }

    public boolean isNotFirstLogin() {
        boolean notFirstLogin = false;
        // The key "FIRST_LOGIN" holds the not-first-login flag: true means a login happened
        // before. A missing key reads false, so a fresh file counts as a first login.
        if (sharedPreferences.contains("FIRST_LOGIN")) {
            notFirstLogin = sharedPreferences.getBoolean("FIRST_LOGIN", false);
        }
        return notFirstLogin;
    }

    public void setIsNotFirstLogin(boolean isNotFirstLogin) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("FIRST_LOGIN", isNotFirstLogin);
        editor.commit();
    }

    public String getLastUpdate() {
        String lastUpdate = null;
        if (sharedPreferences.contains("LAST_UPDATE")) {
            lastUpdate = sharedPreferences.getString("LAST_UPDATE", null);
        }
        return lastUpdate;
    }

    public void setLastUpdate(String update) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LAST_UPDATE", update);
        editor.commit();
    }

    public int getSkillListVersion() {
        int skillListVersion = 0;
        if (sharedPreferences.contains("SKILL_LIST_VERSION")) {
            // Returns 0 when nothing was stored, so a fresh file reads as version 0.
            skillListVersion = sharedPreferences.getInt("SKILL_LIST_VERSION", 0);
        }
        return skillListVersion;
    }

    public void setSkillListVersion(int skillListVersion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("SKILL_LIST_VERSION", skillListVersion);
        editor.commit();
    }

    public int getHabitListVersion() {
        int habitListVersion = 0;
        if (sharedPreferences.contains("HABIT_LIST_VERSION")) {
            habitListVersion = sharedPreferences.getInt("HABIT_LIST_VERSION", 0);
        }
        return habitListVersion;
    }

    public void setHabitListVersion(int habitListVersion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("HABIT_LIST_VERSION", habitListVersion);
        editor.commit();

    }

    public int getCoachListVersion() {
        int coachListVersion = 0;
        if (sharedPreferences.contains("COACH_LIST_VERSION")) {
            coachListVersion = sharedPreferences.getInt("COACH_LIST_VERSION", 0);
        }
        return coachListVersion;
    }

    public void setCoachListVersion(int coachListVersion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("COACH_LIST_VERSION", coachListVersion);
        editor.commit();

    }

    public void setCoachList(String coachList) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("COACH_LIST", coachList);
        editor.commit();
    }

    /**
     * Returns the raw string exactly as stored; any parsing of the list is left to the caller.
     */
    public String getCoachList() {
        String coachList = null;
        if (sharedPreferences.contains("COACH_LIST")) {
            coachList = sharedPreferences.getString("COACH_LIST", null);
        }
        return coachList;
    }


    public void setMyHabitList(String myHabitList) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MYHABIT_LIST", myHabitList);
        editor.commit();
    }

    public String getMyHabitList() {
        String myHabitList = null;
        if (sharedPreferences.contains("MYHABIT_LIST")) {
            myHabitList = sharedPreferences.getString("MYHABIT_LIST", null);
        }
        return myHabitList;
    }

    public boolean isTutorialShown() {
        boolean isShown = false;
        if (sharedPreferences.contains("TUTORIAL_SHOWN")) {
            String isShownStr = sharedPreferences.getString("TUTORIAL_SHOWN", null);
            // Only the exact, case-sensitive string "TRUE" counts, so "true" or "1" reads as not
            // shown.
            if (isShownStr != null && isShownStr.equals("TRUE")) {
                isShown = true;
            }
        }
        return isShown;
    }

    //Set TUTORIAL_SHOWN as TRUE when tutorial is shown
    public void setTutorialShown(String isShown) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("TUTORIAL_SHOWN", isShown);
        editor.commit();

    }
    public void setBackUpEmailId(String emailId){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Uses the lower-camel key "backupEmail", unlike the upper-case keys elsewhere, so any
        // code reading the raw file must match that spelling.
        editor.putString("backupEmail", emailId);
        editor.commit();

    }
    public String getBackupEmailId(){
        String emailId = null;
        if (sharedPreferences.contains("backupEmail")) {
            emailId = sharedPreferences.getString("backupEmail", null);
        }
        return emailId;
    }
    /**
     * Reads the "habitIndex" string from the current suffix's file and returns null when the key
     * is absent.
     */
    public String getUserCreatedHabitIndex(){
        String habitIndex = null;
        if (sharedPreferences.contains("habitIndex")) {
            habitIndex = sharedPreferences.getString("habitIndex", null);
        }
        return habitIndex;
    }

}
