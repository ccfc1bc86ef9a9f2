package com.nordevia.view.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An async listener interface between the API ref and the
 * activity.
 */
public interface CallbackThirdListener {
	/**
	 * Distinct method names let one class implement this beside the other callback listeners.
	 */
	public void gotThirdArrayResponse(JSONArray arr);
	public void gotThirdObjectResponse(JSONObject object);
	public void errorThirdResponse(String msg);
}
