/*
 * A single callback reports the selected drawer item's position.
 */
package com.nordevia.view.interfaces;

public interface OnDrawerItemClickListener {

    public void onDrawerItemClick(int selectedPosition);
}
