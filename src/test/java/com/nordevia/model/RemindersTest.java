/*
 * Drives habit reminders end to end under Robolectric: a reminder is set through
 * ReminderSettingsActivity and kept as an AlarmRecord in NHAlarmManager, which schedules an
 * AlarmManager alarm whose intent carries an ALARM_ID extra. Firing sends that alarm's
 * PendingIntent and reads the notification it posts. setUp has to run TestServer.get before
 * anything else so that every storage and manager singleton is rebuilt for this test's
 * Application. The helpers habitAlarm, fire, minuteReminder and dailyAlarm are shared by the tests
 * and read the shadow alarm and notification managers directly.
 */
package com.nordevia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.activities.CalendarActivity;
import com.nordevia.view.activities.HabitTrackerActivity;
import com.nordevia.view.activities.ReminderSettingsActivity;
import com.nordevia.view.activities.SettingsActivity;
import com.nordevia.view.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

/** A habit's reminder: set, listed and switched in the settings, fired; and the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private Application app;
    private HabitTrackerActivity tracker;

    @Before
    public void setUp() {
        // Called first: on a new Application it drops the storage and manager singletons, so each
        // getInstance below builds a fresh one for this test's app.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        CommonStorage storage = CommonStorage.getInstance(app);
        // These flags are set explicitly so the notification assertions do not depend on values
        // left behind by another test.
        storage.setReminderNotificationEnabled(true);
        storage.setPlaySoundEnabled(true);
        storage.setNotificationVibrateEnabled(true);
        storage.setNotificationOfWhileSleeping(false);
        // The managers are given the context before any call that reads or schedules alarms.
        NHDataManager.getInstance().setContext(app);
        NHAlarmManager.getInstance().setContext(app);
        NHAlarmManager.getInstance().loadAlarmRecords(); // this test's (empty) alarm file
    }

    @After
    public void tearDown() { // the settings stay for the other tests in this JVM
        CommonStorage storage = CommonStorage.getInstance(app);
        storage.setPlaySoundEnabled(true);
        storage.setNotificationVibrateEnabled(true);
        storage.setDNDPeriod(null);
    }

    /** The pending habit alarm (AlarmReceiver with an ALARM_ID), or null. */
    public static ShadowAlarmManager.ScheduledAlarm habitAlarm() {
        // Reads the shadow's list of scheduled alarms, so it sees exactly what the app has set
        // through AlarmManager.
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Only habit alarms carry ALARM_ID, so the daily reminder and other alarms are
            // skipped. If several habit alarms exist, the first one in the shadow's order is
            // returned.
            if (shadowOf(alarm.operation).getSavedIntent().getStringExtra("ALARM_ID") != null) {
                return alarm;
            }
        }
        return null;
    }

    private static Notification fire(ShadowAlarmManager.ScheduledAlarm alarm, int notificationId) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications first, so one left under the same id by a previous fire
        // cannot be mistaken for the new one.
        nm.cancelAll();
        alarm.operation.send();
        // The alarm's PendingIntent only queues its work; idling the main looper runs the receiver
        // before the notification is read. The method returns null if nothing was posted under
        // that id.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(nm).getNotification(notificationId);
    }

    /** A reminder every minute for a catalogue habit, scheduled. */
    private AlarmRecord minuteReminder() {
        // HBIT_WATER comes from the bundled catalogue, so the habit exists without any download.
        HabitObject habit = NHDataManager.getInstance().getHabitWithID("HBIT_WATER");
        // 60000 ms with TIME_TYPE_RELATIVE means a reminder every minute. The "Every 1 minutes"
        // text is only the label that is stored.
        NHAlarmManager.getInstance().addAlarmRecord(new AlarmRecord(habit.getHabitID(), 60000, AlarmRecord.TIME_TYPE_RELATIVE,
                true, habit.getName(), "Drink a glass", "Every 1 minutes", "rooster", null));
        // Scheduling after the add is what leaves a pending alarm for habitAlarm to find.
        NHAlarmManager.getInstance().scheduleAlarm(app);
        return NHAlarmManager.getInstance().getAlarmRecordWithId(habit.getHabitID());
    }

    @Test
    public void reminderSetFromARowsBellIsKeptAndScheduled() {
        // The habit is added to the user's list so the tracker shows a row with the bell button
        // clicked below.
        NHDataManager.getInstance().addToMyHabitList(NHDataManager.getInstance().getHabitWithID("HBIT_WATER"));
        tracker = Robolectric.buildActivity(HabitTrackerActivity.class).setup().get();
        // The bell starts ReminderSettingsActivity with a habitId extra, and that intent is used
        // to build the settings screen.
        tracker.findViewById(R.id.ib_set_alarm).performClick();
        Intent intent = shadowOf(tracker).getNextStartedActivity();
        String habitId = intent.getStringExtra("habitId");
        ReminderSettingsActivity settings = Robolectric.buildActivity(ReminderSettingsActivity.class, intent).setup().get();

        settings.findViewById(R.id.radio_every_x_hours).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View circle = picker.findViewById(R.id.circle_picker_min_hr);
        // The picker view has no size until it is measured and laid out, so without this a touch
        // could not be mapped to a ring position.
        circle.measure(200, 200);
        circle.layout(0, 0, 200, 200);
        long now = SystemClock.uptimeMillis(); // a tap on the ring's right: a quarter of 0..23
        // The point (199, 100) sits at the right edge, halfway down a 200x200 view. On a ring of
        // 24 hour values that is a quarter turn, which picks 6 and yields "Every 6 hours".
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 199, 100, 0));
        picker.findViewById(R.id.btn_set_min_hr).performClick();
        assertEquals("Every 6 hours", ((TextView) settings.findViewById(R.id.et_reminder)).getText().toString());

        ((TextView) settings.findViewById(R.id.et_notification_text)).setText("Time to drink");
        ((Spinner) settings.findViewById(R.id.spinner_notif_sound)).setSelection(3); // rooster
        // Gives every media source a 1000 ms duration, so the shadow MediaPlayer can prepare and
        // play the sound preview.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        settings.findViewById(R.id.ib_play_pause_icon).performClick(); // the preview
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting the preview requests audio focus.
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        settings.findViewById(R.id.ib_play_pause_icon).performClick(); // again: the first focus is given back
        // The second click stops the preview and must abandon focus with the same listener it
        // requested it with.
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());

        settings.findViewById(R.id.btn_save_reminder).performClick();
        AlarmRecord record = NHAlarmManager.getInstance().getAlarmRecordWithId(habitId);
        // Saving stores the expression, message and sound name from the screen on the habit's
        // record.
        assertEquals("Every 6 hours", record.getAlarmExpression());
        assertEquals("Time to drink", record.getAlarmMessage());
        assertEquals("rooster", record.getAlarmSoundName());
        ShadowAlarmManager.ScheduledAlarm alarm = habitAlarm();
        assertEquals(habitId, shadowOf(alarm.operation).getSavedIntent().getStringExtra("ALARM_ID"));
        // 6 * 3600000 = 21,600,000 ms from now. The 5000 ms tolerance covers the time between
        // saving and this check.
        assertEquals(System.currentTimeMillis() + 6 * 3600000L, alarm.getTriggerAtMs(), 5000);
    }

    @Test
    public void everyDayAtKeepsThePickedTime() {
        Intent intent = new Intent(app, ReminderSettingsActivity.class).putExtra("habitId", "HBIT_WATER");
        ReminderSettingsActivity settings = Robolectric.buildActivity(ReminderSettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.radio_every_day_at_am_pm).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 19:05 is picked and confirmed. It is expected back in 12-hour form as "7:05 pm".
        picker.updateTime(19, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.radio_every_day_at_am_pm).performClick(); // again, and cancelled
        // Cancelling the second dialog must keep the time confirmed the first time.
        ShadowDialog.getLatestDialog().cancel();
        settings.findViewById(R.id.btn_save_reminder).performClick();
        assertEquals("Everyday at 7:05 pm", NHAlarmManager.getInstance().getAlarmRecordWithId("HBIT_WATER").getAlarmExpression());
    }

    @Test
    public void firedReminderShowsTheHabitsNotificationAndSchedulesTheNext() throws Exception {
        AlarmRecord record = minuteReminder();
        // 1234 is the notification id the habit alarm posts under.
        Notification notification = fire(habitAlarm(), 1234);
        assertEquals(record.getAlarmTitle(), shadowOf(notification).getContentTitle());
        assertEquals("Drink a glass", shadowOf(notification).getContentText());
        // The sound is the raw rooster resource addressed by package and resource id, as the
        // record's sound name "rooster" asks.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.rooster), notification.sound);
        // Vibration is on from setUp, so a vibrate pattern with two entries is set.
        assertEquals(2, notification.vibrate.length);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm next = habitAlarm();
        // After firing, the next alarm lies one interval (60000 ms) ahead of now.
        assertEquals(System.currentTimeMillis() + 60000, next.getTriggerAtMs(), 5000);
    }

    @Test
    public void notificationSettingsListAndSwitchTheReminders() throws Exception {
        AlarmRecord record = minuteReminder();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        tracker = Robolectric.buildActivity(HabitTrackerActivity.class).setup().get();
        ((NavigationView) tracker.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(tracker).getNextStartedActivity().getComponent().getClassName());
        // A dashboard button starts the screen built below as SettingsActivity, which holds the
        // reminder list and the notification switches.
        tracker.findViewById(R.id.dash_button_chanapach_el).performClick();
        Intent intent = shadowOf(tracker).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        ListView alarms = (ListView) settings.findViewById(R.id.lv_alarms);
        // The single record added by minuteReminder gives exactly one row, titled with the
        // record's title.
        assertEquals(1, alarms.getAdapter().getCount());
        View row = alarms.getAdapter().getView(0, null, alarms);
        assertEquals(record.getAlarmTitle(), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        settings.findViewById(R.id.sw_show_notifications).performClick(); // off
        // Switching notifications off cancels the habit alarm.
        assertNull(habitAlarm());
        settings.findViewById(R.id.sw_show_notifications).performClick(); // on
        // Sound and vibration, both on from setUp, are switched off, so the notification fired
        // next carries neither.
        settings.findViewById(R.id.sw_play_sound).performClick();
        settings.findViewById(R.id.sw_vibrate).performClick();
        Notification quiet = fire(habitAlarm(), 1234);
        assertNull(quiet.sound);
        assertNull(quiet.vibrate);

        settings.findViewById(R.id.sw_sleep_time_off).performClick(); // quiet while asleep
        settings.findViewById(R.id.tv_sleep_time_off).performClick();
        // Before anything is entered, the sleep time field shows "10:00pm".
        assertEquals("10:00pm", ((TextView) settings.findViewById(R.id.et_sleep_time)).getText().toString());
        ((TextView) settings.findViewById(R.id.et_sleep_time)).setText("12:00am"); // asleep all day
        ((TextView) settings.findViewById(R.id.et_wakeup_time)).setText("11:59pm");
        settings.findViewById(R.id.btn_save_sleep_time).performClick();
        // The period is stored as start and end joined by a hyphen.
        assertEquals("12:00am-11:59pm", CommonStorage.getInstance(app).getDNDPeriod());
        ShadowAlarmManager.ScheduledAlarm stealth = habitAlarm();
        // Inside the quiet period the habit alarm is replaced by one whose ALARM_ID is STEALTH.
        // Firing it posts nothing under 1234.
        assertEquals("STEALTH", shadowOf(stealth.operation).getSavedIntent().getStringExtra("ALARM_ID"));
        assertNull(fire(stealth, 1234));
    }

    @Test
    public void dailyReminderIsSetBesideTheHabitAlarmAndShows() throws Exception {
        minuteReminder();
        // The daily reminder time is stored as JSON with hour and min, here 9:15.
        CommonStorage.getInstance(app).setReminderTime("{\"hour\":9,\"min\":15}");
        // A stored notification gives the popup list a row to click.
        LocalStorage.getInstance(app).setNotifications("[\"Update your habits\"]");
        tracker = Robolectric.buildActivity(HabitTrackerActivity.class).setup().get();
        tracker.findViewById(R.id.dash_button_chanapacha_el).performClick();
        RecyclerView list = (RecyclerView) shadowOf(app).getLatestPopupWindow()
                .getContentView().findViewById(R.id.nd_list);
        // The RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) needs this.
        list.measure(500, 500);
        list.layout(0, 0, 500, 500);
        // Clicking the first row sets the daily alarm.
        list.getChildAt(0).performClick();

        ShadowAlarmManager.ScheduledAlarm daily = dailyAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        // The trigger lies in the future, so a 9:15 that has already passed today does not fire at
        // once.
        assertTrue(daily.getTriggerAtMs() > System.currentTimeMillis());
        // The daily reminder posts under id 1 with its own fixed text, not the stored notification
        // text.
        Notification notification = fire(daily, 1);
        assertEquals("Please update your activity.", shadowOf(notification).getContentText());

        // the classic flow's calendar sets the same daily alarm
        CommonStorage storage = CommonStorage.getInstance(app);
        String user = storage.getUserDetails();
        // CalendarActivity is given user details, at least an empty JSON object. The previous
        // value is put back after setAlarm.
        storage.setUserDetails(user == null ? "{}" : user);
        LocalStorage.getInstance(app).setPointsDetails("{}");
        // A readable first habit slot and points details are stored so CalendarActivity can be set
        // up.
        LocalStorage.getInstance(app).setHabitOne("{\"name\":\"JUMPING\",\"target\":\"10\",\"history\":[]}");
        Robolectric.buildActivity(CalendarActivity.class).setup().get().setAlarm();
        storage.setUserDetails(user);
        // The same PendingIntent means setAlarm replaced the daily alarm rather than adding a
        // second one; dailyAlarm would fail on two.
        assertEquals(daily.operation, dailyAlarm().operation);
    }

    /** The daily reminder, checked to leave the habit alarm in place. */
    private ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        // Setting the daily reminder must not cancel the habit alarm.
        assertNotNull(habitAlarm());
        ShadowAlarmManager.ScheduledAlarm daily = null;
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // A daily alarm is recognised by its repeat interval of 86,400,000 ms, one day.
            // assertNull fails if a second one exists.
            if (alarm.getIntervalMs() == 86400000L) {
                assertNull(daily);
                daily = alarm;
            }
        }
        return daily;
    }
}
