package com.nordevia.view.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An async listener interface between the API ref and the
 * activity.
 */
public interface CallbackListener {
    /**
     * One method per response shape: JSON array, JSON object, or error.
     */
    void gotArrayResponse(JSONArray arr);

    void gotObjectResponse(JSONObject object);

    void errorResponse(String msg);
}
