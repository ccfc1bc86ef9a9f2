/*
 * Welcome screen with two buttons. One opens the tutorial activity from the view's context, and
 * the other plays the tutorial video through CommonUtils, using the activity supplied by
 * setParentActivity.
 */
package com.nordevia.view.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.view.activities.TutorialActivity;

public class WelcomeView extends RelativeLayout{
    private View baseView;
    private Activity parentActivity;
    public WelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        baseView = inflater.inflate(R.layout.welcome_view_layout, this, true);
        // Listeners are attached in the constructor, so a button missing from the layout is simply
        // left without one.
        CButton tutorialButton = (CButton) findViewById(R.id.btn_tutorial);
        if(tutorialButton != null){
            tutorialButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TutorialActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        CButton tutorialVideoButton = (CButton) findViewById(R.id.btn_video_tutorial);
        if(tutorialVideoButton != null){
            tutorialVideoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // parentActivity is read at click time, so setParentActivity has to run before
                    // the user taps this button for the call to receive an activity.
                    CommonUtils.launchTutorialVideo(parentActivity);
                }
            });
        }
    }
    public void setParentActivity(Activity activity){
        parentActivity = activity;
    }
    /**
     * Returns this view itself, since the inflate call attaches the layout to it.
     */
    public View getView() {
        return baseView;
    }
}
