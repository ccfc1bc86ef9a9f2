/*
 * Holds the shared helpers that drive LaunchActivity and its three pager pages (0 landing, 1
 * sign-up, 2 sign-in), plus tests of the main account jobs. A test starts the app with launch()
 * and fills a page with signUp or signIn. It then waits with next or TestServer.await for the
 * server's answer before checking the started activity, the pager page and what CommonStorage
 * keeps. startSignedIn and switchDialog build an earlier session by writing CommonStorage
 * directly. suffix follows the app's naming of per-user storage, so tests can open that storage
 * themselves.
 */
package com.nordevia.view.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The current flow's jobs: start, sign-up, sign-in, account switch, social sign-in, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    @After
    public void tearDown() {
        // Both social account properties are cleared so a test that sets one leaves the next
        // sign-in without an account.
        System.clearProperty("nuhabits.fb.account");
        System.clearProperty("nuhabits.google.account");
    }

    static String newEmail() {
        // nanoTime makes each address new within a run, so a sign-up never meets an account made
        // by an earlier test.
        return "acc" + System.nanoTime() + "@test.example";
    }

    static CommonStorage common() {
        return CommonStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens the app from its launcher entry: SplashActivity, then the LaunchActivity it starts. */
    static LaunchActivity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Fails at once if the splash screen opens anything but LaunchActivity; the started intent
        // is then reused, so LaunchActivity gets whatever extras the splash screen put in it.
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
    }

    static <T extends Fragment> T page(LaunchActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Returns the first attached fragment of that type; the AssertionError names the page
            // class when none is attached.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    static void signUp(LaunchActivity a, String name, String email, String password, String confirm) {
        // The pager is moved first so the sign-up page is the one shown when its fields are filled
        // and its button clicked.
        a.mPager.setCurrentItem(1);
        SignUpViewFragment up = page(a, SignUpViewFragment.class);
        type(up, R.id.et_name, name);
        type(up, R.id.et_emailaddress, email);
        type(up, R.id.et_password, password);
        type(up, R.id.et_confirmpassword, confirm);
        up.getView().findViewById(R.id.btn_signup).performClick();
    }

    /** Signs up with password "secret1", which opens the sign-in page. */
    static void register(LaunchActivity a, String name, String email) throws Exception {
        signUp(a, name, email, "secret1", "secret1");
        // Waiting for index 2 is how the helper learns the server accepted the account; a refusal
        // leaves page 1, and the assert fails once the wait gives up.
        assertTrue(TestServer.await(() -> a.mPager.getCurrentItem() == 2));
    }

    static void signIn(LaunchActivity a, String email, String password) {
        a.mPager.setCurrentItem(2);
        SignInViewFragment in = page(a, SignInViewFragment.class);
        type(in, R.id.et_emailaddress, email);
        type(in, R.id.et_password, password);
        in.getView().findViewById(R.id.btn_login).performClick();
    }

    /** The activity that a started, waiting for the server's answers; null if none within 10 s. */
    static Intent next(Activity a) throws Exception {
        // peek waits without taking the intent, and getNextStartedActivity then removes it, so a
        // second call looks for a later start; the await result is ignored, so a timeout yields
        // null for the caller's assert.
        TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Answers the Google sign-in screen that a started (the stand-in reads the account from its property). */
    static void answerGoogle(LaunchActivity a) {
        // The Google screen is recorded both as a plain start and as a start for result; the plain
        // record is dropped so later next() calls do not mistake it for the tracker, and the
        // result is answered with RESULT_OK and no data.
        shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    static void assertOpensTracker(Intent next) {
        assertNotNull("nothing started", next);
        assertEquals(HabitTrackerActivity.class.getName(), next.getComponent().getClassName());
        // "TRUE" is the status string this flow writes; the classic flow keeps a JSON object
        // instead.
        assertEquals("TRUE", common().getLoginStatus());
    }

    /** The e-mail of the account that the server finds for the kept access token. */
    static String tokenOwner() throws Exception {
        // The kept token is sent with an empty profile update, and the e-mail in the answer names
        // the token's account; optString gives an empty string when it is missing, which then
        // fails the comparison.
        return new JSONObject(TestServer.call("PUT", "profile", "{}", common().getToken())).optString("email");
    }

    /** a opens the tracker for this e-mail: its details and a token that the server knows are kept. */
    static void assertSignedIn(LaunchActivity a, String email) throws Exception {
        assertOpensTracker(next(a));
        assertEquals(email, common().getLastLoginEmailId());
        assertEquals(email, tokenOwner());
    }

    /** Storage suffix that the app derives from an e-mail. */
    static String suffix(String email) {
        return email.replace(".", "_").replace("-", "_").replace("@", "_");
    }

    /**
     * Starts the app with a stored login of this e-mail; returns what LaunchActivity opens. (It
     * finishes in onCreate, so Android would not start it further.)
     */
    static Intent startSignedIn(String email) throws Exception {
        // Stored details that carry an e-mail, together with status "TRUE", are what make
        // LaunchActivity skip its pages and forward at once.
        common().setUserDetails(new JSONObject().put("name", "Last").put("email", email).toString());
        common().setLoginStatus("TRUE");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class, shadowOf(splash).getNextStartedActivity()).create().get();
        // isFinishing must already hold after create(), which shows the forward happens in
        // onCreate.
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    /** A new account signs up on the app, then signs in while another user was the last one. */
    static LaunchActivity switchDialog(String lastEmail, String email) throws Exception {
        startSignedIn(lastEmail); // the last user's session opens that user's storage
        common().setLoginStatus(null); // ... and that user logs out
        LaunchActivity a = launch();
        register(a, "New User", email);
        signIn(a, email, "secret1");
        // A last user other than the one signing in makes the app ask with an AlertDialog, and the
        // helper returns once it shows.
        assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        return a;
    }

    /**
     * Clicks a button of the newest dialog; callers pass an AlertDialog.BUTTON_* constant.
     */
    static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void startShowsLandingPageThenTrackerOnceSignedIn() throws Exception {
        LaunchActivity a = launch();
        // Page 0 is the landing page, and its sign-up and sign-in links move the pager to pages 1
        // and 2.
        assertEquals(0, a.mPager.getCurrentItem());
        a.findViewById(R.id.lvf_signup).performClick();
        assertEquals(1, a.mPager.getCurrentItem());
        a.mPager.setCurrentItem(0);
        a.findViewById(R.id.lvf_signin).performClick();
        assertEquals(2, a.mPager.getCurrentItem());

        String email = newEmail();
        // A stored login skips every page and points NHDataManager at that e-mail's storage
        // suffix.
        assertOpensTracker(startSignedIn(email));
        assertEquals(suffix(email), NHDataManager.getInstance().getStorageSuffix());
    }

    @Test
    public void signUpCreatesAccountAndOpensSignInPage() throws Exception {
        String email = newEmail();
        LaunchActivity a = launch();
        // The address is typed in upper case, yet the server account must be found and kept under
        // the lower-case address.
        signUp(a, "Ann Lee", email.toUpperCase(), "Secret1", "Secret1");
        assertTrue(TestServer.await(() -> a.mPager.getCurrentItem() == 2));
        JSONObject account = TestServer.get().account(email);
        assertEquals("Ann Lee", account.getString("name"));
        assertEquals(email, account.getString("email"));
    }

    @Test
    public void signInKeepsTokenDetailsAndStatusThenOpensTracker() throws Exception {
        String email = newEmail();
        LaunchActivity a = launch();
        register(a, "Bo Chen", email);
        signIn(a, email, "secret1");
        assertSignedIn(a, email);
        // The details kept after sign-in hold the name given at sign-up.
        assertEquals("Bo Chen", new JSONObject(common().getUserDetails()).getString("name"));
    }

    @Test
    public void accountSwitchContinueMovesStorageToNewUser() throws Exception {
        String email = newEmail();
        LaunchActivity a = switchDialog(newEmail(), email);
        tap(AlertDialog.BUTTON_POSITIVE);
        assertSignedIn(a, email);
        assertEquals(suffix(email), NHDataManager.getInstance().getStorageSuffix());
    }

    @Test
    public void facebookSignInSignsUpThenOpensTracker() throws Exception {
        String email = newEmail();
        // The property gives the Facebook account as e-mail and name separated by a comma, and the
        // new account must be recorded with account_type "fb".
        System.setProperty("nuhabits.fb.account", email + ",Fay Book");
        LaunchActivity a = launch();
        a.findViewById(R.id.lvf_facebook).performClick();
        assertSignedIn(a, email);
        assertEquals("fb", TestServer.get().account(email).getString("account_type"));
    }

    @Test
    public void googleSignInSignsUpThenOpensTracker() throws Exception {
        String email = newEmail();
        System.setProperty("nuhabits.google.account", email + ",Gus Gee");
        LaunchActivity a = launch();
        a.findViewById(R.id.lvf_google).performClick();
        answerGoogle(a);
        assertSignedIn(a, email);
        assertEquals("google", TestServer.get().account(email).getString("account_type"));
    }

    @Test
    public void logoutReturnsToLaunchAndNextStartAsksForSignIn() throws Exception {
        String email = newEmail();
        // The tracker is built from the intent a stored login opens, so it runs as a signed-in
        // session.
        HabitTrackerActivity h = Robolectric.buildActivity(HabitTrackerActivity.class, startSignedIn(email)).setup().get();
        NavigationView nav = (NavigationView) h.findViewById(R.id.nav_view);
        // performIdentifierAction fires the logout menu item as a tap would.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(LaunchActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertTrue(h.isFinishing());

        LaunchActivity a = launch();
        // After logout nothing is forwarded, so the landing page stays, and the sign-in page comes
        // filled with the last user's e-mail.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.lvf_signin).performClick();
        EditText shown = (EditText) page(a, SignInViewFragment.class).getView().findViewById(R.id.et_emailaddress);
        assertEquals(email, shown.getText().toString());
    }
}
