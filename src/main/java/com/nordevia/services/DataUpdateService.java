/*
 * Uploads unsent habit history to the server when the service is started on a Monday and a login
 * token exists. onStart reads the three stored habit records and turns each qualifying history
 * entry into a date-and-measure item. It marks every entry as sent in memory and posts one array
 * of per-activity objects through SendDataDataHandler. The parsed habits, the token and
 * yesterday's date stay on the instance, so gotArrayResponse, called after a successful array
 * response, can write the marked habits and that date back to LocalStorage.
 */
package com.nordevia.services;

import com.nordevia.utils.ConstantClass;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.interfaces.CallbackListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the started service and the CallbackListener handed to SendDataDataHandler, so
 * the same instance that built the request receives its result.
 */
public class DataUpdateService extends Service implements CallbackListener {
    public static String TAG = "DataService ==>";
    /**
     * Request body built by onStart, holding one object per habit that has history.
     */
    JSONArray jsonArray;
    Context context;
    /**
     * Parsed habit records whose history arrays are changed in place; they reach storage again
     * only in gotArrayResponse.
     */
    JSONObject habitOne;
    JSONObject habitTwo;
    JSONObject habitThree;
    JSONArray habitOneArr;
    JSONArray habitTwoArr;
    JSONArray habitThreeArr;
    /**
     * Yesterday's date with a 1-based month, saved as the last update only after a successful
     * response.
     */
    int lDay;
    int lMonth;
    int lYear;

    /**
     * Login token from CommonStorage; when it is null nothing is uploaded, and otherwise it goes
     * along with the request.
     */
    String token;

    public DataUpdateService(){
        Log.d(TAG,"Constructor!");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"On Create!");
    }


    @Override
    public void onStart(Intent intent, int startId) {
        context = getApplicationContext();
        token = CommonStorage.getInstance(context).getToken();
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Pending habit history is uploaded only on Mondays for a logged-in user
        if (dayOfWeek == Calendar.MONDAY && token != null) {
            // Without the three habit slots (as after a logout) there is nothing to send.
            if (LocalStorage.getInstance(context).getHabitOne() == null || LocalStorage.getInstance(context).getHabitTwo() == null || LocalStorage.getInstance(context).getHabitThree() == null) {
                stopSelf();
                return;
            }

            jsonArray = new JSONArray();
            try {
                habitOne = new JSONObject(LocalStorage.getInstance(context).getHabitOne());
                habitTwo = new JSONObject(LocalStorage.getInstance(context).getHabitTwo());
                habitThree = new JSONObject(LocalStorage.getInstance(context).getHabitThree());
                // optJSONArray gives null when a habit has no history array, and that habit is
                // then left out of the request.
                habitOneArr = habitOne.optJSONArray("history");
                habitTwoArr = habitTwo.optJSONArray("history");
                habitThreeArr = habitThree.optJSONArray("history");
            } catch (JSONException e) {
                // A habit that can't be read can't be sent either.
                e.printStackTrace();
                stopSelf();
                return;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.add(Calendar.DATE, -8);
            int sDay = startCalendar.get(Calendar.DAY_OF_MONTH);
            int sMonth = startCalendar.get(Calendar.MONTH) + 1;
            int sYear = startCalendar.get(Calendar.YEAR);

            if(LocalStorage.getInstance(context).getLastUpdate() != null){
                try{
                    JSONObject lastDate = new JSONObject(LocalStorage.getInstance(context).getLastUpdate());
                    sDay = lastDate.optInt("day");
                    sMonth = lastDate.optInt("month");
                    sYear = lastDate.optInt("year");
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
            try {
                sdf.parse(sYear + "-" + sMonth + "-" + sDay);
            } catch(ParseException e){
                e.printStackTrace();
            }

            Calendar endCalendar = Calendar.getInstance();
            // The end date is yesterday, so a Monday run ends on the Sunday; that date becomes the
            // stored last update on success.
            endCalendar.add(Calendar.DATE, -1);
            int eDay = endCalendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from 0, so 1 is added to store January as 1.
            int eMonth = endCalendar.get(Calendar.MONTH) + 1;
            int eYear = endCalendar.get(Calendar.YEAR);
            // These are kept in fields because gotArrayResponse runs later, after the request
            // returns.
            lDay = eDay;
            lMonth = eMonth;
            lYear = eYear;
            try {
                sdf.parse(eYear + "-" + eMonth + "-" + eDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A habit with a missing or empty history adds nothing; if all three are like this,
            // the posted array is empty.
            if(habitOneArr != null && habitOneArr.length() != 0) {
                JSONObject object = new JSONObject();
                try {
                    // optString yields an empty string when the habit has no id.
                    object.put("activityId", habitOne.optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray arr1 = new JSONArray();
                for(int i = 0; i < habitOneArr.length(); i++){
                    // optInt gives 0 for a missing day, month or year.
                    int day = habitOneArr.optJSONObject(i).optInt("day");
                    int month = habitOneArr.optJSONObject(i).optInt("month");
                    int year = habitOneArr.optJSONObject(i).optInt("year");

                    try {
                        sdf.parse(year + "-" + month + "-" + day);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Only entries with an explicit sent flag set to false are uploaded; an entry
                    // with no sent key is skipped here but is still marked sent below.
                    if(habitOneArr.optJSONObject(i).has("sent") && habitOneArr.optJSONObject(i).optBoolean("sent") != true) {
                        JSONObject object1 = new JSONObject();
                        try {
                            // The date is sent as month/day/year without zero padding, so day 9 of
                            // month 3 gives 3/9/ followed by the year.
                            object1.put("date",month + "/" + day + "/" + year);
                            // measure is the entry's count, read as a string.
                            object1.put("measure",habitOneArr.optJSONObject(i).optString("count"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        arr1.put(object1);
                    }
                    try{
                        // Every entry is flagged as sent in memory, including ones sent earlier,
                        // so none of them is uploaded again once gotArrayResponse saves the habit.
                        habitOneArr.optJSONObject(i).put("sent",true);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }

            }
            try {
                object.put("history",arr1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                // Each habit with history adds one object, even when none of its entries qualified
                // and its history list is empty.
                jsonArray.put(object);

                try {
                    // Puts the marked array back on the habit object that gotArrayResponse later
                    // stores.
                    habitOne.put("history",habitOneArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }

            // The second habit goes through the same steps as the first.
            if(habitTwoArr != null && habitTwoArr.length() != 0) {
                JSONObject object = new JSONObject();
                try {
                    object.put("activityId", habitTwo.optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray arr2 = new JSONArray();
                for(int k = 0; k < habitTwoArr.length(); k++){
                    int day = habitTwoArr.optJSONObject(k).optInt("day");
                    int month = habitTwoArr.optJSONObject(k).optInt("month");
                    int year = habitTwoArr.optJSONObject(k).optInt("year");

                    try {
                        sdf.parse(year + "-" + month + "-" + day);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if(habitTwoArr.optJSONObject(k).has("sent") && habitTwoArr.optJSONObject(k).optBoolean("sent") != true) {
                        JSONObject object2 = new JSONObject();
                        try {
                            object2.put("date",month + "/" + day + "/" + year);
                            object2.put("measure",habitTwoArr.optJSONObject(k).optString("count"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        arr2.put(object2);
                    }
                    try{
                        habitTwoArr.optJSONObject(k).put("sent",true);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }

            }

                try {
                    object.put("history",arr2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonArray.put(object);

                try {
                    habitTwo.put("history",habitTwoArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }

            // The third habit goes through the same steps as the first.
            if(habitThreeArr != null && habitThreeArr.length() != 0) {
                JSONObject object = new JSONObject();
                try {
                    object.put("activityId", habitThree.optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray arr3 = new JSONArray();
                for(int j = 0; j < habitThreeArr.length(); j++){
                    int day = habitThreeArr.optJSONObject(j).optInt("day");
                    int month = habitThreeArr.optJSONObject(j).optInt("month");
                    int year = habitThreeArr.optJSONObject(j).optInt("year");

                    try {
                        sdf.parse(year + "-" + month + "-" + day);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if(habitThreeArr.optJSONObject(j).has("sent") && habitThreeArr.optJSONObject(j).optBoolean("sent") != true) {
                        JSONObject object3 = new JSONObject();
                        try {
                            object3.put("date",month + "/" + day + "/" + year);
                            object3.put("measure",habitThreeArr.optJSONObject(j).optString("count"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        arr3.put(object3);
                    }

                    try{
                        habitThreeArr.optJSONObject(j).put("sent",true);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
            }

                try {
                    object.put("history",arr3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(object);
                try {
                    habitThree.put("history",habitThreeArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The request is sent whether or not any habit added items; its result comes back
            // through this class's CallbackListener methods.
            sendRequest(jsonArray);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"On Destroy!");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"On Bind!");
        // Returning null means the service cannot be bound and runs only when started.
        return null;
    }

    /**
     * SendDataDataHandler forwards only array responses, so this method is not called by it.
     */
    @Override
    public void gotObjectResponse(JSONObject obj) {

    }

    @Override
    public void gotArrayResponse(JSONArray arr) {
        // Builds the new last update from yesterday's date, which onStart captured.
        JSONObject lastDate = new JSONObject();
        try {
            lastDate.put("day",lDay);
            lastDate.put("month",lMonth);
            lastDate.put("year",lYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalStorage.getInstance(context).setLastUpdate(lastDate.toString());
        // The history marked as sent is kept, so the next upload leaves it out.
        LocalStorage.getInstance(context).setHabitOne(habitOne.toString());
        LocalStorage.getInstance(context).setHabitTwo(habitTwo.toString());
        LocalStorage.getInstance(context).setHabitThree(habitThree.toString());
    }

    /**
     * Nothing is stored on error, so LocalStorage keeps entries flagged unsent, and a later Monday
     * run picks them up again.
     */
    @Override
    public void errorResponse(String msg) {

    }

    public void sendRequest(JSONArray array){
        // The endpoint is the shared base URL plus activityHistory, and the handler posts the
        // array with the token.
        String url = ConstantClass.baseUrl + "activityHistory";
        // Passing this service as the listener ties the response back to the fields set in
        // onStart.
        SendDataDataHandler handler = new SendDataDataHandler(this);
        handler.request(array,url,token);
    }
}
