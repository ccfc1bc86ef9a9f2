/*
 * Callbacks for the outcomes of various dialogs: okay, a value with a day, month and year, a
 * picked time, a target edit, a fit option, coach contact details, and a mood with its icon
 * resource.
 */
package com.nordevia.view.interfaces;

import android.widget.TimePicker;

public interface OnDialogButtonClickListener {
    public void onOkayClick();
    public void onAcceptClick(String value, int day, int month, int year);
    public void onTimePicked(TimePicker view);
    public void onEditTarget();
    public void onFitSelect(String option);
    public void onCoachSubmit(String name, String phone, String city, String country, String message);
    public void onMoodSelect(String mood,int iconResId);
}
