package com.nordevia.view.interfaces;

public interface DashboardHabitListener {
    /**
     * Reports the tapped habit's title, ID and position in the adapter.
     */
    void onHabitClick(String eventTitle, int habitID, int adapterPosition);
}
