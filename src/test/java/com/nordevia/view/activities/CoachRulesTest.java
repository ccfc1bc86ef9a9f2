/*
 * Checks the home screen's coach limits through the UI. Adding a third coach, or a coach that is
 * already kept, shows a toast and leaves the stored coach list unchanged. Removing a coach moves
 * the remaining one into the first coach tab. The test reuses CoachesTest's static helpers, and
 * each start call stores a fresh coach list and rebuilds the activity, so one test method can try
 * several starting states.
 */
package com.nordevia.view.activities;

import static com.nordevia.view.activities.CoachesTest.addBrinna;
import static com.nordevia.view.activities.CoachesTest.headerText;
import static com.nordevia.view.activities.CoachesTest.idle;
import static com.nordevia.view.activities.CoachesTest.kept;
import static com.nordevia.view.activities.CoachesTest.page;
import static com.nordevia.view.activities.CoachesTest.pick;
import static com.nordevia.view.activities.CoachesTest.removeCoach;
import static com.nordevia.view.activities.CoachesTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.nordevia.nuhabits.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** At most two coaches, never the same one twice; the coach tabs follow the kept coaches. */
@RunWith(RobolectricTestRunner.class)
public class CoachRulesTest {
    /**
     * The exact toast expected whenever two coaches are already kept; both the picker route and
     * the coach-detail route must show it word for word.
     */
    static final String TWO = "You have already selected 2 coaches. Please remove a Coach from My Coaches to add another.";

    @Before
    public void setUp() {
        // The shared helpers are static and rely on the test server, stored user details and
        // tutorial flag, so CoachesTest's own setUp is run on a throwaway instance.
        new CoachesTest().setUp();
    }

    @Test
    public void aThirdCoachIsRefused() {
        HabitTrackerActivity activity = start("COACH_ARLEN,COACH_BRINNA");
        Dialog picker = pick(activity, 1); // Delia
        assertEquals(TWO, ShadowToast.getTextOfLatestToast());
        // A refused row leaves the picker open so another coach can be chosen, unlike a successful
        // pick, which closes it.
        assertTrue(picker.isShowing());
        assertEquals("COACH_ARLEN,COACH_BRINNA", kept());

        // This is the second refusal route, through the celebrity coach detail's add button
        // instead of the picker.
        activity = start("COACH_ARLEN,COACH_DELIA");
        addBrinna(activity);
        assertEquals(TWO, ShadowToast.getTextOfLatestToast());
        assertEquals("COACH_ARLEN,COACH_DELIA", kept());
        // The pager stays on page 1 (HABITS), whereas a successful add switches it to page 0.
        assertEquals(1, page(activity));
    }

    @Test
    public void aCoachIsNeverAddedTwice() {
        HabitTrackerActivity activity = start("COACH_ARLEN");
        // With a single coach kept, the two-coach limit is not reached, so this toast comes from
        // the duplicate check alone and names the coach.
        Dialog picker = pick(activity, 0); // Arlen again
        assertEquals("Coach Arlen Voss is already assisting you to shape your habits. Please choose another coach or remove from My Coaches tab.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        assertEquals("COACH_ARLEN", kept());

        activity = start("COACH_BRINNA");
        addBrinna(activity);
        assertEquals("Coach Brinna is already assisting you to shape your habits. Please choose another coach or remove from My Coaches tab.",
                ShadowToast.getTextOfLatestToast());
        assertEquals("COACH_BRINNA", kept());
    }

    @Test
    public void coachTabsFollowTheKeptCoaches() {
        // A habit pack fills the first coach tab, and the kept coach fills the second.
        HabitTrackerActivity activity = start("PACK_HEALTH,COACH_BRINNA");
        View root = activity.activityTrackingFragment.getView();
        root.findViewById(R.id.habit_frag_tab_id_coach1).performClick();
        ViewGroup menu = (ViewGroup) root.findViewById(R.id.fam_coach_options);
        menu.getChildAt(menu.getChildCount() - 1).performClick(); // expands the menu
        // For a habit pack, the expanded menu hides the mail and chat buttons.
        assertEquals(View.GONE, root.findViewById(R.id.fab_coach_option_mail).getVisibility()); // a habit pack
        assertEquals(View.GONE, root.findViewById(R.id.fab_coach_option_chat).getVisibility());

        // Removing the pack stores only COACH_BRINNA, and that coach shifts from the second tab to
        // the first.
        removeCoach(root);
        assertEquals("COACH_BRINNA", kept());
        assertEquals("Brinna", headerText(activity, R.id.habit_frag_tab_id_coach1));
        assertEquals("Add New", headerText(activity, R.id.habit_frag_tab_id_coach2));

        // An empty coach tab sends the user to the HABITS page (index 1) to add a coach.
        root.findViewById(R.id.habit_frag_tab_id_coach2).performClick(); // no coach behind it
        idle();
        assertEquals(1, page(activity));
    }
}
