/*
 * Holds app-wide settings as static fields; only baseUrl is final, the rest can be reassigned at
 * runtime.
 */
package com.nordevia.utils;

public class ConstantClass {

	/**
	 * Reads the nuhabits.baseUrl system property, falling back to the built-in address when unset.
	 */
	public static final String baseUrl = System.getProperty("nuhabits.baseUrl", "https://203.0.113.10:1337/");
	public static String AUTH_API_KEY = "YOUR_AUTH_API_KEY";
	
	public static String SENDER_ID = "";
	public static String APP_NAME = "NuHabits";
	public static String API_KEY = "";
	public static String SERVER_KEY = "";

	public static String[] DRAWER = {"Profile", "Become a Coach", "Share", "Feedback", "Rating", "Check Updates","Logout"};
	
	public static String MY_FLURRY_APIKEY = "";

}
