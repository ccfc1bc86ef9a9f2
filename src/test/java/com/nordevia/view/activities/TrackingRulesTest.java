/*
 * Checks how each capture template turns input into the day's record percentage and the row's
 * meter. It also covers faults of the tracking list: repeated provider broadcasts, a provider
 * update while a past day is picked, and a deleted habit. TrackingTest's static helpers are
 * reused, so every test starts from a kept login set in setUp and launches the tracker through
 * start. Habits are added from the recommended picker and their rows expanded. Records are read
 * back per habit and day, and pickDay redraws the list so tests can check what is shown again from
 * storage.
 */
package com.nordevia.view.activities;

import static com.nordevia.view.activities.TrackingTest.add;
import static com.nordevia.view.activities.TrackingTest.enter;
import static com.nordevia.view.activities.TrackingTest.expand;
import static com.nordevia.view.activities.TrackingTest.fitPrompts;
import static com.nordevia.view.activities.TrackingTest.idle;
import static com.nordevia.view.activities.TrackingTest.meter;
import static com.nordevia.view.activities.TrackingTest.pickDay;
import static com.nordevia.view.activities.TrackingTest.records;
import static com.nordevia.view.activities.TrackingTest.row;
import static com.nordevia.view.activities.TrackingTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.NHDataManager;
import com.nordevia.model.NHStorageManager;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/** The capture templates' rules and the faults of the tracking list. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {

    @Before
    public void setUp() {
        // Each login stores a new email and marks the tutorial seen, so no tutorial screen opens
        // during these tests.
        TrackingTest.login(true);
    }

    @Test
    public void sliderTemplatesKeepAPercentageThatTotalsCount() {
        HabitTrackerActivity a = start();
        // names and ids pair up by index.
        String[] names = {"Reading", "Yoga", "Gratitude diary"}; // goal set, single slider, multi dynamic fields
        String[] ids = {"HBIT_READING", "HBIT_YOGA", "HBIT_GRATITUDE"};
        for (String name : names) {
            add(a, name);
        }
        for (int i = 0; i < names.length; i++) {
            SeekBar bar = (SeekBar) expand(a, names[i]).findViewById(R.id.habit_update_template_seekbar_1);
            // Each habit gets its own value, 40, 41 and 42, so a mix-up between rows would show.
            // The save is triggered by calling onStopTrackingTouch on the registered listener, as
            // a finished drag would.
            bar.setProgress(40 + i);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(40 + i, records(ids[i], 0).get(0).getPercentage());
        }
        // What the statistics screen reads.
        assertEquals("" + (40 + 41 + 42), sum(NHStorageManager.getInstance().getCompletionPercentage(7, new ArrayList<>(Arrays.asList(ids)))));
        // Redrawing today shows each saved value again in both the meter and the slider.
        pickDay(a, 0);
        for (int i = 0; i < names.length; i++) {
            assertEquals(40 + i, meter(row(a, names[i])));
            assertEquals(40 + i, ((SeekBar) expand(a, names[i]).findViewById(R.id.habit_update_template_seekbar_1)).getProgress());
        }
    }

    private static String sum(Hashtable<String, Hashtable> totals) {
        // Adds the "percent" strings of every habit's totals; for 40, 41 and 42 it gives "123".
        // The raw Hashtable values need a cast to String before parsing.
        int sum = 0;
        for (Hashtable t : totals.values()) {
            sum += Integer.parseInt((String) t.get("percent"));
        }
        return "" + sum;
    }

    @Test
    public void dropDownsKeepTheirPoints() {
        HabitTrackerActivity a = start();
        add(a, "Drink water");
        add(a, "Sleep well");
        View water = expand(a, "Drink water");
        assertTrue(records("HBIT_WATER", 0).isEmpty()); // opening chooses nothing
        ((Spinner) water.findViewById(R.id.uat_dropdown_habit_spinner)).setSelection(2);
        // Spinner selection callbacks are posted, so the looper must run before the record exists.
        idle();
        // Choice 2 of the water drop-down scores 100.
        assertEquals(100, records("HBIT_WATER", 0).get(0).getPercentage());
        assertEquals(100, meter(water));
        ViewGroup questions = (ViewGroup) expand(a, "Sleep well").findViewById(R.id.uat_multi_row_base);
        assertTrue(records("HBIT_SLEEP", 0).isEmpty());
        ((Spinner) questions.getChildAt(0).findViewById(R.id.uat_dropdown_habit_spinner)).setSelection(1); // 6 to 8 hours: 100
        idle();
        ((Spinner) questions.getChildAt(1).findViewById(R.id.uat_dropdown_habit_spinner)).setSelection(1); // OK: 50
        idle();
        // Two questions in one habit produce one record holding their mean: (100 + 50) / 2 = 75.
        assertEquals(1, records("HBIT_SLEEP", 0).size());
        assertEquals(75, records("HBIT_SLEEP", 0).get(0).getPercentage());
    }

    @Test
    public void radioGroupMovesTheMeter() {
        HabitTrackerActivity a = start();
        add(a, "No smoking");
        View row = expand(a, "No smoking");
        RadioGroup answers = (RadioGroup) row.findViewById(R.id.radio_group);
        answers.getChildAt(0).performClick(); // Yes
        // The meter follows each answer, Yes 100 then No 0, so a later answer replaces the earlier
        // one.
        assertEquals(100, meter(row));
        answers.getChildAt(1).performClick(); // No
        assertEquals(0, meter(row));
    }

    @Test
    public void radioGroupAnswerIsTheDaysRecord() {
        HabitTrackerActivity a = start();
        add(a, "No smoking");
        ((RadioGroup) expand(a, "No smoking").findViewById(R.id.radio_group)).getChildAt(0).performClick(); // Yes
        // The Yes answer is saved as the day's record, and redrawing today shows it again in the
        // meter and the checked button.
        assertEquals(100, records("HBIT_SMOKING", 0).get(0).getPercentage());
        pickDay(a, 0);
        assertEquals(100, meter(row(a, "No smoking")));
        assertTrue(((RadioButton) ((RadioGroup) expand(a, "No smoking").findViewById(R.id.radio_group)).getChildAt(0)).isChecked());
    }

    @Test
    public void fitTemplateKeepsTheEnteredValue() {
        HabitTrackerActivity a = start();
        add(a, "Walking");
        // 2500 of a 5000 target is kept as the completion string and gives 2500 * 100 / 5000 = 50
        // percent.
        enter(expand(a, "Walking"), "5000", "2500");
        assertEquals("2500", records("HBIT_WALK", 0).get(0).getFieldAsString("completion"));
        assertEquals(50, records("HBIT_WALK", 0).get(0).getPercentage());
    }

    @Test
    public void fitDefaultNeedsATarget() {
        HabitTrackerActivity a = start();
        add(a, "Walking");
        View row = expand(a, "Walking");
        ((TextView) row.findViewById(R.id.uat_basic_colum1_target_value)).setText("");
        // With the target cleared, setting it as default is refused with a toast and no record is
        // written.
        row.findViewById(R.id.utv_set_as_default).performClick();
        assertEquals("Please specify target value.", ShadowToast.getTextOfLatestToast());
        assertTrue(records("HBIT_WALK", 0).isEmpty());
    }

    @Test
    public void aDecimalDefaultTargetIsStoredAsItsWholePart() {
        HabitTrackerActivity a = start();
        // Both the basic and the fit template store 30.5 as 30, and 15 of 30 gives 50 percent.
        String[][] habits = {{"Push-ups", "HBIT_PUSHUPS"}, {"Walking", "HBIT_WALK"}}; // basic, fit
        for (String[] habit : habits) {
            add(a, habit[0]);
            View row = expand(a, habit[0]);
            ((TextView) row.findViewById(R.id.uat_basic_colum1_target_value)).setText("30.5");
            ((TextView) row.findViewById(R.id.uat_basic_colum2_achieve_value)).setText("15");
            row.findViewById(R.id.utv_set_as_default).performClick();
            assertEquals(30, NHDataManager.getInstance().getHabitWithID(habit[1]).getDefaultTargetAsInt(a));
            assertEquals(50, records(habit[1], 0).get(0).getPercentage());
        }
    }

    @Test
    public void aPastDayKeepsItsOwnRecord() throws Exception {
        HabitTrackerActivity a = start();
        add(a, "Push-ups");
        // Today gets 10 of 20 before yesterday is picked. Yesterday's two entries leave a single
        // record, the last one at 20 of 20 = 100, while today's stays 50.
        enter(expand(a, "Push-ups"), "20", "10");
        pickDay(a, 1);
        View row = expand(a, "Push-ups");
        enter(row, "20", "5");
        enter(row, "20", "20");
        assertEquals(1, records("HBIT_PUSHUPS", 1).size());
        assertEquals(100, records("HBIT_PUSHUPS", 1).get(0).getPercentage());
        assertEquals(1, records("HBIT_PUSHUPS", 0).size());
        assertEquals(50, records("HBIT_PUSHUPS", 0).get(0).getPercentage());
        // a record given no date is today's
        NHDataManager.getInstance().saveHabitDataRecord(new HabitDataRecord(null,
                NHDataManager.getInstance().getHabitWithID("HBIT_PUSHUPS"), new JSONObject().put("percentage", 70)));
        // Saving again for today replaces the record instead of adding one, so the count stays 1
        // and the percentage becomes 70.
        assertEquals(1, records("HBIT_PUSHUPS", 0).size());
        assertEquals(70, records("HBIT_PUSHUPS", 0).get(0).getPercentage());
    }

    @Test
    public void oneProviderUpdateIsHandledOnce() {
        HabitTrackerActivity a = start();
        add(a, "Walking");
        // Picking today twice and leaving page 2 to return rebuild the tracking views several
        // times; one broadcast must still add exactly one prompt.
        pickDay(a, 0);
        pickDay(a, 0);
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        pager.setCurrentItem(2, false); // the tracking page's views go, and come again on return
        idle();
        pager.setCurrentItem(0, false);
        idle();
        // Prompts already shown are counted first, so only the one the broadcast causes is
        // compared.
        int shown = fitPrompts().size();
        // As FitDataProvider answers without Google Fit.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("dataproviderupdate")
                .putExtra("provider", "gfit").putExtra("data", "0").putExtra("error", "FIT_NOT_INSTALLED"));
        idle();
        assertEquals(shown + 1, fitPrompts().size());
    }

    @Test
    public void providerUpdateLeavesAPastDayAlone() throws Exception {
        // Fit is present with 100 steps before launch. The counting receiver is registered on the
        // same LocalBroadcastManager, so it sees every dataproviderupdate.
        TrackingTest.installFit();
        TrackingTest.walk(100);
        final int[] updates = {0};
        HabitTrackerActivity a = start();
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter("dataproviderupdate"));
        add(a, "Walking"); // the list is given its habits twice, so Fit is asked twice
        // Both updates for today arrive, and the row shows a percentage above 0.
        assertTrue(TestServer.await(() -> updates[0] == 2));
        assertTrue(row(a, "Walking").getPercentage() > 0);
        // Picking yesterday brings a third update, but the row shows 0 and no record is written
        // for that day.
        pickDay(a, 1);
        assertTrue(TestServer.await(() -> updates[0] == 3));
        assertEquals(0, row(a, "Walking").getPercentage());
        assertTrue(records("HBIT_WALK", 1).isEmpty());
    }

    @Test
    public void aDeletedHabitStaysGone() {
        HabitTrackerActivity a = start();
        add(a, "Push-ups");
        add(a, "Yoga");
        expand(a, "Push-ups").findViewById(R.id.ib_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After redrawing the day the deleted row stays absent while the other habit remains.
        pickDay(a, 0);
        assertNull(row(a, "Push-ups"));
        assertNotNull(row(a, "Yoga"));
    }
}
