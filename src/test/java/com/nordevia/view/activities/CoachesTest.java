/*
 * Drives HabitTrackerActivity under Robolectric through its HABITS, COACHES and TRACKING tabs, and
 * supplies the static helpers that CoachRulesTest also imports. Each scenario begins with start,
 * which writes a comma-separated list of coach ids (or "none") to LocalStorage, resets the data
 * manager's selected coaches, clears earlier toasts and builds the activity. Helpers such as pick
 * and addBrinna replay the user's taps on list rows and buttons, calling idle afterwards so that
 * posted work runs before any assertion. kept reads the stored list back and page reads the pager
 * index. setUp must run first: it obtains the test server and stores a signed-in user with the
 * tutorial already seen.
 */
package com.nordevia.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.LocalStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The HABITS and COACHES tabs and the coach tabs of TRACKING, from HabitTrackerActivity. */
@RunWith(RobolectricTestRunner.class)
public class CoachesTest {
    /**
     * This email is written into the user details and reappears in the chat log entry that
     * coachTabMenuMailsChatsPlaysAsksAndRemoves checks.
     */
    static final String EMAIL = "coaches@test.example";
    /**
     * Assigned by each test method from start; assertCoachTab reads it, so start must run before
     * that helper.
     */
    HabitTrackerActivity activity;

    @Before
    public void setUp() {
        TestServer.get();
        Context context = RuntimeEnvironment.getApplication();
        // The user details are stored as a JSON string holding the name and the email.
        CommonStorage.getInstance(context).setUserDetails("{\"name\":\"Cora Test\",\"email\":\"" + EMAIL + "\"}");
        LocalStorage.getInstance(context).setTutorialShown("TRUE");
    }

    /** Starts the home screen with these coach ids kept for the user ("none" for none). */
    static HabitTrackerActivity start(String coaches) {
        Context context = RuntimeEnvironment.getApplication();
        // The coach list must be stored before the activity is built, because the coach tabs are
        // filled from it when the screen starts.
        LocalStorage.getInstance(context).setCoachList(coaches);
        // Clears the data manager's selected coaches so that this call's stored list applies
        // rather than the one from an earlier start in the same test.
        NHDataManager.getInstance().resetUserSelectedCoaches();
        // Clears earlier toasts so that getTextOfLatestToast only reports toasts from this
        // activity.
        ShadowToast.reset();
        // setup() runs the activity through create, start, resume and visible.
        HabitTrackerActivity activity = Robolectric.buildActivity(HabitTrackerActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs every task that is due on the main looper, including work posted by clicks and
        // fragment transactions; the helpers call it after each interaction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String kept() {
        return LocalStorage.getInstance(RuntimeEnvironment.getApplication()).getCoachList();
    }

    /** Taps row `position` of the list as the user would. */
    static void tapRow(ListView list, int position) {
        // The row is built through the adapter with no view to recycle, then passed to
        // performItemClick with the position as both position and id, which calls the list's
        // item-click listener as a real tap would.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        idle();
    }

    static int page(HabitTrackerActivity activity) {
        // Page 0 is where TRACKING opens after a successful add, and the refusal checks expect 1.
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT collects views whose text contains the
        // string without regard to case, so a partial habit name is enough to match.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static String headerText(HabitTrackerActivity activity, int id) {
        View header = activity.activityTrackingFragment.getView().findViewById(id);
        // Every coach tab header holds its label in a tab_head_text view, and the empty state
        // reads "Add New".
        return ((TextView) header.findViewById(R.id.tab_head_text)).getText().toString();
    }

    /** A coach tab's menu: remove, then "yes". */
    static void removeCoach(View tracking) {
        // The delete option asks for confirmation in an AlertDialog, and pressing its positive
        // button performs the removal.
        tracking.findViewById(R.id.fab_coach_option_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the HABITS tab; returns its view. */
    static View habitsTab(HabitTrackerActivity activity) {
        // Tab index 1 is HABITS, which coachFragment2 shows; COACHES is index 2, in
        // coachFragment3.
        activity.setFocusedTab(1);
        idle();
        return activity.coachFragment2.getView();
    }

    /** HABITS tab: Fitness → More coaches → row `coach`; returns the picker. */
    static Dialog pick(HabitTrackerActivity activity, int coach) {
        View root = habitsTab(activity);
        // Skill row 0 opens a skill detail that has a "more coaches" button.
        tapRow((ListView) root.findViewById(R.id.skillListView), 0);
        root.findViewById(R.id.btn_skill_detail_more_coaches).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog is returned so that the caller can see whether it closed (the coach was
        // added) or stayed open (the coach was refused).
        tapRow((ListView) picker.findViewById(R.id.coach_selection_list), coach);
        return picker;
    }

    /** HABITS tab: Mindfulness → Brinna → "Add Brinna". */
    static void addBrinna(HabitTrackerActivity activity) {
        View root = habitsTab(activity);
        // Skill row 1 opens a list of celebrity coaches, and row 0 of that list opens the coach
        // detail with its add button.
        tapRow((ListView) root.findViewById(R.id.skillListView), 1);
        tapRow((ListView) root.findViewById(R.id.coach_fragment_celebrty_coach_view).findViewById(R.id.coachListView), 0);
        root.findViewById(R.id.btn_coach_detail_add_coach).performClick();
        idle();
    }

    @Test
    public void skillsOpenTheirHabitsCoachesDetailOrMessage() {
        activity = start("none");
        View root = habitsTab(activity);
        ListView skills = (ListView) root.findViewById(R.id.skillListView);
        // The skill list has five rows, and each row type leads to a different view: a detail, a
        // celebrity list, a habit list or a toast.
        assertEquals(5, skills.getAdapter().getCount());

        tapRow(skills, 0); // Fitness: its detail
        View detail = root.findViewById(R.id.coach_fragment_skill_detail_view);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Fitness", ((TextView) detail.findViewById(R.id.skill_name)).getText().toString());
        detail.findViewById(R.id.skill_yt_preview_img).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), video.getComponent().getClassName());
        // The video screen gets its video id through the "yturl" extra.
        assertEquals("fitness0001", video.getStringExtra("yturl"));
        detail.findViewById(R.id.btn_skill_detail_more_habits).performClick();
        ListView habits = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.habit_selection_list);
        assertEquals(3, habits.getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();
        // Back closes whichever skill view is open and shows the skill list again.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, skills.getVisibility());
        assertEquals(View.GONE, detail.getVisibility());

        tapRow(skills, 1); // Mindfulness: its celebrity coaches
        View celebrities = root.findViewById(R.id.coach_fragment_celebrty_coach_view);
        assertEquals(View.VISIBLE, celebrities.getVisibility());
        ListView coaches = (ListView) celebrities.findViewById(R.id.coachListView);
        assertEquals(1, coaches.getAdapter().getCount());
        tapRow(coaches, 0);
        View coachDetail = celebrities.findViewById(R.id.coach_fragment_coach_detail_view);
        assertEquals(View.VISIBLE, coachDetail.getVisibility());
        assertEquals("Add Brinna", ((TextView) coachDetail.findViewById(R.id.btn_coach_detail_add_coach)).getText().toString());
        coachDetail.findViewById(R.id.iv_celeb_coach_yt_preview).performClick();
        assertEquals("brinna00001", shadowOf(activity).getNextStartedActivity().getStringExtra("yturl"));
        activity.onBackPressed();
        assertEquals(View.VISIBLE, skills.getVisibility());
        assertEquals(View.GONE, celebrities.getVisibility());

        tapRow(skills, 2); // Better sleep: its list of habits
        ListView skillHabits = (ListView) root.findViewById(R.id.skillHabitListView);
        assertEquals(View.VISIBLE, skillHabits.getVisibility());
        assertEquals(2, skillHabits.getAdapter().getCount());
        activity.onBackPressed();
        assertEquals(View.GONE, skillHabits.getVisibility());

        tapRow(skills, 4); // Public speaking: nothing behind it
        // The "nothing here" toast is read only after the looper has run.
        idle();
        assertEquals("No Coach/Habits associated with this skill.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, skills.getVisibility());
    }

    @Test
    public void addedCoachesAreKeptAndGetATrackingTab() {
        activity = start("none");
        Dialog picker = pick(activity, 0); // Arlen Voss
        // A successful pick closes the picker dialog.
        assertTrue(!picker.isShowing());
        assertCoachTab("COACH_ARLEN", R.id.habit_frag_tab_id_coach1, "Arlen", R.id.coach_1_grid, "Push-ups");

        addBrinna(activity);
        // The second coach fills the second tab, and its id is appended after the first in the
        // stored list.
        assertCoachTab("COACH_ARLEN,COACH_BRINNA", R.id.habit_frag_tab_id_coach2, "Brinna", R.id.coach_2_grid, "Gratitude diary");
    }

    /** The coaches kept, and TRACKING open on the new coach's tab with its name and habits. */
    private void assertCoachTab(String coaches, int header, String name, int grid, String habit) {
        assertEquals(coaches, kept());
        assertEquals(0, page(activity));
        assertEquals(name, headerText(activity, header));
        // The coach's grid must be visible and show one of that coach's habits.
        View tab = activity.activityTrackingFragment.getView().findViewById(grid);
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertTrue(shows(tab, habit));
    }

    @Test
    public void coachTabMenuMailsChatsPlaysAsksAndRemoves() {
        activity = start("COACH_BRINNA");
        View root = activity.activityTrackingFragment.getView();
        assertEquals("Brinna", headerText(activity, R.id.habit_frag_tab_id_coach1));
        root.findViewById(R.id.habit_frag_tab_id_coach1).performClick();
        // Tapping a filled coach tab shows the floating menu of coach options.
        assertEquals(View.VISIBLE, root.findViewById(R.id.fam_coach_options).getVisibility());

        root.findViewById(R.id.fab_coach_option_mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail subject is "nuhabits " followed by the coach's name.
        assertEquals("nuhabits Brinna", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        root.findViewById(R.id.fab_coach_option_chat).performClick();
        List<ShadowLog.LogItem> chat = ShadowLog.getLogsForTag("Hotline"); // the stand-in's showConversations
        // Only the newest log entry is checked, and its user part carries "Coach", the coach's
        // name and the stored email.
        assertTrue(chat.get(chat.size() - 1).msg.contains("user=Coach Brinna <" + EMAIL + ">"));

        root.findViewById(R.id.fab_coach_option_video).performClick();
        assertEquals("brinna00001", shadowOf(activity).getNextStartedActivity().getStringExtra("yturl"));

        root.findViewById(R.id.fab_coach_option_question).performClick();
        idle();
        // The question button shows the coach's description as the message of a dialog.
        assertEquals("Brinna helps you slow down, meditate and sleep better.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        removeCoach(root);
        // Removing the only coach stores "none", the same value start uses for an empty list.
        assertEquals("none", kept());
        assertEquals("Add New", headerText(activity, R.id.habit_frag_tab_id_coach1));
        assertEquals(View.GONE, root.findViewById(R.id.coach_1_grid).getVisibility());
    }

    @Test
    public void coachesTabMailsACoachFromItsDescription() {
        activity = start("none");
        // Tab index 2 is the COACHES list, shown by coachFragment3.
        activity.setFocusedTab(2);
        idle();
        ListView coaches = (ListView) activity.coachFragment3.getView().findViewById(R.id.coachListView);
        assertEquals(5, coaches.getAdapter().getCount());
        View row = coaches.getAdapter().getView(0, null, coaches);
        View email = row.findViewById(R.id.coach_option_email);
        // The email option stays hidden until the coach's description is tapped.
        assertEquals(View.GONE, email.getVisibility());
        row.findViewById(R.id.coach_description).performClick();
        assertEquals(View.VISIBLE, email.getVisibility());
        email.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail goes to a fixed support address, with "nuhabits " and the coach's full name as
        // its subject.
        assertEquals("nuhabits Arlen Voss", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
