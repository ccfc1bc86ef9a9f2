/*
 * Defines two integer codes, 1 for grid view and 2 for list view.
 */
package com.nordevia.utils;

public class Constants {


	public static final int LIST_VIEW = 2;
	public static final int GRID_VIEW = 1;

}
