package com.nordevia.view.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An async listener interface between the API ref and the
 * activity.
 */
public interface CallbackFourthListener {
	public void gotFourthArrayResponse(JSONArray arr);
	public void gotFourthObjectResponse(JSONObject object);
	/**
	 * The error callback passes the status code, as a string, alongside the message.
	 */
	public void errorFourthResponse(String msg,String statusCode);
}
