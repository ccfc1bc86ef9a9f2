package com.nordevia.view.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An async listener interface between the API ref and the
 * activity.
 */
public interface CallbackFifthListener {
	public void gotFifthArrayResponse(JSONArray arr);
	public void gotFifthObjectResponse(JSONObject object);
	/**
	 * The error callback carries a numeric code alongside the message, unlike CallbackListener.
	 */
	public void errorFifthResponse(String msg,int code);
}
