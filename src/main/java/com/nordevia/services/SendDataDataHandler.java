/*
 * Posts a JSON array with a token through HttpRequestHandler and relays the outcome to the
 * listener. Array responses go to gotArrayResponse, and errors go to errorResponse with the
 * server's message or a fixed fallback text.
 */
package com.nordevia.services;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nordevia.httpservice.HttpRequestHandler;
import com.nordevia.httpservice.SuccessListener;
import com.nordevia.view.interfaces.CallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDataDataHandler implements SuccessListener{
    public static String TAG = "SendDataDH ==>";
    CallbackListener listener;

    /**
     * Accepts only a DataUpdateService, which is the listener that receives the callbacks.
     */
    public SendDataDataHandler(DataUpdateService cb){
        this.listener = cb;
    }

    public void request(JSONArray array, String url, String token){
        Log.d(TAG,"URL: " + url);
        Log.d(TAG,"Object: " + array.toString());
        HttpRequestHandler.makeJsonArrayRequestUsingArray(array,url, Request.Method.POST, this, token);
    }
    @Override
    public void onSuccess(JSONObject object, JSONArray arr) {
        // A response without an array is dropped and reaches no callback.
        if (arr != null) {
            listener.gotArrayResponse(arr);
        }
    }

    @Override
    public void onError(VolleyError error, String message, int code) {
        Log.d(TAG,"Error: " + error + ", Message: " + message + ", Code: " + code);
        try{
            // If message is not a JSON object, the catch sends the fixed apology text; a JSON
            // object without a message field yields an empty string through optString.
            JSONObject object = new JSONObject(message);
            listener.errorResponse(object.optString("message"));
        }catch(JSONException e){
            e.printStackTrace();
            listener.errorResponse("Sorry, we are unable to serve you at this point. Please visit back later.");
        }
    }
}
