/*
 * Backs a list of habits, turning each HabitObject into one picker row showing a name, a
 * description and an icon. getView takes the habit at the position and hands its three fields to
 * bindRow. bindRow is a static helper that SkillListAdapter also calls, so both lists share one
 * row layout and one way of reusing rows. The context argument is accepted but not kept.
 */
package com.nordevia.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.model.HabitObject;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.view.customui.CTextview;

import java.util.ArrayList;

/**
 * One row per habit (name, description, icon) in the row layout of CoachPickerAdapter. A null list
 * shows no rows.
 */
public class HabitPickerAdapter extends BaseAdapter {

    /**
     * Holds the caller's list reference as given. A null list is allowed, and getCount reads it as
     * empty.
     */
    private ArrayList<HabitObject> habits;

    public HabitPickerAdapter(ArrayList<HabitObject> habits, Context context) {
        this.habits = habits;
    }

    public int getCount() {
        return habits == null ? 0 : habits.size();
    }

    public Object getItem(int position) {
        // Unlike getCount, getItem and getView need a non-null list and a position inside it.
        return habits.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HabitObject habit = habits.get(position);
        return bindRow(convertView, parent, habit.getName(), habit.getHabitDescription(), habit.getIconName());
    }

    /**
     * Fills a picker row; the icon is a drawable found by name, none when there is no such drawable.
     */
    static View bindRow(View convertView, ViewGroup parent, String name, String description, String iconName) {
        // Reuses the recycled row when the list offers one. Otherwise it inflates a new row
        // without attaching it, because the list view adds the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.coach_selection_list_item_layout, parent, false);
        CTextview nameView = (CTextview) row.findViewById(R.id.mnh_coach_selection_cell_habit_name);
        nameView.setCustomTypeFace();
        nameView.setText(name);
        ((TextView) row.findViewById(R.id.mnh_coach_selection_cell_habit_description)).setText(description);
        // A result of -1 means no drawable has that name. It becomes 0, which clears the image, so
        // a recycled row does not keep the previous habit's icon.
        int resId = CommonUtils.getResourceIDByName(iconName);
        ((ImageView) row.findViewById(R.id.mnh_coach_selection_cell_img)).setImageResource(resId == -1 ? 0 : resId);
        return row;
    }
}
