/*
 * Robolectric tests of the habit, coach and skill catalogue as read through NHDataManager, with
 * the shared TestServer started in setUp. One test checks three things: a pack can reach habits
 * the public list leaves out, drop-down options and their points read as expected, and every
 * skill's habits have names. The other test adds a user habit, publishes and fetches a newer
 * catalogue, then checks that the user habit survives and the stored list version rose by one.
 */
package com.nordevia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nordevia.httpservice.NHConnectionManager;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.LocalStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The habit, coach and skill catalogue as NHDataManager reads it from its JSON. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private NHDataManager data;
    private Application app;

    @Before
    public void setUp() {
        // The result is ignored. The call makes sure the test server exists before the catalogue
        // is read.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        data = NHDataManager.getInstance();
        // The data manager is a singleton, so its context is set again to each test's application.
        data.setContext(app);
    }

    private static ArrayList<String> ids(ArrayList<HabitObject> habits) {
        ArrayList<String> ids = new ArrayList<>();
        for (HabitObject habit : habits) {
            ids.add(habit.getHabitID());
        }
        return ids;
    }

    @Test
    public void packsReachHabitsThatAreNotPublicAndOptionsReadTheLangmap() {
        assertFalse(ids(data.getPublicHabits()).contains("HBIT_FLOSS"));
        assertTrue(ids(data.getAllHabits()).contains("HBIT_FLOSS"));
        CoachObject pack = data.getCoachWithID("PACK_HEALTH");
        assertTrue(pack.isHabitPack());
        assertEquals(Arrays.asList("HBIT_WATER", "HBIT_FLOSS", "HBIT_SMOKING"), ids(pack.getHabitObjects()));
        HabitObject floss = data.getHabitWithID("HBIT_FLOSS");
        assertEquals(Arrays.asList("No", "Attempted", "Yes"), floss.getDropDownOptions());
        // Index 1 is "Attempted" in the options just checked, and its point value is 50.
        assertEquals(50, floss.getPointValueForSelectedDropDownIndex(1));
        for (CoachingSkill skill : data.getCoachingSkills()) {
            for (HabitObject habit : skill.getHabitObjects()) {
                // The skill id is the assertion message, so a failure names the skill whose habit
                // has no name.
                assertNotNull(skill.getSkillId(), habit.getName());
            }
        }
    }

    @Test
    public void ownHabitsOutliveANewerCatalogue() throws Exception {
        // Loads the catalogue first, so the version read next is that of the list already in use.
        data.getAllHabits();
        int version = LocalStorage.getInstance(app).getHabitListVersion();
        data.addHabitToGlobalList(new HabitObject(new JSONObject().put("ID", "HBIT_USER_Stretch").put("name", "Stretch")
                .put("icon", "ic_temp").put("description", "Stretch a while").put("data_capture_template", "tpl_single_numeric")
                .put("isPublic", true)));

        TestServer.get().publishCatalogue(true);
        NHConnectionManager.getInstance().sendHabitCoachSkillRequest();
        data.resetAllHabits();

        assertTrue(ids(data.getAllHabits()).contains("HBIT_USER_Stretch"));
        // Publishing and fetching the newer catalogue raised the stored version from version to
        // version + 1.
        assertEquals(version + 1, LocalStorage.getInstance(app).getHabitListVersion());
    }
}
