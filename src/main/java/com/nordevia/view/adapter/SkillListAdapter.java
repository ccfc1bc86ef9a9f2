/*
 * Lists coaching skills in the same row layout as the habit picker, passing each skill's name,
 * description and icon value to HabitPickerAdapter.bindRow. The icon value comes from
 * getSkillIconURL but is looked up as a drawable name.
 */
package com.nordevia.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevia.model.CoachingSkill;

import java.util.ArrayList;

/**
 * One row per coaching skill (name, description, icon), in the rows of HabitPickerAdapter.
 */
public class SkillListAdapter extends BaseAdapter {

    private ArrayList<CoachingSkill> skills;

    public SkillListAdapter(ArrayList<CoachingSkill> skills, Context context) {
        this.skills = skills;
    }

    public int getCount() {
        // The list must not be null. There is no empty fallback here, as there is in
        // HabitPickerAdapter.
        return skills.size();
    }

    public Object getItem(int position) {
        return skills.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CoachingSkill skill = skills.get(position);
        return HabitPickerAdapter.bindRow(convertView, parent, skill.getName(), skill.getSkillDescription(), skill.getSkillIconURL());
    }
}
