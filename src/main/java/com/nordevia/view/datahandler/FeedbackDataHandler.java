/*
 * Posts a JSON object and reports through CallbackSecondListener, so its results arrive on
 * gotSecondObjectResponse and errorSecondResponse rather than on the methods that CallbackListener
 * handlers use. The request method passes this object as the SuccessListener. onSuccess forwards
 * only a non-null object, and onError ends in one errorSecondResponse call.
 */
package com.nordevia.view.datahandler;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.interfaces.CallbackSecondListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDataHandler implements SuccessListener {
    public static String TAG = "FeedbackDH ==>";
    CallbackSecondListener listener;

    /**
     * Any CallbackSecondListener is accepted, not one specific activity.
     */
    public FeedbackDataHandler(CallbackSecondListener feedback) {
        this.listener = feedback;
    }

    public void request(JSONObject jObject, String url, String token) {
        Log.d(TAG, "URL: " + url);
        Log.d(TAG, "Object: " + jObject.toString());
        HttpRequestHandler.makeJsonObjReq(jObject, url, Request.Method.POST, this, token);
    }

    @Override
    public void onSuccess(JSONObject response, JSONArray responseArray) {
        if (response != null) {
            listener.gotSecondObjectResponse(response);
        }
    }

    @Override
    public void onError(VolleyError error, String eMsg, int errorCode) {
        Log.d(TAG, "Error: " + error + ", Message: " + eMsg + ", Code: " + errorCode);
        try {
            // Non-JSON error text gets the fixed message below.
            JSONObject jObject = new JSONObject(eMsg);
            // A missing "message" key passes an empty string.
            listener.errorSecondResponse(jObject.optString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
            listener.errorSecondResponse("Sorry, we are unable to serve you at this point. Please visit back later.");
        }

    }
}
