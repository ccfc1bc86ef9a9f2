/*
 * Relays a points update and its result between Dashboard and the HTTP helper. The request method
 * sends the object, onSuccess forwards a non-null object reply, and onError passes the raw error
 * text and the numeric HTTP code on without parsing.
 */
package com.nordevia.view.datahandler;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.activities.Dashboard;
import com.nordevia.view.interfaces.CallbackFifthListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a points update from Dashboard through the fifth set of callbacks, as a PUT
 * request.
 */
public class UpdatePointsDataHandler implements SuccessListener {
    public static String TAG = "UpdatePointsDH ==>";
    CallbackFifthListener listener;

    public UpdatePointsDataHandler(Dashboard dashboard) {
        this.listener = dashboard;
    }

    public void request(JSONObject jObject, String url, String token) {
        Log.d(TAG, "URL: " + url);
        // jObject is dereferenced for this log line, so a null body fails before the request is
        // made.
        Log.d(TAG, "Object: " + jObject.toString());
        HttpRequestHandler.makeJsonObjReq(jObject, url, Request.Method.PUT, this, token);
    }

    @Override
    public void onSuccess(JSONObject response, JSONArray responseArray) {
        if (response != null) {
            listener.gotFifthObjectResponse(response);
        }
    }

    @Override
    public void onError(VolleyError error, String eMsg, int errorCode) {
        Log.d(TAG, "Error: " + error + ", Message: " + eMsg + ", Code: " + errorCode);
        // The listener gets both values untouched and must read any JSON message itself.
        listener.errorFifthResponse(eMsg, errorCode);

    }
}
