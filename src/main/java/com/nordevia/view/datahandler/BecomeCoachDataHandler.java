/*
 * Posts a JSON object from the Dashboard screen and reports back through CallbackListener's object
 * and error callbacks. The request method hands this object to the helper as the SuccessListener,
 * so the reply arrives at onSuccess or onError. Success forwards only a non-null object, and an
 * error is reduced to one errorResponse call.
 */
package com.nordevia.view.datahandler;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.activities.Dashboard;
import com.nordevia.view.interfaces.CallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BecomeCoachDataHandler implements SuccessListener {
    public static String TAG = "CoachDH ==>";
    CallbackListener listener;

    public BecomeCoachDataHandler(Dashboard dashboard) {
        // Dashboard must implement CallbackListener for this assignment to compile.
        this.listener = dashboard;
    }

    public void request(JSONObject jObject, String url, String token) {
        Log.d(TAG, "URL: " + url);
        Log.d(TAG, "Object: " + jObject.toString());
        HttpRequestHandler.makeJsonObjReq(jObject, url, Request.Method.POST, this, token);
    }

    @Override
    public void onSuccess(JSONObject response, JSONArray responseArray) {
        // If only an array or nothing comes back, the listener gets no call.
        if (response != null) {
            listener.gotObjectResponse(response);
        }
    }

    @Override
    public void onError(VolleyError error, String eMsg, int errorCode) {
        Log.d(TAG, "Error: " + error + ", Message: " + eMsg + ", Code: " + errorCode);
        try {
            // Error text that is not JSON gets the fixed message below.
            JSONObject jObject = new JSONObject(eMsg);
            // A JSON error body without a "message" key yields an empty string, not the fixed
            // text.
            listener.errorResponse(jObject.optString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
            listener.errorResponse("Sorry, we are unable to serve you at this point. Please visit back later.");
        }

    }
}
