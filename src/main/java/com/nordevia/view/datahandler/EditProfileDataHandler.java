/*
 * Sends a profile update as a PUT of a JSON object and relays the result to ProfileSettings
 * through CallbackListener. Success forwards a non-null object reply, and errors are passed on
 * without any parsing.
 */
package com.nordevia.view.datahandler;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.activities.ProfileSettings;
import com.nordevia.view.interfaces.CallbackListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditProfileDataHandler implements SuccessListener {
    public static String TAG = "EditProfileDH ==>";
    CallbackListener listener;

    public EditProfileDataHandler(ProfileSettings profile) {
        this.listener = profile;
    }

    public void request(JSONObject jObject, String url, String token) {
        Log.d(TAG, "URL: " + url);
        Log.d(TAG, "Object: " + jObject.toString());
        HttpRequestHandler.makeJsonObjReq(jObject, url, Request.Method.PUT, this, token);
    }

    @Override
    public void onSuccess(JSONObject response, JSONArray responseArray) {
        if (response != null) {
            listener.gotObjectResponse(response);
        }
    }

    @Override
    public void onError(VolleyError error, String eMsg, int errorCode) {
        Log.d(TAG, "Error: " + error + ", Message: " + eMsg + ", Code: " + errorCode);
        // Unlike the other handlers, this one passes the raw error text to the listener unchanged,
        // so the listener receives JSON and non-JSON text alike and must extract any message
        // itself.
        listener.errorResponse(eMsg);
    }
}
