package com.nordevia.view.datahandler;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.activities.SetTarget;
import com.nordevia.view.interfaces.CallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows the same flow as AddHabitDataHandler but sends the array as a PUT instead of a POST.
 * SetTarget must implement CallbackListener.
 */
public class EditHabitDataHandler implements SuccessListener {
    public static String TAG = "EditHabitDH ==>";
    CallbackListener listener;

    public EditHabitDataHandler(SetTarget setTarget) {
        this.listener = setTarget;
    }


    public void request(JSONArray jArray, String url, String token) {
        Log.d(TAG, "URL: " + url);
        // A null jArray throws NullPointerException here, before any request is made.
        Log.d(TAG, "Array: " + jArray.toString());
        HttpRequestHandler.makeJsonArrayRequestUsingArray(jArray, url, Request.Method.PUT, this, token);
    }

    @Override
    public void onSuccess(JSONObject response, JSONArray responseArray) {
        if (responseArray != null) {
            listener.gotArrayResponse(responseArray);
        }
    }

    @Override
    public void onError(VolleyError error, String eMsg, int errorCode) {
        Log.d(TAG, "Error: " + error + ", Message: " + eMsg + ", Code: " + errorCode);
        try {
            // Unparseable error text gets the fixed message below. A missing "message" key gives
            // an empty string.
            JSONObject jObject = new JSONObject(eMsg);
            listener.errorResponse(jObject.optString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
            listener.errorResponse("Sorry, we are unable to serve you at this point. Please visit back later.");
        }

    }
}
