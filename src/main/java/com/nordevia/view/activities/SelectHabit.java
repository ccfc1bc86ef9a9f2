/*
 * Builds a fixed list of six habits and shows it through GridItemAdapter. A tap forwards the slot,
 * the picked icon and title, and the edit flag to SetTarget, then closes this screen. Back returns
 * to AddHabit only when a new habit is being added.
 */
package com.nordevia.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordevia.model.LifeAreaObject;
import com.nordevia.nuhabits.R;
import com.nordevia.view.adapter.GridItemAdapter;

import java.util.ArrayList;

//Picks the habit for slot POS (0-2) and goes on to SetTarget with POS, ICON, TITLE and EDIT.
//The habits are the ones SetTarget describes.
public class SelectHabit extends AppCompatActivity {

    /**
     * The slot comes from extra POS and defaults to 0; it is passed on unchanged.
     */
    int habitPosition;
    boolean isEdit;
    ArrayList<LifeAreaObject> habits = new ArrayList<LifeAreaObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_habit);
        habitPosition = getIntent().getIntExtra("POS", 0);
        isEdit = getIntent().getBooleanExtra("EDIT", false);

        // The order of this list fixes which habit a tapped position picks.
        habits.add(new LifeAreaObject(R.drawable.ic_meditation, "MEDITATION"));
        habits.add(new LifeAreaObject(R.drawable.ic_skipping, "JUMPING"));
        habits.add(new LifeAreaObject(R.drawable.ic_squats, "SIT UPS"));
        habits.add(new LifeAreaObject(R.drawable.ic_drinking_water, "DRINK WATER"));
        habits.add(new LifeAreaObject(R.drawable.ic_fruits, "FRUITS"));
        habits.add(new LifeAreaObject(R.drawable.ic_raw_vegetables, "RAW VEG."));

        ListView lvhabits = (ListView) findViewById(R.id.ash_habits);
        lvhabits.setAdapter(new GridItemAdapter(this, habits, 2));
        lvhabits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(SelectHabit.this, SetTarget.class);
                i.putExtra("POS", habitPosition);
                // The position indexes habits directly: position 2 picks "SIT UPS" with ic_squats.
                i.putExtra("ICON", habits.get(position).image_id);
                i.putExtra("TITLE", habits.get(position).title);
                i.putExtra("EDIT", isEdit);
                startActivity(i);
                // Closing here means back from SetTarget does not return to this list.
                finish();
            }
        });
    }

    //AddHabit finished itself before opening this screen, so a new pick goes back to it.
    @Override
    public void onBackPressed() {
        // When editing, back only closes this screen.
        if (!isEdit) {
            Intent i = new Intent(this, AddHabit.class);
            i.putExtra("from", "SET_TARGET");
            startActivity(i);
        }
        finish();
    }
}
