/*
 * Common parent of the habit update templates: it holds the data record, the habit, the host
 * glimpse view and the glimpse row, with empty defaults that subclasses override.
 * setHabitDataRecord stores a record and then asks the subclass to redraw from it.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;

public class UpdateActivityTemplateBase extends RelativeLayout {

	HabitDataRecord dataRecord = null;
	HabitObject habitObject = null;

	protected View parentView = null; // this is the glimpse view that the
	// base view is added to


	protected UpdateActivityGlimpseRow glimpseRow = null;


	public UpdateActivityTemplateBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void saveActivityData() {

	}

	/**
	 * The record must be stored before updateViewFromDataRecord runs, because the overrides read
	 * dataRecord.
	 */
	public void setHabitDataRecord(HabitDataRecord dataRecord) {
		this.dataRecord = dataRecord;
		this.updateViewFromDataRecord();
	}

	public void updateViewFromDataRecord() {

	}

	public void setHabitObject(HabitObject dataObject) {
		habitObject = dataObject;
	}

	public View getView() {
		return null;
	}
	
	public void setGlimpseRow(UpdateActivityGlimpseRow row)
	{
	   glimpseRow = row;	
	}

}
