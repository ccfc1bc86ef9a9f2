/*
 * Checks the classic flow's validation messages and error routes. It covers how Splash and
 * SplashActivity route by the stored login status, a denied contacts permission, the required
 * PhysicalDetails fields, a reused email, Login's field and server checks, and SetTarget's
 * required target. Screens are driven through ClassicStartTest's static helpers, and TestServer
 * answers the network calls. Most asserts read only the newest toast, so each check must come
 * right after the click that raises it.
 */
package com.nordevia.view.activities;

import static com.nordevia.view.activities.ClassicStartTest.awaitNext;
import static com.nordevia.view.activities.ClassicStartTest.click;
import static com.nordevia.view.activities.ClassicStartTest.emailSignUp;
import static com.nordevia.view.activities.ClassicStartTest.next;
import static com.nordevia.view.activities.ClassicStartTest.submitDetails;
import static com.nordevia.view.activities.ClassicStartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks and error paths of the classic flow, and the faults mended in it. */
@RunWith(RobolectricTestRunner.class)
public class ClassicRulesTest {

    @Before
    public void setUp() {
        // Starts or reuses the shared TestServer before any activity is built, so the network
        // calls made by the screens have something to reach.
        TestServer.get();
    }

    private static void assertToast(String text) {
        // Compares only the most recent toast, so an earlier message that was never checked cannot
        // make a later check pass.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashTakesTheCurrentFlowsLoginAsNoLogin() throws Exception {
        // A plain "TRUE" status, not JSON, must still send Splash to Introduction as if nobody
        // were logged in.
        CommonStorage.getInstance(RuntimeEnvironment.getApplication()).setLoginStatus("TRUE"); // as LaunchActivity keeps it
        awaitNext(Robolectric.buildActivity(Splash.class).setup().get(), Introduction.class);
    }

    @Test
    public void theCurrentFlowAsksAClassicUserWhoLoggedOutToSignIn() throws Exception {
        CommonStorage.getInstance(RuntimeEnvironment.getApplication()).setLoginStatus("{\"status\":true,\"type\":\"normal\"}");
        // Building Introduction is enough to mark the stored JSON status as logged out.
        // SplashActivity then stops at LaunchActivity, which starts nothing further.
        Robolectric.buildActivity(Introduction.class).setup(); // the classic logout's screen marks it logged out
        LaunchActivity launch = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LaunchActivity.class);
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void refusedContactsPermissionStopsRegistration() throws Exception {
        Introduction intro = ClassicStartTest.introduction();
        click(intro, R.id.btnregister);
        // Request code 1 is answered with a denial of READ_CONTACTS.
        intro.onRequestPermissionsResult(1, new String[]{"android.permission.READ_CONTACTS"}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(intro).getNextStartedActivity().getAction());
        assertNull(shadowOf(intro).getNextStartedActivity());
        TextView snack = (TextView) intro.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Contact permissions were not granted. You cannot proceed.", snack.getText().toString());
    }

    @Test
    public void physicalDetailsAreAllRequired() throws Exception {
        PhysicalDetails details = emailSignUp(ClassicStartTest.email("checks"));
        // The checks run in this order: gender, age, height, waist. Weight is typed together with
        // age, so its own message is never reached here.
        click(details, R.id.btnnext);
        assertToast("Please select a gender!");
        ((RadioButton) ((RadioGroup) details.findViewById(R.id.apd_gender_sec)).getChildAt(0)).setChecked(true);
        click(details, R.id.btnnext);
        assertToast("Please enter your age!");
        type(details, R.id.apd_age, "30");
        type(details, R.id.apd_weight, "60");
        click(details, R.id.btnnext);
        assertToast("Please enter your height!");
        type(details, R.id.apd_height, "165");
        click(details, R.id.btnnext);
        assertToast("Please enter your waist!");
        // Even with most fields filled, a missing waist keeps the user on PhysicalDetails.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void anEmailAlreadyUsedLeadsToLogin() throws Exception {
        String email = ClassicStartTest.email("twice");
        // The first registration takes the email. The second one with the same address still ends
        // on Login, started with FLAG_ACTIVITY_CLEAR_TASK so the back stack is dropped.
        submitDetails(emailSignUp(email));
        Login login = submitDetails(emailSignUp(email));
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void loginChecksAndTheServersMessage() throws Exception {
        Login login = ClassicStartTest.myPage(ClassicStartTest.introduction());
        // Login checks, in order: an empty email, an email with no @, a blank password, and then
        // the server's refusal. The refusal arrives over the network, so it is awaited rather than
        // read at once.
        click(login, R.id.al_login);
        assertToast("Please enter an email id!");
        type(login, R.id.al_email, "ann.example.com");
        click(login, R.id.al_login);
        assertToast("Please enter a valid email id!");
        type(login, R.id.al_email, ClassicStartTest.email("nobody"));
        click(login, R.id.al_login);
        assertToast("Please cannot be left blank!");
        type(login, R.id.al_password, "wrong1");
        click(login, R.id.al_login);
        assertTrue(TestServer.await(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast())));
        // With no social account stored, both social buttons refuse, each with its own wording.
        click(login, R.id.btnloginfb);
        assertToast("Please sign up first!");
        click(login, R.id.btnlogingplus);
        assertToast("Please Sign up first!");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void setTargetShowsTheHabitAndNeedsATarget() throws Exception {
        // The same extras AddHabit sends for a new first slot: POS 0, not editing.
        Intent fromAddHabit = new Intent().putExtra("POS", 0).putExtra("EDIT", false);
        SelectHabit select = Robolectric.buildActivity(SelectHabit.class, fromAddHabit).setup().get();
        ((ListView) select.findViewById(R.id.ash_habits)).performItemClick(null, 3, 3);
        SetTarget setTarget = next(select, SetTarget.class);
        assertEquals("DRINK WATER", ((TextView) setTarget.findViewById(R.id.ast_title)).getText().toString());
        assertEquals("litres", ((TextView) setTarget.findViewById(R.id.ast_unit)).getText().toString());
        assertEquals(setTarget.getString(R.string.habit_desc_water), ((TextView) setTarget.findViewById(R.id.ast_description)).getText().toString());
        // Create with the target left empty must show a toast and start nothing.
        click(setTarget, R.id.ast_create);
        assertToast("Please enter a target value!");
        assertNull(shadowOf(setTarget).getNextStartedActivity());
    }
}
