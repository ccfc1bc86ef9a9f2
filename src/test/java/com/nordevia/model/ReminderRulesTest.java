/*
 * Robolectric tests of the reminder rules in NHAlarmManager and MBAlarmManager, and of the
 * reminder and settings screens. They check several rules. Reminder phrases must turn into a type
 * and a fire time in milliseconds. Phrase templates must yield the text between their fixed words.
 * The reminder screen's time picker must write 12 for noon and midnight. The do-not-disturb window
 * must count its own ends and read 12am and 12pm correctly. Finally, the settings screen must
 * store a sleep window only when both times have a colon and am or pm.
 */
package com.nordevia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;
import com.nordevia.view.activities.ReminderSettingsActivity;
import com.nordevia.view.activities.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Hashtable;

/** The reminder texts, the do-not-disturb window and the settings' sleep and wake time checks. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    private Application app;

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        CommonStorage.getInstance(app).setReminderNotificationEnabled(true);
        NHDataManager.getInstance().setContext(app);
        NHAlarmManager.getInstance().setContext(app);
        // Loads the stored alarm records before any test reads or adds one.
        NHAlarmManager.getInstance().loadAlarmRecords();
    }

    @After
    public void tearDown() { // the setting stays for the other tests in this JVM
        CommonStorage.getInstance(app).setDNDPeriod(null);
    }

    /**
     * Values come back as strings. A phrase that matches no pattern gives null.
     */
    private static Hashtable attrs(String text) {
        return NHAlarmManager.getInstance().getAlarmAttributes(text);
    }

    /**
     * Today at the given hour and minute. Seconds and milliseconds keep the current clock values.
     */
    private static long todayAt(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }

    @Test
    public void reminderTextsGiveIntervalsOrTimesOfDay() {
        // Interval reminders give type "2" and the interval in milliseconds: 15 × 60000 = 900000.
        assertEquals("900000", attrs("Every 15 minutes").get("fireTime"));
        assertEquals("2", attrs("Every 15 minutes").get("type"));
        // Lowercase "every" matches too: 2 × 3600000 = 7200000.
        assertEquals("7200000", attrs("every 2 hours").get("fireTime"));
        // Time-of-day reminders give type "1" and milliseconds after midnight: 7:05 pm is 19:05,
        // so (19 × 60 + 5) × 60000 = 68700000.
        assertEquals("" + (19 * 60 + 5) * 60000, attrs("Everyday at 7:05 pm").get("fireTime"));
        assertEquals("1", attrs("Everyday at 7:05 pm").get("type"));
        // A bare hour with no am or pm is taken as that hour: 9 × 3600000 = 32400000.
        assertEquals("" + 9 * 3600000, attrs("Everyday at 9").get("fireTime"));
        // 12 pm is noon, (12 × 60 + 30) × 60000 = 45000000, while 12 am is midnight, 0.
        assertEquals("" + (12 * 60 + 30) * 60000, attrs("Everyday at 12:30 pm").get("fireTime"));
        assertEquals("0", attrs("Everyday at 12 am").get("fireTime"));
        // Without a number, or without the "Every" wording, no pattern matches.
        assertNull(attrs("Every few hours"));
        assertNull(attrs("now and then"));
    }

    @Test
    public void phrasesGiveTheValueBetweenTheirWords() {
        // The matched pattern keeps the text from the phrase's number position under the
        // "{alrm_time}" placeholder, here "3".
        MBAlarmPatternInfo hours = MBAlarmManager.getInstance().getMatchinPatternFromExpression("Every 3 hours");
        assertEquals("PATTERN_EVERY_X_HOURS", hours.getName());
        assertEquals("3", ((Hashtable) hours.getProperty("placeholders")).get("{alrm_time}"));
        Hashtable values = NHAlarmManager.getPlaceholdersAndValues("I have a {meeting} at {time}", "I have a meeting at 9 am");
        assertEquals("meeting", values.get("{meeting}"));
        assertEquals("9 am", values.get("{time}"));
        // With two placeholders side by side, the test expects "meeting" for the first and " 9am",
        // leading space included, for the second.
        values = NHAlarmManager.getPlaceholdersAndValues("I have a {meeting}{time}", "I have a meeting 9am");
        assertEquals("meeting", values.get("{meeting}"));
        assertEquals(" 9am", values.get("{time}"));
    }

    @Test
    public void timePickerWritesNoonAndMidnightAsTwelve() {
        Intent intent = new Intent(app, ReminderSettingsActivity.class).putExtra("habitId", "HBIT_WATER");
        ReminderSettingsActivity settings = Robolectric.buildActivity(ReminderSettingsActivity.class, intent).setup().get();
        TextView reminder = (TextView) settings.findViewById(R.id.et_reminder);
        // Picker inputs in 24-hour form and the text each should write: 12:15 is noon and 0:05 is
        // just after midnight.
        int[][] times = {{12, 15}, {0, 5}};
        String[] texts = {"Everyday at 12:15 pm", "Everyday at 12:05 am"};
        for (int i = 0; i < 2; i++) {
            // Each click opens a new picker, fetched as the latest dialog.
            settings.findViewById(R.id.radio_every_day_at_am_pm).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(times[i][0], times[i][1]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(texts[i], reminder.getText().toString());
        }
        // Saving keeps the last text, "Everyday at 12:05 am", so the next fire time must fall at
        // 0:05.
        settings.findViewById(R.id.btn_save_reminder).performClick();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(NHAlarmManager.getInstance().getAlarmRecordWithId("HBIT_WATER").getFireTime());
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, next.get(Calendar.MINUTE));
    }

    @Test
    public void doNotDisturbWindowIncludesItsEndsAndReadsTwelveRight() {
        CommonStorage storage = CommonStorage.getInstance(app);
        storage.setNotificationOfWhileSleeping(true);
        // This window crosses midnight. 23:30 is inside, the 7:00 wake end counts as inside, and
        // noon is outside.
        storage.setDNDPeriod("10:00pm-7:00am");
        assertTrue(NHAlarmManager.isTimeWithinDNDPeriod(todayAt(23, 30), null));
        assertTrue(NHAlarmManager.isTimeWithinDNDPeriod(todayAt(7, 0), null));
        assertFalse(NHAlarmManager.isTimeWithinDNDPeriod(todayAt(12, 0), null));
        // 12:00am starts at midnight, so 0:30 is inside and 12:30 in the afternoon is outside.
        storage.setDNDPeriod("12:00am-6:00am");
        assertTrue(NHAlarmManager.isTimeWithinDNDPeriod(todayAt(0, 30), null));
        assertFalse(NHAlarmManager.isTimeWithinDNDPeriod(todayAt(12, 30), null));
        // 12:30pm is just after noon, so 12:15 is inside and 0:15 is not.
        storage.setDNDPeriod("11:00am-12:30pm");
        assertTrue(NHAlarmManager.isTimeWithinDNDPeriod(todayAt(12, 15), null));
        assertFalse(NHAlarmManager.isTimeWithinDNDPeriod(todayAt(0, 15), null));
        // With the setting off, even 12:15, which lies inside the stored window, is not treated as
        // within it.
        storage.setNotificationOfWhileSleeping(false);
        assertFalse(NHAlarmManager.isTimeWithinDNDPeriod(todayAt(12, 15), null));
    }

    @Test
    public void settingsAcceptOnlySleepAndWakeTimesWithColonAndAmPm() {
        // Granted before the settings screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A known window is stored first so each refused entry can be shown to leave it unchanged.
        CommonStorage.getInstance(app).setDNDPeriod("10:00pm-7:00am");
        settings.findViewById(R.id.tv_sleep_time_off).performClick();
        // Each row holds a sleep time, a wake time and the toast expected on save. A missing colon
        // gives the general format message. A missing am or pm gives the sleep or the wake
        // message.
        String[][] refused = {{"1000pm", "7:00am", "Please enter valid time format"},
                {"10:00", "7:00am", "Please enter valid sleep time in format hh:mma format"},
                {"10:00pm", "7:00", "Please enter valid wake time in format hh:mma format"}};
        for (String[] times : refused) {
            ((TextView) settings.findViewById(R.id.et_sleep_time)).setText(times[0]);
            ((TextView) settings.findViewById(R.id.et_wakeup_time)).setText(times[1]);
            settings.findViewById(R.id.btn_save_sleep_time).performClick();
            assertEquals(times[2], ShadowToast.getTextOfLatestToast());
            assertEquals("10:00pm-7:00am", CommonStorage.getInstance(app).getDNDPeriod());
        }
        ((TextView) settings.findViewById(R.id.et_sleep_time)).setText("1:00pm");
        ((TextView) settings.findViewById(R.id.et_wakeup_time)).setText("3:30pm");
        // A valid pair is stored as "sleep-wake" and shown in the timings label, even for a
        // daytime window such as 1:00pm to 3:30pm.
        settings.findViewById(R.id.btn_save_sleep_time).performClick();
        assertEquals("1:00pm-3:30pm", CommonStorage.getInstance(app).getDNDPeriod());
        assertEquals("1:00pm-3:30pm", ((TextView) settings.findViewById(R.id.tv_sleep_time_timings)).getText().toString());
    }
}
