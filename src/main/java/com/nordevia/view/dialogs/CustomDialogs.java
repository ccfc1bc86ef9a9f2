/*
 * Builds the app's small modal screens, either as an AlertDialog or as a focusable PopupWindow,
 * and reports the user's choices back through the one OnDialogButtonClickListener given to the
 * constructor. Each public method inflates its own layout, wires its click handlers and shows the
 * result at once, so a caller only constructs the object and calls one method. The inflater,
 * layout, builder, dialog and popup are instance fields that each call overwrites. The target
 * editor and the reminder picker read stored settings from LocalStorage and CommonStorage as JSON
 * strings and write them back in the same form.
 */
package com.nordevia.view.dialogs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.LocalStorage;
import com.nordevia.utils.NHLogger;
import com.nordevia.view.activities.SelectHabit;
import com.nordevia.view.interfaces.OnDialogButtonClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialogs {

    /**
     * State shared by all dialog methods; click handlers read alertDialog and popupWindow when
     * they fire, not when they are created, so they dismiss whichever window the most recent call
     * stored.
     */
    Context context;
    AlertDialog.Builder alertDialogBuilder;
    View layout;
    LayoutInflater inflater;
    AlertDialog alertDialog;
    PopupWindow popupWindow;
    OnDialogButtonClickListener listener;

    /**
     * The listener is the only channel back to the caller: every result leaves through it, and a
     * dialog closed by back or an outside touch reports nothing.
     */
    public CustomDialogs(Context context, OnDialogButtonClickListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shows a centred, 512-pixel-wide popup for entering one value; day, month and year are not
     * displayed but are passed back unchanged with the typed text, so the caller can tell which
     * date the value belongs to.
     */
    public void updateDialog(String title, String unit, final int day, final int month, final int year){
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.update_dialog, null);
        // The last argument makes the popup focusable, so the EditText can take keyboard input;
        // together with setOutsideTouchable, a tap outside closes it without calling the listener.
        popupWindow = new PopupWindow(layout, 512, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        TextView titleTV = (TextView)layout.findViewById(R.id.ud_title);
        TextView unitTV = (TextView)layout.findViewById(R.id.ud_unit);
        final EditText value = (EditText)layout.findViewById(R.id.ud_value);
        Button submitBtn = (Button)layout.findViewById(R.id.ud_submit);
        // Keeps the first character as given and lowercases the rest, so a title of "WALK" becomes
        // "Update Walk".
        titleTV.setText("Update "+title.substring(0, 1) + title.substring(1).toLowerCase());
        unitTV.setText(unit);
        // The field starts at "0", so pressing Okay without typing still reports "0" rather than
        // an empty string.
        value.setText("0");
        submitBtn.setText("Okay");
        submitBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The text is passed on raw; any parsing or range check is left to the listener.
                listener.onAcceptClick(value.getText().toString(), day, month, year);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows a cancelable grid of six mood icons; tapping one closes the dialog and hands the
     * listener the mood's display string and a drawable id.
     */
    public void moodDialog(){
        inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.dialog_mood, null);
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setCancelable(true);
        alertDialog = alertDialogBuilder.create();
        ImageView happy = (ImageView)layout.findViewById(R.id.dm_happy);
        ImageView sad = (ImageView) layout.findViewById(R.id.dm_sad);
        ImageView confused = (ImageView) layout.findViewById(R.id.dm_confused);
        ImageView feverish = (ImageView) layout.findViewById(R.id.dm_fever);
        ImageView tired = (ImageView) layout.findViewById(R.id.dm_tired);
        ImageView angry = (ImageView) layout.findViewById(R.id.dm_angry);

        happy.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Dismissal comes before the callback in each handler, so the listener may open
                // another dialog, such as moodMessage, without the two overlapping.
                alertDialog.dismiss();
                // Only the happy mood passes ic_happy; every other mood below passes ic_sad as its
                // icon.
                listener.onMoodSelect(context.getResources().getString(R.string.mood_happy), R.drawable.ic_happy);
            }
        });
        sad.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                alertDialog.dismiss();
                listener.onMoodSelect(context.getResources().getString(R.string.mood_sad), R.drawable.ic_sad);
            }
        });
        confused.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                alertDialog.dismiss();
                listener.onMoodSelect(context.getResources().getString(R.string.mood_confused), R.drawable.ic_sad);
            }
        });
        feverish.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                alertDialog.dismiss();
                listener.onMoodSelect(context.getResources().getString(R.string.mood_feverish), R.drawable.ic_sad);
            }
        });
        tired.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                alertDialog.dismiss();
                listener.onMoodSelect(context.getResources().getString(R.string.mood_tired), R.drawable.ic_sad);
            }
        });
        angry.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                alertDialog.dismiss();
                listener.onMoodSelect(context.getResources().getString(R.string.mood_angry), R.drawable.ic_sad);
            }
        });

        alertDialog.show();
    }

    /**
     * Opens the two-tab target editor: six rows of targets, three fixed habits (duration, steps,
     * calories) and three user-chosen habits loaded from LocalStorage, plus a tab whose icons jump
     * to SelectHabit to replace a chosen habit.
     */
    public void editTarget(){
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_edit_target2, null);
        popupWindow = new PopupWindow(layout, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        final LinearLayout editSec = (LinearLayout)layout.findViewById(R.id.det_edit_sec);
        final LinearLayout changeSec = (LinearLayout)layout.findViewById(R.id.det_change_sec);
        final TextView changeHabits = (TextView)layout.findViewById(R.id.det_change_habits);
        final TextView editTargets = (TextView)layout.findViewById(R.id.det_edit_targets);
        TextView zeroHint = (TextView)layout.findViewById(R.id.det_zero_title);
        TextView oneHint = (TextView)layout.findViewById(R.id.det_one_title);
        TextView twoHint = (TextView)layout.findViewById(R.id.det_two_title);
        TextView threeHint = (TextView)layout.findViewById(R.id.det_three_title);
        TextView fourHint = (TextView)layout.findViewById(R.id.det_four_title);
        TextView fiveHint = (TextView)layout.findViewById(R.id.det_five_title);
        final EditText zero = (EditText)layout.findViewById(R.id.det_zero);
        final EditText one = (EditText)layout.findViewById(R.id.det_one);
        final EditText two = (EditText)layout.findViewById(R.id.det_two);
        final EditText three = (EditText)layout.findViewById(R.id.det_three);
        final EditText four = (EditText)layout.findViewById(R.id.det_four);
        final EditText five = (EditText)layout.findViewById(R.id.det_five);
        ImageView habitOne = (ImageView)layout.findViewById(R.id.det_habit_one);
        ImageView habitTwo = (ImageView)layout.findViewById(R.id.det_habit_two);
        ImageView habitThree = (ImageView)layout.findViewById(R.id.det_habit_three);
        Button save = (Button)layout.findViewById(R.id.det_save);
        Button cancel = (Button)layout.findViewById(R.id.det_cancel);

        // Each stored habit is a JSON object string; the code relies on its "name", "target" and
        // "icon" keys.
        String oneStr = LocalStorage.getInstance(context).getHabitOne();
        String twoStr = LocalStorage.getInstance(context).getHabitTwo();
        String threeStr = LocalStorage.getInstance(context).getHabitThree();

        String meditationStr = LocalStorage.getInstance(context).getHabitMeditation();
        String walkStr = LocalStorage.getInstance(context).getHabitWalk();
        String calStr = LocalStorage.getInstance(context).getHabitCalories();

        // If any of the six strings fails to parse, everything up to the matching catch is
        // skipped, so the rows stay empty and Save gets no handler, while the tabs and Cancel are
        // still wired below.
        try {
            final JSONObject oneObj = new JSONObject(oneStr);
            final JSONObject twoObj = new JSONObject(twoStr);
            final JSONObject threeObj = new JSONObject(threeStr);

            final JSONObject walkObj = new JSONObject(walkStr);
            final JSONObject calObj = new JSONObject(calStr);
            final JSONObject medObj = new JSONObject(meditationStr);

            // Rows zero to two get fixed labels for the meditation, walk and calorie habits; rows
            // three to five take their labels from the chosen habits' "name" values.
            zeroHint.setText("Duration");
            oneHint.setText("Steps");
            twoHint.setText("Calories");

            threeHint.setText(oneObj.optString("name"));
            fourHint.setText(twoObj.optString("name"));
            fiveHint.setText(threeObj.optString("name"));

            zero.setText(medObj.optString("target"));
            one.setText(walkObj.optString("target"));
            two.setText(calObj.optString("target"));
            three.setText(oneObj.optString("target"));
            four.setText(twoObj.optString("target"));
            five.setText(threeObj.optString("target"));

            // The "icon" value is used directly as a drawable resource id, so the stored JSON must
            // hold an id that is valid in the current build.
            habitOne.setImageDrawable(context.getResources().getDrawable(oneObj.optInt("icon")));
            habitTwo.setImageDrawable(context.getResources().getDrawable(twoObj.optInt("icon")));
            habitThree.setImageDrawable(context.getResources().getDrawable(threeObj.optInt("icon")));

            // Each of the three icons opens SelectHabit with POS 0, 1 or 2 for the slot being
            // replaced and EDIT true, then closes the popup; the targets typed so far are not
            // saved.
            habitOne.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Log.d("Edit Dialog ==>", "Habit One Clicked");
                    Intent selectHabitIntent = new Intent(context, SelectHabit.class);
                    selectHabitIntent.putExtra("POS", 0);
                    selectHabitIntent.putExtra("EDIT", true);
                    context.startActivity(selectHabitIntent);
                    popupWindow.dismiss();
                }
            });

            habitTwo.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent selectHabitIntent = new Intent(context, SelectHabit.class);
                    selectHabitIntent.putExtra("POS", 1);
                    selectHabitIntent.putExtra("EDIT", true);
                    context.startActivity(selectHabitIntent);
                    popupWindow.dismiss();
                }
            });

            habitThree.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent selectHabitIntent = new Intent(context, SelectHabit.class);
                    selectHabitIntent.putExtra("POS", 2);
                    selectHabitIntent.putExtra("EDIT", true);
                    context.startActivity(selectHabitIntent);
                    popupWindow.dismiss();
                }
            });

            // Save writes all six targets back whether or not they changed; the objects being
            // updated are the ones parsed when the popup opened.
            save.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    try {
                        String zeroText = zero.getText().toString();
                        // Entering "007" as the duration target sends the debug log by e-mail instead of saving
                        if(zeroText != null && zeroText.equals("007")){
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("text/html");
                            String note = "<b>Privacy Note: This app will not (and will not allow any third party to) use the this debug Service to track, collect or upload any data that personally identifies you as an individual (such as a name, email address or billing information), or other data which can be reasonably linked to such information." +
                                    "However, this app may capture the values those are required for debugging purposes and include in this email. You may glance through the contents below and by sending this email we consider you agreed to share the information with us.</b>";
                            String to[] = new String[] {"support@helpdesk.example"};
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    "Nuhabits " + CommonUtils.getApplicationVersionName(context) + " " + CommonUtils.getDeviceName() + " " + CommonUtils.getOSVAndBuildVersion());

                            String logData = "";
                            try {
                                logData = CommonUtils.getStringFromFile(NHLogger.getLoggerPath());
                            }catch (Exception ee){
                                // No Need to handle
                            }

                            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(note + " <br><br>" + logData));
                            context.startActivity(emailIntent);
                            popupWindow.dismiss();
                        }else {
                            // Targets are stored as the raw strings from the EditTexts, not as
                            // numbers, and empty text is stored as an empty target.
                            walkObj.put("target", one.getText().toString());
                            calObj.put("target", two.getText().toString());
                            oneObj.put("target", three.getText().toString());
                            twoObj.put("target", four.getText().toString());
                            threeObj.put("target", five.getText().toString());

                            medObj.put("target", zero.getText().toString());

                            // Each object is written back to the same slot it was read from, so
                            // row order and storage slot must stay matched if rows are added or
                            // moved.
                            LocalStorage.getInstance(context).setHabitWalk(walkObj.toString());
                            LocalStorage.getInstance(context).setHabitCalories(calObj.toString());
                            LocalStorage.getInstance(context).setHabitMeditation(medObj.toString());

                            LocalStorage.getInstance(context).setHabitOne(oneObj.toString());
                            LocalStorage.getInstance(context).setHabitTwo(twoObj.toString());
                            LocalStorage.getInstance(context).setHabitThree(threeObj.toString());

                            // The popup is closed before onEditTarget fires, so the listener's
                            // refresh runs against the newly stored values.
                            popupWindow.dismiss();
                            listener.onEditTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The targets tab is shown first; the two tab labels below swap visibility and
        // white/translucent colours so that only one section is visible.
        editSec.setVisibility(View.VISIBLE);


        changeHabits.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
               editTargets.setTextColor(context.getResources().getColor(R.color.translucent));
               changeHabits.setTextColor(context.getResources().getColor(R.color.white));
               editSec.setVisibility(View.GONE);
               changeSec.setVisibility(View.VISIBLE);
            }
        });

        editTargets.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            editTargets.setTextColor(context.getResources().getColor(R.color.white));
            changeHabits.setTextColor(context.getResources().getColor(R.color.translucent));
                editSec.setVisibility(View.VISIBLE);
                changeSec.setVisibility(View.GONE);
            }
        });

        // Cancel only closes the popup; nothing typed is stored and the listener is not told.
        cancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows a cancelable message with a drawable resource id as its icon; the OK button only
     * closes it and calls no listener method.
     */
    public void moodMessage(String msg, int icon){
        inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.dialog_mood_message, null);
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setCancelable(true);
        alertDialog = alertDialogBuilder.create();
        ImageView moodIcon = (ImageView)layout.findViewById(R.id.dmm_mood);
        TextView moodMsg = (TextView)layout.findViewById(R.id.dmm_message);
        Button okayBtn = (Button)layout.findViewById(R.id.dmm_ok_btn);

        moodMsg.setText(msg);
        moodIcon.setImageDrawable(context.getResources().getDrawable(icon));

        okayBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Shows a BMI value cut to at most two decimal places, and tells the listener through
     * onOkayClick when OK is pressed.
     */
    public void bmiDialog(float bmiVal){
        inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.dialog_bmi, null);
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setCancelable(true);
        alertDialog = alertDialogBuilder.create();
        TextView bmi_tv = (TextView)layout.findViewById(R.id.db_bmi);
        // The float's own string form is split at the dot; the fraction is truncated, not rounded,
        // so 22.456789 shows as "22.45" and 25.5 stays "25.5".
        String bmiString = ""+bmiVal;
        // Show the value with at most two decimal places
        StringTokenizer tokenizer = new StringTokenizer(bmiString, ".");
        String integerPart = tokenizer.nextToken();
        String fractionPart = tokenizer.nextToken();
        if(fractionPart.length() > 2){
            bmi_tv.setText(integerPart+"."+fractionPart.substring(0, 2));
        }else{
            bmi_tv.setText(integerPart+"."+fractionPart);
        }
        Button okayBtn = (Button)layout.findViewById(R.id.db_ok_btn);
        okayBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                alertDialog.dismiss();
                listener.onOkayClick();
            }
        });

        alertDialog.show();
    }

    /**
     * Collects contact details for a coach request and hands all five fields to onCoachSubmit only
     * after the required ones are filled.
     */
    public void coachDialog(){
        inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.dialog_coach, null);
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setCancelable(true);
        alertDialog = alertDialogBuilder.create();
        final EditText name = (EditText)layout.findViewById(R.id.dc_name);
        final EditText phone = (EditText)layout.findViewById(R.id.dc_phone);
        final EditText city = (EditText)layout.findViewById(R.id.dc_city);
        final EditText country = (EditText)layout.findViewById(R.id.dc_country);
        final EditText message = (EditText)layout.findViewById(R.id.dc_msg);
        Button submit = (Button)layout.findViewById(R.id.dc_submit);
        try {
            // The name comes from the stored user details and is made read-only by removing its
            // key listener; if those details cannot be parsed, the name field stays empty and
            // editable.
            JSONObject userData = new JSONObject(CommonStorage.getInstance(context).getUserDetails());
            name.setText(userData.optString("name"));
            name.setKeyListener(null);
        }catch (Exception e){
            e.printStackTrace();
        }

        submit.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The checks run in order (phone, city, country, message) and stop at the first
                // empty field with a toast, leaving the dialog open; only length is checked, so a
                // single space passes and the name is not checked at all.
                if(phone.getText().toString().length() == 0){
                    Toast.makeText(context, "Please enter a valid phone number!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(city.getText().toString().length() == 0){
                    Toast.makeText(context, "Please enter a valid city!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(country.getText().toString().length() == 0){
                    Toast.makeText(context, "Please enter a valid country!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(message.getText().toString().length() == 0){
                    Toast.makeText(context, "Please enter a message!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog is closed before the listener is called, so a failed send must be
                // reported by the listener itself.
                alertDialog.dismiss();
                listener.onCoachSubmit(name.getText().toString(), phone.getText().toString(), city.getText().toString(), country.getText().toString(), message.getText().toString());
            }
        });

        alertDialog.show();
    }

    /**
     * Shows a 24-hour time picker 172 pixels below the top of the window, preset from the stored
     * reminder JSON, and saves the chosen hour and minute back into that JSON.
     */
    public void reminderDialog() {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.dialog_reminder, null);
        popupWindow = new PopupWindow(layout, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(layout, Gravity.TOP, 0, 172);
        final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.dr_timePicker);
        final String remindStr = CommonStorage.getInstance(context).getReminderTime();
        // Both values default to 0, and optInt also gives 0 for a missing key, so a missing or
        // unreadable reminder presets the picker to 00:00.
        int hour = 0, min = 0;

        try {
            JSONObject reminder = new JSONObject(remindStr);
            hour = reminder.optInt("hour");
            min = reminder.optInt("min");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();
        try {
            // The string is built without zero padding, e.g. hour 7 and min 5 give "7:5", which
            // the default lenient parse still reads as 07:05; the Calendar then returns those two
            // fields for the picker.
            Date time = sdf.parse(hour+":"+min);
            System.out.println("Date Parsed ==> "+hour+":"+min+" - - "+time);
            cal.setTime(time);
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setIs24HourView(true);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        Button okay = (Button) layout.findViewById(R.id.dr_submit);

        okay.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                int newHour = timePicker.getCurrentHour();
                int newMin = timePicker.getCurrentMinute();
                try {
                    // The stored string is parsed again rather than rebuilt from scratch, so any
                    // keys besides hour and min are kept.
                    JSONObject newReminder = new JSONObject(remindStr);
                    newReminder.put("hour", newHour);
                    newReminder.put("min", newMin);

                    // The listener is told only after the new time is stored; if the stored string
                    // could not be parsed, nothing is saved and onOkayClick is skipped, but the
                    // popup still closes below.
                    CommonStorage.getInstance(context).setReminderTime(newReminder.toString());
                    listener.onOkayClick();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Uses the reminder layout with no preset time and stores nothing; the TimePicker itself is
     * handed to onTimePicked, so the listener must read its hour and minute before relying on the
     * closed popup.
     */
    public void genericTimePickerDialog() {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.dialog_reminder, null);
        popupWindow = new PopupWindow(layout, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(layout, Gravity.TOP, 0, 172);
        final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.dr_timePicker);
        Button okay = (Button) layout.findViewById(R.id.dr_submit);
        okay.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                listener.onTimePicked(timePicker);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Asks a yes/no question and reports the answer to onFitSelect as the literal strings "YES" or
     * "NO", which callers compare against.
     */
    public void fitConfirmation(){
        inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.fit_account_confirmation_dialog, null);
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        // Because the dialog is cancelable, back or an outside tap closes it without either answer
        // reaching the listener.
        alertDialogBuilder.setCancelable(true);
        alertDialog = alertDialogBuilder.create();
        Button no = (Button) layout.findViewById(R.id.facd_no);
        Button yes = (Button) layout.findViewById(R.id.facd_yes);

        no.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                alertDialog.dismiss();
                listener.onFitSelect("NO");
            }
        });
        yes.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                alertDialog.dismiss();
                listener.onFitSelect("YES");
            }
        });

        alertDialog.show();
    }
}
