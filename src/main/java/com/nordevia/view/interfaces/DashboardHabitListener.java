package com.nordevia.view.interfaces;

public interface DashboardHabitListener {
    /**
     * Reports the tapped habit's title, the adapter's group id and the position in the adapter.
     */
    void onHabitClick(String eventTitle, int groupId, int adapterPosition);
}
