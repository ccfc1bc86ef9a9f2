/*
 * Drives the launch screens through Robolectric against the test server and checks where each case
 * ends: bad input, refused credentials, a taken e-mail, the account-switch dialog's answers and
 * failed social sign-ins. It borrows every helper from AccountsTest. Each test therefore builds a
 * fresh LaunchActivity with launch() and a fresh address with newEmail(), then reads the latest
 * toast, the pager page, CommonStorage and the server's account records. Server answers arrive
 * later, so those checks wait through TestServer.await, while local input checks are read straight
 * after the click.
 */
package com.nordevia.view.activities;

import static com.nordevia.view.activities.AccountsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;

import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.LocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks, branches and error paths of sign-up, sign-in, account switch and social sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() {
        // Touches the shared test server before each test, since the helpers send their requests
        // to it.
        TestServer.get();
    }

    @After
    public void tearDown() {
        // Cleared after each test so a Google account set by one test is not picked up by the next
        // sign-in.
        System.clearProperty("nuhabits.google.account");
    }

    @Test
    public void signUpChecksShowTheirMessagesAndAnEmailUsedTwiceIsRefused() throws Exception {
        String email = newEmail();
        LaunchActivity a = launch();
        // Each row holds name, e-mail, password, confirmation and the expected toast, and each row
        // breaks exactly one rule; for example, row four has a five-character password.
        String[][] cases = {
                {"", email, "secret1", "secret1", "Name cannot be left blank!"},
                {"Cy", "", "secret1", "secret1", "Email cannot be left blank!"},
                {"Cy", "cy.test.example", "secret1", "secret1", "Please enter a valid email!"},
                {"Cy", email, "abc12", "abc12", "Password should be at least 6 characters long!"},
                {"Cy", email, "secret1", "secret2", "Passwords do not match!"}};
        // These toasts are read with no wait, so each rule is checked on the device before any
        // request, and none of these attempts may create the account.
        for (String[] c : cases) {
            signUp(a, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertNull(TestServer.get().account(email));

        // The same address is then registered for real, and a second sign-up with it must be
        // refused, stay on the sign-up page (1) and keep the first account's name.
        register(a, "Cy", email);
        signUp(a, "Cy Two", email, "secret2", "secret2");
        assertTrue(TestServer.await(() -> "This email/phone is already used".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, a.mPager.getCurrentItem());
        assertEquals("Cy", TestServer.get().account(email).getString("name"));
    }

    @Test
    public void signInChecksAndWrongPasswordKeepTheUserOut() throws Exception {
        String email = newEmail();
        LaunchActivity a = launch();
        register(a, "Di", email);
        // Rows are e-mail, password and the expected toast for each empty or malformed field.
        String[][] cases = {
                {"", "secret1", "Please enter an email id!"},
                {"di.test.example", "secret1", "Please enter a valid email id!"},
                {email, "", "Please cannot be left blank!"}};
        for (String[] c : cases) {
            signIn(a, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A wrong password reaches the server, and the refusal must start no activity and leave no
        // login status.
        signIn(a, email, "secret2");
        assertTrue(TestServer.await(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(common().getLoginStatus());
    }

    @Test
    public void firstSignInMovesStorageOffGuest() throws Exception {
        // a session that knew no e-mail (the classic flow keeps details without one) opened "guest" storage
        common().setUserDetails("{\"name\":\"Guest\"}");
        // Reading notifications creates the LocalStorage instance before sign-in, so the sign-in
        // must replace it with storage named by suffix(email).
        LocalStorage.getInstance(RuntimeEnvironment.getApplication()).getNotifications();
        String email = newEmail();
        LaunchActivity a = launch();
        register(a, "Ed", email);
        signIn(a, email, "secret1");
        assertOpensTracker(next(a));
        LocalStorage.getInstance(a).setTutorialShown("TRUE"); // what the user records is found where
        // the next start looks for it
        assertTrue(new LocalStorage(a, suffix(email)).isTutorialShown());
    }

    @Test
    public void accountSwitchMigrateCopiesLastUsersDataAndMovesStorage() throws Exception {
        String last = newEmail(), email = newEmail();
        LaunchActivity a = switchDialog(last, email);
        // The tutorial flag is written in the last user's own storage before the dialog is
        // answered, so finding it afterwards through getInstance shows the data was copied across.
        new LocalStorage(a, suffix(last)).setTutorialShown("TRUE");
        // BUTTON_NEGATIVE is the copy choice, BUTTON_POSITIVE in AccountsTest is continue, and
        // BUTTON_NEUTRAL below is cancel.
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertSignedIn(a, email);
        assertEquals(suffix(email), NHDataManager.getInstance().getStorageSuffix());
        assertTrue(LocalStorage.getInstance(a).isTutorialShown());
    }

    @Test
    public void accountSwitchCancelKeepsLastUserAndThePage() throws Exception {
        String last = newEmail();
        LaunchActivity a = switchDialog(last, newEmail());
        // Cancel must start nothing, leave the user signed out and keep the previous user as the
        // last login.
        tap(AlertDialog.BUTTON_NEUTRAL);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(common().getLoginStatus());
        assertEquals(last, common().getLastLoginEmailId());
    }

    @Test
    public void refusedGoogleLoginKeepsUserOut() throws Exception {
        String email = newEmail();
        LaunchActivity a = launch();
        register(a, "Flo", email); // a password account
        // The property carries only the e-mail, with no name after a comma, and that address
        // already belongs to a password account, so the server refuses this Google sign-in.
        System.setProperty("nuhabits.google.account", email);
        page(a, SignInViewFragment.class).getView().findViewById(R.id.btn_gplus_front_view).performClick();
        answerGoogle(a);
        assertTrue(TestServer.await(() -> "No account for this sign-in, please sign up first".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(common().getLoginStatus());
    }

    @Test
    public void cancelledSocialSignInStaysOnThePage() throws Exception {
        LaunchActivity a = launch();
        // No account property is set for either provider, so both social attempts lack an account,
        // and only the Google failure toast is checked.
        a.findViewById(R.id.lvf_facebook).performClick();
        a.findViewById(R.id.lvf_google).performClick();
        answerGoogle(a);
        assertEquals("Sorry, we could not authorize you with your Google account. Please try with other Signup options.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(common().getLoginStatus());
    }
}
