/*
 * Drives the classic sign-up, login and habit setup screens end to end against the StubServer,
 * starting from Splash. The static helpers form a chain: introduction, signUp, emailSignUp,
 * submitDetails, logIn, then pick, setTarget and create. Each one advances by taking the intent
 * the previous screen started and building that activity with Robolectric. Screens that wait for
 * the server are advanced with awaitNext, which polls until an intent is queued. restart drops the
 * storage singletons by reflection to act like a new process while the preference files stay. Each
 * email is built from System.nanoTime, so each test makes its own account on the shared server.
 */
package com.nordevia.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.LocalStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

/** The classic flow's jobs, from Splash (the second launcher entry) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ClassicStartTest {
    /**
     * Used for both password fields at sign-up and again at login. The registration test checks
     * that the server stores it as typed.
     */
    static final String PASSWORD = "secret1";
    StubServer server;

    @Before
    public void setUp() {
        // The shared server is kept in the field so tests can read stored accounts with
        // account(email) and switch outage on.
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        // socialSignUp sets these properties, and clearing them keeps a later test's social
        // buttons from finding an account.
        System.clearProperty("nuhabits.fb.account");
        System.clearProperty("nuhabits.google.account");
    }

    static String email(String tag) {
        // For example email("reg") gives c13.reg.<nanoseconds>@example.com.
        return "c13." + tag + "." + System.nanoTime() + "@example.com";
    }

    /** The activity that from started last, started as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, checks its target class, and builds that
        // activity from the same intent so its extras arrive. It fails if nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The same, once the server has answered. */
    static <T extends Activity> T awaitNext(Activity from, Class<T> type) throws Exception {
        // Only peeks, so next can still take the intent. If the wait runs out, next's
        // assertNotNull fails with the activity named.
        TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** A new process: the storage singletons go (what they kept stays in the preference files). */
    static void restart() {
        // Nulls the three static fields so that the next getInstance calls build new objects from
        // the stored preferences.
        ReflectionHelpers.setStaticField(LocalStorage.class, "instance", null);
        ReflectionHelpers.setStaticField(CommonStorage.class, "instance", null);
        ReflectionHelpers.setStaticField(NHDataManager.class, "sharedInstance", null);
    }

    static Introduction introduction() throws Exception {
        // With nothing logged in, Splash reaches Introduction only after the server answers, hence
        // awaitNext.
        return awaitNext(Robolectric.buildActivity(Splash.class).setup().get(), Introduction.class);
    }

    static Login myPage(Introduction intro) {
        click(intro, R.id.btnmypage);
        return next(intro, Login.class);
    }

    /** Introduction's register, the contacts permission granted. */
    static SignUp signUp() throws Exception {
        Introduction intro = introduction();
        click(intro, R.id.btnregister);
        // Answers the request raised by the register click with its own code and permissions, this
        // time granted.
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        SignUp signUp = next(intro, SignUp.class);
        // Drops the permission-request intent still queued on Introduction, so later checks there
        // see only new starts.
        shadowOf(intro).clearNextStartedActivities(); // the permission request
        return signUp;
    }

    static PhysicalDetails emailSignUp(String email) throws Exception {
        SignUp signUp = signUp();
        type(signUp, R.id.asu_name, "Ann");
        type(signUp, R.id.asu_email, email);
        type(signUp, R.id.asu_password, PASSWORD);
        // Both password fields get the same value, so the confirmation check passes.
        type(signUp, R.id.asu_confirm_password, PASSWORD);
        click(signUp, R.id.asu_next);
        return next(signUp, PhysicalDetails.class);
    }

    static Login submitDetails(PhysicalDetails details) throws Exception {
        RadioGroup gender = (RadioGroup) details.findViewById(R.id.apd_gender_sec);
        ((RadioButton) gender.getChildAt(1)).setChecked(true);
        type(details, R.id.apd_age, "30");
        type(details, R.id.apd_weight, "60");
        type(details, R.id.apd_height, "165");
        type(details, R.id.apd_waist, "70");
        click(details, R.id.btnnext);
        // Registration calls the server before Login is started, so the start is awaited.
        return awaitNext(details, Login.class);
    }

    static AddHabit logIn(Login login, String email) throws Exception {
        type(login, R.id.al_email, email);
        type(login, R.id.al_password, PASSWORD);
        click(login, R.id.al_login);
        return awaitNext(login, AddHabit.class);
    }

    /** An empty slot's button, the habit at position in SelectHabit, its target. */
    static AddHabit pick(AddHabit addHabit, int button, int position, String target) throws Exception {
        // AddHabit shows the slot buttons only after its habit fetch answers, so clicking before
        // they are visible would do nothing useful.
        TestServer.await(() -> addHabit.findViewById(button).getVisibility() == View.VISIBLE);
        click(addHabit, button);
        return setTarget(next(addHabit, SelectHabit.class), position, target);
    }

    static AddHabit setTarget(SelectHabit select, int position, String target) throws Exception {
        return awaitNext(create(select, position, target), AddHabit.class);
    }

    /** SetTarget's create for the habit at position in SelectHabit. */
    static SetTarget create(SelectHabit select, int position, String target) {
        ((ListView) select.findViewById(R.id.ash_habits)).performItemClick(null, position, position);
        SetTarget setTarget = next(select, SetTarget.class);
        type(setTarget, R.id.ast_target, target);
        // Returns SetTarget rather than the next screen, so callers can either await AddHabit or
        // watch SetTarget's dialog when the server fails.
        click(setTarget, R.id.ast_create);
        return setTarget;
    }

    /** A new user with meditation, drink water and fruits kept on the server. */
    static AddHabit threeHabits(String email) throws Exception {
        AddHabit addHabit = logIn(submitDetails(emailSignUp(email)), email);
        // List positions 0, 3 and 4 with targets 20, 2 and 3 fill slots one to three.
        addHabit = pick(addHabit, R.id.btnaddhabit_one, 0, "20");
        addHabit = pick(addHabit, R.id.btnaddhabit_two, 3, "2");
        AddHabit last = pick(addHabit, R.id.btnaddhabit_three, 4, "3");
        // Slot three gets its server id only after the add request answers, so the helper waits
        // for a non-empty id before returning.
        assertTrue(TestServer.await(() -> !new JSONObject(LocalStorage.getInstance(last).getHabitThree()).getString("id").isEmpty()));
        return last;
    }

    static JSONObject status(Activity a) throws Exception {
        return new JSONObject(CommonStorage.getInstance(a).getLoginStatus());
    }

    @Test
    public void startWithoutLoginShowsTheLifeAreas() throws Exception {
        Introduction intro = introduction();
        GridView grid = (GridView) intro.findViewById(R.id.gvitems);
        // The grid starts with 10 items. The two radio buttons switch it to 41 and then to 6, the
        // sizes of those two lists.
        assertEquals(10, grid.getAdapter().getCount());
        ((RadioButton) intro.findViewById(R.id.radhealthyhabits)).performClick();
        assertEquals(41, grid.getAdapter().getCount());
        ((RadioButton) intro.findViewById(R.id.radhealthvitals)).performClick();
        assertEquals(6, grid.getAdapter().getCount());
        // Also checks that the my-page button still leads to Login.
        myPage(intro);
    }

    @Test
    public void registrationSignsUpAndOpensLogin() throws Exception {
        String email = email("reg");
        submitDetails(emailSignUp(email));
        JSONObject account = server.account(email);
        assertEquals("normal", account.getString("account_type"));
        assertEquals(PASSWORD, account.getString("password"));
        assertEquals("Female", account.getString("gender"));
        assertEquals("165", account.getString("height"));
    }

    @Test
    public void emailLoginKeepsTheUserAndOpensAddHabit() throws Exception {
        String email = email("login");
        AddHabit addHabit = logIn(submitDetails(emailSignUp(email)), email);
        // The from extra tells AddHabit it was opened by a login.
        assertEquals("LOGIN", addHabit.getIntent().getStringExtra("from"));
        assertTrue(status(addHabit).getBoolean("status"));
        assertEquals("normal", status(addHabit).getString("type"));
        assertEquals("70", new JSONObject(CommonStorage.getInstance(addHabit).getUserDetails()).getString("waist"));
        // A new account starts with 0 points in local storage.
        assertEquals(0, new JSONObject(LocalStorage.getInstance(addHabit).getPointsDetails()).getInt("points"));
        // the kept token fetched the (empty) habits: the slots are offered
        assertTrue(TestServer.await(() -> addHabit.findViewById(R.id.btnaddhabit_one).getVisibility() == View.VISIBLE));
    }

    /** SignUp's social sign-in button, as the account that the stand-in's property names. */
    static SignUp socialSignUp(String property, String email, int button) throws Exception {
        // The property value is the email and a display name joined by a comma.
        System.setProperty(property, email + ",Sam");
        SignUp signUp = signUp();
        click(signUp, button);
        return signUp;
    }

    /** After SignUp's social sign-in (an account the server doesn't know): PhysicalDetails, then Login's button for that type. */
    void socialLogin(SignUp signUp, String email, String type, int loginButton) throws Exception {
        // An account the server does not know goes to PhysicalDetails first. After submitDetails
        // it is stored with the social account type.
        Login login = submitDetails(awaitNext(signUp, PhysicalDetails.class));
        assertEquals(type, server.account(email).getString("account_type"));
        click(login, loginButton);
        assertEquals(type, status(awaitNext(login, AddHabit.class)).getString("type"));
    }

    @Test
    public void facebookRegistrationThenLoginWithTheKeptToken() throws Exception {
        String email = email("fb");
        socialLogin(socialSignUp("nuhabits.fb.account", email, R.id.asu_fb_login), email, "fb", R.id.btnloginfb);
        // the token kept at registration still signs in after a restart (and a logout to Introduction)
        restart();
        Login login = myPage(Robolectric.buildActivity(Introduction.class).setup().get());
        click(login, R.id.btnloginfb);
        awaitNext(login, AddHabit.class);
        // while the back-end's gateway answers with an HTML error page, the account check ends its wait
        server.outage(true);
        SignUp again = Robolectric.buildActivity(SignUp.class).setup().get();
        click(again, R.id.asu_fb_login);
        assertTrue(TestServer.await(() -> !again.pDialog.isShowing()));
    }

    @Test
    public void googleRegistrationThenLoginWithTheKeptToken() throws Exception {
        String email = email("google");
        SignUp signUp = socialSignUp("nuhabits.google.account", email, R.id.asu_google);
        // Answers the sign-in intent started by the Google button with RESULT_OK.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK, null);
        socialLogin(signUp, email, "google", R.id.btnlogingplus);
    }

    @Test
    public void googleSignInButtonSignsInWithTheKeptToken() throws Exception {
        SignUp signUp = socialSignUp("nuhabits.google.account", email("gbutton"), R.id.asu_google);
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK, null);
        Login login = submitDetails(awaitNext(signUp, PhysicalDetails.class));
        // Runs queued main-thread work on Login before the sign-in button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(login, R.id.signin);
        // The sign-in button starts its own intent, which is answered the same way as on SignUp.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("google", status(awaitNext(login, AddHabit.class)).getString("type"));
    }

    @Test
    public void threeHabitsGoToTheServerThenDashboard() throws Exception {
        String email = email("habits");
        AddHabit addHabit = threeHabits(email);
        // The server keeps the activities in slot order, so index 1 is the second slot's habit.
        JSONArray server = this.server.account(email).getJSONArray("activities");
        assertEquals(3, server.length());
        assertEquals("DRINK WATER", server.getJSONObject(1).getString("title"));
        assertEquals("litres", server.getJSONObject(1).getString("unit_of_measure"));
        // Slot three locally holds the id the server gave the third activity.
        assertEquals(server.getJSONObject(2).getString("id"), new JSONObject(LocalStorage.getInstance(addHabit).getHabitThree()).getString("id"));
        // Dashboard is only expected once the main looper has been moved on two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dashboard dashboard = next(addHabit, Dashboard.class);
        // Waiting for Dashboard's dialog to close lets its history request finish before the
        // singletons are dropped.
        assertTrue(TestServer.await(() -> !dashboard.pDialog.isShowing())); // its history fetch answered before the restart
        // after a restart, with the login kept, Splash goes to AddHabit, which finds the slots and goes on to Dashboard
        restart();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        next(awaitNext(splash, AddHabit.class), Dashboard.class);
        // on a new phone (no slots) a login fills them from the server
        LocalStorage.getInstance(addHabit).setHabitOne(null);
        LocalStorage.getInstance(addHabit).setHabitTwo(null);
        LocalStorage.getInstance(addHabit).setHabitThree(null);
        AddHabit again = logIn(myPage(Robolectric.buildActivity(Introduction.class).setup().get()), email);
        // Once the slots are filled, AddHabit starts the next screen by itself, and the test waits
        // for that.
        assertTrue(TestServer.await(() -> shadowOf(again).peekNextStartedActivity() != null));
        assertEquals("FRUITS", new JSONObject(LocalStorage.getInstance(again).getHabitThree()).getString("name"));
        next(again, Dashboard.class);
    }

    @Test
    public void failedHabitRequestsLeaveTheUserOnAddHabit() throws Exception {
        // A token the server does not know makes every habit request fail with the server's
        // message.
        CommonStorage.getInstance(RuntimeEnvironment.getApplication()).setToken("revoked");
        habitRequestsFail("Access token unknown");
        // the same while the back-end's gateway answers with an HTML error page
        LocalStorage storage = LocalStorage.getInstance(RuntimeEnvironment.getApplication());
        // The slots are emptied again so the second run finds the add buttons visible.
        storage.setHabitOne(null);
        storage.setHabitTwo(null);
        storage.setHabitThree(null);
        server.outage(true);
        habitRequestsFail("Sorry, we are unable to serve you at this point. Please visit back later.");
    }

    private static void habitRequestsFail(String message) throws Exception {
        // the habits fetched after a login are refused: the empty slots are offered
        AddHabit addHabit = Robolectric.buildActivity(AddHabit.class, new Intent().putExtra("from", "LOGIN")).setup().get();
        addHabit = pick(addHabit, R.id.btnaddhabit_one, 0, "20");
        addHabit = pick(addHabit, R.id.btnaddhabit_two, 3, "2");
        // adding them is refused: no success and no Dashboard
        AddHabit last = pick(addHabit, R.id.btnaddhabit_three, 4, "3");
        // The add request has ended once the dialog closes. The two-second idle lets the toast and
        // any delayed start run before the checks.
        assertTrue(TestServer.await(() -> !last.pDialog.isShowing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(last).getNextStartedActivity());
    }

    @Test
    public void changingAHabitPutsItTwice() throws Exception {
        String email = email("edit");
        threeHabits(email);
        LocalStorage storage = LocalStorage.getInstance(RuntimeEnvironment.getApplication());
        // A history is put in slot two so the test can show that editing the target keeps it.
        JSONArray history = new JSONArray().put(new JSONObject().put("day", 1).put("month", 1).put("year", 2026).put("count", "2"));
        storage.setHabitTwo(new JSONObject(storage.getHabitTwo()).put("history", history).toString());
        // the second change needs the server id that the first one kept in the slot
        for (String target : new String[]{"4", "5"}) {
            Intent fromDashboard = new Intent().putExtra("POS", 1).putExtra("EDIT", true);
            // POS 1 with EDIT true mirrors Dashboard's change flow. List position 5 is RAW VEG.
            AddHabit addHabit = setTarget(Robolectric.buildActivity(SelectHabit.class, fromDashboard).setup().get(), 5, target);
            assertEquals("SET_TARGET_EDIT", addHabit.getIntent().getStringExtra("from"));
            JSONObject habit = server.account(email).getJSONArray("activities").getJSONObject(1);
            assertEquals("RAW VEG.", habit.getString("title"));
            assertEquals(target, habit.getString("target"));
            // After each change, slot two's history is unchanged.
            assertEquals(history.toString(), new JSONObject(storage.getHabitTwo()).getJSONArray("history").toString());
        }
        // while the back-end's gateway answers with an HTML error page, the change ends its wait
        server.outage(true);
        // With the gateway failing, create is used directly, since no AddHabit would follow, and
        // only SetTarget's dialog closing is awaited.
        SetTarget failed = create(Robolectric.buildActivity(SelectHabit.class, new Intent().putExtra("POS", 1).putExtra("EDIT", true)).setup().get(), 5, "6");
        assertTrue(TestServer.await(() -> !failed.pDialog.isShowing()));
    }
}
