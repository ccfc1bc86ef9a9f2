/*
 * Screen for creating a new habit or editing an existing one; the mode is set by whether the
 * launching Intent carries a "habitId" extra. onCreate wires the form: edit mode fills the fields
 * from the stored habit and locks the title, while create mode loads suggestions from a raw JSON
 * resource into an autocomplete that fills the other fields when one is picked. The submit button
 * checks the form and the reminder view, builds a JSON habit record, puts it into NHDataManager's
 * global list, sets up reminders and finishes with a result code and the habit id. Five icon slots
 * share one check-mark selection; with no icon chosen, a two-letter text image is rendered to a
 * private file instead.
 */
package com.nordevia.view.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.NHLogger;
import com.nordevia.view.customui.CButton;
import com.nordevia.view.customui.CEdittext;
import com.nordevia.view.customui.ReminderSettingView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Meant to be started for a result: on a successful submit it sets one of the two result codes
 * below with a "habitId" extra and finishes; on back or on an exception no result is set here.
 */
public class CreateHabitActivity extends AppCompatActivity {

    private static final String LOG_TAG             = "CHBITA";
    /**
     * Result code for a newly created habit; ACTIVITY_RESULT_CODE_HABIT_UPDATED (102) is used when
     * an existing habit was replaced.
     */
    public static final int ACTIVITY_RESULT_CODE_HABIT_CREATED      = 101;
    public static final int ACTIVITY_RESULT_CODE_HABIT_UPDATED      = 102;

    private ArrayList<JSONObject> habitSuggestions;
    /**
     * The three arrays are parallel by slot index 0..4: slot i shows the image imageNames[i] in
     * holderIds[i], and its selection is the visibility of greenCheckMarkHolderIds[i].
     */
    int[] holderIds = new int[]{R.id.mnh_habit_col1_img, R.id.mnh_habit_col2_img, R.id.mnh_habit_col3_img, R.id.mnh_habit_col4_img, R.id.mnh_habit_col5_img};
    int[] greenCheckMarkHolderIds = new int[]{R.id.mnh_habit_col1__check_img, R.id.mnh_habit_col2__check_img, R.id.mnh_habit_col3__check_img, R.id.mnh_habit_col4__check_img, R.id.mnh_habit_col5__check_img};
    String[] imageNames = {"hbit_icn_healthy_food","hbit_icn_make_decision","hbit_icn_sports_mode","hbit_icn_stop_sign","hbit_icn_yoga"};
    /**
     * Set to true only when a habitId extra is present; it locks the title, relabels the submit
     * button, skips the duplicate-title check and makes submit remove the old habit before adding
     * the rebuilt one.
     */
    private boolean isEditMode = false;
    // UI references.
    LinearLayout viewRoot   =null;
    /**
     * Stays null in create mode. The submit handler declares its own local of the same name, so
     * that lookup does not touch this field.
     */
    private HabitObject habitObject       =null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_habit);
        // The extra's presence alone picks the mode; its value is then used to fetch the stored
        // habit.
        String habitId = this.getIntent().getStringExtra("habitId");
        TitleBarView titleBarView = (TitleBarView) this.findViewById(R.id.tbar_activity_title);
        if(titleBarView != null)
        {
            ImageButton backButton = (ImageButton) titleBarView.findViewById(R.id.btn_hbit_tracker_back);
            if( backButton != null)
            {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CreateHabitActivity.this.onBackPressed();
                    }
                });
            }
            if(habitId != null)
            {
                titleBarView.setTitle("Update your habit");
            }
            else
            {
                titleBarView.setTitle("Create your habit");
            }
            titleBarView.hideRightSideButtons();
        }

        final AutoCompleteTextView etHabitTitle = (AutoCompleteTextView) this.findViewById(R.id.atv_habit_title);
        final CEdittext etHabitDesc = (CEdittext) this.findViewById(R.id.et_habit_description);
        final CEdittext etTrackingQuestion = (CEdittext) this.findViewById(R.id.et_tracking_question);
        final ReminderSettingView reminderSettingView = (ReminderSettingView) this.findViewById(R.id.rsv_reminder_settings);
        final RadioButton rbTargetTemplate = (RadioButton) this.findViewById(R.id.radio_target);
        final RadioButton rbYesNo = (RadioButton) this.findViewById(R.id.radio_yesnomaybe);
        if(habitId != null)
        {
            CommonUtils.trackEvent("Habit","Edit","Habit Edit " + habitId);
            isEditMode = true;
            // If no habit has this ID, the fields stay empty but the screen still behaves as edit
            // mode.
            habitObject = NHDataManager.getInstance().getHabitWithID(habitId);
            if ( habitObject != null)
            {
                String habitTitle = habitObject.getName();
                String habitDesc = habitObject.getHabitDescription();
                String trackingQuestion = habitObject.dataCaptureDescription();
                String trackTemplateID = habitObject.getDataCaptureTemplateID();
                etHabitTitle.setText(habitTitle);
                // Always disables the title here, since isEditMode was just set; the habit ID is
                // built from the title on submit, so a changed title would yield a different ID
                // instead of updating this habit.
                etHabitTitle.setEnabled(!isEditMode);
                etHabitDesc.setText(habitDesc);
                etTrackingQuestion.setText(trackingQuestion);
                this.setDefaultIconText();
                reminderSettingView.setHabitObject(habitObject);
                reminderSettingView.populateReminderValues();
                // Only the numeric auto template maps to the target radio button; any other or
                // missing template ID shows the yes/no option.
                if(trackTemplateID != null && trackTemplateID.equals("tpl_single_numeric_auto"))
                {
                    rbTargetTemplate.setChecked(true);
                    rbYesNo.setChecked(false);
                }
                else
                {
                    rbTargetTemplate.setChecked(false);
                    rbYesNo.setChecked(true);
                }
                String iconName = habitObject.getIconName();
                setSelectedIconCheckMark(iconName);

            }
            Log.v(LOG_TAG,"Create Habit launched with Id" + habitId);
        }
        else
        {
            /*
            *This block will be executed when user wants to create a new habit*/
            CommonUtils.trackEvent("Habit","Add","Create New User Habit");
            // Must run before setHabitSuggestionsAutoComplete, which reads habitSuggestions and
            // installs no adapter while it is null.
            populateHabitSuggestions();
            this.setHabitSuggestionsAutoComplete();
            etHabitTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Log.v(LOG_TAG, "Item Clicked " + position);
                    // When this fires, the field already holds the picked suggestion's name, which
                    // is then matched case-insensitively against the suggestion list.
                    String title = etHabitTitle.getText().toString();
                    Log.v(LOG_TAG, "Title is " + title);
                    CreateHabitActivity.this.populateAllFieldsWithSuggestion(title);
                    InputMethodManager inputManager =
                            (InputMethodManager) CreateHabitActivity.this.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    View focusedView = CreateHabitActivity.this.getCurrentFocus();
                    // Hides the soft keyboard so the filled-in fields below are visible; with no
                    // focused view there is no window token to hide from.
                    if (focusedView != null) {
                        inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // The title just changed, so the preview of the generated icon text is
                    // refreshed.
                    CreateHabitActivity.this.setDefaultIconText();
                }
            });

            etHabitTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the suggestion list on a tap even before the user types anything.
                    etHabitTitle.showDropDown();
                }
            });

            etHabitTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Recomputes the icon preview only when focus leaves the title, not on each
                    // keystroke.
                    if(!hasFocus)
                    {
                        CreateHabitActivity.this.setDefaultIconText();
                    }
                }
            });

        }
        if( reminderSettingView != null)
        {
            // In edit mode this passes the same habit again; in create mode it passes null until
            // submit binds the new habit object.
            reminderSettingView.setHabitObject(habitObject);
        }

        CButton btnCreateHabit = (CButton) this.findViewById(R.id.btn_create_habit);
        if( btnCreateHabit != null)
        {
            if(isEditMode)
            {
                btnCreateHabit.setText("Update Habit");
            }
            btnCreateHabit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The form fields are checked first and show their own errors; the reminder
                    // view is only checked when they pass, and its failure is reported with a
                    // toast.
                    boolean userInputValid = validateUserInput() ;
                    if(userInputValid)
                    {
                        boolean reminderValid = reminderSettingView.validateUserInput();
                        if(!reminderValid)
                        {
                            Toast.makeText(CreateHabitActivity.this,"Alarm pattern not recognized.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String title = etHabitTitle.getText().toString();
                        String description = etHabitDesc.getText().toString();
                        String trackingQn = etTrackingQuestion.getText().toString();
                        // The ID is derived from the title, so "Yoga" becomes "HBIT_USER_Yoga".
                        // Two habits with the same title share an ID, and in edit mode the locked
                        // title reproduces the existing ID.
                        String habitId = "HBIT_USER_" + title;
                        HabitObject habitObject = NHDataManager.getInstance().getHabitWithID(habitId);
                        // Duplicates are rejected only in create mode; in edit mode finding the
                        // same ID is expected, because that habit is about to be replaced.
                        if( habitObject != null && !isEditMode ) {
                            Toast.makeText(CreateHabitActivity.this,"Habit with same title already " +
                                            "exist." + " " +
                                            "Please give a different title.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try
                        {
                            JSONObject newHabit = new JSONObject();
                            // Collects a subset of the record for the analytics event below;
                            // detail_template, isPublic and the dropdown map are not copied into
                            // it.
                            Hashtable<String,String>  trackAttrs = new Hashtable<String,String>();
                            //ID
                            newHabit.put("ID",habitId);
                            trackAttrs.put("ID",habitId);

                            //Name
                            newHabit.put("name",title);
                            trackAttrs.put("name",title);

                            //Description
                            newHabit.put("description",description);
                            trackAttrs.put("description",description);
                            // Returns one of the five image names, or null when no check mark is
                            // visible.
                            String iconStr = getSelectedIcon();
                            String iconFileName = HabitObject.getIconFileNameForHabitId(habitId);
                            if( iconStr == null)
                            {
                                iconStr = "file://" + iconFileName;
                            }
                            if(iconStr.startsWith("file://"))
                            {
                                CreateHabitActivity.this.makeImageFromText(getDefaultIconText(),
                                        iconFileName);
                            }

                            newHabit.put("icon",iconStr);
                            trackAttrs.put("icon",iconStr);

                            // These two values are the same for every habit built here.
                            newHabit.put("detail_template","tpl_gift_box");
                            newHabit.put("isPublic",true);
                            RadioGroup rgTemplateTarget =
                                    (RadioGroup) CreateHabitActivity.this.findViewById(R.id.rg_tracking_template);
                            // The target option stores the numeric auto template with no tracking
                            // question, which matches validateUserInput skipping the question
                            // check for that option.
                            if( rgTemplateTarget !=null && rgTemplateTarget.getCheckedRadioButtonId() == R.id.radio_target )
                            {
                                newHabit.put("data_capture_template",
                                        "tpl_single_numeric_auto");
                                trackAttrs.put("data_capture_template",
                                        "tpl_single_numeric_auto");
                            }
                            else
                            {
                                //Default tracker is a no/attempted/yes dropdown
                                newHabit.put("data_capture_template",
                                        "tpl_dropdown");
                                trackAttrs.put("data_capture_template",
                                        "tpl_dropdown");
                                newHabit.put("data_capture_description",
                                        trackingQn);
                                // The dropdown options are stored in order no, attempted, yes,
                                // scoring 0, 50 and 100 points.
                                JSONArray arrayDropDowns = new JSONArray();
                                JSONObject objectNo = new JSONObject();
                                objectNo.put("qn","no");
                                objectNo.put("pts",0);
                                arrayDropDowns.put(objectNo);
                                JSONObject objectAttempted = new JSONObject();
                                objectAttempted.put("qn","attempted");
                                objectAttempted.put("pts",50);
                                arrayDropDowns.put(objectAttempted);
                                JSONObject objectYes = new JSONObject();
                                objectYes.put("qn","yes");
                                objectYes.put("pts",100);
                                arrayDropDowns.put(objectYes);
                                newHabit.put("dropdown_map",arrayDropDowns);

                            }

                            // Built from the finished JSON record; the habit's ID comes from the
                            // "ID" key set above.
                            HabitObject newHabitObject = new HabitObject(newHabit);
                            if(isEditMode)
                            {
                                trackAttrs.put("isNew","no");
                                //remove the existing habit which the user is going to edit
                                NHDataManager.getInstance().removeHabitFromGlobalList(habitId);
                            }
                            else
                            {
                                trackAttrs.put("isNew","yes");
                            }
                            CommonUtils.trackEventWithAttrs("Habit","Create Habit",isEditMode?"Edited User Habit":
                                    "Created New Habit",trackAttrs);
                            // The reminder view is rebound to the new object before setting up
                            // reminders, so they attach to the habit that is added to the list
                            // next.
                            reminderSettingView.setHabitObject(newHabitObject);
                            reminderSettingView.setupReminderWithUserInput();
                            NHDataManager.getInstance().addHabitToGlobalList(newHabitObject);

                            Intent data = new Intent();
                            // The caller gets back the habit's ID, which for this record is the
                            // title-based ID built above.
                            data.putExtra("habitId",newHabitObject.getHabitID());
                            if(isEditMode)
                            {
                                // Only an edit reloads the user's habit list before returning.
                                NHDataManager.getInstance().reloadMyHabits();
                                CreateHabitActivity.this.setResult(ACTIVITY_RESULT_CODE_HABIT_UPDATED,
                                        data);
                            }
                            else {
                                CreateHabitActivity.this.setResult(ACTIVITY_RESULT_CODE_HABIT_CREATED,
                                        data);
                            }
                            CreateHabitActivity.this.finish();
                        }
                        catch (Exception ex)
                        {
                            // Any failure while building or saving is logged, and the activity
                            // stays open with no result set.
                            NHLogger.logInfo("Exception while creating habit :" + Log.getStackTraceString(ex));
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
        //Add onclick listeners to icons
        for(int index = 0;index < 5;index++) {

            ImageView iconView =(ImageView)this.findViewById(holderIds[index]);
            if( iconView != null)
            {
                iconView.setTag(new Integer(index));
                iconView.setImageResource(CommonUtils.getResourceIDByName(imageNames[index]));
            }

            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer indexTag = (Integer) view.getTag();
                    if(indexTag != null)
                    {
                        makeChecked(indexTag);
                    }
                }
            });

        }
    }

    /**
     * Flips the slot's check mark, so tapping an already selected icon clears the selection.
     */
    private void toggleCheckMark(int index)
    {
        ImageView checkmark = (ImageView)findViewById(greenCheckMarkHolderIds[index]);
        if(checkmark != null)
        {
            if(checkmark.getVisibility() == View.VISIBLE)
                checkmark.setVisibility(View.GONE);
            else
                checkmark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses GONE; setSelectedIconCheckMark uses INVISIBLE, and getSelectedIcon treats both as not
     * selected because it only looks for VISIBLE.
     */
    private void resetCheckMark(int index)
    {
        ImageView checkmark = (ImageView)findViewById(greenCheckMarkHolderIds[index]);
        if(checkmark != null)
            checkmark.setVisibility(View.GONE);

    }


    /**
     * Toggles the tapped slot and hides the rest, so at most one check mark is visible. Tapping
     * slot 2 then slot 2 again leaves none selected; tapping 2 then 4 leaves only 4.
     */
    private  void makeChecked(int index)
    {
        toggleCheckMark(index);
        for(int i = 0;i < greenCheckMarkHolderIds.length;i++)
        {
            if(i == index)
                continue;

            resetCheckMark(i);
        }
    }

    private String getSelectedIcon()
    {
        // Returns the image name of the first visible check mark in slot order; makeChecked keeps
        // that to at most one.
        for(int i = 0;i < greenCheckMarkHolderIds.length;i++)
        {
            ImageView checkmark = (ImageView)findViewById(greenCheckMarkHolderIds[i]);
            if(checkmark != null && checkmark.getVisibility() == View.VISIBLE)
                return imageNames[i];
        }
        return null;
    }

    /**
     * All checks run without an early return, so every invalid field shows its error at once.
     */
    private boolean validateUserInput()
    {
        boolean shouldTargetValidate = true;
        final AutoCompleteTextView etHabitTitle = (AutoCompleteTextView) this.findViewById(R.id.atv_habit_title);
        final CEdittext etHabitDesc = (CEdittext) this.findViewById(R.id.et_habit_description);
        final CEdittext etTrackingQuestion = (CEdittext) this.findViewById(R.id.et_tracking_question);
        final RadioGroup rgTemplateTarget = (RadioGroup) this.findViewById(R.id.rg_tracking_template);

        // Choosing the target template turns off the tracking question check, since that template
        // stores no question.
        if(rgTemplateTarget!=null && rgTemplateTarget.getCheckedRadioButtonId() == R.id.radio_target )
        {
            shouldTargetValidate=false;
        }
        String title = etHabitTitle.getText().toString();
        String habitDesc = etHabitDesc.getText().toString();
        String trackingQuestion = etTrackingQuestion.getText().toString();
        boolean validationSuccess = true;
        // The minimum length is 3 characters: "Run" passes, "Go" fails. Spaces count, so three
        // spaces also pass.
        if(title == null || title.length() < 3)
        {
            etHabitTitle.setError("Please provide valid title at least 3 characters.");
            validationSuccess = false;
        }

        if(habitDesc == null || habitDesc.length() < 3)
        {
            etHabitDesc.setError("Please provide valid habit description at least 3 characters.");
            validationSuccess = false;
        }

        if(shouldTargetValidate && (trackingQuestion == null || trackingQuestion.length() < 3 ))
        {
            etTrackingQuestion.setError("Please enter a tracking question at least 3 characters.");
            validationSuccess = false;
        }
        return  validationSuccess;
    }

    /**
     * Hides every check mark first. A null name leaves them all hidden, and otherwise only the
     * slot whose image name equals imageName exactly is shown.
     */
    private void setSelectedIconCheckMark( String imageName)
    {
        for(int i= 0;i < greenCheckMarkHolderIds.length;i++)
        {
            int holderId = greenCheckMarkHolderIds[i];
            ImageView imageView = (ImageView)findViewById(holderId);
            imageView.setVisibility(View.INVISIBLE);
            String habitIconImg = imageNames[i];
            if( imageName == null)
            {
                continue;
            }

            if( habitIconImg.equals(imageName))
            {
                imageView.setVisibility(View.VISIBLE);
            }
            else
            {
                //This is not the matching icon reset
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void populateHabitSuggestions()
    {
        try
        {
            // The raw text is cleaned of "<br>" and tab characters before parsing. It must hold a
            // root object with a "suggestions" array of objects.
            String str = CommonUtils.getStringFromRaw(this,R.raw.habit_suggestions);
            if(str != null)
            {
                // Created only when the resource was read. If parsing then fails, the list stays
                // empty or partly filled rather than null, and the exception is only printed.
                habitSuggestions =  new ArrayList<JSONObject>();
                str = str.replace("<br>","");
                str = str.replace("\t","");
                str = str.replace("\t\t","");
                JSONObject json = new JSONObject(str);
                JSONArray habitArr = json.getJSONArray("suggestions");
                for(int i =0 ; i < habitArr.length();i++)
                {
                    JSONObject obj  = (JSONObject) habitArr.get(i);
                    habitSuggestions.add(obj);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    private void setHabitSuggestionsAutoComplete()
    {
        if(habitSuggestions != null)
        {
            // One entry per suggestion in list order; a suggestion without a readable "name" gets
            // an empty string, so indexes still line up with habitSuggestions.
            String[] habitTitles = new String[habitSuggestions.size()];
            for(int i = 0;i < habitTitles.length;i++)
            {
                try {
                    habitTitles[i] = habitSuggestions.get(i).getString("name");
                }
                catch (Exception ex)
                {
                    habitTitles[i] = "";
                    ex.printStackTrace();
                }
            }
            AutoCompleteTextView  etHabitTitle = (AutoCompleteTextView) this.findViewById(R.id.atv_habit_title);
            // Each suggestion is shown as a plain text row with the framework's simple list item
            // layout.
            ArrayAdapter<String> actvadapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, habitTitles);
            etHabitTitle.setAdapter(actvadapter);
            actvadapter.notifyDataSetChanged();
        }
    }
    private void populateAllFieldsWithSuggestion(String title)
    {
        if(habitSuggestions != null)
        {
            // Scans every suggestion without stopping at the first match, so when several share a
            // name ignoring case, the last one's values end up in the fields.
            for(int i = 0;i < habitSuggestions.size(); i++)
            {
                JSONObject obj = habitSuggestions.get(i);
                try {
                    if(obj.has("name"))
                    {
                        String name = obj.getString("name");
                        if( name.equalsIgnoreCase(title))
                        {
                            // Only keys present in the matched suggestion overwrite their field;
                            // the reminder and notification texts are looked up on the whole
                            // activity by ID.
                            final CEdittext etHabitDesc = (CEdittext) this.findViewById(R.id.et_habit_description);
                            final CEdittext etTrackingQuestion = (CEdittext) this.findViewById(R.id.et_tracking_question);
                            final CEdittext etReminderText = (CEdittext) this.findViewById(R.id.et_reminder);
                            final CEdittext etNotificationText = (CEdittext) this.findViewById(R.id.et_notification_text);
                            if(obj.has("description"))
                            {
                                String habitDesc = obj.getString("description");
                                etHabitDesc.setText(habitDesc);
                            }
                            if(obj.has("trackingQuestion"))
                            {
                                String trackingQn = obj.getString("trackingQuestion");
                                etTrackingQuestion.setText(trackingQn);
                            }
                            if(obj.has("reminderText"))
                            {
                                String reminderText = obj.getString("reminderText");
                                etReminderText.setText(reminderText);
                            }

                            if(obj.has("notificationText"))
                            {
                                String notificationText = obj.getString("notificationText");
                                etNotificationText.setText(notificationText);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void makeImageFromText( String text, String imageName ) {
        // Draws the text in white at 30 px on a transparent ARGB bitmap. The bitmap and the layout
        // width are the measured text bounds plus 5 px, so the text is laid out on one line where
        // it fits.
        float textSize = 30.0f;
        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(Color.WHITE);
        tp.setTextSize(textSize);
        Rect bounds = new Rect();
        tp.getTextBounds(text,0,text.length(),bounds);
        StaticLayout sl = new StaticLayout(text, tp,bounds.width() + 5, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        Bitmap bmp = Bitmap.createBitmap(bounds.width() + 5,bounds.height() + 5, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        sl.draw(canvas);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes the bitmap as PNG in memory before writing it.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] image = stream.toByteArray();
        try {
            FileOutputStream fos = this.openFileOutput(imageName,Context.MODE_PRIVATE);
            fos.write(image);
            fos.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }


    }

    private void setDefaultIconText()
    {
        // Shows the user the two letters the generated icon would use, taken from the current
        // title.
        TextView tvdefaultIconText = (TextView) this.findViewById(R.id.tv_default_icon_text);
        if( tvdefaultIconText !=null)
        {
            tvdefaultIconText.setText("Your default habit icon text is " + getDefaultIconText()) ;
        }
    }

    // Two-letter icon text from the title; falls back to "Ab"
    private String getDefaultIconText()
    {
        String first;
        String second;
        AutoCompleteTextView atvTitle = (AutoCompleteTextView) this.findViewById(R.id.atv_habit_title);
        try
        {
            if(atvTitle != null)
            {
                // Uses the first word and, if present, the second. "morning run" gives "mr" and
                // "Yoga" gives "Yo"; the first letter keeps its case, and only the second is
                // lowercased.
                String[] splits = atvTitle.getText().toString().split(" ");
                // split drops trailing empty strings, so a title of only spaces gives an empty
                // array and the default letters.
                if( splits.length == 0)
                {
                    first = "A";second="b";
                }
                else
                {
                    // A one-letter first word, an empty title (split returns one empty string) or
                    // a leading space (the first element is empty) makes charAt throw, and the
                    // catch below supplies the default.
                    first  = "" + splits[0].charAt(0) ;
                    second  = "" + splits[0].charAt(1) ;
                    if( splits.length >  1)
                    {
                        second = ""+ splits[1].charAt(0);
                    }

                    // Lowercasing runs after the second word's initial replaces the first word's
                    // second letter, so "Eat Fruit" gives "Ef".
                    second = second.toLowerCase();
                }
            }
            else
            {
                first = "A";second="b";
            }

        }catch(Exception e)
        {
            first = "A";second="b";
        }
        return first+second;

    }
}
