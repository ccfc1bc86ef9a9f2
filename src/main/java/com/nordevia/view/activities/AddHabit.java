/*
 * Lets the user fill three habit slots and, depending on the "from" extra it was started with,
 * downloads existing habits, uploads the chosen three, or moves on to the Dashboard. onCreate
 * picks the path, and the two listener interfaces deliver the network results. Those callbacks
 * write slot JSON into LocalStorage and then call setUpLayout. setUpLayout reads the three stored
 * slots, shows an icon for each filled slot or an add button for each empty one, and then decides
 * whether to post, navigate or stay. In most of its branches it also calls createLocalStorage,
 * which seeds default meditation, walking, calories, reminder and points entries.
 */
package com.nordevia.view.activities;

import com.nordevia.utils.ConstantClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.datahandler.AddHabitDataHandler;
import com.nordevia.view.datahandler.GetHabitDataHandler;
import com.nordevia.view.interfaces.CallbackListener;
import com.nordevia.view.interfaces.CallbackSecondListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first callback set reads server ids from an array reply after an upload; the "Second" set
 * rebuilds local slots from a list of habits carrying title, target, unit_of_measure, history and
 * id.
 */
public class AddHabit extends AppCompatActivity implements CallbackListener, CallbackSecondListener{

    public static String TAG="AddHabit ==>";
    Button btnaddhabitOne, btnaddhabitTwo, btnaddhabitThree;
    ImageView habitOneImg, habitTwoImg, habitThreeImg;

    Context context;
    /**
     * Launch source from the "from" extra, compared against "LOGIN", "SET_TARGET",
     * "SET_TARGET_EDIT" and "SPLASH"; it picks the onCreate path and the final branch in
     * setUpLayout.
     */
    String from;

    String token;
    Handler handler;
    ProgressDialog pDialog;
    AddHabitDataHandler addHabitDataHandler;
    GetHabitDataHandler getHabitDataHandler;
    String url;
    /**
     * Parsed copies of the three stored slots, filled by setUpLayout and read back when it builds
     * the upload body.
     */
    JSONObject habitOne, habitTwo, habitThree;
    /**
     * Default entries built fresh on each createLocalStorage call; they are written to storage
     * only for keys that are still empty.
     */
    JSONObject habitMind, habitWalk, habitCalories;
    JSONObject reminder;
    JSONObject pointDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_habit);
        context=this;
        initView();
        token=CommonStorage.getInstance(context).getToken();
        from=getIntent().getStringExtra("from");
        handler=new Handler();
        addHabitDataHandler=new AddHabitDataHandler(this);
        getHabitDataHandler=new GetHabitDataHandler(this);
        // The same endpoint is used both to fetch the habit list and to post new habits.
        url=ConstantClass.baseUrl + "activities";
        pDialog=new ProgressDialog(context);
        // On the LOGIN path the habits are fetched first, and the non-cancelable dialog blocks the
        // screen until a callback dismisses it.
        if(from.equals("LOGIN")) {
            Log.d(TAG, "From: Login");
            getHabitDataHandler.request(null,url,token);
            pDialog.setMessage("Getting habits...");
            pDialog.setCancelable(false);
            pDialog.show();
        }else if(from.equals("SET_TARGET")){
            Log.d(TAG, "From: SetTarget");
            // true lets setUpLayout upload the three slots once all of them are filled.
            setUpLayout(true);
        }else if(from.equals("SET_TARGET_EDIT")){
            Log.d(TAG, "From: SetTarget Edited");
            // false skips the upload; with three filled slots setUpLayout shows the "edited" toast
            // and returns to the Dashboard.
            setUpLayout(false);
        }else{
            Log.d(TAG, "From: Others");
            setUpLayout(false);
        }
    }

    void initView() {
         btnaddhabitOne=(Button)findViewById(R.id.btnaddhabit_one);
         btnaddhabitTwo=(Button)findViewById(R.id.btnaddhabit_two);
         btnaddhabitThree=(Button)findViewById(R.id.btnaddhabit_three);
         habitOneImg=(ImageView)findViewById(R.id.habit_one);
         habitTwoImg=(ImageView)findViewById(R.id.habit_two);
         habitThreeImg=(ImageView)findViewById(R.id.habit_three);
    }

    @Override
    public void gotObjectResponse(JSONObject jsonObject) {

    }

    @Override
    public void gotArrayResponse(JSONArray jsonArray) {
        pDialog.dismiss();
        try {
            // Server ids are matched to slots by position: element 0 goes to slot one, 1 to slot
            // two and 2 to slot three. The reply order must therefore match the order in which the
            // three objects were posted.
            JSONObject habit1 = new JSONObject(LocalStorage.getInstance(context).getHabitOne());
            JSONObject habit2 = new JSONObject(LocalStorage.getInstance(context).getHabitTwo());
            JSONObject habit3 = new JSONObject(LocalStorage.getInstance(context).getHabitThree());

            habit1.put("id", jsonArray.optJSONObject(0).optString("id"));
            habit2.put("id", jsonArray.optJSONObject(1).optString("id"));
            habit3.put("id", jsonArray.optJSONObject(2).optString("id"));

            LocalStorage.getInstance(context).setHabitOne(habit1.toString());
            LocalStorage.getInstance(context).setHabitTwo(habit2.toString());
            LocalStorage.getInstance(context).setHabitThree(habit3.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
            Toast.makeText(context, "Congratulations! You've added your habits.", Toast.LENGTH_SHORT).show();
            // The 1500 ms delay lets the toast appear before the Dashboard starts and this screen
            // finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(context, Dashboard.class);
                    startActivity(i);
                    finish();
                }
            }, 1500);
    }

    @Override
    public void errorResponse(String eMsg) {
        // Passing false redraws the current slots without issuing another request, so a failed
        // call is not resent automatically.
        pDialog.dismiss();
        Toast.makeText(context, eMsg, Toast.LENGTH_SHORT).show();
        setUpLayout(false);
    }

    @Override
    public void gotSecondObjectResponse(JSONObject jsonObject) {

    }

    @Override
    public void gotSecondArrayResponse(JSONArray jsonArray) {
        pDialog.dismiss();
        // An empty list means the account has no habits yet. Passing true lets setUpLayout upload
        // the three local slots if all of them are already filled.
        if (jsonArray.length() == 0) {
            setUpLayout(true);
        }
        else {
            try {
                // Each server item is rebuilt into the local slot format, with title renamed to
                // name and unit_of_measure renamed to unit.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject habitObj = new JSONObject();
                    String habitName = jsonArray.optJSONObject(i).optString("title");
                    habitObj.put("name", habitName);
                    // The icon is derived from the title and stored as a drawable resource id.
                    habitObj.put("icon", getIcon(jsonArray.optJSONObject(i).optString("title")));
                    JSONArray history = new JSONArray();
                    // history is optional: if the key is missing or is not an array, getJSONArray
                    // throws and the empty array is kept.
                    try {
                        history = jsonArray.optJSONObject(i).getJSONArray("history");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    habitObj.put("history", history);
                    habitObj.put("target", jsonArray.optJSONObject(i).optString("target"));
                    habitObj.put("unit", jsonArray.optJSONObject(i).optString("unit_of_measure"));
                    habitObj.put("id", jsonArray.optJSONObject(i).optString("id"));

                    // Items 0 to 2 fill the three slots in order. Item 3 is kept only when its
                    // title is MEDITATION and then replaces the stored meditation entry, so
                    // createLocalStorage will not seed its default. Items after index 3 are
                    // dropped.
                    if (i == 0) {
                        LocalStorage.getInstance(context).setHabitOne(habitObj.toString());
                    } else if (i == 1) {
                        LocalStorage.getInstance(context).setHabitTwo(habitObj.toString());
                    } else if (i == 2) {
                        LocalStorage.getInstance(context).setHabitThree(habitObj.toString());
                    }else if (i == 3) {
                        if(habitName.equals("MEDITATION")){
                            LocalStorage.getInstance(context).setHabitMeditation(habitObj.toString());
                        }
                    }
                }
                // false keeps the downloaded habits from being posted again. With all three slots
                // filled and from equal to LOGIN, this reaches the Dashboard branch.
                setUpLayout(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void errorSecondResponse(String eMsg) {
        pDialog.dismiss();
        Toast.makeText(context, eMsg, Toast.LENGTH_SHORT).show();
        setUpLayout(false);
    }

    /**
     * The first matching branch at the end wins. For example, from "SET_TARGET" with three filled
     * slots and shouldRequest true posts them. From "LOGIN" with shouldRequest false skips the
     * post and opens the Dashboard, but with true (an empty server list) it posts.
     */
    public void setUpLayout(boolean shouldRequest){
        // A stored slot shows its icon; an empty slot shows its add button instead.
        if(LocalStorage.getInstance(context).getHabitOne()!=null){
            try {
                habitOne=new JSONObject(LocalStorage.getInstance(context).getHabitOne());
                int iconOne=habitOne.optInt("icon");
                // The slot's "icon" value is a drawable resource id saved in the slot JSON.
                habitOneImg.setImageDrawable(getResources().getDrawable(iconOne));
                habitOneImg.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            btnaddhabitOne.setVisibility(View.VISIBLE);
            // Opens SelectHabit for slot 0 as a new entry (EDIT false) and finishes this screen.
            btnaddhabitOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainAct = new Intent(AddHabit.this, SelectHabit.class);
                    mainAct.putExtra("POS",0);
                    mainAct.putExtra("EDIT",false);
                    startActivity(mainAct);
                    finish();
                }
            });
        }
        if(LocalStorage.getInstance(context).getHabitTwo()!=null){
            try {
                habitTwo=new JSONObject(LocalStorage.getInstance(context).getHabitTwo());
                int iconTwo=habitTwo.optInt("icon");
                habitTwoImg.setImageDrawable(getResources().getDrawable(iconTwo));
                habitTwoImg.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            btnaddhabitTwo.setVisibility(View.VISIBLE);
            btnaddhabitTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainAct = new Intent(AddHabit.this, SelectHabit.class);
                    // Same as slot one, with POS 1.
                    mainAct.putExtra("POS",1);
                    mainAct.putExtra("EDIT",false);
                    startActivity(mainAct);
                    finish();
                }
            });
        }
        if(LocalStorage.getInstance(context).getHabitThree()!=null){
            try {
                habitThree=new JSONObject(LocalStorage.getInstance(context).getHabitThree());
                int iconThree=habitThree.optInt("icon");
                habitThreeImg.setImageDrawable(getResources().getDrawable(iconThree));
                habitThreeImg.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            btnaddhabitThree.setVisibility(View.VISIBLE);
            btnaddhabitThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainAct = new Intent(AddHabit.this, SelectHabit.class);
                    // Same as slot one, with POS 2.
                    mainAct.putExtra("POS",2);
                    mainAct.putExtra("EDIT",false);
                    startActivity(mainAct);
                    finish();
                }
            });
        }
        // Upload only when all three slots are stored, the caller asked for it, and the screen was
        // not opened from SPLASH.
        if(LocalStorage.getInstance(context).getHabitOne()!=null && LocalStorage.getInstance(context).getHabitTwo()!=null && LocalStorage.getInstance(context).getHabitThree()!=null && !from.equals("SPLASH") && shouldRequest){
            createLocalStorage();
            // The body is an array of three objects in slot order. name is sent as both activity
            // and title, and unit is sent as unit_of_measure, which reverses the mapping in
            // gotSecondArrayResponse.
            JSONArray array=new JSONArray();
            JSONObject objOne=new JSONObject();
            JSONObject objTwo=new JSONObject();
            JSONObject objThree=new JSONObject();
            try {
                objOne.put("activity",habitOne.optString("name"));
                objOne.put("title",habitOne.optString("name"));
                objOne.put("target",habitOne.optString("target"));
                objOne.put("unit_of_measure",habitOne.optString("unit"));
                objTwo.put("activity",habitTwo.optString("name"));
                objTwo.put("title",habitTwo.optString("name"));
                objTwo.put("target",habitTwo.optString("target"));
                objTwo.put("unit_of_measure",habitTwo.optString("unit"));
                objThree.put("activity",habitThree.optString("name"));
                objThree.put("title",habitThree.optString("name"));
                objThree.put("target",habitThree.optString("target"));
                objThree.put("unit_of_measure",habitThree.optString("unit"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(objOne);
            array.put(objTwo);
            array.put(objThree);
            addHabitDataHandler.request(array,url,token);
            pDialog.setMessage("Adding habits...");
            pDialog.setCancelable(false);
            // The dialog stays up until one of the callbacks dismisses it.
            pDialog.show();
        }else if(LocalStorage.getInstance(context).getHabitOne()!=null && LocalStorage.getInstance(context).getHabitTwo()!=null && LocalStorage.getInstance(context).getHabitThree()!=null && from.equals("SPLASH")){
            createLocalStorage();
            Intent i=new Intent(context, Dashboard.class);
            startActivity(i);
            finish();
        }else if(LocalStorage.getInstance(context).getHabitOne()!=null && LocalStorage.getInstance(context).getHabitTwo()!=null && LocalStorage.getInstance(context).getHabitThree()!=null && from.equals("LOGIN")){
            createLocalStorage();
            Intent i=new Intent(context, Dashboard.class);
            startActivity(i);
            finish();
        }else if(LocalStorage.getInstance(context).getHabitOne()!=null && LocalStorage.getInstance(context).getHabitTwo()!=null && LocalStorage.getInstance(context).getHabitThree()!=null && from.equals("SET_TARGET_EDIT")){
            Toast.makeText(context, "Congratulations! You've edited your habits.", Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(context, Dashboard.class);
                    startActivity(i);
                    finish();
                }
            }, 1000);
        }else{
            // Any other state, such as a slot that is still empty, keeps the screen open on its
            // add buttons but still seeds the defaults.
            createLocalStorage();
        }
    }

    /**
     * Maps a habit title to its drawable by exact, case-sensitive match. Any other title, such as
     * "Meditation" or the "" that optString returns for a missing key, falls back to ic_empty.
     */
    int getIcon(String title){
        int icon;
        if(title.equals("MEDITATION")){
            icon=R.drawable.ic_meditation;
        }else if(title.equals("JUMPING")){
            icon=R.drawable.ic_skipping;
        }else if(title.equals("SIT UPS")){
            icon=R.drawable.ic_squats;
        }else if(title.equals("DRINK WATER")){
            icon=R.drawable.ic_drinking_water;
        }else if(title.equals("FRUITS")){
            icon=R.drawable.ic_fruits;
        }else if(title.equals("RAW VEG.")){
            icon=R.drawable.ic_raw_vegetables;
        }else if(title.equals("BREATHING EXCERCISE")){
            icon=R.drawable.ic_breathing;
        }else if(title.equals("GIVE A HUG")){
            icon=R.drawable.ic_hug;
        }else {
            icon=R.drawable.ic_empty;
        }
        return icon;
    }

    /**
     * Each default is written only while its key is still null, so the repeated calls from
     * setUpLayout never overwrite stored data.
     */
    void createLocalStorage(){
        Log.d(TAG,"Create Local Storage");
        habitMind=new JSONObject();
        habitWalk=new JSONObject();
        habitCalories=new JSONObject();
        reminder=new JSONObject();
        pointDetails=new JSONObject();

        // One empty history array is shared by the three defaults. Each object is turned into a
        // string before it is stored, so the stored copies do not share it.
        JSONArray history=new JSONArray();

        try {
            habitMind.put("name","MEDITATION");
            habitMind.put("icon",R.drawable.ic_meditation);
            habitMind.put("target","10");
            habitMind.put("history",history);

            habitWalk.put("name","WALKING");
            habitWalk.put("icon",R.drawable.ic_steps);
            habitWalk.put("target","10000");
            habitWalk.put("history",history);

            habitCalories.put("name","CALORIES");
            habitCalories.put("icon",R.drawable.ic_calories);
            habitCalories.put("target","800");
            habitCalories.put("history",history);

            // The default reminder time is 22:30.
            reminder.put("hour",22);
            reminder.put("min",30);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(LocalStorage.getInstance(context).getHabitMeditation()==null){
            LocalStorage.getInstance(context).setHabitMeditation(habitMind.toString());
        }else{
            Log.d(TAG,"Mind NOT Created"+LocalStorage.getInstance(context).getHabitMeditation());
        }
        if(LocalStorage.getInstance(context).getHabitWalk()==null){
            LocalStorage.getInstance(context).setHabitWalk(habitWalk.toString());
        }else{
            Log.d(TAG,"Walk NOT Created"+LocalStorage.getInstance(context).getHabitWalk());
        }
        if(LocalStorage.getInstance(context).getHabitCalories()==null){
            LocalStorage.getInstance(context).setHabitCalories(habitCalories.toString());
        }else{
            Log.d(TAG,"Calories NOT Created"+LocalStorage.getInstance(context).getHabitCalories());
        }
        // The reminder lives in CommonStorage, where the token is also read, while habit data
        // lives in LocalStorage.
        if(CommonStorage.getInstance(context).getReminderTime()==null){
            CommonStorage.getInstance(context).setReminderTime(reminder.toString());
        }else{
            Log.d(TAG,"Reminder NOT Created"+CommonStorage.getInstance(context).getReminderTime());
        }
        // Points details start as an empty JSON object.
        if(LocalStorage.getInstance(context).getPointsDetails()==null){
            LocalStorage.getInstance(context).setPointsDetails(pointDetails.toString());
        }else{
            Log.d(TAG,"Points NOT Created"+LocalStorage.getInstance(context).getPointsDetails());
        }
    }
}
