/*
 * Keeps one shared, lazily filled cache of the habit, coach, skill and meditation lists. Each list
 * is parsed from a downloaded-and-unzipped folder or from bundled raw resources, and is read again
 * once a reset method sets it back to null. Per-user storage is keyed by a suffix built from the
 * email, which names the processed habit file, the per-user preference file and database, and is
 * pushed into the storage singletons. The user's chosen habits and coaches are stored in
 * LocalStorage as comma-joined ID strings and matched against the global lists on load. Habit
 * history is read through NHStorageManager with day-bounded time queries, and setContext needs to
 * run before any method that uses the context.
 */
package com.nordevia.model;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.nordevia.nuhabits.R;
import com.nordevia.services.NewUpdateService;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.LocalStorage;
import com.nordevia.utils.NHLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In every cache field, null means "not loaded yet". Each getter loads on first use, and each
 * reset method sets its field back to null so the next getter call reparses.
 */
public class NHDataManager {

	/**
	 * Created by the first getInstance call and reused by every later call, so all callers share
	 * the same caches.
	 */
	private static NHDataManager sharedInstance;

	private static final String LOG_TAG = "NHDM";
	/**
	 * Full habit catalog: the bundled, downloaded or processed list, with user-created habits
	 * merged in by loadHabitList.
	 */
	private ArrayList<HabitObject> globalHabitList;
	/**
	 * The user's own habits, resolved from the stored comma-joined ID string by looking up each ID
	 * in the global habit list.
	 */
	private ArrayList<HabitObject> myHabitList;
	private ArrayList<CoachObject> globalCoachList;
	private ArrayList<CoachingSkill> globalSkillList;
	/**
	 * The user's chosen coaches, resolved from stored coach IDs against globalCoachList.
	 */
	private ArrayList<CoachObject> selectedCoaches;
	private ArrayList<AVGalleryItem> meditationGalleryItems = null;
	/**
	 * The "langmap" object from whichever habit JSON loadHabitList processed. It stays null until
	 * a habit list has been loaded successfully, and getOptionDescriptionForID reads from it.
	 */
	private JSONObject langMap = null;
    /**
     * Created on the first registerDataProvider call; until then getDataProvider returns null for
     * every name.
     */
    private HashMap<String, DataProvider> providerHashMap;
	/**
	 * Null until setStorageSuffix runs; getStorageSuffix then derives a value from the stored user
	 * details instead.
	 */
	private String storageSuffix = null;

    private Context context = null;

	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static NHDataManager getInstance(){
		if(sharedInstance == null)
			sharedInstance = new NHDataManager();
		return sharedInstance;
	}

    /**
     * Also hands the context to NHStorageManager, so both managers work against the same context.
     */
    public void setContext(Context context) {
        this.context = context;
        NHLogger.logInfo("Datamanager context set to " + context);
        NHStorageManager.getInstance().setContext(context);
    }

    public Context getContext() {
        return context;
    }



	/**
	 * A non-null email becomes an underscore suffix, and a null email selects "guest". The result
	 * is always pushed to NHStorageManager and LocalStorage, even when it is unchanged, so both
	 * stay in step with this field.
	 */
	public void setStorageSuffix(String email) {
		if(email != null) {
			String newSuffix = storageSuffixFromEmail(email);
			if (storageSuffix == null || !storageSuffix.equalsIgnoreCase(newSuffix)) {
				storageSuffix = newSuffix;
			}
		}
		else {
			//For a guest user we donot have any ID to set
			storageSuffix = "guest";
		}

        NHStorageManager.getInstance().setStorageSuffix(storageSuffix, context);
        LocalStorage.getInstance(context).setStorageSuffix(storageSuffix, context);
	}

	private String storageSuffixFromEmail(String email){
		String suffix = email;
		if(suffix != null)
			suffix = suffix.replace(".", "_").replace("-","_").replace("@","_");
		return  suffix;
	}

    /**
     * The derived value is not written back to the field, so the user details are parsed again on
     * each call while the field is null. Any failure, such as no stored details, unparsable JSON
     * or a missing "email" key, yields "guest".
     */
    public String getStorageSuffix(){

        String suffix = storageSuffix;

        try {
            if(suffix == null) {
                String userDetails = CommonStorage.getInstance(context).getUserDetails();
                JSONObject jsonObject = new JSONObject(userDetails);
                suffix = jsonObject.getString("email");
                suffix = storageSuffixFromEmail(suffix);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            suffix = "guest";
        }

        return suffix;

    }

	/**
	 * Loads on first use; stays null if loadHabitList failed before building a list.
	 */
	public ArrayList<HabitObject> getAllHabits(){
		if(globalHabitList == null)
			loadHabitList();
		return globalHabitList;
	}

    /**
     * Registers the fit provider under the key "gfit"; registering another provider with the same
     * key replaces it.
     */
    public void registerDataProviders(){
        DataProvider fitDataProvider = new FitDataProvider();
        registerDataProvider("gfit", fitDataProvider);
    }

    public void registerDataProvider(String providerName, DataProvider dataProvider){
        if(providerHashMap == null)
            providerHashMap = new HashMap<String, DataProvider>();
        providerHashMap.put(providerName, dataProvider);

    }

    /**
     * Returns null for a null name, for an unknown name, or when nothing has been registered yet.
     */
    public DataProvider getDataProvider(String providerName){
        DataProvider provider = null;
        if(providerName != null && providerHashMap != null){
            provider = providerHashMap.get(providerName);
        }
        return provider;
    }

    /**
     * Moves the user details and settings from the shared "Reg" preference file into a per-user
     * "Prefs_<suffix>" file, clears "Reg", stores the details in CommonStorage, and renames the
     * shared database to a per-user name. Nothing happens when "Reg" holds no user details. Any
     * exception, such as a missing "email" key, stops the remaining steps.
     */
    public void doLaunchTasks(){
        //Save the user email to save to separate db's
        context.databaseList();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Reg", Context.MODE_PRIVATE);
        String userDetails = sharedPreferences.getString("USER_DETAILS", null);
        Log.v(LOG_TAG, "user details from reg db :" + userDetails);

        if(userDetails != null){
            try{
                JSONObject userObject = new JSONObject(userDetails);
                if(userObject != null){
                    String email = userObject.getString("email");
                    String storageSuffix = storageSuffixFromEmail(email);
                    SharedPreferences prefBackup = context.getSharedPreferences("Prefs_" + storageSuffix, Context.MODE_PRIVATE);
                    // Copying must happen before the clear below, otherwise the settings would be
                    // lost; the destination is cleared first so it ends up holding exactly the
                    // keys of "Reg".
                    copySharedPreferences(sharedPreferences, prefBackup, true);
                    // commit writes synchronously, so the log line below reads the already-cleared
                    // file.
                    sharedPreferences.edit().clear().commit();

                    // Uses the string read before the clear, since "Reg" no longer holds it.
                    CommonStorage.getInstance(context).setUserDetails(userDetails);

                    String userDetailsAfterClear = sharedPreferences.getString("USER_DETAILS", null);
                    Log.v(LOG_TAG, "User Details after clearing :" + userDetailsAfterClear );
                    renameDatabase("briodb.db", "nuhabits_" + storageSuffix + ".db");
                    Log.v(LOG_TAG, "renamed the db successfully");
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Looks for the old file in the same directory that getDatabasePath gives for the new name, so
     * both names refer to the app's database folder.
     */
    private void renameDatabase(String oldName, String newName) {
        File newDBFile = context.getDatabasePath(newName);
        File oldDBFile = new File(newDBFile.getParentFile(), oldName);
        oldDBFile.renameTo(newDBFile);
    }

    /**
     * Copies only when the source exists and the target does not, so an existing target database
     * is never overwritten. Errors are logged and swallowed.
     */
    public void copyDatabase(String fromDatabase, String toDatabase) {
        try {
            File oldDBFile = context.getDatabasePath(fromDatabase);
            if(oldDBFile.exists()) {
                File newDBFile = new File(oldDBFile.getParentFile(), toDatabase);
                if(!newDBFile.exists())
                    copy(oldDBFile, newDBFile);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Transfers the whole file with one channel transfer starting at offset 0 and sized to the
     * source, then closes both streams.
     */
    public void copy(File from, File to) throws IOException
    {
        FileInputStream inStream = new FileInputStream(from);
        FileOutputStream outStream = new FileOutputStream(to);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    /**
     * Opens both preference files by name in private mode; the destination is cleared before the
     * copy.
     */
    public void copySharedPreference(String fromName, String toName){
        SharedPreferences fromPrefs = context.getSharedPreferences(fromName, Context.MODE_PRIVATE);
        SharedPreferences toPrefs = context.getSharedPreferences(toName, Context.MODE_PRIVATE);
        copySharedPreferences(fromPrefs, toPrefs, true);
    }

    /**
     * Same as the three-argument form with clearDestination set to true.
     */
    public static void copySharedPreferences(SharedPreferences from, SharedPreferences to){
        copySharedPreferences(from, to, true);
    }

    /**
     * The clear and all puts go into one editor, and Android applies an editor's clear before its
     * puts at commit. The destination therefore ends up as an exact copy when clearing is
     * requested.
     */
    public static void copySharedPreferences(SharedPreferences from, SharedPreferences to, boolean clearDestination) {
        SharedPreferences.Editor editor = to.edit();
        if (clearDestination) {
            editor.clear();
        }
        copySharedPreferences(from, editor);
        editor.commit();
    }

    /**
     * Copies each entry with the put method that matches its runtime type, and entries of any
     * other type are skipped. Sets are cast to Set<String> because that is the only set type
     * SharedPreferences stores. putStringSet needs API 11, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copySharedPreferences(SharedPreferences from, SharedPreferences.Editor to) {
        Map<String, ?> all = from.getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            Object v = e.getValue();
            String key = e.getKey();
            if (v instanceof String) to.putString(key, (String) v);
            else if (v instanceof Set)
                to.putStringSet(key, (Set<String>) v);
            else if (v instanceof Integer)
                to.putInt(key, (Integer) v);
            else if (v instanceof Long)
                to.putLong(key, (Long) v);
            else if (v instanceof Float)
                to.putFloat(key, (Float) v);
            else if (v instanceof Boolean)
                to.putBoolean(key, (Boolean) v);
        }

    }

	/**
	 * Forces the next getter call to reparse the habit catalog.
	 */
	public void resetAllHabits() {
		globalHabitList = null;
	}

	public void resetMyHabitList(){
		myHabitList = null;
	}

	
	public void resetUserSelectedCoaches(){
		selectedCoaches = null;
	}

    public void resetAllCoaches(){
        globalCoachList = null;
    }

    public void resetAllSkills(){ globalSkillList = null; }

	/**
	 * Builds a new list on each call with only the habits whose "isPublic" property is true. It is
	 * empty when the catalog could not be loaded.
	 */
	public ArrayList<HabitObject> getPublicHabits(){
		ArrayList<HabitObject> publicHabits = new ArrayList<HabitObject>();
		if(globalHabitList == null)
			loadHabitList();
		
		if(globalHabitList != null){
			for(int i=0;i<globalHabitList.size(); i++){
				HabitObject habitObject = globalHabitList.get(i);
				boolean isPublic = habitObject.getPropertyAsBoolean("isPublic");
				if(isPublic){
					publicHabits.add(habitObject);
				}
			}
		}
		return publicHabits;
	}
	
	/**
	 * Returns the whole coach list as loaded; no filtering is applied here.
	 */
	public ArrayList<CoachObject> getPublicCoaches(){
		if(globalCoachList == null)
			loadCoachList();
		return globalCoachList;
	}

    public ArrayList<CoachingSkill> getCoachingSkills(){
        if(globalSkillList == null) {
            loadCoachingSkills();
        }
        return globalSkillList;
    }

	/**
	 * Drops public habits whose name matches one of the user's habits. When the user has no
	 * habits, the public list itself is returned unchanged, including habits with null names.
	 */
	public ArrayList<HabitObject> getPublicHabitExcludedMyHabits(){
		ArrayList<HabitObject> publicHabits = getPublicHabits();
		ArrayList<HabitObject> availableHabits = new ArrayList<HabitObject>();
        ArrayList<String> myHabitNames = getMyHabitNamesList();
		if(myHabitNames != null && myHabitNames.size() != 0){
			for(int i=0; i<publicHabits.size(); i++) {
				HabitObject habitObject = publicHabits.get(i);
				if(habitObject.getName() != null && !myHabitNames.contains(habitObject.getName()))
					availableHabits.add(habitObject);
			}
		}
		else
			availableHabits = publicHabits;

		
		return availableHabits;
	}

    /**
     * Returns null rather than an empty list when the user has no habits;
     * getPublicHabitExcludedMyHabits checks for that null.
     */
    private ArrayList<String> getMyHabitNamesList(){
        ArrayList<HabitObject> myHabits = getMyHabitList();
        ArrayList<String> namesList = new ArrayList<String>();
        if(myHabits != null && myHabits.size() > 0){
            for(int i=0; i<myHabits.size(); i++){
                HabitObject habitObject = myHabits.get(i);
                if(habitObject.getName() != null)
                    namesList.add(habitObject.getName());
            }
        }
        else
            namesList = null;
        return namesList;
    }

    /**
     * Linear scan that returns the first catalog habit with an equal, case-sensitive name. name
     * must be non-null, and the result is null when nothing matches.
     */
    public HabitObject getHabitWithName(String name){
		ArrayList<HabitObject> allHabits = getAllHabits();
		if(allHabits != null){
			for(int i=0; i<allHabits.size(); i++){
				HabitObject habitObject = allHabits.get(i);
				if(habitObject != null && habitObject.getName() != null){
					if(name.equals(habitObject.getName())){
						return habitObject;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Same scan as getHabitWithName but over habit IDs; id must be non-null.
	 */
	public HabitObject getHabitWithID(String id){
		ArrayList<HabitObject> allHabits = getAllHabits();
		if(allHabits != null){
			for(int i=0; i<allHabits.size(); i++){
				HabitObject habitObject = allHabits.get(i);
				if(habitObject != null && habitObject.getHabitID() != null){
					if(id.equals(habitObject.getHabitID())){
						return habitObject;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Searches only the user's own habits, which loads them first if needed.
	 */
	public HabitObject getMyHabitWithID(String id){
		ArrayList<HabitObject> myHabits = getMyHabitList();
		if(myHabits != null){
			for(int i=0; i<myHabits.size(); i++){
				HabitObject habitObject = myHabits.get(i);
				if(habitObject != null && habitObject.getHabitID() != null){
					if(id.equals(habitObject.getHabitID())){
						return habitObject;
					}
				}
			}
		}
		return null;
	}

	/**
	 * First coach with an equal, case-sensitive ID in the loaded coach list; id must be non-null.
	 */
	public CoachObject getCoachWithID(String id){
		ArrayList<CoachObject> publicCoaches = getPublicCoaches();
		if(publicCoaches != null){
			for(int i=0; i<publicCoaches.size(); i++){
				CoachObject coachObject = publicCoaches.get(i);
				if(coachObject != null && coachObject.getCoachId() != null){
					if(id.equals(coachObject.getCoachId())){
						return coachObject;
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Appends without checking for duplicates and persists the ID list immediately.
	 */
	public void addToMyHabitList(HabitObject habitObject){
		if(myHabitList == null)
			myHabitList = new ArrayList<HabitObject>();
		myHabitList.add(habitObject);
		saveMyHabitList();
		
	}
	
	/**
	 * Removes the first habit with a matching name, deletes its alarm record by habit ID, and
	 * saves. The return right after the removal keeps the loop from running on indices that have
	 * shifted.
	 */
	public void removeFromMyHabitList(String name){
		ArrayList<HabitObject> myHabits = getMyHabitList();
		if(myHabits != null){
			for(int i=0; i<myHabits.size(); i++){
				HabitObject habitObject = myHabits.get(i);
				if(habitObject != null && habitObject.getName() != null){
					if(name.equals(habitObject.getName())){
						myHabits.remove(i);
                        NHAlarmManager.getInstance().removeAlarmRecord(habitObject.getHabitID());
						saveMyHabitList();
						return;
					}
				}
			}
		}
		return;
	}
	
	/**
	 * Loads from the stored ID string on first use; the result is never null after loadMyHabits
	 * has run.
	 */
	public ArrayList<HabitObject> getMyHabitList(){
		if(myHabitList == null)
			loadMyHabits();		
		return myHabitList;
	}

    /**
     * Rebuilds the list from storage, discarding any unsaved in-memory changes.
     */
    public void reloadMyHabits(){
        loadMyHabits();
    }

	/**
	 * "none" is the sentinel saveMyHabitList writes for an empty list. Each stored ID is resolved
	 * through getHabitWithID, which loads the catalog if needed, and IDs missing from the catalog
	 * are skipped. For example, "H1,H9", where only H1 exists, gives a one-item list.
	 */
	private void loadMyHabits(){
		myHabitList = new ArrayList<HabitObject>();
		try{
			LocalStorage storage = LocalStorage.getInstance(context);
			String storedHabitIds = storage.getMyHabitList();
			if(storedHabitIds != null && !storedHabitIds.equalsIgnoreCase("none")){
				String[] habitIds = storedHabitIds.split(",");
				if(habitIds != null){
					for(int i=0; i<habitIds.length; i++){
						if(globalCoachList == null)
							loadCoachList();
						HabitObject habitObject = getHabitWithID(habitIds[i]);
						if(habitObject != null)
							myHabitList.add(habitObject);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}	
	}


	
	public ArrayList<AVGalleryItem> getMeditationGalleryItemsByCategory(String category){
		if(meditationGalleryItems == null)
			loadMeditationGalleryItems();
		return meditationGalleryItems;
	}


	
	public ArrayList<AVGalleryItem> getMeditationGalleryItems(){
		if(meditationGalleryItems == null)
			loadMeditationGalleryItems();
		return meditationGalleryItems;
	}
	
	/**
	 * Reads only the bundled meditation resource, removing "<br>" and tab characters before
	 * parsing. If parsing fails partway, the items added so far stay, and because the field is no
	 * longer null they are not reloaded.
	 */
	private void loadMeditationGalleryItems(){
		meditationGalleryItems = new ArrayList<AVGalleryItem>();
		String jsonStr = null;
		try{
			jsonStr = CommonUtils.getStringFromRaw(context, R.raw.meditation_list);
			if(jsonStr != null){
				out("meditation jsonStr read :" + jsonStr);
				jsonStr = jsonStr.replace("<br>", "");
				jsonStr = jsonStr.replace("\t","");
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray meditationList = jsonObject.getJSONArray("meditationList");
				for (int i = 0; i < meditationList.length(); i++) {
					JSONObject avItem = (JSONObject) meditationList.get(i);
					AVGalleryItem avGalleryItem = new AVGalleryItem(avItem);
					meditationGalleryItems.add(avGalleryItem);
				}			
				int currentVersion = jsonObject.getInt("version");
			}
			
		}
		catch(Exception e){
			NHLogger.logInfo("Exception while loading meditation gallery items");
		}
	}

	/**
	 * Prefers the downloaded skills file and falls back to the bundled resource when that read
	 * yields null. The parsed version is stored so isHavingHabitUpdates can tell whether a later
	 * download is newer.
	 */
	private void loadCoachingSkills(){
		globalSkillList = new ArrayList<CoachingSkill>();
		String jsonStr = null;
		try{
			String downloadPath = NHDataManager.getInstance().getHabitResponseUnzipPath();
			if(downloadPath != null)
				jsonStr = CommonUtils.getStringFromFile(downloadPath + "/skills_global_list.jsn");

			if(jsonStr == null)
				jsonStr = CommonUtils.getStringFromRaw(context, R.raw.skills_global_list);
			if(jsonStr != null){
				out("Skill jsonStr read :" + jsonStr);
				jsonStr = jsonStr.replace("<br>", "");
				jsonStr = jsonStr.replace("\t","");
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray skillsArr = jsonObject.getJSONArray("skills");
				for (int i = 0; i < skillsArr.length(); i++) {
					JSONObject skill = (JSONObject) skillsArr.get(i);
					CoachingSkill coachingSkill = new CoachingSkill(skill);
					globalSkillList.add(coachingSkill);
				}
				int currentVersion = jsonObject.getInt("version");
				LocalStorage.getInstance(context).setSkillListVersion(currentVersion);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			out("Falied to load global skill list");
		}
	}

    /**
     * optString gives an empty string when the "email" key is missing; null is returned only when
     * the stored details cannot be parsed.
     */
    public String getUserEmail() {
        String email = null;
        String userStr = CommonStorage.getInstance(context).getUserDetails();
        try {
            JSONObject jsonObject = new JSONObject(userStr);
            email = jsonObject.optString("email");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return email;
    }

	public String getUserName() {
		String userName = null;
		String userStr = CommonStorage.getInstance(context).getUserDetails();
		try {
			JSONObject jsonObject = new JSONObject(userStr);
			userName = jsonObject.optString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}

	/**
	 * Same source order as loadCoachingSkills: the downloaded coaches file first, then the bundled
	 * resource. The version is recorded in LocalStorage after all coaches are parsed.
	 */
	private void loadCoachList(){
		globalCoachList = new ArrayList<CoachObject>();
		String jsonStr = null;
		try{

			String downloadPath = NHDataManager.getInstance().getHabitResponseUnzipPath();
			if(downloadPath != null)
					jsonStr = CommonUtils.getStringFromFile(downloadPath + "/coaches_global_list.jsn");

			if(jsonStr == null)
				jsonStr = CommonUtils.getStringFromRaw(context, R.raw.coaches_global_list);
			if(jsonStr != null){
				out("Coach jsonStr read :" + jsonStr);
				jsonStr = jsonStr.replace("<br>", "");
				jsonStr = jsonStr.replace("\t","");
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray coachesArr = jsonObject.getJSONArray("coaches");
				for (int i = 0; i < coachesArr.length(); i++) {
					JSONObject coach = (JSONObject) coachesArr.get(i);
					CoachObject coachObject = new CoachObject(coach);
					globalCoachList.add(coachObject);
				}
				int currentVersion = jsonObject.getInt("version");
				LocalStorage.getInstance(context).setCoachListVersion(currentVersion);
				
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			out("Falied to load global habit list");
		}
	}

	/**
	 * Reads the per-user processed habit file from the app's private files directory; returns null
	 * when the file does not exist yet, which loadHabitList treats as a first run.
	 */
	private String getProcessedJSONAsString(){
		String processedFilePath = NHDataManager.getInstance().getHabitListProcessedFilePath();
		String jsonStr = null;
		try{
			FileInputStream fis = context.openFileInput(processedFilePath);
			jsonStr = CommonUtils.convertStreamToString(fis);
			fis.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * Removes "<br>" and tab characters, which every loader strips before handing text to the JSON
	 * parser.
	 */
	private String getCleanJSONStr(String jsonStr){
		jsonStr = jsonStr.replace("<br>", "");
		jsonStr = jsonStr.replace("\t","");
		return jsonStr;
	}

    /**
     * Text of the JSON source that loadHabitList picked; its non-habit fields, such as version and
     * langmap, become the container written by saveGlobalHabitList.
     */
    private String loadedHabitJSONStr = null;

    /**
     * Chooses one of three sources: the processed working file, the downloaded list or the bundled
     * list. It keeps user-created habits across updates, rebuilds the catalog and langMap, records
     * the version, and rewrites the processed file. For example, working 3, downloaded 5, bundled
     * 4 picks downloaded; working 3, no download, bundled 4 picks bundled; all three at 5 keeps
     * the working file as it is.
     */
    private void loadHabitList(){
        try{

            JSONObject JSONtoProcess = null;
            int downloadedVersion = 0;
            String downloadedJSONStr = null;
            String workingJSONstr = getProcessedJSONAsString();
            // The bundled list is always read, because both branches below may need it.
            String bundledJSONStr = CommonUtils.getStringFromRaw(context, R.raw.habits_global_list);
            int workingVersion = LocalStorage.getInstance(context).getHabitListVersion();

            // No processed file for this user yet, so the bundled list is used as is and no merge
            // is needed.
            if(workingJSONstr == null){
                bundledJSONStr = getCleanJSONStr(bundledJSONStr);
                loadedHabitJSONStr = bundledJSONStr;
                JSONtoProcess = new JSONObject(loadedHabitJSONStr);
            }
            else{

                JSONObject downloadedJSON = null;
                JSONObject bundledJSON = null;

                String downloadPath = NHDataManager.getInstance().getHabitResponseUnzipPath();
                if(downloadPath != null){
                    try{
                        downloadedJSONStr = CommonUtils.getStringFromFile(downloadPath + "/habits_global_list.jsn");
                        if(downloadedJSONStr != null){
                            downloadedJSONStr = getCleanJSONStr(downloadedJSONStr);
                            downloadedJSON = new JSONObject(downloadedJSONStr);
                            // downloadedVersion stays 0 when there is no file or no "version" key,
                            // so the downloaded branch below needs a parsed version higher than
                            // the stored one.
                            if(downloadedJSON != null && downloadedJSON.has("version"))
                                downloadedVersion = downloadedJSON.getInt("version");
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }

                }

                //Set bundled data
                bundledJSONStr = getCleanJSONStr(bundledJSONStr);
                bundledJSON = new JSONObject(bundledJSONStr);
                int bundledVersion = bundledJSON.getInt("version");

                //Start a shootout comparing latest version of downloaded and bundled, and compare it with current version
                if(downloadedVersion > workingVersion){
                    if(bundledVersion > downloadedVersion){
                        loadedHabitJSONStr = bundledJSONStr;
                        JSONtoProcess = bundledJSON;
                    }
                    else {
                        loadedHabitJSONStr = downloadedJSONStr;
                        JSONtoProcess = downloadedJSON;
                    }
                }
                else {
                    if(workingVersion < bundledVersion){
                        loadedHabitJSONStr = bundledJSONStr;
                        JSONtoProcess = bundledJSON;
                    }
                }

                // From here bundledJSONStr holds the cleaned working text; the bundled text is
                // already kept in bundledJSON and, when chosen, in loadedHabitJSONStr.
                bundledJSONStr = getCleanJSONStr(workingJSONstr);
                JSONObject workingJSON = new JSONObject(bundledJSONStr);
                if(JSONtoProcess != null){
                    //get all the user habits from the working json and push them
                    //to JSONtoProcess so that the user habits will not be overwritten

                    try {
                        JSONArray habits = workingJSON.getJSONArray("habits");
                        JSONArray habitArr = JSONtoProcess.getJSONArray("habits");
                        if(habits != null) {
                            int iterSize = habits.length();
                            for(int i=0; i<iterSize; i++){
                                JSONObject habitObject = habits.getJSONObject(i);
                                String habitId = habitObject.getString("ID");
                                // User-created habits are recognised by the "HBIT_USER_" ID prefix
                                // and appended to the new catalog, so replacing the catalog does
                                // not lose them.
                                if(habitId != null && habitId.startsWith("HBIT_USER_")){
                                    habitArr.put(habitObject);
                                }
                            }
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                else{
                    //Nothing new was added, but there may be user habits that was saved in the
                    //processed global habit list. So pick the user habit list also and retain it.
                    loadedHabitJSONStr = workingJSONstr;
                    JSONtoProcess = workingJSON;
                }
            }

            // langmap and version are read with get and getInt, so a chosen JSON without them
            // throws after the habit list has already been rebuilt.
            if(JSONtoProcess != null){

                globalHabitList = new ArrayList<HabitObject>();
                JSONArray habitArr = JSONtoProcess.getJSONArray("habits");
                for (int i = 0; i < habitArr.length(); i++) {
                    JSONObject habit = (JSONObject) habitArr.get(i);
                    HabitObject habitObject = new HabitObject(habit);
                    globalHabitList.add(habitObject);
                }
                langMap = (JSONObject) JSONtoProcess.get("langmap");
                int currentVersion = JSONtoProcess.getInt("version");
                LocalStorage.getInstance(context).setHabitListVersion(currentVersion);
            }

            // Persisting here means the next launch finds a processed file and takes the
            // version-comparison path.
            saveGlobalHabitList(loadedHabitJSONStr, globalHabitList);
        }
        catch(Exception ex){
            ex.printStackTrace();
            NHLogger.logInfo("Eception while loading habit list :" + Log.getStackTraceString(ex));
            out("Falied to load global habit list");
        }
    }

	/**
	 * Millisecond difference truncated toward zero, so 36 hours gives 1; d2 earlier than d1 gives
	 * a negative count.
	 */
	public static long getDifferenceDays(Date d1, Date d2) {
		long diff = d2.getTime() - d1.getTime();
		return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
	}
	
	public ArrayList<CoachObject> getSelectedCoaches(){
		if(selectedCoaches == null)
			loadUserSelectedCoaches();
		return selectedCoaches;
	}
	
	/**
	 * Loads stored coaches first if needed, appends without a duplicate check, then persists the
	 * ID list.
	 */
	public void addCoachToTheUser(CoachObject coachObject) {
		if(selectedCoaches == null)
			loadUserSelectedCoaches();
		selectedCoaches.add(coachObject);
		saveUserSelectedCoachList();

	}

    /**
     * Appends to the catalog and rewrites the processed file, using its current text as the
     * container so version and langmap are kept.
     */
    public void addHabitToGlobalList(HabitObject habitObject) {
        if(globalHabitList == null)
            loadHabitList();
        if(globalHabitList != null && habitObject != null){
            globalHabitList.add(habitObject);
            String jsonStr = getProcessedJSONAsString();
            saveGlobalHabitList(jsonStr, globalHabitList);

        }
    }

    /**
     * Deletes the icon file named for this habit in the app's files directory, if present; errors
     * are logged.
     */
    public void removeIconForHabitId(String habitId){
        try {
            File file = new File(context.getFilesDir() + File.separator + HabitObject.getIconFileNameForHabitId(habitId));
            if(file.exists())
                file.delete();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Removes the first habit with this ID and rewrites the processed file, even when nothing
     * matched.
     */
    public void removeHabitFromGlobalList(String habitId){
        if(globalHabitList == null)
            loadHabitList();
        if(globalHabitList != null && habitId != null){
            int iterSize = globalHabitList.size();
            for(int i=0; i<iterSize; i++){
                HabitObject habitObject = globalHabitList.get(i);
                if(habitObject != null){
                    String id = habitObject.getHabitID();
                    if(id != null && habitId.equals(id)){
                        //Found a match, remove it and break from the loop.
                        globalHabitList.remove(i);
                        // Leaving the loop right after remove matters: iterSize was fixed before
                        // the loop, and continuing would read past the shortened list.
                        break;
                    }
                }
            }

            String jsonStr = getProcessedJSONAsString();
            saveGlobalHabitList(jsonStr, globalHabitList);
        }
    }
	
	/**
	 * Matches coach IDs case-insensitively; any exception, for example from a null ID, results in
	 * false.
	 */
	public boolean isCoachAlreadyAssociatedWithUser(CoachObject coachObject){
		try{
			ArrayList<CoachObject> selectedCoaches = getSelectedCoaches();
			if(selectedCoaches != null){
				for (int i = 0; i < selectedCoaches.size(); i++) {
					CoachObject selectedCoach = selectedCoaches.get(i);
					if(selectedCoach.getCoachId().equalsIgnoreCase(coachObject.getCoachId()))
						return true;
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}

    /**
     * True when any selected coach lists this skill ID among its specializations, compared
     * case-insensitively.
     */
    public boolean isSkillAlreadyAssociatedWithUser(CoachingSkill coachingSkill){
        try{
            String skillID = coachingSkill.getSkillId();
            ArrayList<CoachObject> selectedCoaches = getSelectedCoaches();
            if(selectedCoaches != null){
                for(int i=0; i<selectedCoaches.size(); i++){
                    CoachObject selectedCoach = selectedCoaches.get(i);
                    String skills[] = selectedCoach.getCoachSpecializations();
                    if(skills != null){
                        for(int j=0; j<skills.length; j++){
                            String skill = skills[j];
                            if(skill.equalsIgnoreCase(skillID)){
                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }
	
	
	/**
	 * Compares IDs case-sensitively, unlike isCoachAlreadyAssociatedWithUser, and saves the list
	 * afterwards whether or not anything was removed.
	 */
	public void removeCoachFromUser(CoachObject coachObject){
		if(selectedCoaches == null)
			loadUserSelectedCoaches();
		String coachId = coachObject.getCoachId();
		if(coachId != null){
			for(int i=0; i<selectedCoaches.size(); i++){
				CoachObject existingCoach = selectedCoaches.get(i);
				String coachIdExisting = existingCoach.getCoachId();
				if(coachIdExisting != null){
					if(coachIdExisting.equals(coachId)){
						selectedCoaches.remove(i);
					}
				}
			}
		}
		saveUserSelectedCoachList();
	}
	
	/**
	 * Looks only at the already-loaded selection and does not trigger a load, so it returns false
	 * while selectedCoaches is still null.
	 */
	public boolean isCoachAlreadyAdded(String coachId){
		if(selectedCoaches != null){
			for(int i=0; i<selectedCoaches.size(); i++){
				CoachObject coachObject = selectedCoaches.get(i);
				if(coachObject.getCoachId().equals(coachId)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	//Private Methods 
	private void saveGlobalHabitList(String jsonStr, ArrayList habitList) {
		// jsonStr supplies the container object, so its version, langmap and other top-level
		// fields survive. Its habits array is replaced by the current in-memory habit objects
		// before the processed file is overwritten.
		try {
            int iterSize = habitList.size();
			JSONObject containerObject = new JSONObject(jsonStr);
			JSONArray habitsArray = new JSONArray();
			for(int i=0; i<iterSize; i++){
                HabitObject habitObject = globalHabitList.get(i);
                JSONObject habitJSONRef = habitObject.getHabitJSONObject();
				if(habitObject != null)
					habitsArray.put(habitJSONRef);
			}
			containerObject.put("habits", habitsArray);
			// Private mode replaces any earlier content of the per-user processed file.
			FileOutputStream fos = context.openFileOutput(getHabitListProcessedFilePath(), Context.MODE_PRIVATE);
			fos.write(containerObject.toString().getBytes());
			fos.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Writes "none" for an empty or unloaded list and otherwise joins the IDs with commas, so [H1,
	 * H2] is stored as "H1,H2". This is the format loadMyHabits splits.
	 */
	private void saveMyHabitList(){
		StringBuffer saveList = new StringBuffer("none");
		if(myHabitList != null && myHabitList.size() > 0){
			saveList = new StringBuffer();
			for(int i=0; i<myHabitList.size(); i++){
				HabitObject habitObject = myHabitList.get(i);
				String habitID = habitObject.getHabitID();
				saveList.append(habitID);
				if(i != myHabitList.size()-1) // No comma after the last habit
					saveList.append(",");
			}
		}
		try{
			LocalStorage.getInstance(context).setMyHabitList(saveList.toString());			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}		
	}
	
	
	/**
	 * Same format as saveMyHabitList: "none" when empty, otherwise coach IDs joined with commas.
	 */
	private void saveUserSelectedCoachList(){
		StringBuffer saveList = new StringBuffer("none");
		if(selectedCoaches != null && selectedCoaches.size() > 0){
			saveList = new StringBuffer();
			for(int i=0; i<selectedCoaches.size(); i++){
				CoachObject coachObject = selectedCoaches.get(i);
				String coachID = coachObject.getCoachId();
				saveList.append(coachID);
				if(i != selectedCoaches.size()-1) // No comma after the last coach
					saveList.append(",");
			}
		}
		else{
			out("Save coach list failed because selectedCoaches is null, something bad");
		}
		try{
			LocalStorage.getInstance(context).setCoachList(saveList.toString());			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	
	/**
	 * Replaces the selection with a fresh list built from the stored IDs; "none" or a missing
	 * value gives an empty list, and IDs not in the coach list are skipped.
	 */
	public void loadUserSelectedCoaches() {
		selectedCoaches = new ArrayList<CoachObject>();
		try {
			LocalStorage storage = LocalStorage.getInstance(context);
			String coachList = storage.getCoachList();
			if (coachList != null && !coachList.equalsIgnoreCase("none")) {
				String[] coachIds = coachList.split(",");
				if (coachIds != null) {
					for (int i = 0; i < coachIds.length; i++) {
						if (globalCoachList == null)
							loadCoachList();
						CoachObject coachObject = getCoachWithID(coachIds[i]);
						if (coachObject != null)
							selectedCoaches.add(coachObject);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

	
	
	/**
	 * Verbose log under the "NHDM" tag.
	 */
	private static void out(String message){
		Log.v(LOG_TAG, message);
	}
	
	public ArrayList<HabitDataRecord> getHabitDataRecords(Date startDate, Date endDate){
		return null;
	}
	
	/**
	 * Returns history records whose time falls between local midnight of forDate and the same
	 * instant 24 hours later, both ends inclusive. Returns null for a null date.
	 */
	public ArrayList<HabitDataRecord> getHabitDataRecords(Date forDate){

		ArrayList<HabitDataRecord> habitDataRecords = null;
        if(forDate != null){
            Calendar reqCal = Calendar.getInstance();
            reqCal.setTime(forDate);

            //Format this date in timestamp in database this is the format used
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, reqCal.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, reqCal.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, reqCal.get(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long startTime = calendar.getTime().getTime();
            //ADD 24 hours to get the end time for the quiery if using BETWEEN or >= <=
            long endTime = startTime + AlarmManager.INTERVAL_DAY;

            String query = "select * from HABIT_HISTORY where time >=" + startTime + " AND time <=" + endTime;
            habitDataRecords = NHStorageManager.getInstance().getHabitRecordsForQuery(query);
        }

		return habitDataRecords;
	}
	
	/**
	 * Covers forDate from 00:00:00 to 23:58:00 local time. Single quotes in habitId are doubled
	 * before it is placed in the query, and a null habitId becomes the text "null".
	 */
	public ArrayList<HabitDataRecord> getHabitDataForDate(String habitId, Date forDate){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(forDate);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startTime =  calendar.getTime().getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 58);
        calendar.set(Calendar.SECOND, 0);

        long endTime = calendar.getTime().getTime();
        NHLogger.logInfo("HABIT data for date :" + new Date(startTime) + ", endTime:" + new Date(endTime));
        String query = "select * from HABIT_HISTORY where time >=" + startTime + " AND time <=" + endTime + " AND habitid='" + String.valueOf(habitId).replace("'", "''") + "'";
		return NHStorageManager.getInstance().getHabitRecordsForQuery(query);
	}
	
	/**
	 * Fills 41 slots, one per day, ending today: records[40] is today and records[0] is 40 days
	 * earlier. A slot is null when that day has no record or lies before the queried range of days
	 * back from today, and a null habit gives a null array.
	 */
	public HabitDataRecord[]  getDataForChart(HabitObject habitObject, int days){
		HabitDataRecord[] records = new HabitDataRecord[41];
        HashMap<String, HabitDataRecord> recordHashMap = new HashMap<String, HabitDataRecord>();

        if(habitObject != null){

            Calendar reqCal = Calendar.getInstance();

            Calendar calendar = Calendar.getInstance();
            long endTime = calendar.getTime().getTime();

            calendar.add(Calendar.DATE, -days);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 1);
            calendar.set(Calendar.SECOND, 1);

            long startTime =  calendar.getTime().getTime();

            NHLogger.logInfo("Habit data for chart Start :" + new Date (startTime) + " endTime :" + new Date(endTime));

            String query = "select * from HABIT_HISTORY where time >=" + startTime + " AND time <=" + endTime + " AND habitid='" + String.valueOf(habitObject.getHabitID()).replace("'", "''") + "'";
            ArrayList<HabitDataRecord> habitDataRecords = NHStorageManager.getInstance().getHabitRecordsForQuery(query);

            //We have the record, create a hash map and put it there
            Calendar recordCal = Calendar.getInstance();
            if(habitDataRecords != null && habitDataRecords.size() > 0){
                for(int i=0; i<habitDataRecords.size(); i++){
                    HabitDataRecord record = habitDataRecords.get(i);
                    if(record.recordDate != null){
                        recordCal.setTime(record.recordDate);
                        int date = recordCal.get(Calendar.DAY_OF_MONTH);
                        int month = recordCal.get(Calendar.MONTH) + 1;
                        int year = recordCal.get(Calendar.YEAR);
                        // Key is day-month-year with the month made 1-based, e.g. day 5 of month
                        // index 2 gives "5-3-" followed by the year. When several records fall on
                        // one day, the later one in the result list replaces the earlier.
                        String key = "" + date + "-" + month + "-" + year;
                        recordHashMap.put(key, record);
                    }
                }
            }

            reqCal.setTime(new Date(endTime));

            // Walks backwards from the last slot, moving the calendar one day earlier after each
            // slot, so slot order matches calendar order.
            for(int i=records.length -1; i>=0; i--){
                //Now get the information for this date from the hashmap, if no record available the slot stays null
                int date = reqCal.get(Calendar.DATE);
                int month = reqCal.get(Calendar.MONTH) + 1;
                int year = reqCal.get(Calendar.YEAR);
                String key = "" + date + "-" + month + "-" + year;
                HabitDataRecord record = recordHashMap.get(key);
                records[i] = record;
                reqCal.add(Calendar.DATE, -1);
            }
        }
        else
            records = null;

		return records;
	}
	

	
	/**
	 * Returns count records sharing the same date and habit; a count of zero or less gives an
	 * empty list.
	 */
	public ArrayList<HabitDataRecord> getEmptyHabitRecords(int count, Date forDate, HabitObject habitObject){
		ArrayList<HabitDataRecord> records = new ArrayList<HabitDataRecord>();
		for(int i=0; i<count; i++){
			HabitDataRecord record = new HabitDataRecord(forDate, habitObject, null);
			records.add(record);
		}
		
		return records;
	}
	
	/**
	 * First record whose habit ID matches case-insensitively; null when either argument is null or
	 * nothing matches.
	 */
	public HabitDataRecord getHabitDataRecordForHabit(String habitId, ArrayList<HabitDataRecord> dataRecords) {
		
		if(dataRecords != null && habitId != null){
			int iterSize = dataRecords.size();
			for(int i=0; i<iterSize; i++){
				HabitDataRecord record = dataRecords.get(i);
				String id = record.habitID;
				if(id != null && id.equalsIgnoreCase(habitId)){
					return record;
				}
			}
		}
		
		return null;
	}

	/**
	 * Null when no habit list has been loaded or the key is absent; getString throws for a missing
	 * key, and that is swallowed here.
	 */
	public String getOptionDescriptionForID(String id) {
		String optionDescription = null;
		if(langMap != null){
			try{
				optionDescription = langMap.getString(id);
				return optionDescription;
			}
			catch(Exception ex){
			}
		}
		return optionDescription;
	}

	/**
	 * Null records are ignored; storage errors are logged and not passed on.
	 */
	public void saveHabitDataRecord(HabitDataRecord dataRecord) {
		if(dataRecord != null){
            try {
                NHStorageManager.getInstance().addHabitRecordToStore(dataRecord);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
		}
		
	}

	/**
	 * Checks the habits, coaches and skills files in that order and returns true as soon as one
	 * has a version above the stored one. A missing file is skipped, and a parse error ends the
	 * check with false, even if a later file is newer.
	 */
	public boolean isHavingHabitUpdates(String downloadPath) {

		String habitListPath = downloadPath + "/habits_global_list.jsn";
		String coachesListPath = downloadPath + "/coaches_global_list.jsn";
		String skillsListPath = downloadPath + "/skills_global_list.jsn";

		try{
			String habitJSONStr = CommonUtils.getStringFromFile(habitListPath);
			if(habitJSONStr != null){
				habitJSONStr = habitJSONStr.replace("<br>", "");
                habitJSONStr = habitJSONStr.replace("\t","");

                JSONObject habitListJSON = new JSONObject(habitJSONStr);
				if(habitListJSON != null){
					int newVersion = habitListJSON.getInt("version");
					int storedVersion = LocalStorage.getInstance(context).getHabitListVersion();
					if(newVersion > storedVersion)
						return true;
				}
			}

			String coachesJSONStr = CommonUtils.getStringFromFile(coachesListPath);
			if(coachesJSONStr != null){
                coachesJSONStr = coachesJSONStr.replace("<br>", "");
                coachesJSONStr = coachesJSONStr.replace("\t","");
				JSONObject coachesListJSON = new JSONObject(coachesJSONStr);
				if(coachesListJSON != null){
					int newVersion = coachesListJSON.getInt("version");
					int storedVersion = LocalStorage.getInstance(context).getCoachListVersion();
					if(newVersion > storedVersion)
						return true;
				}
			}

			String skillsJSONStr = CommonUtils.getStringFromFile(skillsListPath);
			if(skillsJSONStr != null){
                skillsJSONStr = skillsJSONStr.replace("<br>", "");
                skillsJSONStr = skillsJSONStr.replace("\t","");
				JSONObject skillsListJSON = new JSONObject(skillsJSONStr);
				if(skillsListJSON != null){
					int newVersion = skillsListJSON.getInt("version");
					int storedVersion = LocalStorage.getInstance(context).getSkillListVersion();
					if(newVersion > storedVersion)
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
	 * Extracts each zip entry under dest, overwriting files of the same name and reading through a
	 * 1024-byte buffer. A file entry only succeeds if its parent folder exists, for example from
	 * an earlier directory entry. An IOException returns false.
	 */
	public boolean unpackZip(String path, String dest)
	{
		InputStream is;
		ZipInputStream zis;
		try
		{
			is = new FileInputStream(path);
			zis = new ZipInputStream(new BufferedInputStream(is));
			String destCanonicalPath = new File(dest + "/").getCanonicalPath();
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;

			while ((ze = zis.getNextEntry()) != null)
			{
				String filename = ze.getName();

				// Entries whose canonical path resolves outside dest, such as names containing
				// "../", are skipped.
				if (!isInsideFolder(destCanonicalPath, new File(dest + "/" + filename))) {
					continue;
				}

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) {
					File dir = new File(dest + "/" + filename);
					dir.mkdirs();
					continue;
				}

				String destFilePath = dest + "/" + filename;

				FileOutputStream fout = new FileOutputStream(destFilePath);

				while ((count = zis.read(buffer)) != -1)
				{
					fout.write(buffer, 0, count);
				}

				fout.close();
				zis.closeEntry();
			}

			zis.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception ex){
			ex.printStackTrace();
		}

		return true;
	}

	/**
	 * The separator is appended before the prefix test so that a sibling such as /x/habitlist2
	 * does not count as inside /x/habitlist.
	 */
	private static boolean isInsideFolder(String folderCanonicalPath, File file) throws IOException {
		String filePath = file.getCanonicalPath();
		String prefix = folderCanonicalPath.endsWith(File.separator) ? folderCanonicalPath : folderCanonicalPath + File.separator;
		return filePath.equals(folderCanonicalPath) || filePath.startsWith(prefix);
	}



    /**
     * Where the downloaded zip is saved, in the app's data directory.
     */
    public String getHabitResponseSavePath(){
        return context.getApplicationInfo().dataDir + "/list.zip";
    }

    /**
     * Folder that unpacked list files are read from; the loaders and isHavingHabitUpdates append
     * file names to it.
     */
    public String getHabitResponseUnzipPath(){
        return context.getApplicationInfo().dataDir + "/habitlist";
    }

	/**
	 * Per-user processed file name; the suffix "guest" gives habits_global_list_guest.jsn.
	 */
	public String getHabitListProcessedFilePath(){
		return "habits_global_list_" + getStorageSuffix() + ".jsn";
	}

    /**
     * Sets the habit catalog, skill, selected-coach and my-habit caches to null so the next user's
     * data is reloaded on demand.
     */
    public void doCleanupUponLogout() {
        resetAllHabits();
        resetAllHabits();
        resetAllSkills();
        resetUserSelectedCoaches();
        resetMyHabitList();
    }

	/**
	 * True when the new email's per-user database does not exist yet; false when it exists or the
	 * check throws.
	 */
	public boolean shouldMigrate(String email){
		boolean shouldMigrate = false;
		try {
			String storageSuffix = storageSuffixFromEmail(email);
			File file = context.getDatabasePath("nuhabits_" + storageSuffix + ".db");
			if (file == null || !file.exists())
				shouldMigrate = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return  shouldMigrate;
	}

	/**
	 * Runs only when the new user has no database yet. It copies the old user's preferences into
	 * the new user's file, clearing the destination first, then copies the database file.
	 */
	public void migrateData(String oldEmail, String newEmail) {
		boolean shouldMigrate = shouldMigrate(newEmail);
		if(shouldMigrate) {
			copySharedPreference("Prefs_" + storageSuffixFromEmail(oldEmail), "Prefs_" + storageSuffixFromEmail(newEmail));
			copyDatabase("nuhabits_" + storageSuffixFromEmail(oldEmail) + ".db", "nuhabits_" + storageSuffixFromEmail(newEmail) + ".db");
		}
	}

    /**
     * Starts the news update service with an explicit intent; failures are logged rather than
     * thrown.
     */
    public void startNewsUpdateService(){
        try {
            Intent newsUpdateIntent = new Intent(context, NewUpdateService.class);
            context.startService(newsUpdateIntent);
        }
        catch (Exception ex){
            NHLogger.logInfo("Exception while starting news update service " + Log.getStackTraceString(ex));
        }
    }

    /**
     * Stops the same service via a matching explicit intent; failures are logged.
     */
    public void stopNewsUpdateService(){
        try {
            Intent newsUpdateIntent = new Intent(context, NewUpdateService.class);
            context.stopService(newsUpdateIntent);
        }
        catch (Exception ex){
            NHLogger.logInfo("Exception while starting news update service " + Log.getStackTraceString(ex));
        }
    }
}
