/*
 * Posts social login data as a JSON object from the SignUp screen and relays the outcome through
 * CallbackListener. The request method makes this object the SuccessListener, so results return to
 * onSuccess or onError. onSuccess forwards only a non-null object, and onError sends one
 * errorResponse with the server's "message" or a fixed text.
 */
package com.nordevia.view.datahandler;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.activities.SignUp;
import com.nordevia.view.interfaces.CallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginDataHandler implements SuccessListener {
    public static String TAG = "SocialLoginDH ==>";
    CallbackListener listener;

    public SocialLoginDataHandler(SignUp signUp) {
        // SignUp must implement CallbackListener for this assignment to compile.
        this.listener = signUp;
    }

    public void request(JSONObject jObject, String url, String token) {
        Log.d(TAG, "URL: " + url);
        Log.d(TAG, "Object: " + jObject.toString());
        HttpRequestHandler.makeJsonObjReq(jObject, url, Request.Method.POST, this, token);
    }

    @Override
    public void onSuccess(JSONObject response, JSONArray responseArray) {
        // A reply without an object produces no callback.
        if (response != null) {
            listener.gotObjectResponse(response);
        }
    }

    @Override
    public void onError(VolleyError error, String eMsg, int errorCode) {
        Log.d(TAG, "Error: " + error + ", Message: " + eMsg + ", Code: " + errorCode);
        try {
            // Non-JSON error text gets the same fixed message as in LoginDataHandler.
            JSONObject jObject = new JSONObject(eMsg);
            // A JSON body lacking "message" passes an empty string.
            listener.errorResponse(jObject.optString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
            listener.errorResponse("Sorry, we are unable to serve you at this point. Please visit back later.");
        }

    }
}
