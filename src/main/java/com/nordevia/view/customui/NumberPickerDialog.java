/*
 * Wraps a dialog with a circular number picker for choosing an hour or minute count. The caller
 * sets the starting number, the maximum, the mode and the listener, then calls showNumberPicker,
 * which copies number and maximum into the picker. Pressing the set button passes the picker's
 * current number to the listener and dismisses the dialog; dismissing it any other way reports
 * nothing.
 */
package com.nordevia.view.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.nordevia.nuhabits.R;

public class NumberPickerDialog {

    /**
     * Starting value for the picker. It is never updated from the picker, so getNumber returns
     * what was set, not what was chosen.
     */
    private int number;
    private int maxValue;

    public static final int NUMBER_PICKER_MODE_HOUR = 0;
    public static final int NUMBER_PICKER_MODE_MINUTE = 1;

    private Dialog dialog = null;
    private Context context = null;
    /**
     * Holds one of the NUMBER_PICKER_MODE constants by convention; nothing here checks it or
     * changes the dialog because of it.
     */
    private int mode = 0;

    private NumberPickerDialogListener numberPickerDialogListener;

    public NumberPickerDialog(Context context) {
        this.context = context;
    }

    public void setNumberPickerDialogListener(NumberPickerDialogListener numberPickerDialogListener) {
        this.numberPickerDialogListener = numberPickerDialogListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
    public int getMode(){ return mode;}

    /**
     * The setters must be called before this, because values are copied into the picker only when
     * the dialog is built; each call creates a new dialog.
     */
    public void showNumberPicker() {

        dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_number_picker_dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        final CircledPicker circledPicker = (CircledPicker) dialog.findViewById(R.id.circle_picker_min_hr);
        if(circledPicker != null) {
            circledPicker.setMaxValue(maxValue);
            circledPicker.setValue(number);
        }

        CButton btnSet = (CButton)dialog.findViewById(R.id.btn_set_min_hr);
        if(btnSet != null) {
            btnSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(numberPickerDialogListener != null) {
                        // Reads the picker's number at the moment of the tap, so the listener gets
                        // the user's choice rather than the starting value.
                        numberPickerDialogListener.OnNumberSelected(circledPicker.getNumber());
                    }
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    public void setNumber(int number) {
        this.number = number;
    }
    public int getNumber() { return this.number; }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }


    public static interface NumberPickerDialogListener {
        public void OnNumberSelected(int number);
    }
}
