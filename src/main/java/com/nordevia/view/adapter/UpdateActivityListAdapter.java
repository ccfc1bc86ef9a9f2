package com.nordevia.view.adapter;

/**
 * The type of the unused adapter fields of HabitListView and UpdateActivityView; nothing builds one.
 */
public class UpdateActivityListAdapter {
}
