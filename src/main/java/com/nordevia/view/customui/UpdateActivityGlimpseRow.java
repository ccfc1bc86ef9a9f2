/*
 * A collapsible row for one habit in the update-activity list. setHabitObject fills the icon, name
 * and description and sets the click handlers. setHabitDataRecord picks a data-capture template
 * for the habit's template ID and binds the habit, the record and this row to it. Tapping the
 * wrapper either adds the template's view to the expand/collapse container and shows an edit bar
 * with reminder and delete buttons, or clears that container. The container's child count is the
 * only record of whether the row is expanded. setHabitObject must run before setHabitDataRecord,
 * because template selection reads the habit.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHAlarmManager;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.view.activities.AVGalleryActivity;
import com.nordevia.view.activities.HabitDetailActivity;
import com.nordevia.view.activities.MapsActivity;
import com.nordevia.view.activities.ReminderSettingsActivity;

import java.io.FileInputStream;

public class UpdateActivityGlimpseRow extends RelativeLayout {

	private View baseView;
	private HabitObject habitObject;
	/**
	 * Created lazily on the first setHabitDataRecord call or the first expansion, then reused. It
	 * stays null for template IDs that getTemplateObject does not recognise.
	 */
	private UpdateActivityTemplateBase  templateObject = null;
	private HabitDataRecord habitDataRecord;
	/**
	 * While this is null, expand, collapse and remove events are dropped and the delete button
	 * stays hidden.
	 */
	public GlimpseViewListener glimpseViewListener;
	
	interface GlimpseViewListener{
		void glimpseViewExpanded(UpdateActivityGlimpseRow selectedGlimpseView);
		void glimpseViewCollapsed(UpdateActivityGlimpseRow collapsedGlimpseView);
		void glimpseRowRemoved(UpdateActivityGlimpseRow removedRow);
		boolean shouldShowDeleteForHabit(HabitObject habit);
	}
	
	
	public UpdateActivityGlimpseRow(Context context) {
		this(context, null);
	}

	public UpdateActivityGlimpseRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(
				R.layout.update_habit_glimpse_row_layout, this, true);
		// The edit-bar handlers read habitObject only when clicked, so they can be wired here
		// before any habit is set.
		setupEditBar();
	}

	private void setupEditBar(){
		ImageButton btnDelete = (ImageButton) findViewById(R.id.ib_delete);
		if(btnDelete != null){
			btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteConfirmationDialog();
				}
			});			
		}
		
		ImageButton btnSetReminder = (ImageButton) findViewById(R.id.ib_set_alarm);
		if(btnSetReminder != null){
			btnSetReminder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent reminderIntent = new Intent(getContext(), ReminderSettingsActivity.class);
					// The reminder screen receives the habit's ID under "habitId".
					reminderIntent.putExtra("habitId", habitObject.getHabitID());
					getContext().startActivity(reminderIntent);				
				}
			});
		}
	}
	
	private void setupActionLabel(){
		UnderlineTextView utvActivityStart = (UnderlineTextView) findViewById(R.id.utv_activity_start);
		if(utvActivityStart != null){
			final String actionTitle = habitObject.getActionString();
			final String actionScheme = habitObject.getActionScheme();
			// The action label is shown only when the habit has both a title and a scheme and the
			// bound record is dated today. Otherwise the label's visibility is not touched here.
			if(actionTitle != null && actionScheme != null && habitDataRecord != null  && CommonUtils.isDateToday(habitDataRecord.recordDate)){
				utvActivityStart.setText(actionTitle);
				utvActivityStart.setVisibility(View.VISIBLE);
				
				utvActivityStart.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						if(actionScheme.startsWith("activity://meditation")){
							Intent intent = new Intent(getContext(), AVGalleryActivity.class);
							intent.putExtra("launchScheme", actionScheme);
							intent.putExtra("habitID",habitObject.getHabitID());
							getContext().startActivity(intent);
						}else if(actionScheme.equalsIgnoreCase("activity://walking")){
							Intent intent = new Intent(getContext(), MapsActivity.class);
							intent.putExtra("habitID",habitObject.getHabitID());
							getContext().startActivity(intent);
						}
						
					}
				}); 
			}
		}
	}
	
	private void showDeleteConfirmationDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

		boolean removePermanently = false;
		HabitObject existingHabit;
		String removeName = habitObject.getName();

		// The global habit is found by name. Removal is permanent only when that habit was created
		// by the user, and the dialog adds a warning in that case.
		existingHabit = NHDataManager.getInstance().getHabitWithName(
				removeName);
		if(existingHabit!=null)
		{
			removePermanently = existingHabit.isUserCreatedHabit();
		}

		alertDialogBuilder.setMessage("Are you sure, You wanted to delete "
				+ removeName
				+ "?"
				+ (removePermanently ? "\n\nNOTE: This habit will be removed permanently. You can add your own habit from the create habit menu." : ""));

		// These final copies let the anonymous listener below capture values that are assigned
		// more than once above.
		final  boolean removePermanently2 = removePermanently;
		final HabitObject existingHabit2 = existingHabit;
		
		alertDialogBuilder.setPositiveButton("yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Order on confirm: remove the habit from the user's list; for a permanent
						// delete, also remove its icon and its global entry; record the event;
						// schedule alarms again from the changed data. The listener is told last
						// so it can drop this row.
						NHDataManager.getInstance().removeFromMyHabitList( removeName);
						if(removePermanently2){
							NHDataManager.getInstance().removeIconForHabitId(existingHabit2.getHabitID());
							NHDataManager.getInstance().removeHabitFromGlobalList(existingHabit2.getHabitID());
						}
						CommonUtils.trackEvent("Habit",
								"Manage",
								"Delete Habit " + removeName);
						NHAlarmManager.getInstance()
								.scheduleAlarm(getContext());			
						if(glimpseViewListener != null){
							glimpseViewListener.glimpseRowRemoved(UpdateActivityGlimpseRow.this);
						}
					}
				});

		// "No" only dismisses the dialog.
		alertDialogBuilder.setNeutralButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	
	}
	
	public void setHabitDataRecord(HabitDataRecord habitDataRecord){
		this.habitDataRecord  = habitDataRecord;
		if(templateObject == null){
			// getTemplateObject reads habitObject, so setHabitObject must come first. The habit is
			// bound to the template again on every call, which keeps the template current if the
			// habit changes.
			templateObject = getTemplateObject();
		}
		if(templateObject != null){
			templateObject.setHabitObject(habitObject);
			templateObject.setHabitDataRecord(habitDataRecord);
			templateObject.setGlimpseRow(this);
		}
		setupActionLabel();
	}

	public View getView() {
		return baseView;
	}

	public HabitObject getHabitObject() {
		return habitObject;
	}

	public void setHabitObject(HabitObject habitObject) {
		this.habitObject = habitObject;
		if (habitObject != null && baseView != null) {
			ImageView imageView = (ImageView) baseView
					.findViewById(R.id.uat_glimpse_icon_image);
			if (imageView != null) {
				String iconName = habitObject.getIconName();
				if (iconName.startsWith("file://")) {
					try {
						iconName = iconName.replace("file://", "");
						FileInputStream in = getContext().openFileInput(iconName);
						Drawable imageDrawable = Drawable.createFromStream(in, "habitimg.png");
						in.close();
						imageView.setImageDrawable(imageDrawable);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					int imageResId = CommonUtils
							.getResourceIDByName(iconName);
					// getResourceIDByName returns -1 when no drawable matches the name, and the
					// icon is then left unchanged.
					if (imageResId != -1) {
						imageView.setImageResource(imageResId);
					}
				}
				
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(),
								HabitDetailActivity.class);
						intent.putExtra("habitID", habitObject.getHabitID());
						getContext().startActivity(intent);
					}
				});
			}

			CTextview habitNameTV = (CTextview) baseView
					.findViewById(R.id.uat_glimpse_habit_name);

			//Handle expand / collapse module
			RelativeLayout wrapperLayout = (RelativeLayout) baseView
					.findViewById(R.id.uat_glimpse_wrapper_layout);
			if (wrapperLayout != null) {
				wrapperLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LinearLayout expandCollapseLayout = (LinearLayout) baseView
								.findViewById(R.id.uat_glimpse_expand_collapse_layout);
						// collapse() clears the container, sets the description back to 2 lines
						// and hides the edit bar, and then the listener is told.
						if (UpdateActivityGlimpseRow.this.isExpanded()) {
							UpdateActivityGlimpseRow.this.collapse();
							if(glimpseViewListener != null){
								glimpseViewListener.glimpseViewCollapsed(UpdateActivityGlimpseRow.this);	
							}
							showEditBar(false);

						} else {
							CommonUtils.addVisit("habittrack", "true");
							
							UpdateActivityGlimpseRow.this.setDescriptionLines(5);
							
							if(glimpseViewListener != null){
								// The listener is told before the template view is added, so
								// isExpanded() on this row still returns false during the
								// callback.
								glimpseViewListener.glimpseViewExpanded(UpdateActivityGlimpseRow.this);	
							}
							if(templateObject == null){
								templateObject = getTemplateObject();	
							}
							
							if(templateObject != null){
								templateObject.setHabitObject(habitObject);
								View templateView = templateObject
										.getView();
								if (templateView != null) {
									// collapse() removes this view again, so the same template
									// view can be added back on the next expansion.
									expandCollapseLayout
											.addView(templateView);
									// The edit bar appears only when a template produced a view.
									// An unknown template ID leaves the row looking collapsed.
									showEditBar(true);
								}
							}
						}
					}
				});
			}

			if (habitNameTV != null) {
				habitNameTV.setCustomTypeFace();
				String habitName = habitObject.getName();
				if (habitName != null) {
					habitNameTV.setText(habitName);
				}
			}
			
			CTextview tvHabitDesc = (CTextview) findViewById(R.id.uat_glimpse_habit_desc);
			if(tvHabitDesc!= null){
				tvHabitDesc.setText(habitObject.getHabitDescription());
			}
			
			ImageButton btnGraph = (ImageButton) findViewById(R.id.iv_avg_graph_icon);
			if(btnGraph != null){
				btnGraph.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), HabitDetailActivity.class);
						intent.putExtra("habitID", habitObject.getHabitID());
						getContext().startActivity(intent);
					}
				});
			}
		}
	}
	
	private void showEditBar(boolean visible){
		LinearLayout llEditBar = (LinearLayout) findViewById(R.id.uat_glimpse_row_edit_bar);
		if(llEditBar != null){
			llEditBar.setVisibility(visible  ? VISIBLE : GONE);
		}
		ImageButton btnDelete = (ImageButton) findViewById(R.id.ib_delete);
		if(btnDelete != null){
			boolean showDelete = false;
			if(glimpseViewListener != null){
				// The listener decides on delete each time the bar is shown. Without a listener,
				// delete stays hidden even while the bar is visible.
				showDelete = glimpseViewListener.shouldShowDeleteForHabit(habitObject);
			}
			btnDelete.setVisibility(showDelete ? VISIBLE : GONE);
		}
	}
	
	
	private UpdateActivityTemplateBase getTemplateObject() {
		String captureTemplateId = habitObject.getDataCaptureTemplateID();
		UpdateActivityTemplateBase templateObject = null;
		if (captureTemplateId != null) {
			// Maps each capture-template ID to its template class; both single-numeric variants
			// share the basic template. A null or unmatched ID returns null.
			if (captureTemplateId.equals(HabitObject.HABIT_DATA_CAPTURE_TEMPLATE_DROP_DOWN)) {
				templateObject = new UpdateActivityTemplateDropDown(getContext(), this);
			} else if (captureTemplateId.equals(HabitObject.HABIT_DATA_CAPTURE_TEMPLATE_SINGLE_NUMERIC_AUTO)) {
				templateObject = new UpdateActivityTemplateBasic(getContext(), this);
			} else if (captureTemplateId.equals(HabitObject.HABIT_DATA_CAPTURE_TEMPLATE_SINGLE_NUMERIC)) {
				templateObject = new UpdateActivityTemplateBasic(getContext(), this);
			} else if (captureTemplateId.equals(HabitObject.HABIT_DATA_CAPTURE_TEMPLATE_SET_GOAL)) {
				templateObject = new UpdateActivityTemplate1(getContext(), this);
			} else if (captureTemplateId.equals(HabitObject.HABIT_DATA_CAPTURE_TEMPLATE_MULTI_DYNAMIC_FIELDS)) {
				templateObject = new UpdateActivityTemplate3(getContext(), this);
			}
			else if (captureTemplateId.equals(HabitObject.HABIT_DATA_CAPTURE_TEMPLATE_SINGLE_SLIDER)) {
				templateObject = new UpdateActivityTemplateSingleSlider(getContext(), this);
			}
			else if (captureTemplateId.equals(HabitObject.HABIT_DATA_CAPTURE_TEMPLATE_RADIO_GROUP)) {
				templateObject = new UpdateActivityTemplateRadioGroup(getContext(), this);
			}
			else if (captureTemplateId.equals(HabitObject.HABIT_DATA_CAPTURE_TEMPLATE_MULTI_DROP_DOWN)) {
				templateObject = new UpdateActivityTemplateMultiRowBase(getContext(), this);
			}
			else if (captureTemplateId.equals(HabitObject.HABIT_DATA_CAPTURE_TEMPLATE_BASIC_FIT)) {
				templateObject = new UpdateActivityTemplateFit(getContext(), this);
			}
			
		}

		return templateObject;
	}

	public void collapse() {
		LinearLayout expandCollapseLayout = (LinearLayout) baseView
				.findViewById(R.id.uat_glimpse_expand_collapse_layout);
		if (expandCollapseLayout != null) {
			expandCollapseLayout.removeAllViews();
		}
		
		setDescriptionLines(2);
		showEditBar(false);
	}

	public boolean isExpanded() {
		LinearLayout expandCollapseLayout = (LinearLayout) baseView
				.findViewById(R.id.uat_glimpse_expand_collapse_layout);
		// A missing container counts as collapsed.
		return (expandCollapseLayout != null && expandCollapseLayout
				.getChildCount() > 0);
	}
	
	private void setDescriptionLines(int lines){
		CTextview tvHabitDesc = (CTextview) findViewById(R.id.uat_glimpse_habit_desc);
		if(tvHabitDesc != null){
			tvHabitDesc.setMaxLines(lines);
		}
	}

	/**
	 * Does nothing until a template has been created by setHabitDataRecord or by expanding the
	 * row.
	 */
	public void saveActivityData() {
		if(templateObject != null){
			templateObject.saveActivityData();
		}
	}

	/**
	 * Returns 0 when no record has been bound.
	 */
	public int getPercentage() {
		if(habitDataRecord != null){
			return habitDataRecord.getPercentage();
		}
		return 0;
	}
}
