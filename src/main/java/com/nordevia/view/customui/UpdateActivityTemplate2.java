/*
 * Wraps the second habit update layout as a plain RelativeLayout; unlike most templates it holds
 * no habit or record and has no save logic.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordevia.nuhabits.R;

public class UpdateActivityTemplate2 extends RelativeLayout {

	private View baseView = null;

	public UpdateActivityTemplate2(Context context) {
		this(context, null);
	}

	public UpdateActivityTemplate2(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(
				R.layout.habit_update_template_2, this, true);
	}

	/**
	 * Inflation with attachToRoot true returns this layout itself.
	 */
	public View getView() {
		return baseView;
	}

}
