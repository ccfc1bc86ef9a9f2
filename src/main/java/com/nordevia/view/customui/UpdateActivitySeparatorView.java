/*
 * A plain separator view that inflates its layout into itself. Because the layout is attached to
 * this view as its root, getView returns this same view.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordevia.nuhabits.R;

public class UpdateActivitySeparatorView extends RelativeLayout {
    private View baseView;
	
	public UpdateActivitySeparatorView(Context context) {
		this(context, null);
	}

	public UpdateActivitySeparatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(R.layout.update_activity_separator_layout, this, true);
	}
	
	public View getView(){
		return baseView;
	}
}
