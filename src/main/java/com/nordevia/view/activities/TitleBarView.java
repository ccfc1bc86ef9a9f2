/*
 * Title bar built by inflating view_titlebar_layout into this RelativeLayout, with a back button
 * that finishes the hosting activity. Callers can set the title text, show or hide any header
 * button by id, or remove a fixed set of right-side buttons.
 */
package com.nordevia.view.activities;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.nordevia.nuhabits.R;
import com.nordevia.view.customui.CTextview;

public class TitleBarView extends RelativeLayout{

    public TitleBarView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below search them.
        inflater.inflate(R.layout.view_titlebar_layout, this, true);

        ImageButton backBtn = (ImageButton)
                findViewById(R.id.btn_hbit_tracker_back);
        if(backBtn != null){
            // Both limits are in pixels.
            backBtn.setMaxHeight(30);
            backBtn.setMaxWidth(30);
            backBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes only when the view was created with an Activity as its context; any
                    // other context makes the click do nothing.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * For creating the bar in code; it passes null attributes to the main constructor.
     */
    public TitleBarView(Context context) {
        this(context, null);
    }

    /**
     * A hidden button is set to INVISIBLE, so it keeps its space in the layout; an id with no
     * matching view is ignored.
     */
    public void changeVisibilityOfHeaderButton(int id, boolean visibility){
        ImageButton btnHeader = (ImageButton)findViewById(id);
        if(btnHeader != null){
            btnHeader.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Uses GONE, so the removed buttons free their space; each button not found in the layout is
     * skipped.
     */
    public void hideRightSideButtons(){
        ImageButton pointsBtn = (ImageButton)
                findViewById(R.id.dash_button_brown_el);
        if(pointsBtn != null)
            pointsBtn.setVisibility(View.GONE);

        ImageButton notifBtn = (ImageButton)
                findViewById(R.id.dash_button_chanapacha_el);
        if(notifBtn != null)
            notifBtn.setVisibility(View.GONE);

        ImageButton timerBtn = (ImageButton)
                findViewById(R.id.dash_button_chanapach_el);
        if(timerBtn != null)
            timerBtn.setVisibility(View.GONE);

        ImageButton btnHabitEdit = (ImageButton) findViewById(R.id.ib_edit_habit);
        if (btnHabitEdit != null)
            btnHabitEdit.setVisibility(View.GONE);

        ImageButton btnHabitReminderEdit = (ImageButton) findViewById(R.id.ib_edit_habit_reminder);
        if (btnHabitReminderEdit != null)
            btnHabitReminderEdit.setVisibility(View.GONE);
    }

    /**
     * A null title clears the text instead of being passed to setText.
     */
    public void setTitle(String title){
        CTextview textview = (CTextview)findViewById(R.id.tv_title);
        if(textview != null){
            if(title != null)
                textview.setText(title);
            else
                textview.setText("");
        }
    }
}
