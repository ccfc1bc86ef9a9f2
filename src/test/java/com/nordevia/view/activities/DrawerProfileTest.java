/*
 * Tests the navigation drawer of the signed-in home screen, profile editing, the log viewer, the
 * share prompt and leaving with the back button, against the stub server at ConstantClass.baseUrl.
 * signIn creates and logs in an account over plain HTTP, then stores the token and details in
 * CommonStorage the way the sign-in screen does. launch runs LaunchActivity only to capture the
 * intent it starts, then builds HabitTrackerActivity from that intent. Drawer items are fired
 * through the NavigationView menu, and the intent each one starts is read back from the shadow
 * activity. Steps that save to the server are checked by polling with TestServer.await before the
 * tests read the account back from the server.
 */
package com.nordevia.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.ConstantClass;
import com.nordevia.utils.LocalStorage;
import com.nordevia.utils.NHLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class DrawerProfileTest {
    /**
     * Kept so that tests can read an account back by email and compare its stored fields.
     */
    private stubserver.StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /**
     * Sends the JSON body as a POST: enabling output and writing the body makes HttpURLConnection
     * use POST. If the server answers with an error status, getInputStream throws, so a refused
     * signup or login fails the test at once.
     */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ConstantClass.baseUrl + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter matches only at the start of the input, so next() returns the whole
        // response body as one string.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /**
     * Signs the user up and in at the server and keeps the session as the sign-in screen does
     * (TOKEN, USER_DETAILS, LOGIN_STATUS and the storage suffix), in a fresh process (nothing
     * cached), with the tutorial seen and the share prompt just shown.
     */
    static void signIn(String email) throws Exception {
        // The signup values are checked later: height 156 shows on the profile screen, and age 24
        // stays on the server when a save is refused.
        post("signup", new JSONObject().put("name", "Ann Lee").put("email", email).put("password", "secret")
                .put("gender", "female").put("age", "24").put("weight", "76").put("height", "156").put("waist", "38"));
        JSONObject details = post("login", new JSONObject().put("acc_type", "normal").put("email", email).put("password", "secret"));
        Context app = RuntimeEnvironment.getApplication();
        CommonStorage storage = CommonStorage.getInstance(app);
        // The token object is removed from the login response before the rest is stored, so the
        // saved user details do not contain it; only its access_token is saved as the token.
        storage.setToken(((JSONObject) details.remove("token")).getString("access_token"));
        storage.setUserDetails(details.toString());
        storage.setLoginStatus("TRUE");
        // Setting the last share prompt time to now keeps the prompt from being due;
        // sharePromptFollowsAVisitAndWaitsFiveDays sets it to 0 to test the prompt.
        storage.setSharePromptTimeStamp(System.currentTimeMillis());
        NHDataManager.getInstance().setContext(app);
        // The storage suffix is set to the email before the cleanup runs, so later reads and
        // writes use this user's storage.
        NHDataManager.getInstance().setStorageSuffix(email);
        NHDataManager.getInstance().doCleanupUponLogout();
        LocalStorage.getInstance(app).setTutorialShown("TRUE");
    }

    /** Opens the app at its launch screen, which takes a signed-in user to the home screen and finishes in onCreate. */
    static ActivityController<HabitTrackerActivity> launch() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        // LaunchActivity is only created; the intent it starts for a signed-in user is taken and
        // used to set up the home screen.
        return Robolectric.buildActivity(HabitTrackerActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
    }

    private static Intent pick(HabitTrackerActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void profileIsSentKeptAndShownInTheDrawerHeader() throws Exception {
        signIn("stats-profile@example.com");
        ActivityController<HabitTrackerActivity> home = launch();
        View header = ((NavigationView) home.get().findViewById(R.id.nav_view)).getHeaderView(0);
        TextView name = header.findViewById(R.id.drawer_header_profile_name);
        ImageView picture = header.findViewById(R.id.drawer_header_profile_icon);
        assertEquals("Ann Lee", name.getText().toString());
        assertEquals("stats-profile@example.com", ((TextView) header.findViewById(R.id.drawer_header_profile_email)).getText().toString());
        // Before a picture is chosen, the drawer header shows no image.
        assertNull(picture.getDrawable());

        Intent intent = pick(home.get(), R.id.nav_profile);
        // Home is paused while the profile screen is in front, so the home.resume() later can show
        // the edited name and picture in the header.
        home.pause();
        ProfileSettings profile = Robolectric.buildActivity(ProfileSettings.class, intent).setup().get();
        assertEquals("156", ((EditText) profile.findViewById(R.id.aps_height)).getText().toString());
        File png = new File(profile.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 PNG in the cache directory serves as the picked picture file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.aps_picture).performClick();
        ShadowActivity.IntentForResult pickPicture = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pickPicture.intent.getAction());
        // The picture picker's result is delivered with the file URI, as a gallery app would
        // return it.
        shadowOf(profile).receiveResult(pickPicture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        type(profile, R.id.aps_name, "Bo Berg");
        profile.findViewById(R.id.aps_male).performClick();
        type(profile, R.id.aps_age, "31");
        type(profile, R.id.aps_weight, "70");
        type(profile, R.id.aps_height, "180");
        type(profile, R.id.aps_waist, "32");
        profile.findViewById(R.id.aps_save).performClick();
        // Saving calls the server, and on success the profile screen finishes, so the test waits
        // for that before checking.
        assertTrue(TestServer.await(profile::isFinishing));

        JSONObject account = server.account("stats-profile@example.com");
        // The six fields are joined with "|" so that a single assertion shows every mismatch at
        // once.
        assertEquals("Bo Berg|Male|31|70|180|32", account.getString("name") + "|" + account.getString("gender") + "|" + account.getString("age")
                + "|" + account.getString("weight") + "|" + account.getString("height") + "|" + account.getString("waist"));
        JSONObject kept = new JSONObject(CommonStorage.getInstance(profile).getUserDetails());
        // Choosing a picture sets img_type to "custom" in the details kept on the device.
        assertEquals("Bo Berg 31 custom", kept.getString("name") + " " + kept.getString("age") + " " + kept.getString("img_type"));
        assertEquals("Profile updated!", ShadowToast.getTextOfLatestToast());
        home.resume();
        assertEquals("Bo Berg", name.getText().toString());
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void profileRefusedKeepsTheOldDetails() throws Exception {
        signIn("stats-refused@example.com");
        String before = CommonStorage.getInstance(RuntimeEnvironment.getApplication()).getUserDetails();
        ProfileSettings profile = Robolectric.buildActivity(ProfileSettings.class, pick(launch().get(), R.id.nav_profile)).setup().get();
        // An empty age is refused on the device with a toast, before any request is sent.
        type(profile, R.id.aps_age, "");
        profile.findViewById(R.id.aps_save).performClick();
        assertEquals("Please enter your age!", ShadowToast.getTextOfLatestToast());

        // An unknown token makes the server refuse the save. The screen then stays open, the
        // stored details are unchanged, and the server keeps the signup age of 24.
        CommonStorage.getInstance(profile).setToken("expired");
        type(profile, R.id.aps_age, "40");
        profile.findViewById(R.id.aps_save).performClick();
        assertTrue(TestServer.await(() -> "Access token unknown".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(profile.isFinishing());
        assertEquals(before, CommonStorage.getInstance(profile).getUserDetails());
        assertEquals("24", server.account("stats-refused@example.com").getString("age"));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndMails() throws Exception {
        signIn("stats-drawer@example.com");
        HabitTrackerActivity home = launch().get();

        Intent coach = pick(home, R.id.nav_become_coach);
        assertEquals(Intent.ACTION_SEND, coach.getAction());
        assertEquals("support@app.example", coach.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Both mail subjects start with "nuhabits 1.0", the app name and its version.
        assertEquals("nuhabits 1.0 I want to become a coach!", coach.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent feedback = pick(home, R.id.nav_feedback);
        assertEquals("support@app.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("nuhabits 1.0 Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent settings = pick(home, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that this flag is set, whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, settings.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent share = pick(home, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share chooser wraps a send intent, and the check is made on the text of that inner
        // intent.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("build good habits"));
        assertEquals("market://details?id=com.nordevia.nuhabits", pick(home, R.id.nav_rating).getDataString());
        assertEquals(TutorialActivity.class.getName(), pick(home, R.id.nav_tutorial).getComponent().getClassName());
        Intent video = pick(home, R.id.nav_tutorial_video);
        assertEquals(YoutubePlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(CommonUtils.getTutorialVideoID(), video.getStringExtra("yturl"));
    }

    private static void writeLog(String... lines) throws Exception {
        File log = new File(NHLogger.getLoggerPath());
        // The log's directory may not exist yet in a fresh test environment, so it is created
        // first.
        log.getParentFile().mkdirs();
        // A single line is appended to the log, while several lines replace its contents; tests
        // rely on this to add one newer entry after writing a batch.
        try (FileWriter out = new FileWriter(log, lines.length == 1)) {
            for (String line : lines) {
                out.write(line + "\n");
            }
        }
    }

    private static String[] shown(NHLoggerActivity viewer) {
        // The first character of the viewer's text is dropped before the text is split into lines.
        return ((TextView) viewer.findViewById(R.id.mbl_tv_logmsg)).getText().toString().substring(1).split("\n");
    }

    @Test
    public void aboutVersionOpensTheLogNewestFirst() throws Exception {
        signIn("stats-about@example.com");
        HabitTrackerActivity home = launch().get();
        String[] lines = new String[250];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = String.format("stats-line %03d", i + 1);
        }
        writeLog(lines);

        // About opens a dialog and starts no activity, so pick returns null.
        assertNull(pick(home, R.id.nav_about));
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.about_credits);
        assertEquals("Version: 1.0", version.getText().toString());
        // Without storage permission, the first tap on the version only requests
        // WRITE_EXTERNAL_STORAGE; the tap after the grant opens the log viewer with the log path.
        version.performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        version.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NHLogger.getLoggerPath(), intent.getStringExtra("loggerPath"));

        NHLoggerActivity viewer = Robolectric.buildActivity(NHLoggerActivity.class, intent).setup().get();
        String all = String.join("\n", shown(viewer));
        assertTrue(all.indexOf("stats-line 250") < all.indexOf("stats-line 249"));
        type(viewer, R.id.mbl_et_search, "stats-line");
        viewer.findViewById(R.id.mbl_ib_search).performClick();
        String[] found = shown(viewer);
        assertEquals(200, found.length);
        assertEquals("stats-line 250", found[0]);
        assertEquals("stats-line 051", found[199]);

        // The single line is appended, and after a refresh it is the first line shown.
        writeLog("stats-line 251");
        viewer.findViewById(R.id.mbl_btn_refresh).performClick();
        assertEquals("stats-line 251", shown(viewer)[0]);
    }

    @Test
    public void logViewerMailsCopiesAndClears() throws Exception {
        // Writing two lines replaces any log left over from another test.
        writeLog("stats-mail first", "stats-mail second");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NHLoggerActivity.class).putExtra("loggerPath", NHLogger.getLoggerPath());
        NHLoggerActivity viewer = Robolectric.buildActivity(NHLoggerActivity.class, intent).setup().get();

        viewer.findViewById(R.id.btn_email).performClick();
        Intent mail = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("support@wellness-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Nuhabits 1.0 "));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM); // a content URI that the mail app may read
        assertEquals("content", log.getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the attached URI through the content resolver must give the file name
        // "nuhabits.log" and the file's exact size.
        try (Cursor attached = viewer.getContentResolver().query(log, null, null, null, null)) {
            assertTrue(attached.moveToFirst());
            assertEquals("nuhabits.log", attached.getString(attached.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(NHLogger.getLoggerPath()).length(), attached.getLong(attached.getColumnIndex(OpenableColumns.SIZE)));
        }

        viewer.findViewById(R.id.btn_copy_log).performClick();
        ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must equal the viewer's whole displayed text.
        assertEquals(((TextView) viewer.findViewById(R.id.mbl_tv_logmsg)).getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard.", ShadowToast.getTextOfLatestToast());

        CommonStorage storage = CommonStorage.getInstance(viewer);
        storage.setFitInstallUserChoice("NO");
        storage.setFitInstallPopupDisplayTime(123L);
        // The tutorial flag's key is "TUTO_OVERLAY_" followed by the drawable's resource id.
        storage.setBoolPreference("TUTO_OVERLAY_" + R.drawable.habit_track_tutorial, true);
        // Search text starting with "###" runs a command. CLRFIT resets the Fit choice to "NONE"
        // and the popup time to 0.
        type(viewer, R.id.mbl_et_search, "###CLRFIT");
        viewer.findViewById(R.id.mbl_ib_search).performClick();
        assertEquals("Cleared Fit user choices...", ShadowToast.getTextOfLatestToast());
        assertEquals("NONE", storage.getFitInstallUserChoice());
        assertEquals(0L, storage.getFitInstallPopupDisplayTime());
        assertEquals("stats-mail second", shown(viewer)[0]); // the log is not searched for the command
        type(viewer, R.id.mbl_et_search, "###CLRTUT");
        viewer.findViewById(R.id.mbl_ib_search).performClick();
        assertEquals("Cleared Tutorial shown prefs...", ShadowToast.getTextOfLatestToast());
        assertFalse(storage.getBooleanPreference("TUTO_OVERLAY_" + R.drawable.habit_track_tutorial));
    }

    @Test
    public void sharePromptFollowsAVisitAndWaitsFiveDays() throws Exception {
        signIn("stats-prompt@example.com");
        CommonStorage storage = CommonStorage.getInstance(RuntimeEnvironment.getApplication());
        // With a last prompt time of 0 the prompt is due, but launching alone still shows no
        // dialog.
        storage.setSharePromptTimeStamp(0);
        ActivityController<HabitTrackerActivity> home = launch();
        assertNull(ShadowDialog.getLatestDialog());

        home.pause();
        // Another screen is opened while home is paused; resuming home then shows the share
        // prompt.
        Robolectric.buildActivity(AVGalleryActivity.class).setup();
        home.resume();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.txt_yes).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home.get()).getNextStartedActivity().getAction());
        // Answering yes opens the share chooser and records a new prompt time.
        assertTrue(storage.getSharePromptTimestamp() > 0);

        home.pause().resume();
        // Resuming again right away shows no new dialog: the latest dialog is still the one
        // answered before.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        // 6 × 86 400 000 ms puts the last prompt six days back, past the five-day wait, so the
        // next resume shows it again.
        storage.setSharePromptTimeStamp(System.currentTimeMillis() - 6 * 86400000L);
        home.pause().resume();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.txt_no).performClick();
        // Answering no opens the feedback mail, with the same subject as the drawer's Feedback
        // item.
        assertEquals("nuhabits 1.0 Feedback", shadowOf(home.get()).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backTwiceWithinFiveSecondsLeaves() throws Exception {
        signIn("stats-back@example.com");
        HabitTrackerActivity home = launch().get();
        home.onBackPressed();
        assertEquals("Press the back button once again to close the application.", ShadowToast.getTextOfLatestToast());
        // The wait runs past the five-second window, so the next press counts as a first press
        // again and leaves nothing started.
        Thread.sleep(5300);
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        // The second press inside the window starts the home-screen intent, which leaves the app.
        home.onBackPressed();
        Intent leave = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, leave.getAction());
        assertTrue(leave.hasCategory(Intent.CATEGORY_HOME));
    }
}
