/*
 * Posts login data as a JSON object and reports back through CallbackListener, accepting any
 * implementer rather than one activity. The helper gets this object as the SuccessListener.
 * onSuccess forwards a non-null object, and onError turns the failure into an errorResponse call.
 */
package com.nordevia.view.datahandler;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.interfaces.CallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataHandler implements SuccessListener {
    public static String TAG = "LoginDH ==>";
    CallbackListener listener;

    public LoginDataHandler(CallbackListener login) {
        this.listener = login;
    }

    public void request(JSONObject jObject, String url, String token) {
        Log.d(TAG, "URL: " + url);
        Log.d(TAG, "Object: " + jObject.toString());
        HttpRequestHandler.makeJsonObjReq(jObject, url, Request.Method.POST, this, token);
    }

    @Override
    public void onSuccess(JSONObject response, JSONArray responseArray) {
        // No object in the reply means no callback.
        if (response != null) {
            listener.gotObjectResponse(response);
        }
    }

    @Override
    public void onError(VolleyError error, String eMsg, int errorCode) {
        Log.d(TAG, "Error: " + error + ", Message: " + eMsg + ", Code: " + errorCode);
        try {
            // A JSON error body is read for its "message" key, and a missing key sends an empty
            // string.
            JSONObject jObject = new JSONObject(eMsg);
            listener.errorResponse(jObject.optString("message"));

        } catch (JSONException e) {
            // A non-JSON error still reaches the listener, as a fixed fallback message.
            e.printStackTrace();
            // The fallback message is sent only when a listener is set.
            if (listener != null) {
                listener.errorResponse("Sorry, we are unable to serve you at this point. Please visit back later.");
            }
        }

    }
}
