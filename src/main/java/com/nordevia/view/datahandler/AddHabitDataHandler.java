/*
 * Posts a JSON array to a URL with a token and reports the outcome to an AddHabit screen through
 * CallbackListener. The request method hands this object to the helper as the SuccessListener, so
 * the reply comes back through onSuccess or onError. Only an array reply is forwarded, and an
 * error ends in one errorResponse call carrying either the server's "message" or a fixed text.
 */
package com.nordevia.view.datahandler;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.activities.AddHabit;
import com.nordevia.view.interfaces.CallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHabitDataHandler implements SuccessListener {
    public static String TAG = "AddHabitDH ==>";
    CallbackListener listener;

    public AddHabitDataHandler(AddHabit addHabit) {
        this.listener = addHabit;
    }

    public void request(JSONArray jArray, String url, String token) {
        Log.d(TAG, "URL: " + url);
        // jArray is dereferenced for this log line, so a null array fails before any request is
        // made.
        Log.d(TAG, "Array: " + jArray.toString());
        HttpRequestHandler.makeJsonArrayRequestUsingArray(jArray, url, Request.Method.POST, this, token);
    }

    @Override
    public void onSuccess(JSONObject response, JSONArray responseArray) {
        // A reply with no array is dropped, and the listener hears nothing, not even an error.
        if (responseArray != null) {
            listener.gotArrayResponse(responseArray);
        }
    }

    @Override
    public void onError(VolleyError error, String eMsg, int errorCode) {
        Log.d(TAG, "Error: " + error + ", Message: " + eMsg + ", Code: " + errorCode);
        try {
            // Error text that is not JSON (an HTML error page) gets the fixed message below. A
            // missing "message" key gives an empty string.
            JSONObject jObject = new JSONObject(eMsg);
            listener.errorResponse(jObject.optString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
            listener.errorResponse("Sorry, we are unable to serve you at this point. Please visit back later.");
        }

    }
}
