/*
 * Posts a JSON object from Dashboard through makeCustomRequest and expects an array back, which
 * goes to the third set of callbacks in CallbackThirdListener. The body is an object but the
 * result is an array, so onSuccess reads only responseArray. An error becomes one
 * errorThirdResponse call carrying the server's "message" or a fixed fallback.
 */
package com.nordevia.view.datahandler;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.activities.Dashboard;
import com.nordevia.view.interfaces.CallbackThirdListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataDataHandler implements SuccessListener {
    public static String TAG = "GetDataDH ==>";
    CallbackThirdListener listener;

    public GetDataDataHandler(Dashboard dashboard) {
        this.listener = dashboard;
    }

    public void request(JSONObject jObject, String url, String token) {
        Log.d(TAG, "URL: " + url);
        // jObject is dereferenced for this log line, so a null body fails before the request is
        // made.
        Log.d(TAG, "Object: " + jObject.toString());
        // makeCustomRequest takes the URL first and the method after the listener, unlike the other
        // request helpers.
        HttpRequestHandler.makeCustomRequest(url, jObject, this, Request.Method.POST, token);

    }

    @Override
    public void onSuccess(JSONObject response, JSONArray responseArray) {
        // An object-only reply is ignored here, and the listener is not called.
        if (responseArray != null) {
            listener.gotThirdArrayResponse(responseArray);
        }
    }

    @Override
    public void onError(VolleyError error, String eMsg, int errorCode) {
        Log.d(TAG, "Error: " + error + ", Message: " + eMsg + ", Code: " + errorCode);
        try {
            // If parsing fails here, the listener gets the fixed message below.
            JSONObject jObject = new JSONObject(eMsg);
            listener.errorThirdResponse(jObject.optString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
            listener.errorThirdResponse("Sorry, we are unable to serve you at this point. Please visit back later.");
        }

    }
}
