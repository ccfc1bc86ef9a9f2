/*
 * A single callback passes the tapped notification's view.
 */
package com.nordevia.view.interfaces;

import android.view.View;

public interface OnNotificationItemClickListener {

    public void onNotificationClick(View v);
}
