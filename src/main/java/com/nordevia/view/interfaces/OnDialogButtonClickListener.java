package com.nordevia.view.interfaces;

import android.widget.TimePicker;

/**
 * Covers several dialog kinds, so an implementer must supply every callback, even unused ones.
 */
public interface OnDialogButtonClickListener {
    public void onOkayClick();
    public void onAcceptClick(String result1, int result2, int result3, int result4);
    public void onTimePicked(TimePicker view);
    public void onEditTarget();
    public void onFitSelect(String str);
    public void onCoachSubmit(String edt1, String edt2, String edt3, String edt4, String spnshort);
    public void onMoodSelect(String str,int int1);
}
