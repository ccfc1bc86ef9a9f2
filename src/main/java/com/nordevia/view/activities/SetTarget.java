/*
 * Lets the user set a target for one habit and saves it locally, and also sends it to the server
 * when editing an existing habit. onCreate reads the habit's slot, icon, title and edit flag from
 * the launching Intent and picks the unit and description text from the title. Pressing Create
 * calls updateObject, which writes a JSON habit into one of three LocalStorage slots chosen by
 * habitPosition. For a new habit it goes straight back to AddHabit. For an edit it posts the
 * change through EditHabitDataHandler, shows a blocking dialog, and leaves navigation to the
 * gotArrayResponse or errorResponse callbacks.
 */
package com.nordevia.view.activities;

import com.nordevia.utils.ConstantClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.customui.CTextview;
import com.nordevia.view.datahandler.EditHabitDataHandler;
import com.nordevia.view.interfaces.CallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallbackListener so that the EditHabitDataHandler created in updateObject can report
 * back to this activity when the edit request finishes.
 */
public class SetTarget extends AppCompatActivity implements CallbackListener {

    /**
     * Selects the storage slot: 0, 1 and 2 map to LocalStorage habit one, two and three. Any other
     * value makes updateObject and deleteObject write nothing.
     */
    int habitPosition;
    int iconId;
    String titleText;
    String guideText;
    /**
     * When true, the slot already holds a habit. Its id and history are reused, the change is sent
     * to the server, and Cancel returns to Dashboard instead of AddHabit.
     */
    boolean isEdit;

    public static String TAG = "SetTarget ==>";

    Context context;
    CTextview title;
    ImageView instruction;
    TextView guide;
    TextView unit;
    EditText target;
    Button cancel, create;
    ProgressDialog pDialog;
    TextView description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_target);
        context = this;

        initView();

        Intent intent = getIntent();
        // Missing extras fall back to defaults: POS becomes 0, so the first slot is used, and EDIT
        // becomes false, so the habit is treated as new.
        habitPosition = intent.getIntExtra("POS", 0);
        iconId = intent.getIntExtra("ICON", 0);
        titleText = intent.getStringExtra("TITLE");
        isEdit = intent.getBooleanExtra("EDIT", false);
        Log.d(TAG, "Is Edit: " + isEdit);

        guideText = "Please set a target for this habit.";

        title.setText(titleText);
        instruction.setImageDrawable(getResources().getDrawable(iconId));
        guide.setText(guideText);
        // The unit text set here is read back from the view in updateObject and stored as the
        // habit's unit, so these labels end up as saved data. For example, "DRINK WATER" saves
        // unit "litres". A title outside this list keeps the layout's default unit and
        // description.
        if (titleText.equals("MEDITATION")) {
            unit.setText("minutes");
            description.setText(R.string.habit_desc_meditation);
        } else if (titleText.equals("JUMPING")) {
            unit.setText("numbers");
            description.setText(R.string.habit_desc_jumping);
        } else if (titleText.equals("SIT UPS")) {
            unit.setText("numbers");
            description.setText(R.string.habit_desc_situps);
        } else if (titleText.equals("DRINK WATER")) {
            unit.setText("litres");
            description.setText(R.string.habit_desc_water);
        } else if (titleText.equals("FRUITS")) {
            unit.setText("no. of bowls");
            description.setText(R.string.habit_desc_fruits);
        } else if (titleText.equals("RAW VEG.")) {
            unit.setText("no. of bowls");
            description.setText(R.string.habit_desc_vegetables);
        }

        // Created once here. It is shown only after an edit request is sent and is dismissed in
        // gotArrayResponse or errorResponse.
        pDialog = new ProgressDialog(context);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    Intent i = new Intent(SetTarget.this.context, Dashboard.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the current
                    // task, so Dashboard becomes the only screen and Back does not return here.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(SetTarget.this.context, AddHabit.class);
                    i.putExtra("from", "SET_TARGET");
                    startActivity(i);
                    finish();
                }
            }
        });

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty input is rejected. Any non-empty text, numeric or not, is stored as
                // the raw string.
                if (target.getText().length() == 0) {
                    Toast.makeText(context, "Please enter a target value!", Toast.LENGTH_SHORT).show();
                } else {
                    updateObject(target.getText().toString());
                }
            }
        });

    }

    void initView() {
        title = (CTextview) findViewById(R.id.ast_title);
        instruction = (ImageView) findViewById(R.id.ast_icon);
        guide = (TextView) findViewById(R.id.ast_guide);
        unit = (TextView) findViewById(R.id.ast_unit);
        target = (EditText) findViewById(R.id.ast_target);
        cancel = (Button) findViewById(R.id.ast_cancel);
        create = (Button) findViewById(R.id.ast_create);
        description = (TextView) findViewById(R.id.ast_description);
    }

    /**
     * Builds the habit JSON for the slot given by habitPosition, saves it locally, and then either
     * sends the edit to the server or returns to AddHabit. A JSONException from reading the stored
     * habit skips the rest of the branch, including navigation, because it is caught only at the
     * end of the method.
     */
    void updateObject(String target) {

        Log.d(TAG, "Index: " + habitPosition);
        try {
            if (habitPosition == 0) {
                String oldId = "";
                JSONArray history = new JSONArray();
                // When editing, the stored JSON supplies the old id and history. optString gives
                // "" when "id" is absent, so a new habit is saved with an empty id.
                if (isEdit) {
                    String str = LocalStorage.getInstance(this.context).getHabitOne();
                    JSONObject oldHabit = new JSONObject(str);
                    oldId = oldHabit.optString("id");
                    history = oldHabit.optJSONArray("history");
                }
                JSONObject habit = new JSONObject();
                habit.put("name", titleText);
                habit.put("icon", iconId);
                habit.put("history", history);
                habit.put("target", target);
                habit.put("unit", unit.getText().toString());
                habit.put("id", oldId);
                // The local slot is overwritten before any server call. A later failed request
                // therefore leaves the local change in place.
                LocalStorage.getInstance(this.context).setHabitOne(habit.toString());

                // make API call for edit habit
                if (isEdit) {
                    // The server payload is a one-element array whose keys differ from the local
                    // ones: "activity"/"title" instead of "name", and "unit_of_measure" instead of
                    // "unit".
                    JSONArray jsonArray = new JSONArray();
                    JSONObject editedHabit = new JSONObject();
                    try {
                        editedHabit.put("activity", titleText);
                        editedHabit.put("title", titleText);
                        editedHabit.put("target", target);
                        editedHabit.put("history", new JSONArray());
                        editedHabit.put("unit_of_measure", unit.getText().toString());
                        editedHabit.put("id", oldId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(editedHabit);

                    // The endpoint is the shared base URL plus "activities". The token stored in
                    // CommonStorage is passed with the request.
                    String url = ConstantClass.baseUrl + "activities";
                    String token = CommonStorage.getInstance(this.context).getToken();
                    EditHabitDataHandler handler = new EditHabitDataHandler(this);
                    handler.request(jsonArray, url, token);
                    pDialog.setMessage("Updating habits...");
                    // A non-cancelable dialog keeps the user on this screen until the handler
                    // calls one of the callbacks below.
                    pDialog.setCancelable(false);
                    pDialog.show();

                } else {
                    // A new habit makes no server call. The extra "from"=SET_TARGET tells AddHabit
                    // where control came from.
                    Intent i = new Intent(this.context, AddHabit.class);
                    i.putExtra("from", "SET_TARGET");
                    startActivity(i);
                    finish();
                }

            } else if (habitPosition == 1) {
                // Same steps as the slot 0 branch, but using the second LocalStorage slot.
                String oldId = "";
                JSONArray history = new JSONArray();
                // get old id
                if (isEdit) {
                    String str = LocalStorage.getInstance(this.context).getHabitTwo();
                    JSONObject oldHabit = new JSONObject(str);
                    oldId = oldHabit.optString("id");
                    history = oldHabit.optJSONArray("history");
                }
                JSONObject habit = new JSONObject();
                habit.put("name", titleText);
                habit.put("icon", iconId);
                habit.put("history", history);
                habit.put("target", target);
                habit.put("unit", unit.getText().toString());
                habit.put("id", oldId);
                LocalStorage.getInstance(this.context).setHabitTwo(habit.toString());

                // make API call for edit habit
                if (isEdit) {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject editedHabit = new JSONObject();
                    try {
                        editedHabit.put("activity", titleText);
                        editedHabit.put("title", titleText);
                        editedHabit.put("target", target);
                        editedHabit.put("unit_of_measure", unit.getText().toString());
                        editedHabit.put("id", oldId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(editedHabit);

                    String url = ConstantClass.baseUrl + "activities";
                    String token = CommonStorage.getInstance(this.context).getToken();
                    EditHabitDataHandler handler = new EditHabitDataHandler(this);
                    handler.request(jsonArray, url, token);
                    pDialog.setMessage("Updating habits...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                } else {
                    Intent i = new Intent(this.context, AddHabit.class);
                    i.putExtra("from", "SET_TARGET");
                    startActivity(i);
                    finish();
                }
            } else if (habitPosition == 2) {
                // Same steps as the slot 0 branch, but using the third LocalStorage slot.
                String oldId = "";
                JSONArray history = new JSONArray();
                if (isEdit) {
                    // get old id
                    String str = LocalStorage.getInstance(this.context).getHabitThree();
                    JSONObject oldHabit = new JSONObject(str);
                    oldId = oldHabit.optString("id");
                    history = oldHabit.optJSONArray("history");
                }
                JSONObject habit = new JSONObject();
                habit.put("name", titleText);
                habit.put("icon", iconId);
                habit.put("history", history);
                habit.put("target", target);
                habit.put("unit", unit.getText().toString());
                habit.put("id", oldId);
                LocalStorage.getInstance(this.context).setHabitThree(habit.toString());

                // make API call for edit habit
                if (isEdit) {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject editedHabit = new JSONObject();
                    try {
                        editedHabit.put("activity", titleText);
                        editedHabit.put("title", titleText);
                        editedHabit.put("target", target);
                        editedHabit.put("unit_of_measure", unit.getText().toString());
                        editedHabit.put("id", oldId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(editedHabit);

                    String url = ConstantClass.baseUrl + "activities";
                    String token = CommonStorage.getInstance(this.context).getToken();
                    EditHabitDataHandler handler = new EditHabitDataHandler(this);
                    handler.request(jsonArray, url, token);
                    pDialog.setMessage("Updating habits...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                } else {
                    Intent i = new Intent(this.context, AddHabit.class);
                    i.putExtra("from", "SET_TARGET");
                    startActivity(i);
                    finish();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the slot for habitPosition by storing null in it.
     */
    void deleteObject() {
        if (habitPosition == 0) {
            LocalStorage.getInstance(this.context).setHabitOne(null);
        } else if (habitPosition == 1) {
            LocalStorage.getInstance(this.context).setHabitTwo(null);
        } else if (habitPosition == 2) {
            LocalStorage.getInstance(this.context).setHabitThree(null);
        }
    }

    @Override
    public void gotObjectResponse(JSONObject jsonObject) {
    }

    @Override
    public void gotArrayResponse(JSONArray jsonArray) {
        // Successful edit: close the dialog and go to AddHabit. The "from" value SET_TARGET_EDIT
        // lets AddHabit tell an edit apart from a new habit.
        pDialog.dismiss();
        Intent i = new Intent(this.context, AddHabit.class);
        if (isEdit) {
            i.putExtra("from", "SET_TARGET_EDIT");
        } else {
            i.putExtra("from", "SET_TARGET");
        }
        startActivity(i);
        finish();
    }

    @Override
    public void errorResponse(String eMsg) {
        // On failure only the dialog closes. The user stays on this screen, and the local slot
        // already holds the new target.
        pDialog.dismiss();
    }
}
