/*
 * Tests the work that runs outside the foreground screens: the Monday upload of unsent habit
 * history, the inactivity and news alarms, push messages and the token, the boot-time re-arming of
 * the daily reminder, and the catalogue update prompt. Each test gets a fresh stub server state
 * and fresh singletons from TestServer.get. Helpers find a scheduled alarm by its target
 * component, read a posted notification by id, read which component a notification opens, and read
 * the update dialog's message. The default time zone is saved in setUp and restored in tearDown,
 * because the upload test shifts it.
 */
package com.nordevia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nordevia.model.NHAlarmManager;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.InactivityCheckReceiver;
import com.nordevia.utils.LocalStorage;
import com.nordevia.utils.NewsUpdateReceiver;
import com.nordevia.utils.ScheduledService;
import com.nordevia.view.activities.Dashboard;
import com.nordevia.view.activities.HabitTrackerActivity;
import com.nordevia.view.activities.LaunchActivity;
import com.nordevia.view.activities.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.StubServer;

/** Issue 15: the work that alarms, boot, pushes and the catalogue download start. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    private StubServer server;
    private Application app;
    private TimeZone zone;

    @Before
    public void setUp() {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // Saved because the upload test replaces the JVM's default time zone, which the other
        // tests also read.
        zone = TimeZone.getDefault();
        NHDataManager.getInstance().setContext(app);
        NHAlarmManager.getInstance().setContext(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Alarms whose intent names no component are skipped. The first alarm whose target class
     * matches is returned, or null.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> target) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The message of the dialog on top, if it is one of the update answers. */
    private static String updateAnswer() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        String text = message == null ? "" : message.getText().toString();
        // Any other dialog gives null, so await keeps polling until one of the two update answers
        // appears.
        return text.startsWith("New updates") || text.startsWith("There are no") ? text : null;
    }

    private static String opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void weeklyUploadSendsUnsentHistoryOnceOnMondays() throws Exception {
        // A unique address per run, so the signup never clashes with an account already on the
        // shared server.
        String email = "weekly" + System.nanoTime() + "@example.com";
        TestServer.call("POST", "signup", new JSONObject().put("name", "W").put("email", email).put("password", "secret1").toString(), null);
        // The bearer token is read from token.access_token in the login reply.
        String token = new JSONObject(TestServer.call("POST", "login", new JSONObject().put("acc_type", "normal")
                .put("email", email).put("password", "secret1").toString(), null)).getJSONObject("token").getString("access_token");
        JSONArray habits = new JSONArray();
        for (String title : new String[]{"WALKING", "YOGA", "SLEEP"}) {
            habits.put(new JSONObject().put("activity", title).put("title", title).put("target", "10").put("unit_of_measure", "min"));
        }
        // The server's reply lists the created activities with their ids; each one then serves as
        // a habit slot's JSON.
        JSONArray created = new JSONArray(TestServer.call("POST", "activities", habits.toString(), token));
        LocalStorage storage = LocalStorage.getInstance(app);
        CommonStorage.getInstance(app).setToken(token);
        // The service acts on Mondays: this machine's "today" becomes the next Monday.
        int daysToMonday = (Calendar.MONDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        // Shifting the raw offset by whole days moves the local date onto Monday while keeping the
        // time of day. At most 6 * 86,400,000 ms, which fits in an int.
        TimeZone.setDefault(new SimpleTimeZone(zone.getRawOffset() + daysToMonday * 86_400_000, "Monday"));
        // with no habit slots (as after a classic logout) it sends nothing and stops
        assertTrue(shadowOf(Robolectric.buildService(DataUpdateService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
        for (int i = 0; i < 3; i++) {
            JSONObject slot = created.getJSONObject(i);
            // Each slot gets one unsent history entry whose count is 5, 6 or 7.
            slot.put("history", new JSONArray().put(new JSONObject().put("day", 2).put("month", 11).put("year", 2026)
                    .put("count", String.valueOf(i + 5)).put("sent", false)));
            if (i == 0) storage.setHabitOne(slot.toString());
            if (i == 1) storage.setHabitTwo(slot.toString());
            if (i == 2) storage.setHabitThree(slot.toString());
        }

        Robolectric.buildService(DataUpdateService.class).create().startCommand(0, 1);
        // lastUpdate is set once the upload has finished.
        assertTrue(TestServer.await(() -> storage.getLastUpdate() != null));

        JSONArray kept = server.account(email).getJSONArray("activities");
        // The third slot's count of 7 reaches the server as that activity's measure.
        assertEquals("7", kept.getJSONObject(2).getJSONArray("history").getJSONObject(0).get("measure").toString());
        // what was sent is kept as sent, so the next Monday sends none of it again
        assertTrue(new JSONObject(storage.getHabitOne()).getJSONArray("history").getJSONObject(0).getBoolean("sent"));
        // a slot kept without history is left out; one that can't be read stops the upload
        storage.setHabitTwo(new JSONObject().put("id", created.getJSONObject(1).get("id")).toString());
        // Cleared so that the await below observes this second run, not the first one.
        storage.setLastUpdate(null);
        Robolectric.buildService(DataUpdateService.class).create().startCommand(0, 1);
        assertTrue(TestServer.await(() -> storage.getLastUpdate() != null));
        // "{" cannot be parsed as JSON, so the service stops itself.
        storage.setHabitTwo("{");
        assertTrue(shadowOf(Robolectric.buildService(DataUpdateService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
    }

    @Test
    public void inactivityAlarmPostsItsPictureAndArmsItselfAgain() throws Exception {
        // The inactivity alarm lies more than two days ahead.
        NHAlarmManager.getInstance().scheduleInactivityAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(InactivityCheckReceiver.class);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 2 * 86_400_000L);
        // The list is emptied, so the alarm found after onReceive can only be one the receiver set
        // again.
        alarms().getScheduledAlarms().clear();

        // The receiver is called directly with the alarm's own intent.
        new InactivityCheckReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        Notification shown = notification(1);
        assertEquals("Stay with us!", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(SplashActivity.class.getName(), opens(shown));
        assertNotNull(alarmFor(InactivityCheckReceiver.class));
    }

    @Test
    public void newsAlarmDownloadsThePictureOncePerDay() throws Exception {
        // The news receiver schedules its next run and starts NewUpdateService.
        new NewsUpdateReceiver().onReceive(app, new Intent(app, NewsUpdateReceiver.class));
        assertNotNull(alarmFor(NewsUpdateReceiver.class));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NewUpdateService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(NewUpdateService.class, started).create().startCommand(0, 1);
        // The picture is fetched from the stub server and the reply arrives on the main looper,
        // hence the polling.
        assertTrue(TestServer.await(() -> notification(1) != null));
        assertEquals("Nuhabit Updates", notification(1).extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification(1).extras.get(Notification.EXTRA_PICTURE));
        // After a successful download the day is marked as done.
        assertTrue(CommonStorage.getInstance(app).isNewsUpdateSuccessForToday());
    }

    @Test
    public void pushMessageBecomesANotificationAndTheTokenArrives() {
        // A push message is given to the service as intent extras with type and body.
        Intent message = new Intent(app, NHFirebaseMessagingService.class).putExtra("type", "push").putExtra("body", "New habits are in");
        Robolectric.buildService(NHFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Push notifications are posted under id 123 and open LaunchActivity.
        Notification shown = notification(123);
        assertEquals("New habits are in", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LaunchActivity.class.getName(), opens(shown));

        Robolectric.buildService(FirebaseIDService.class).create().startCommand(0, 1);
        // Only the end of the first log line under the tag FCMIDService is checked.
        assertTrue(ShadowLog.getLogsForTag("FCMIDService").get(0).msg.endsWith("true"));
    }

    @Test
    public void bootRearmsTheDailyReminderWhoseNotificationOpensDashboard() throws Exception {
        // before any reminder was set, boot sets nothing (and does not crash)
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, alarmFor(ScheduledService.class));

        // With a stored 8:30 reminder, boot sets a daily repeating alarm for that time.
        CommonStorage.getInstance(app).setReminderTime("{\"hour\":8,\"min\":30}");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(ScheduledService.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // handleIntent runs the IntentService's work at once, with the intent the alarm would
        // deliver.
        Robolectric.buildIntentService(ScheduledService.class, shadowOf(alarm.operation).getSavedIntent()).create().handleIntent();
        // The daily reminder's notification opens Dashboard, while the habit alarm's notification
        // opens SplashActivity.
        assertEquals(Dashboard.class.getName(), opens(notification(1)));
    }

    @Test
    public void catalogueUpdateIsDownloadedAnsweredAndServedAfterTheRelaunch() throws Exception {
        // The server now offers a catalogue update, which the tracker downloads on start.
        server.publishCatalogue(true);
        HabitTrackerActivity tracker = Robolectric.buildActivity(HabitTrackerActivity.class).setup().get();
        assertTrue(TestServer.await(() -> updateAnswer() != null));
        assertTrue(updateAnswer().startsWith("New updates have been downloaded"));
        LocalStorage storage = LocalStorage.getInstance(app);
        // The habit, coach and skill list versions are recorded once the download has finished.
        int[] bundled = {storage.getHabitListVersion(), storage.getCoachListVersion(), storage.getSkillListVersion()};
        tracker.finish();

        // the relaunch: a new process starts with no lists loaded and serves the downloaded ones
        NHDataManager.getInstance().resetAllHabits();
        // Together with resetAllHabits, the lists are emptied as they would be in a new process.
        NHDataManager.getInstance().resetAllCoaches();
        NHDataManager.getInstance().resetAllSkills();
        // The first answer dialog is dropped, so updateAnswer reads only the one raised after the
        // relaunch.
        ShadowDialog.reset();
        Robolectric.buildActivity(HabitTrackerActivity.class).setup();
        assertTrue(TestServer.await(() -> updateAnswer() != null));
        assertEquals("There are no new updates.", updateAnswer());
        // Each list is served at one version above the first download's, with no new update
        // offered.
        assertEquals(bundled[0] + 1, storage.getHabitListVersion());
        assertEquals(bundled[1] + 1, storage.getCoachListVersion());
        assertEquals(bundled[2] + 1, storage.getSkillListVersion());
    }
}
