/*
 * Callback for network requests: onSuccess gets a JSON object and array, onError the Volley error
 * details.
 */
package com.nordevia.httpservice;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SuccessListener {

    public void onSuccess(JSONObject jsonObject, JSONArray jsonArray);

    public void onError(VolleyError error, String serviceName, int errorCode);
}
