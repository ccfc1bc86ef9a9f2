/*
 * Shows one row per habit for a chosen day, with a mini calendar for picking the day, and keeps
 * those rows in step with stored records and with data pushed by data providers. setHabitObjects
 * is the entry point: it empties the row list, rebuilds the rows from the records for
 * selectedDate, then asks each habit's data provider to fetch and listens for "dataproviderupdate"
 * broadcasts. Picking a calendar day changes selectedDate and runs the same rebuild. Rows report
 * expand, collapse and removal back here, which collapses the other rows, broadcasts
 * "glimpseRowActions" or passes the removal to the tracking fragment.
 */
package com.nordevia.view.customui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordevia.model.CoachObject;
import com.nordevia.model.DataProvider;
import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.NHLogger;
import com.nordevia.view.activities.ActivityTrackingFragment;
import com.nordevia.view.activities.HabitTrackerActivity;
import com.nordevia.view.adapter.UpdateActivityListAdapter;
import com.tyczj.extendedcalendarview.Day;
import com.tyczj.extendedcalendarview.ExtendedCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class HabitListView extends RelativeLayout implements ExtendedCalendarView.OnDayClickListener,
		UpdateActivityGlimpseRow.GlimpseViewListener
{
	/**
	 * Day whose records are shown; null until the first rebuild, which sets it to the current date
	 * and time.
	 */
	private Date selectedDate = null;
	private Thread loaderThread = null;
	private CoachObject coachObject = null;
	/**
	 * Any message rebuilds the rows. A Handler built with no Looper runs on the thread that
	 * created this view, and the rebuild needs glimpseRows, which only setHabitObjects creates.
	 */
	public Handler handler = new Handler() 
	{
		
    	public void handleMessage(Message msg) 
    	{
    		loadHabitObjectsOnThread();
    	}
	};
	
    private final static String LOG_TAG = "UAV";
	/**
	 * Rows in the order they were added to the layout; setHabitObjects empties it before each
	 * rebuild so rows from an earlier day don't linger.
	 */
	private Vector<UpdateActivityGlimpseRow> glimpseRows;
	ArrayList<HabitObject> habitObjects;
	private Context context;
	private UpdateActivityListAdapter updateActivityListAdapter;
	private Dialog completionStatusDialog;
	/**
	 * Gets row removals after this view has updated its own layout; while null, removals stay
	 * local.
	 */
	private ActivityTrackingFragment activityTrackingFragment;
	
	public HabitListView(Context context, AttributeSet attrs) 
    {
    	super(context,attrs);
    	this.context = context;
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Attaching to this layout makes the inflated views children of this view, so findViewById
    	// here and in the other methods finds them.
    	inflater.inflate(R.layout.layout_habit_list_view, this,true);
    	hideCalendar(true);
    }
	
	public HabitListView(Context context)
	{
	    this(context,null);
	}

	/**
	 * Sends day clicks to onDayClicked and puts the calendar in mini mode; does nothing if the
	 * layout has no calendar.
	 */
	public void hideCalendar(boolean forceHide)
	{
		ExtendedCalendarView calendarView = (ExtendedCalendarView) findViewById(R.id.update_activity_calendar);
		if(calendarView != null)
		{
			calendarView.setOnDayClickListener(this);
			calendarView.setMiniMode(true);
		}
	}
	
	public void setParentTrackingFragment(ActivityTrackingFragment activityTrackingFragment)
	{
		this.activityTrackingFragment = activityTrackingFragment;
	}
	
	/**
	 * Order matters: the row list must exist before loadHabitObjectsOnThread adds to it, and
	 * provider fetches start only after the rows exist, so incoming data can find its row. Called
	 * again with the current list whenever the day changes.
	 */
	public void setHabitObjects(ArrayList<HabitObject> habitObjects)
	{
		if(glimpseRows != null)
			glimpseRows.removeAllElements();
		else
			glimpseRows = new Vector<UpdateActivityGlimpseRow>();
		this.habitObjects = habitObjects;
		
		loadHabitObjectsOnThread();
		updateDataFromDataProviders();
	}
	
	private void updateDataFromDataProviders() 
	{
		// For all the habits that are set with a default data sync provider, 
		// get data from these providers
		if(habitObjects != null && habitObjects.size() > 0)
		{
			// Unregistering first keeps a single registration although this runs on every day
			// click or tab change; LocalBroadcastManager ignores removing a receiver that isn't
			// registered.
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
					new IntentFilter("dataproviderupdate"));
			for(int i = 0; i < habitObjects.size(); i++)
			{
				HabitObject habitObject = habitObjects.get(i);
				String providerName = habitObject.getDataProvider();
				// Habits with no provider name, or whose name has no provider in NHDataManager,
				// are skipped.
				if(providerName != null)
				{
					DataProvider dataProvider = NHDataManager.getInstance().getDataProvider(providerName);
					if(dataProvider != null)
					{
						dataProvider.fetchData(HabitTrackerActivity.getSelfReference());
					}
				}
			}
		}
	}

    	/**
    	 * Rebuilds the scroll layout from scratch. The record list for selectedDate is read once,
    	 * then each non-null habit gets a row with its record, and a separator follows every row
    	 * except the one at the last list index. With a null or empty list the layout stays empty.
    	 */
    	private void loadHabitObjectsOnThread()
    	{
    		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.update_activity_container_scroll_layout); 
    		// Ensure that we start with empty layout
    		linearLayout.removeAllViews();
    		
    		if(selectedDate == null)
    		{
    			selectedDate = new Date();
    		}
    		if(habitObjects != null && habitObjects.size() != 0)
    		{
    			ArrayList<HabitDataRecord> listHabitRecords = NHDataManager.getInstance().getHabitDataRecords(selectedDate);
        		for(int i = 0; i < habitObjects.size(); i++)
            	{
            		HabitObject habitObject = habitObjects.get(i);
            		if(habitObject != null)
            		{
            			UpdateActivityGlimpseRow glimpseRow = new UpdateActivityGlimpseRow(context);
            			glimpseRow.setHabitObject(habitObject);
            			HabitDataRecord habitRecord = NHDataManager.getInstance().getHabitDataRecordForHabit(habitObject.getHabitID(), 
            					listHabitRecords);
            			// A habit with no record for that day still gets a row, backed by a new
            			// record for selectedDate.
            			if(habitRecord == null)
            				habitRecord = new HabitDataRecord(selectedDate,habitObject,null);
                		glimpseRow.setHabitDataRecord(habitRecord);
            			View rowView = glimpseRow.getView();
            			linearLayout.addView(rowView);
            			
            			glimpseRows.addElement(glimpseRow);
            			glimpseRow.glimpseViewListener = this;
            			if(i != habitObjects.size() - 1)
            			{
            				//Add the separator
            				UpdateActivitySeparatorView uaSeparatorView = new UpdateActivitySeparatorView(context);
            				View separator = uaSeparatorView.getView();
            				// The separator is tagged with its row's view so glimpseRowRemoved can
            				// find it and remove it with the row. Example: three habits give row,
            				// separator, row, separator, row.
            				uaSeparatorView.setTag(rowView);
            				linearLayout.addView(separator);
            			}
            		}
            	}
        	}
    	}
	
	private ArrayList<HabitObject> getHabitObjects() 
	{
		return new ArrayList<HabitObject>();
	}

	@Override
	public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) 
	{
		Log.d(LOG_TAG,"onDayClicked :" + day.getMonth() + "yr :" + day.getYear() + 
				" day :" + day.getDay());
		// Starts from the current time and replaces only day, month and year, so the time of day
		// of the click carries into selectedDate.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH,day.getDay());
		cal.set(Calendar.MONTH,day.getMonth());
		cal.set(Calendar.YEAR,day.getYear());
		selectedDate = cal.getTime();
		hideCalendar(true);
		// Reusing the current list triggers a full rebuild for the new date plus fresh provider
		// fetches.
		setHabitObjects(habitObjects);
		Log.d(LOG_TAG,"Populating the day's activity");
	}

	@Override
	public void glimpseViewExpanded(UpdateActivityGlimpseRow expandedView) 
	{
		// Collapsing every other row keeps at most one row expanded; nothing happens if no rows
		// were built or the argument is null.
		if(glimpseRows != null && expandedView != null)
		{
			for(int i = 0; i < glimpseRows.size(); i++)
			{
				UpdateActivityGlimpseRow glimpseRow = glimpseRows.elementAt(i);
				if(glimpseRow != expandedView)
					glimpseRow.collapse();
			}
			// Tell listeners which row was expanded
			try 
			{
				// The habitid extra carries the row view's id; any failure while broadcasting is
				// printed and swallowed, so the expand itself still stands.
				android.content.Intent intent = new android.content.Intent("glimpseRowActions");
				intent.putExtra("action", "expand");
				intent.putExtra("habitid", expandedView.getId());
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		    } 
			catch (Exception e)
		    {
		        e.printStackTrace();
		    }
		}
	}

	@Override
	public void glimpseRowRemoved(UpdateActivityGlimpseRow removedGlimpseRow) 
	{
		// Removes the row view, its habit from habitObjects and its separator, then tells the
		// tracking fragment. The separator is found by the tag set during the rebuild; the last
		// row has none, so only its row view goes. Nothing changes if the scroll layout is
		// missing.
		if(removedGlimpseRow != null)
		{
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.update_activity_container_scroll_layout);
			if(linearLayout != null)
			{
				linearLayout.removeView(removedGlimpseRow);
				habitObjects.remove(removedGlimpseRow.getHabitObject());
				UpdateActivitySeparatorView uaSeparatorView = (UpdateActivitySeparatorView) linearLayout.findViewWithTag(removedGlimpseRow);
				if(uaSeparatorView != null)
					linearLayout.removeView(uaSeparatorView);
				
				if(activityTrackingFragment != null)
					activityTrackingFragment.glimpseRowRemoved(removedGlimpseRow);
			}
		}
	}

	@Override
	public void glimpseViewCollapsed(UpdateActivityGlimpseRow collapsedView)
	{
	    // Broadcasts on the same action as expand, with its own action value; a null argument
	    // makes getId throw, which the catch prints.
	    try 
        {
		    android.content.Intent intent = new android.content.Intent("glimpseRowActions");
		    intent.putExtra("action", "collpase");
		    intent.putExtra("habitid", collapsedView.getId());
		    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	    } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	/**
	 * Delete is offered for every habit while no coach is set and for none once one is; the habit
	 * argument does not change the answer.
	 */
	@Override
	public boolean shouldShowDeleteForHabit(HabitObject habitObject)
	{
		// If coach is set then we don't show delete
		if(coachObject == null)
			return true;
		else
			return false;
	}
	
	/**
	 * Saves each row, averages the row percentages with integer division and picks the message for
	 * the highest threshold the average exceeds. Example: rows at 100, 75 and 50 give 225 / 3 =
	 * 75, which passes the 70 test and shows msg_70. An average of exactly 90 shows msg_80 because
	 * every test is strictly greater. The over-10 and over-0 bands both use msg_10, and 0 or below
	 * uses msg_0.
	 */
	private void saveActivityData() 
	{
		int totalPercentage = 0;
		if(glimpseRows != null)
		{
			for(int i = 0; i < glimpseRows.size(); i++)
			{
				UpdateActivityGlimpseRow glimpseRow = glimpseRows.elementAt(i);
				if(glimpseRow != null)
				{
					glimpseRow.saveActivityData();
					totalPercentage += glimpseRow.getPercentage();
				}
			}
			
			// Show the percentage completion popup
			totalPercentage = totalPercentage/glimpseRows.size();
			
			int messageResId;
			if(totalPercentage > 90)
				messageResId = R.string.update_inspiration_msg_90;
			else if(totalPercentage > 80)
				messageResId = R.string.update_inspiration_msg_80;
			else if(totalPercentage > 70)
				messageResId = R.string.update_inspiration_msg_70;
			else if(totalPercentage > 60)
				messageResId = R.string.update_inspiration_msg_60;
			else if(totalPercentage > 50)
				messageResId = R.string.update_inspiration_msg_50;
			else if(totalPercentage > 40)
				messageResId = R.string.update_inspiration_msg_40;
			else if(totalPercentage > 30)
				messageResId = R.string.update_inspiration_msg_30;
			else if(totalPercentage > 20)
				messageResId = R.string.update_inspiration_msg_20;
			else if(totalPercentage > 10)
				messageResId = R.string.update_inspiration_msg_10;
			else if(totalPercentage > 0)
				messageResId = R.string.update_inspiration_msg_10;
			else
				messageResId = R.string.update_inspiration_msg_0;
			String strMessage = context.getResources().getString(messageResId);
			
			showCompletionStatusDialog(totalPercentage,strMessage);
		}
	}
	
	/**
	 * Each call builds a new dialog and replaces the stored reference, so hideCompletionStatusDialog
	 * dismisses only the latest one.
	 */
	public void showCompletionStatusDialog(int percentage,String strMessage)
	{
		completionStatusDialog = new Dialog(context);
		completionStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		completionStatusDialog.setContentView(R.layout.activity_update_completion_status_layout);
		completionStatusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
			}
		});
		// The content view is set before show, so the text views can be looked up and filled right
		// after; a view missing from the layout is left blank.
		completionStatusDialog.show();
		CTextview percentageTextview = (CTextview) completionStatusDialog.findViewById(R.id.tv_percentage);
		if(percentageTextview != null)
			percentageTextview.setText(percentage + "%");
		CTextview messageTextview = (CTextview) completionStatusDialog.findViewById(R.id.tv_message);
		if(messageTextview != null)
			messageTextview.setText(strMessage);
	}
	
	public void hideCompletionStatusDialog()
	{
		if(completionStatusDialog != null)
			completionStatusDialog.dismiss();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Stops broadcasts from reaching a detached view; the receiver is registered again only by
		// the next setHabitObjects call with a non-empty list.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Within this class, only shouldShowDeleteForHabit reads the coach.
	 */
	public void setCoach(CoachObject coachObject)
	{
		this.coachObject = coachObject;
	}
	
	/**
	 * Handles provider results. Only the first row whose habit names this provider, ignoring case,
	 * is updated. A missing provider or data extra drops the message.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
	  @Override
	  public void onReceive(Context context, Intent intent)
	  {
	    // Get extra data included in the Intent
		  String provider = intent.getStringExtra("provider");
		  String strData = intent.getStringExtra("data");
	    Log.d("receiver", "Got data: " + strData + " for provider :" + provider);
	    if(provider != null && strData != null)
	    {
	    	UpdateActivityGlimpseRow glimpseRow = getGlimpseRowForProvider(provider);
	    	// Providers give today's data, so a past day's rows are left as they are.
	    	if(glimpseRow != null && CommonUtils.isDateToday(selectedDate))
	    	{
	    		if(provider.equalsIgnoreCase("gfit"))
	    		{
	    			if(glimpseRow != null)
	    			{
	    				// When the error is set INSTALL FIT then
		    			// we should redirect user to install the app
		    			String error = intent.getStringExtra("error");
		    			// A missing-Fit error only prompts, and the prompt only appears when
		    			// shouldPromptForFitInstall allows it; the row is left unchanged.
		    			if(error != null && error.equalsIgnoreCase("FIT_NOT_INSTALLED"))
		    			{
		    				// Check if we should show the install fit dialog
		    				if(CommonUtils.shouldPromptForFitInstall(context) == true)
		    				{
		    					String alertMessageTitle = "Install Google Fit";
		    					String alertMessage = context.getString(R.string.fit_install_msg);
		    					String alertButtonTitlePositive = "INSTALL";
		    					String alertButtonTitleNegative = "NO, THANKS";
		    					String alertButtonTitleNeutral = "REMIND ME";
		    					CommonUtils.showAlertMessage(CommonUtils.getHabitTrackerActivity(), 
		    							alertMessageTitle, alertMessage, alertButtonTitlePositive, 
		    							alertButtonTitleNegative, alertButtonTitleNeutral,
		    							false,
		    							new CommonUtils.AlertActionListener()
		    					{
									@Override
									public void onPositiveAction() 
									{
										// User selected install
										CommonStorage.getInstance(context).setFitInstallPopupDisplayTime(0l);
										CommonStorage.getInstance(context).setFitInstallUserChoice("NONE");
										CommonUtils.launchGooglePlay(CommonUtils.getHabitTrackerActivity(), "com.google.android.apps.fitness");
										CommonUtils.trackEvent("Habit", "Install GFit Yes", "Install GFit Yes");
									}
									
									@Override
									public void onNeutralAction() 
									{
										// Remember when the user asked to be reminded
										CommonStorage.getInstance(context).setFitInstallPopupDisplayTime(System.currentTimeMillis());
										CommonStorage.getInstance(context).setFitInstallUserChoice("REMIND");
										CommonUtils.trackEvent("Habit", "Install GFit Remind", "Install GFit Remind");
									}
									
									@Override
									public void onNegativeAction() 
									{
										// Declining stores the choice and leaves the stored popup
										// time as it was.
										CommonStorage.getInstance(context).setFitInstallUserChoice("NO_THANKS");
										CommonUtils.trackEvent("Habit", "Install GFit No, Thanks", "Install GFit No, Thanks");
									}
								});
		    				}
		    			}
		    			else
		    			{
			    			ArrayList<HabitDataRecord> listHabitRecords = 
			    					NHDataManager.getInstance().getHabitDataForDate("HBIT_WALK", 
			    							new Date());
							NHLogger.logInfo("Total records retrieved :" + listHabitRecords.size());
			    			// data from Google Fit, need to update the glimpseRow for Google Fit
				    		try
				    		{
				    			// The data extra must be a whole number, e.g. "1200" parses to
				    			// 1200; anything else throws, is printed and leaves the row as it
				    			// was. The number is saved against the habit's default target, and
				    			// the saved record replaces the row's record.
				    			int actualAchieve = Integer.parseInt(strData);
				    			HabitObject habitObject = glimpseRow.getHabitObject();
				    			HabitDataRecord newHabitDataRecord = CommonUtils.saveHabitDataToDB(getContext(), 
				    						habitObject, 
				    						habitObject.getDefaultTargetAsInt(context),
				    						actualAchieve);
				    			glimpseRow.setHabitDataRecord(newHabitDataRecord);
				    		}
				    		catch(Exception e)
				    		{
				    			e.printStackTrace();
				    		}
		    			}
	    			}
	    		}
	    		else if(provider.equalsIgnoreCase("meditation"))
	    		{
	    			// Reload today's meditation record from the DB
	    			ArrayList<HabitDataRecord> listHabitRecords = 
		    					NHDataManager.getInstance().getHabitDataForDate("HBIT_MEDITATION", 
		    							new Date());
					// The row takes the first stored record for today; when none is stored it
					// keeps its current record.
					if(listHabitRecords != null && listHabitRecords.size() > 0)
					{
						HabitDataRecord newHabitDataRecord = listHabitRecords.get(0);
						glimpseRow.setHabitDataRecord(newHabitDataRecord);
					}
	    		}
	    	}
	    }
	  }
	};
	
	/**
	 * Linear search that returns the first row whose habit's provider name matches, ignoring case,
	 * or null when no rows were built or none match.
	 */
	private UpdateActivityGlimpseRow getGlimpseRowForProvider(String providerName)
	{
		UpdateActivityGlimpseRow result = null;
		if(glimpseRows != null)
		{
			int iterCount = glimpseRows.size();
			for(int i = 0; i < iterCount; i++)
			{
				UpdateActivityGlimpseRow glimpseRow = glimpseRows.get(i);
				HabitObject habitObject = glimpseRow.getHabitObject();
				if(habitObject != null)
				{
					String rowProviderName = habitObject.getDataProvider();
					if(rowProviderName != null && rowProviderName.equalsIgnoreCase(providerName))
					{
						result = glimpseRow;
						break;
					}
				}
			}
		}
		return result;
	}
}
