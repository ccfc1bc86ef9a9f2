/*
 * A custom layout that shows one coach's name, description, habit grid and video preview, and lets
 * the user add that coach. The constructor only inflates the layout; setCoachObject binds every
 * view, so nothing is filled in until it is called. The add button acts only after
 * setCelebrityCoachView has supplied the view to notify. That view receives the chosen coach once
 * the two-coach limit and the duplicate check both pass.
 */
package com.nordevia.view.activities;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.model.CoachObject;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.view.adapter.HabitGridAdapter;
import com.nordevia.view.customui.CButton;
import com.nordevia.view.customui.CTextview;
import com.nordevia.view.customui.CelebrityCoachView;

import java.util.ArrayList;

import org.askerov.dynamicgrid.DynamicGridView;

public class CoachDetailView extends RelativeLayout {

    private static final String LOG_TAG = "CDV";

    private CoachObject coachObject;
    private CelebrityCoachView celebrityCoachView;

    /**
     * The layout is inflated with attachToRoot true, so its views become children of this view and
     * this view's findViewById finds them.
     */
    public CoachDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_coach_detail_layout, this, true);

    }

    public CoachDetailView(Context context) {
        this(context, null);
    }


    /**
     * Each call rebinds the texts, the listeners and a new grid adapter for the given coach.
     */
    public void setCoachObject(CoachObject coachObject) {
        this.coachObject = coachObject;
        displayCoachDetails();
    }

    /**
     * Until this is set, clicking the add button does nothing.
     */
    public void setCelebrityCoachView(CelebrityCoachView celebrityCoachView) {
        this.celebrityCoachView = celebrityCoachView;
    }

    private void displayCoachDetails() {

        CTextview coachName = (CTextview) findViewById(R.id.tv_celeb_coach_name);
        TextView coachDescription = (TextView) findViewById(R.id.tv_celeb_coach_description);
        coachName.setText(coachObject.getName());
        coachName.setCustomTypeFace();
        coachDescription.setText(coachObject.getCoachDescription());


        CButton addCoach = (CButton) findViewById(R.id.btn_coach_detail_add_coach);
        // The button may be absent from the layout, so it is only set up when found.
        if (addCoach != null) {
            addCoach.setCustomTypeFace();
            addCoach.setText("Add " + coachObject.getNickname());
            addCoach.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (celebrityCoachView != null) {
                        // At most two coaches are allowed. With two or more already selected, or
                        // when this coach is already associated with the user, a toast explains
                        // why and onCoachSelected is not called.
                        ArrayList<CoachObject> selectedCoaches = NHDataManager.getInstance().getSelectedCoaches();
                        if (selectedCoaches != null && selectedCoaches.size() >= 2) {
                            Toast.makeText(getContext(), "You have already selected 2 coaches. Please remove a Coach from My Coaches to add another.", Toast.LENGTH_SHORT).show();
                        } else if (NHDataManager.getInstance().isCoachAlreadyAssociatedWithUser(coachObject)) {
                            Toast.makeText(getContext(), "Coach " + coachObject.getName() + " is already assisting you to shape your habits. Please choose another coach or remove from My Coaches tab.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            celebrityCoachView.onCoachSelected(coachObject);
                        }
                    }
                }
            });
        }
        // The grid lists the coach's habits; its drag callbacks only log positions.
        DynamicGridView gridView = (DynamicGridView) findViewById(R.id.coach_detail_habits_grid);
        gridView.setAdapter(getGridAdapterForCoachHabits());
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                Log.d(LOG_TAG, "drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Log.d(LOG_TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        ImageView ivYTPreview = (ImageView) findViewById(R.id.iv_celeb_coach_yt_preview);
        if (ivYTPreview != null) {
            ivYTPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value from getYTID is passed as the "yturl" extra, and the player is
                    // started from this view's own context.
                    String ytURL = coachObject.getYTID();

                    Intent ytIntent = new Intent(getContext(), YoutubePlayerActivity.class);
                    ytIntent.putExtra("yturl", ytURL);
                    getContext().startActivity(ytIntent);
                }
            });
        }
    }


    /**
     * A new adapter is built from the coach's habit list on every setCoachObject call.
     */
    private HabitGridAdapter getGridAdapterForCoachHabits() {

        ArrayList<HabitObject> habitObjects = coachObject.getHabitObjects();
        HabitGridAdapter adapter = new HabitGridAdapter(getContext(), habitObjects, 4);

        return adapter;
    }

}
