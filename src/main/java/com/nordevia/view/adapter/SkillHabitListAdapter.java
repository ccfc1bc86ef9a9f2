package com.nordevia.view.adapter;

import android.content.Context;

import com.nordevia.model.CoachingSkill;

/**
 * The habits of a coaching skill, in the rows of HabitPickerAdapter.
 */
public class SkillHabitListAdapter extends HabitPickerAdapter {

    public SkillHabitListAdapter(CoachingSkill coachingSkill, Context context) {
        super(coachingSkill.getHabitObjects(), context);
    }
}
