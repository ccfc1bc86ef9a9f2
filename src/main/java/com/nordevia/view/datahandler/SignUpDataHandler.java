/*
 * Posts sign-up data as a JSON object and reports through CallbackListener, with success
 * forwarding a non-null object reply. onError chooses its message by HTTP code first. A 400 gets a
 * fixed "already used" text without the body being read. Any other code uses the body's "message".
 * A body that is not JSON gets a retry message worded differently from the other handlers.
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

public class SignUpDataHandler implements SuccessListener {
    public static String TAG = "SignUpDH ==>";
    CallbackListener listener;

    public SignUpDataHandler(CallbackListener signUp) {
        this.listener = signUp;
    }

    public void request(JSONObject jObject, String url, String token) {
        Log.d(TAG, "URL: " + url);
        Log.d(TAG, "Object: " + jObject.toString());
        HttpRequestHandler.makeJsonObjReq(jObject, url, Request.Method.POST, this, token);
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
        try {
            // 400 is treated as an already registered email/phone
            if (errorCode==400){
                // The body is not parsed in this branch, so a non-JSON 400 page still yields this
                // text rather than the fallback.
                listener.errorResponse("This email/phone is already used");
            }else {
                JSONObject jObject = new JSONObject(eMsg);
                Log.d(TAG, "Logout error: " + jObject.optString("status"));
                listener.errorResponse(jObject.optString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            listener.errorResponse("Sorry, Unable to complete the request right now. Please retry later");
        }

    }
}
