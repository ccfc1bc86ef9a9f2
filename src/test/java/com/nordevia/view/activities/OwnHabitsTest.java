/*
 * Drives the habit editor through Robolectric. Each test opens CreateHabitActivity from the
 * tracker's floating-menu button, fills its fields and clicks create. It then checks the result
 * code, the stored habit, its icon file and its alarm record. setUp points the shared singletons
 * at the application before the tracker is built, so the editor and the assertions read the same
 * state. Titles get a System.nanoTime() suffix because habits land in the shared data manager and
 * a repeated title is refused. The last test follows an edit from the detail screen back to a
 * reopened tracker.
 */
package com.nordevia.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordevia.model.AlarmRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHAlarmManager;
import com.nordevia.model.NHDataManager;
import com.nordevia.model.RemindersTest;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Creating an own habit from the tracker's floating menu, and editing it from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class OwnHabitsTest {

    /**
     * Built fresh in setUp for each test. openEditor clicks its button and reads its queued
     * intent, and the first test feeds the editor's result back into it.
     */
    private HabitTrackerActivity tracker;

    @Before
    public void setUp() {
        TestServer.get();
        Context app = RuntimeEnvironment.getApplication();
        // Reminders on and the while-sleeping notification off, set before the tracker is built;
        // the first test expects the created habit's reminder to end up as a scheduled alarm.
        CommonStorage.getInstance(app).setReminderNotificationEnabled(true);
        CommonStorage.getInstance(app).setNotificationOfWhileSleeping(false);
        // Both managers are singletons, so they are given this run's application context before
        // anything reads or writes through them.
        NHDataManager.getInstance().setContext(app);
        NHAlarmManager.getInstance().setContext(app);
        NHAlarmManager.getInstance().loadAlarmRecords(); // this test's (empty) alarm file
        // setup() runs create, start, resume and visible, so the floating menu's buttons exist for
        // findViewById.
        tracker = Robolectric.buildActivity(HabitTrackerActivity.class).setup().get();
    }

    /** Opens the habit editor from the floating menu's "own habit" button. */
    private CreateHabitActivity openEditor() {
        // The click only queues the start intent on the shadow. The editor is then built from that
        // same intent, so any extras the tracker put on it reach CreateHabitActivity.
        tracker.findViewById(R.id.fab_create_own_habit).performClick();
        Intent intent = shadowOf(tracker).getNextStartedActivity();
        // Fails with a class mismatch if the button started some other screen; a null intent would
        // instead throw on getComponent.
        assertEquals(CreateHabitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CreateHabitActivity.class, intent).setup().get();
    }

    /**
     * Casting to TextView covers EditText and AutoCompleteTextView alike, since both extend it.
     */
    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // getText() gives a CharSequence, often an Editable, so toString() is needed to compare
        // with a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void createdHabitJoinsCatalogueAndMyListWithIconAndReminder() {
        CreateHabitActivity editor = openEditor();
        AutoCompleteTextView title = (AutoCompleteTextView) editor.findViewById(R.id.atv_habit_title);
        title.setText("Eat fruit");
        // Calling the listener directly, with null parent and view, stands for the user tapping
        // the first suggestion; the four asserts below show that this one pick fills description,
        // question, reminder and notification text.
        title.getOnItemClickListener().onItemClick(null, null, 0, 0); // the suggestion picked
        assertEquals("Have a piece of fruit every day.", text(editor, R.id.et_habit_description));
        assertEquals("Did you eat fruit today?", text(editor, R.id.et_tracking_question));
        assertEquals("Everyday at 11:00 am", text(editor, R.id.et_reminder));
        assertEquals("Time for some fruit", text(editor, R.id.et_notification_text));

        // The nanoTime suffix keeps the title unique across tests. The id is "HBIT_USER_" plus the
        // title, e.g. "Fruit time 123" gives "HBIT_USER_Fruit time 123".
        String name = "Fruit time " + System.nanoTime();
        // Replacing the title after the pick keeps the other fields the suggestion filled.
        title.setText(name);
        editor.findViewById(R.id.btn_create_habit).performClick();

        // The editor finishes only when every check passes, as the second test shows by staying
        // open on failures.
        assertTrue(editor.isFinishing());
        String id = "HBIT_USER_" + name;
        Intent data = shadowOf(editor).getResultIntent();
        assertEquals(CreateHabitActivity.ACTIVITY_RESULT_CODE_HABIT_CREATED, shadowOf(editor).getResultCode());
        assertEquals(id, data.getStringExtra("habitId"));
        HabitObject habit = NHDataManager.getInstance().getHabitWithID(id);
        // The picked suggestion also chose the drop-down capture template, and its tracking
        // question became the capture description.
        assertEquals("tpl_dropdown", habit.getDataCaptureTemplateID());
        assertEquals("Did you eat fruit today?", habit.dataCaptureDescription());
        // File.length() is 0 for a missing file, so a positive length proves an icon was written
        // under the name derived from the id.
        assertTrue(new File(editor.getFilesDir(), HabitObject.getIconFileNameForHabitId(id)).length() > 0);

        AlarmRecord record = NHAlarmManager.getInstance().getAlarmRecordWithId(id);
        assertEquals("Everyday at 11:00 am", record.getAlarmExpression());
        assertEquals("Time for some fruit", record.getAlarmMessage());
        ShadowAlarmManager.ScheduledAlarm alarm = RemindersTest.habitAlarm();
        // Compared within 1000 ms rather than exactly.
        assertEquals(record.getFireTime(), alarm.getTriggerAtMs(), 1000); // the record's next 11:00
        // The alarm's PendingIntent carries the habit id as ALARM_ID, which ties the scheduled
        // alarm to this record.
        assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getStringExtra("ALARM_ID"));

        // the tracker's fragment puts the habit in my list
        shadowOf(tracker).receiveResult(shadowOf(tracker).getNextStartedActivityForResult().intent,
                CreateHabitActivity.ACTIVITY_RESULT_CODE_HABIT_CREATED, data);
        // Only after the result reaches the tracker is the habit expected in my list; creating it
        // put it in the catalogue, where getHabitWithID found it above.
        assertTrue(NHDataManager.getInstance().getMyHabitList().contains(habit));
    }

    @Test
    public void editorChecksShowTheirMessages() {
        CreateHabitActivity editor = openEditor();
        // Two-character title and description and an empty tracking question each get an error on
        // their own field in one click, and the editor stays open.
        setText(editor, R.id.atv_habit_title, "Ab");
        setText(editor, R.id.et_habit_description, "Ok");
        editor.findViewById(R.id.btn_create_habit).performClick();
        assertNotNull(((EditText) editor.findViewById(R.id.atv_habit_title)).getError());
        assertNotNull(((EditText) editor.findViewById(R.id.et_habit_description)).getError());
        assertNotNull(((EditText) editor.findViewById(R.id.et_tracking_question)).getError());
        assertFalse(editor.isFinishing());

        String name = "Read " + System.nanoTime();
        setText(editor, R.id.atv_habit_title, name);
        setText(editor, R.id.et_habit_description, "Read ten pages");
        setText(editor, R.id.et_tracking_question, "Did you read?");
        // An unparsable reminder is reported with a toast and nothing is saved under the derived
        // id.
        setText(editor, R.id.et_reminder, "now and then");
        editor.findViewById(R.id.btn_create_habit).performClick();
        assertEquals("Alarm pattern not recognized.", ShadowToast.getTextOfLatestToast());
        assertNull(NHDataManager.getInstance().getHabitWithID("HBIT_USER_" + name));

        // An empty reminder is accepted, so the same fields now create the habit.
        setText(editor, R.id.et_reminder, "");
        editor.findViewById(R.id.btn_create_habit).performClick();
        assertNotNull(NHDataManager.getInstance().getHabitWithID("HBIT_USER_" + name));

        // A fresh editor given the same title is refused with a toast and stays open, even though
        // the first editor has already finished.
        CreateHabitActivity second = openEditor();
        setText(second, R.id.atv_habit_title, name);
        setText(second, R.id.et_habit_description, "Read ten pages");
        setText(second, R.id.et_tracking_question, "Did you read?");
        second.findViewById(R.id.btn_create_habit).performClick();
        assertEquals("Habit with same title already exist. Please give a different title.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
    }

    @Test
    public void editingReplacesTheHabitAndReopensTheTracker() {
        String name = "Walk " + System.nanoTime();
        CreateHabitActivity editor = openEditor();
        setText(editor, R.id.atv_habit_title, name);
        setText(editor, R.id.et_habit_description, "Walk to work");
        setText(editor, R.id.et_tracking_question, "Did you walk?");
        setText(editor, R.id.et_reminder, "Every 2 hours");
        editor.findViewById(R.id.btn_create_habit).performClick();
        String id = "HBIT_USER_" + name;
        // Created habits are not put in my list here by themselves; adding it lets the later check
        // show that the edit keeps the habit there.
        NHDataManager.getInstance().addToMyHabitList(NHDataManager.getInstance().getHabitWithID(id));

        // The detail screen takes its id under "habitID", while the edit intent it starts carries
        // "habitId".
        Intent detailIntent = new Intent(tracker, HabitDetailActivity.class).putExtra("habitID", id);
        HabitDetailActivity detail = Robolectric.buildActivity(HabitDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.ib_edit_habit).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(id, editIntent.getStringExtra("habitId"));
        CreateHabitActivity update = Robolectric.buildActivity(CreateHabitActivity.class, editIntent).setup().get();
        assertEquals(name, text(update, R.id.atv_habit_title));
        // In edit mode the title, from which the id is built, cannot be changed.
        assertFalse(update.findViewById(R.id.atv_habit_title).isEnabled());
        assertEquals("Every 2 hours", text(update, R.id.et_reminder));

        setText(update, R.id.et_habit_description, "Walk to work and back");
        ((RadioButton) update.findViewById(R.id.radio_target)).setChecked(true);
        setText(update, R.id.et_reminder, "Every 45 minutes");
        // As asserted after saving, this icon click gives hbit_icn_sports_mode, and the
        // radio_target choice above gives tpl_single_numeric_auto.
        update.findViewById(R.id.mnh_habit_col3_img).performClick();
        update.findViewById(R.id.btn_create_habit).performClick();
        // UPDATED rather than CREATED tells the caller the existing habit was replaced.
        assertEquals(CreateHabitActivity.ACTIVITY_RESULT_CODE_HABIT_UPDATED, shadowOf(update).getResultCode());

        // The same id now returns the edited habit, still in my list, with its reminder record
        // rewritten to the new expression.
        HabitObject edited = NHDataManager.getInstance().getHabitWithID(id);
        assertEquals("Walk to work and back", edited.getHabitDescription());
        assertEquals("tpl_single_numeric_auto", edited.getDataCaptureTemplateID());
        assertEquals("hbit_icn_sports_mode", edited.getIconName());
        assertTrue(NHDataManager.getInstance().getMyHabitList().contains(edited));
        assertEquals("Every 45 minutes", NHAlarmManager.getInstance().getAlarmRecordWithId(id).getAlarmExpression());

        // Delivering the editor's result to the detail screen finishes it and starts a fresh
        // tracker.
        shadowOf(detail).receiveResult(editIntent, CreateHabitActivity.ACTIVITY_RESULT_CODE_HABIT_UPDATED,
                shadowOf(update).getResultIntent());
        assertTrue(detail.isFinishing());
        Intent list = shadowOf(detail).getNextStartedActivity();
        assertEquals(HabitTrackerActivity.class.getName(), list.getComponent().getClassName());
        HabitTrackerActivity reopened = Robolectric.buildActivity(HabitTrackerActivity.class, list).setup().get();
        ArrayList<View> shown = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the search string, ignoring
        // case, so a non-empty list shows the new description is on screen.
        reopened.getWindow().getDecorView().findViewsWithText(shown, "Walk to work and back", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());
    }
}
