/*
 * Posts a JSON array from Dashboard and reports through CallbackFourthListener, whose error
 * callback takes a message and a status string. The request method registers this object as the
 * SuccessListener, and onSuccess forwards only a non-null array reply. onError parses the error
 * body for "message" and "status", or falls back to a fixed text and the HTTP error code.
 */
package com.nordevia.view.datahandler;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.activities.Dashboard;
import com.nordevia.view.interfaces.CallbackFourthListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutUpdateDataHandler implements SuccessListener {
    public static String TAG = "LogoutUpdateDH ==>";
    CallbackFourthListener listener;

    public LogoutUpdateDataHandler(Dashboard dashboard) {
        this.listener = dashboard;
    }

    public void request(JSONArray jArray, String url, String token) {
        Log.d(TAG, "URL: " + url);
        // jArray is dereferenced here, so a null array fails before any request.
        Log.d(TAG, "Object: " + jArray.toString());
        HttpRequestHandler.makeJsonArrayRequestUsingArray(jArray, url, Request.Method.POST, this, token);
    }

    @Override
    public void onSuccess(JSONObject response, JSONArray responseArray) {
        if (responseArray != null) {
            listener.gotFourthArrayResponse(responseArray);
        }
    }

    @Override
    public void onError(VolleyError error, String eMsg, int errorCode) {
        Log.d(TAG, "Error: " + error + ", Message: " + eMsg + ", Code: " + errorCode);
        try {
            JSONObject jObject = new JSONObject(eMsg);
            Log.d(TAG, "Logout error: " + jObject.optString("status"));
            // Both values become empty strings when their keys are missing. An error body that is
            // not JSON gets the fixed message below and the HTTP status.
            listener.errorFourthResponse(jObject.optString("message"), jObject.optString("status"));

        } catch (JSONException e) {
            e.printStackTrace();
            // For example, a non-JSON body with errorCode 503 gives the fixed text and the status
            // "503", so the status argument is a string in both branches.
            listener.errorFourthResponse("Sorry, we are unable to serve you at this point. Please visit back later.", String.valueOf(errorCode));
        }

    }
}
