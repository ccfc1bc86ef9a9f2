package com.nordevia.view.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An async listener interface between the API ref and the
 * activity.
 */
public interface CallbackSecondListener {
	/**
	 * Distinct method names let one class implement this alongside CallbackListener.
	 */
	public void gotSecondArrayResponse(JSONArray arr);
	public void gotSecondObjectResponse(JSONObject object);
	public void errorSecondResponse(String msg);
}
