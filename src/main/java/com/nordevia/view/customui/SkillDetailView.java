/*
 * Shows one coaching skill: its name and description, up to four habit icons, up to four coach
 * icons, and buttons that open a habit picker, a coach picker and a video preview.
 * setCoachingSkill stores the skill and renders everything at once, so each call refreshes the
 * whole view. A chosen coach goes to the fragment set with setCoachFragment, but only while fewer
 * than two coaches are already selected. The preview starts its activity through the activity set
 * with setParentActivity, which must be set before the preview is tapped.
 */
package com.nordevia.view.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.model.CoachObject;
import com.nordevia.model.CoachingSkill;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.view.activities.CoachFragment2;
import com.nordevia.view.activities.YoutubePlayerActivity;

import java.util.ArrayList;

public class SkillDetailView extends RelativeLayout {
    private static final String LOG_TAG = "CDV";

    /**
     * Used for the preview intent and for toasts.
     */
    private Context context;
    private Activity parentActivity = null;
    private CoachingSkill coachingSkill;

    private CoachFragment2 coachFragment;

    public SkillDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.skill_detail_layout, this, true);
    }

    public SkillDetailView(Context context) {
        this(context, null);
    }

    /**
     * Rendering happens on every call, and the click listeners are set again each time, so the
     * buttons always use the latest skill.
     */
    public void setCoachingSkill(CoachingSkill coachingSkill)
    {
        this.coachingSkill = coachingSkill;
        displaySkillDetails();
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setCoachFragment(CoachFragment2 fragment) {
        coachFragment = fragment;
    }

    private void displaySkillDetails() {
        CTextview skillName = (CTextview) this.findViewById(R.id.skill_name);
        TextView skillDesc = (TextView) this.findViewById(R.id.skill_description);

        if (skillName != null) {
            skillName.setCustomTypeFace();
            skillName.setText(coachingSkill.getName());
        }

        if (skillDesc != null)
            skillDesc.setText(coachingSkill.getSkillDescription());

        CButton btnViewMoreHabits = (CButton) this.findViewById(R.id.btn_skill_detail_more_habits);
        if (btnViewMoreHabits != null) {
            btnViewMoreHabits.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final HabitPickerDialog habitPickerDialog = new HabitPickerDialog(SkillDetailView.this.getContext(), coachingSkill);
                    // The habit dialog stays open after an item is tapped.
                    habitPickerDialog.setDismissOnItemClick(false);
                    habitPickerDialog.setOnHabitSelectionListener(new HabitPickerDialog.OnHabitSelection() {
                        @Override
                        public void OnHabitSelected(HabitObject hobj) {
                        }
                    });
                    habitPickerDialog.showHabitPicker();
                }
            });
        }

        CButton btnViewMoreCoaches = (CButton) this.findViewById(R.id.btn_skill_detail_more_coaches);
        if (btnViewMoreCoaches != null) {
            btnViewMoreCoaches.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CoachPickerDialog coachPickerDialog = new CoachPickerDialog(SkillDetailView.this.getContext(), coachingSkill);
                    coachPickerDialog.setOnCoachSelectionListener(new CoachPickerDialog.OnCoachSelection() {
                        @Override
                        public void OnCoachSelected(CoachObject coach) {
                            ArrayList<CoachObject> coachObjects = NHDataManager.getInstance().getSelectedCoaches();
                            // A null list or one with 0 or 1 coaches lets the pick through; with 2
                            // or more the user gets a toast instead. A pick is also dropped
                            // silently when no fragment is set.
                            if (coachObjects == null || coachObjects.size() < 2) {
                                if (coachFragment != null)
                                    coachFragment.coachSelected(coach);
                            } else {
                                showToast("You have selected already 2 coaches.");
                            }
                        }
                    });

                    coachPickerDialog.showCoachPicker();
                }
            });
        }

        ImageButton btnYTPreview = (ImageButton) this.findViewById(R.id.skill_yt_preview_img);
        if (btnYTPreview != null)
        {
            btnYTPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    coachingSkill.getYTID();
                    Intent playerIntent = new Intent(SkillDetailView.this.context, YoutubePlayerActivity.class);
                    // The extra key is "yturl", but the value stored under it is the skill's video
                    // id.
                    playerIntent.putExtra("yturl", coachingSkill.getYTID());
                    parentActivity.startActivity(playerIntent);
                }
            });
        }

        // The icon rows are filled after the buttons are wired, and each one is skipped if the
        // skill's list is null.
        populateHabits();
        populateCoaches();
    }

    /**
     * Posts to the main looper so callbacks on any thread can show the message.
     */
    public void showToast(String msg)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SkillDetailView.this.context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills at most four fixed image slots in list order; extra habits are ignored. With fewer
     * than four habits, the remaining slots are emptied. Icons are looked up by name through
     * CommonUtils.
     */
    private void populateHabits() {
        ArrayList<HabitObject> habitObjects = this.coachingSkill.getHabitObjects();
        if (habitObjects != null) {
            LinearLayout habitContainerLayout = (LinearLayout) this.findViewById(R.id.skill_detail_habit_list_container_layout);
            if (habitContainerLayout != null) {
                int size = 4;
                int[] imageViewsArray = new int[]{
                        R.id.mnh_habit_col1_img,
                        R.id.mnh_habit_col2_img,
                        R.id.mnh_habit_col3_img,
                        R.id.mnh_habit_col4_img};

                if (habitObjects.size() < size)
                    size = habitObjects.size();
                HabitObject habit;
                ImageView habitImg;
                for (int i = size; i < imageViewsArray.length; i++) {
                    ((ImageView) habitContainerLayout.findViewById(imageViewsArray[i])).setImageDrawable(null);
                }
                // Each icon name becomes a drawable id through CommonUtils. For example, with six
                // habits size stays 4 and only the first four are shown.
                for (int i = 0; i < size; i++) {
                    habit = habitObjects.get(i);
                    habitImg = (ImageView) habitContainerLayout.findViewById(imageViewsArray[i]);
                    if (habitImg != null) {
                        habitImg.setImageResource(CommonUtils.getResourceIDByName(habit.getIconName()));
                    }
                }
            }
        }
    }

    /**
     * Uses the same four-slot scheme as the habit row: only the first min(4, n) slots are written,
     * and the other slots keep whatever image they already had. For example, with two coaches only
     * the first two slots are set.
     */
    private void populateCoaches() {
        ArrayList<CoachObject> coachObjects = this.coachingSkill.getCoachObjects();
        if (coachObjects != null) {
            LinearLayout coachContainerLayout = (LinearLayout) this.findViewById(R.id.skill_detail_coach_list_container_layout);
            if (coachContainerLayout != null) {
                int size = 4;
                int[] imageViewsArray = new int[]{
                        R.id.mnh_coach_col1_img,
                        R.id.mnh_coach_col2_img,
                        R.id.mnh_coach_col3_img,
                        R.id.mnh_coach_col4_img};

                if (coachObjects.size() < size)
                    size = coachObjects.size();
                CoachObject coach;
                ImageView coachImg;
                for (int i = 0; i < size; i++) {
                    coach = coachObjects.get(i);
                    coachImg = (ImageView) coachContainerLayout.findViewById(imageViewsArray[i]);
                    if (coachImg != null) {
                        // If resolving or setting a coach icon throws, that slot keeps its current
                        // image and the loop moves to the next coach.
                        try{
                            coachImg.setImageResource(CommonUtils.getResourceIDByName(coach.getCoachIconURL()));
                        }catch(Exception ex) {
                            continue;
                        }
                    }
                }
            }
        }
    }
}
