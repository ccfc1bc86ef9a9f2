/*
 * Inflates the update-activity bottom button bar into this layout and exposes its save button,
 * cancel button and root, so the hosting screen can attach its own click handlers.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevia.model.HabitObject;
import com.nordevia.nuhabits.R;

public class UpdateActivityBottomButtonAreaView extends LinearLayout {
	private View baseView;
	private HabitObject habitObject;
	
	public UpdateActivityBottomButtonAreaView(Context context) {
		this(context, null);
	}

	public UpdateActivityBottomButtonAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(R.layout.update_activity_bottom_buttons, this, true);
	}
	
	public CButton getSaveButton(){
		// Each call looks the button up again in baseView. The result is null if the layout has no
		// such id, and the cast throws if the view is not a CButton.
		return (CButton) baseView.findViewById(R.id.btn_save);
	}
	public CButton getCancelButton(){
		return (CButton) baseView.findViewById(R.id.btn_cancel);
	}
	public View getView(){
		return baseView;
	}
}
