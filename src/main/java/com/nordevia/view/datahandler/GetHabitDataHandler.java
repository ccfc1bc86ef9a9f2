package com.nordevia.view.datahandler;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.activities.AddHabit;
import com.nordevia.view.interfaces.CallbackSecondListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches habits for AddHabit through the second set of callbacks. This lets AddHabit receive
 * AddHabitDataHandler results on the first set.
 */
public class GetHabitDataHandler implements SuccessListener {
    public static String TAG = "GetHabitDH ==>";
    CallbackSecondListener listener;

    public GetHabitDataHandler(AddHabit addHabit) {
        this.listener = addHabit;
    }

    public void request(JSONArray jArray, String url, String token) {
        Log.d(TAG, "URL: " + url);
        // Unlike the other array handlers, jArray is neither logged nor dereferenced here, so a
        // null array is handed to the request helper as is, with GET as the method.
        HttpRequestHandler.makeJsonArrayRequestUsingArray(jArray, url, Request.Method.GET, this, token);
    }

    @Override
    public void onSuccess(JSONObject response, JSONArray responseArray) {
        if (responseArray != null) {
            listener.gotSecondArrayResponse(responseArray);
        }
    }

    @Override
    public void onError(VolleyError error, String eMsg, int errorCode) {
        Log.d(TAG, "Error: " + error + ", Message: " + eMsg + ", Code: " + errorCode);
        try {
            JSONObject jObject = new JSONObject(eMsg);
            // Unparseable error text gets the fixed message below.
            listener.errorSecondResponse(jObject.optString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
            listener.errorSecondResponse("Sorry, we are unable to serve you at this point. Please visit back later.");
        }

    }
}
