/*
 * A single callback reports the chosen habit's name and id.
 */
package com.nordevia.view.interfaces;

public interface SelectHabitListener {
    void onHabitSelected(String habitName, int habitId);
}
