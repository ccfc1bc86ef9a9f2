/*
 * One row in a list of input rows that can grow. Its single image button shows either a plus or a
 * minus icon, and every press is passed to the registered listener. The listener can call
 * isShowingDeleteButton to learn which icon the row shows at that moment.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordevia.nuhabits.R;

public class UpdateActivityDynamicRowItem  extends RelativeLayout{
	private View baseView;
	/**
	 * Starts false, and only showDeleteIcon changes it.
	 */
	private boolean isShowingDelete = false;
	private OnUpdateActivityDynamicRowItemAction listener;
	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	interface OnUpdateActivityDynamicRowItemAction{
		void onAddButtonPressed(UpdateActivityDynamicRowItem dynamicItemView);
	}
	
	public UpdateActivityDynamicRowItem(Context context) {
		this(context, null);
	}

	public UpdateActivityDynamicRowItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(R.layout.habit_update_template3_dynamic_row_item, this, true);
		
		ImageButton addRowBtn = (ImageButton) this.findViewById(R.id.habit_update_tmpl3_dynamic_row_add_new);
		if(addRowBtn != null){
			addRowBtn.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            // With no listener set, presses are ignored.
		            if(listener != null){
		            	listener.onAddButtonPressed(UpdateActivityDynamicRowItem.this);
		            }
		        }
		    });
		}
	}

	public void setUpdateActivityDynamicRowItemActionListener(OnUpdateActivityDynamicRowItemAction listener){
		this.listener = listener;
	}
	
	public void showDeleteIcon(boolean value){
		// This is the same view the add listener is attached to, so only its drawable changes. The
		// flag is updated only when the view exists, which keeps it in step with the icon.
		ImageView imageView = (ImageView) baseView.findViewById(R.id.habit_update_tmpl3_dynamic_row_add_new);
		if(imageView != null){
			if(value){
				isShowingDelete =true;
				imageView.setImageResource(R.drawable.temp_minus_icon);
			}
			else{
				isShowingDelete = false;
				imageView.setImageResource(R.drawable.temp_plus_icon);
				
			}
		}
	}
	
	public boolean isShowingDeleteButton(){
		return isShowingDelete;
	}
	public View getView(){
		return baseView;
	}
}
