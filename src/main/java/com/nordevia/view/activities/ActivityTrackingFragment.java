/*
 * Shows three tabs of habit grids: index 0 holds the user's own habits and indexes 1 and 2 hold up
 * to two selected coaches, with each TabHeadButton paired by array index to a
 * HabitPresentationView. The shared state is tabSelectionIdx, which switchFragmentInnerTabFocus
 * moves while swapping the visible grid, the header colours and the floating menu (the add-habit
 * menu on tab 0, the coach-options menu on coach tabs). onCreateView must run before the other
 * methods touch views, because it fills gridViews and, through setTabHeadResources,
 * topAreaButtons, and it wires every listener. Habits are added through a picker dialog or a
 * create screen whose result returns in onActivityResult, and deletions go through confirmation
 * dialogs that update NHDataManager and rebuild the grid. A local "glimpseRowActions" broadcast
 * hides and restores the floating menus as rows expand and collapse.
 */
package com.nordevia.view.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineUser;
import com.nordevia.model.CoachObject;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHAlarmManager;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.NHLogger;
import com.nordevia.view.adapter.HabitGridAdapter;
import com.nordevia.view.customui.HabitPickerDialog;
import com.nordevia.view.customui.HabitPresentationView;
import com.nordevia.view.customui.TabHeadButton;
import com.nordevia.view.customui.UpdateActivityGlimpseRow;
import com.nordevia.view.customui.UpdateActivityView;
import com.nordevia.view.customui.WelcomeView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * setParentActivity should be called before the view is created, because onCreateView hands
 * parentActivity to the welcome view at that point.
 */
public class ActivityTrackingFragment extends Fragment {
    private static final String LOG_TAG                  = "ACTVTYTRCKFRAG";
    /**
     * Label for a coach header whose slot has no selected coach behind it.
     */
    private static final String NEW_COACH_BUTTON_TITLE   = "Add New";
    /**
     * This title and the next one name placeholder grid cells, which setVisibilityOfCloseButton
     * never gives a close button.
     */
    private static final String NEW_HABIT_BUTTON_TITLE   = "New Habit";
    private static final String CREATE_HABIT_BUTTON_TITLE = "Create Habit";

    /**
     * Used to switch the activity's top-level tabs and to send launch parameters back after a
     * coach is deleted.
     */
    private HabitTrackerActivity parentActivity;

    private FloatingActionsMenu                    famAddHabit=null, famCoachMenu = null;
    private ImageView addHabitTipView = null;
    /**
     * The same index picks a header here, a grid in gridViews and an adapter in gridAdapters: 0 is
     * My Habits, 1 is the first coach and 2 is the second coach.
     */
    private TabHeadButton topAreaButtons[]          = new TabHeadButton[3];// tab buttons at top
    private HabitPresentationView  gridViews[]          = new HabitPresentationView[3];// grid views for each tab

    /**
     * setVisibilityOfCloseButton reads the focused tab's entry, and a null entry makes it skip the
     * close-button pass.
     */
    private HabitGridAdapter       gridAdapters[]       = new HabitGridAdapter[3];
    private UpdateActivityView updateActivityView = null;
    private Button updateActivityButton = null;
    private WelcomeView welcomeView = null;
    private View baseView;
    private View rootView;
    /**
     * Index of the focused tab, from 0 to 2, and changed only in switchFragmentInnerTabFocus. The
     * coach menu handlers use tabSelectionIdx - 1 as the index into the selected-coach list, so
     * tab 2 maps to the second coach.
     */
    int tabSelectionIdx = 0;

    /**
     * An "expand" action, matched without regard to case, hides both floating menus. Any other
     * non-null action restores the menu that fits the current tab, and an intent without the extra
     * is ignored.
     */
    private BroadcastReceiver mGlimpseRowActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action != null) {
                if (action.equalsIgnoreCase("expand")) {
                    glimpseRowExpandAction();
                } else {
                    glimpseRowCollapseAction();
                }
            }
        }
    };

    public void setParentActivity(HabitTrackerActivity parent) {
        parentActivity = parent;
    }

    /**
     * With action "add" and a focusIdx, the header at that index takes the coach's nickname and
     * icon and then gains focus, so focusIdx "2" relabels the third header. With "remove", every
     * header is rebuilt from the remaining coaches and focus returns to tab 0, and focusIdx is not
     * read.
     */
    public void setLaunchParams(Hashtable params) {
        CoachObject coachObject  = (CoachObject) params.get("coachObject");
        String focusIdxStr  = (String)params.get("focusIdx");
        String action  = (String)params.get("action");

        // The "action" entry must be present, because equals is called on it directly.
        if ( action.equals("add")== true) {
            if (focusIdxStr != null) {
                // A non-numeric focusIdx string makes parseInt throw a NumberFormatException.
                int focusIdx  = Integer.parseInt(focusIdxStr);
                if (coachObject != null) {
                    String coachName = coachObject.getNickname();
                    // This bounds check covers only the header update. The focus switch that
                    // follows runs for any parsed index.
                    if ((topAreaButtons !=null) && (topAreaButtons.length > focusIdx)) {
                        TabHeadButton topAreaButton = topAreaButtons[focusIdx];
                        topAreaButton.setText(coachName);
                        topAreaButton.setImageResId(CommonUtils.getResourceIDByName(coachObject.getCoachIconURL()));
                    }
                }
                switchFragmentInnerTabFocus(focusIdx);
                CommonUtils.showContextualTutorial(R.drawable.habit_track_tutorial);
            }
        }
        else if ( action.equals("remove") == true) {
            // The headers are rebuilt because removing a coach can shift the others. If the first
            // of two coaches is removed, the second moves into slot 1 and slot 2 goes back to "Add
            // New".
            switchFragmentInnerTabFocus(0);
            setTabHeadResources(rootView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint() == false) {
        }
    }

    /**
     * Returns true while the focused grid is in edit mode or the update view is showing. The
     * caller is expected to call consumeBackAction in that case.
     */
    public boolean needToConsumeBackAction() {
        if (isInEditMode() == true) {
            return true;
        } else if (updateActivityView != null && updateActivityView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates to the focused grid and returns false when there is none, for example before
     * onCreateView has filled gridViews.
     */
    public boolean isInEditMode() {
        HabitPresentationView habitGridView = getFocusedGridView();
        if (habitGridView != null) {
            return habitGridView.isEditMode();
        } else {
            return false;
        }
    }

    /**
     * Returns null only if tabSelectionIdx is out of range or the slot has not been filled yet.
     */
    public HabitPresentationView getFocusedGridView() {
        HabitPresentationView habitPresentationView = null;
        if ((gridViews != null) && (tabSelectionIdx < gridViews.length)) {
            habitPresentationView = gridViews[tabSelectionIdx];
        }

        return habitPresentationView;
    }

    /**
     * Leaves edit mode, then hides the update view and brings back the add-habit menu, the tip and
     * the base view. The coach menu is hidden whichever tab has focus.
     */
    public void consumeBackAction() {
        stopEditMode();

        if (updateActivityView != null) {
            updateActivityView.setVisibility(View.GONE);
            famAddHabit.setVisibility(View.VISIBLE);
            changeAddHabitTipVisibility(View.VISIBLE);
            famCoachMenu.setVisibility(View.GONE);
        }

        if (baseView != null) {
            baseView.setVisibility(View.VISIBLE);
        }

        if (updateActivityButton != null) {
            updateActivityButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a focused grid, because getFocusedGridView's result is used without a null check.
     */
    public void stopEditMode() {
        // 1. Stop edit mode for currently focused grid
        getFocusedGridView().stopEditMode();

        // 2. Hide the X button for each element
        setVisibilityOfCloseButton(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState ) {
        // Every later lookup in this method searches this inflated layout, and the same root is
        // kept in rootView so setLaunchParams can rebuild the headers from it.
        rootView = inflater.inflate(R.layout.fragment_one, container, false);
        famAddHabit       = (FloatingActionsMenu) rootView.findViewById(R.id.fam_add_habit);
        famCoachMenu =(FloatingActionsMenu)rootView.findViewById(R.id.fam_coach_options);
        addHabitTipView = (ImageView) rootView.findViewById(R.id.iv_tap_to_add_tip);
        this.welcomeView = (WelcomeView) rootView.findViewById(R.id.wv_welcomeView);
        if (this.welcomeView != null) {
            this.welcomeView.setParentActivity(parentActivity);
        }
        // The grids are stored in the same order as the headers that setTabHeadResources assigns,
        // so the index pairs them.
        HabitPresentationView myHabitGrid = (HabitPresentationView) rootView.findViewById(R.id.habits_grid);
        myHabitGrid.setParentTrackingFragment(this);
        HabitPresentationView coachOneGrid = (HabitPresentationView) rootView.findViewById(R.id.coach_1_grid);
        coachOneGrid.setParentTrackingFragment(this);
        HabitPresentationView coachTwoGrid = (HabitPresentationView) rootView.findViewById(R.id.coach_2_grid);
        coachTwoGrid.setParentTrackingFragment(this);
        gridViews[0]= myHabitGrid;
        gridViews[1]= coachOneGrid;
        gridViews[2]= coachTwoGrid;

        // Fills topAreaButtons, which the loop below reads, so it must come first.
        setTabHeadResources(rootView);

        // Each click listener finds its tab by comparing view identity in getTabIndex when the
        // click happens, rather than capturing the loop variable.
        for (int i=0;i<topAreaButtons.length;i++) {
            TabHeadButton topAreaButton = topAreaButtons[i];
            topAreaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getTabIndex((TabHeadButton) view);
                    if (i != -1) {
                        switchFragmentInnerTabFocus(i);
                    }
                }
            });

            HabitPresentationView gridView = gridViews[i];
            // Each grid receives its own tab index so it can load the matching habit set.
            gridView.setAdapter(i);
            gridView.setUIListeners();
        }

        // Show the light screen conditionally for my view
        if (tabSelectionIdx == 0) {
            ArrayList<HabitObject> habits = NHDataManager.getInstance().getMyHabitList();
            WelcomeView welcomeView = (WelcomeView) rootView.findViewById(R.id.wv_welcomeView);
            // An empty or missing habit list shows the welcome view and the tip in place of grid
            // 0.
            if (habits == null || habits.size() == 0) {
                gridViews[0].setVisibility(View.GONE);
                welcomeView.setVisibility(View.VISIBLE);
                changeAddHabitTipVisibility(View.VISIBLE);
            } else {
                gridViews[0].setVisibility(View.VISIBLE);
                welcomeView.setVisibility(View.GONE);
                changeAddHabitTipVisibility(View.GONE);
            }
        }


        FloatingActionButton fabNuhabitRecommended      = (FloatingActionButton) rootView.findViewById(R.id.fab_nuhabit_recommended);
        FloatingActionButton fabCoachRecommended   = (FloatingActionButton) rootView.findViewById(R.id.fab_coach_recommended);
        FloatingActionButton fabUsersOwn     = (FloatingActionButton) rootView.findViewById(R.id.fab_create_own_habit);
        if (fabNuhabitRecommended != null) {
            fabNuhabitRecommended.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    famAddHabit.collapse();

                    // The toast appears only for a non-null empty list. A null list falls through
                    // and opens the picker.
                    ArrayList<HabitObject> aHabitObjectList = NHDataManager.getInstance().getPublicHabitExcludedMyHabits();
                    if (aHabitObjectList != null && aHabitObjectList.size() <= 0) {
                        showToast("Please subscribe to our coaches under Coaches tab to get more habits.");
                    } else {
                        HabitPickerDialog pickerDialog = new HabitPickerDialog(getContext());
                        pickerDialog.setOnHabitSelectionListener(new HabitPickerDialog.OnHabitSelection() {
                            @Override
                            public void OnHabitSelected(HabitObject selectedHabit) {
                                if (selectedHabit != null) {
                                    // After a pick, the habit is added, grid 0 is rebuilt and
                                    // focused, and it scrolls to the position equal to the new
                                    // list size, so with 5 habits that is position 5.
                                    CommonUtils.trackEvent("Habit", "Add", "New Habit add " + selectedHabit.getHabitID());
                                    NHDataManager.getInstance().addToMyHabitList(selectedHabit);
                                    gridViews[0].setAdapter(0);
                                    switchFragmentInnerTabFocus(0);
                                    gridViews[0].setSelection(NHDataManager.getInstance().getMyHabitList().size());
                                    CommonUtils.showContextualTutorial(R.drawable.habit_track_tutorial);
                                }
                            }
                        });

                        pickerDialog.showHabitPicker();
                    }
                }
                });
        }


        if (fabCoachRecommended != null) {
            fabCoachRecommended.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    famAddHabit.collapse();
                    if (parentActivity != null) {
                        // Sends the parent activity to its tab index 1 so the user can pick a
                        // coach there.
                        parentActivity.setFocusedTab(1);
                    }
                    }
                });
        }

        if (fabUsersOwn != null) {
            fabUsersOwn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    famAddHabit.collapse();
                    // The new activity's result arrives in onActivityResult. Its handling keys on
                    // the result code ACTIVITY_RESULT_CODE_HABIT_CREATED, not on this request code.
                    startActivityForResult(new Intent(getActivity(), CreateHabitActivity.class), 101);
                }
            });
        }


        FloatingActionButton fabDeleteCoach     = (FloatingActionButton) rootView.findViewById(R.id.fab_coach_option_delete);
        final FloatingActionButton fabEmailCoach   = (FloatingActionButton) rootView.findViewById(R.id.fab_coach_option_mail);
        final FloatingActionButton fabChatCoach = (FloatingActionButton) rootView.findViewById(R.id.fab_coach_option_chat);
        FloatingActionButton fabCoachVideo     = (FloatingActionButton) rootView.findViewById(R.id.fab_coach_option_video);
        FloatingActionButton fabQuestions     = (FloatingActionButton) rootView.findViewById(R.id.fab_coach_option_question);
        // Email and chat visibility is set again on every expand, so it follows the coach of
        // whichever tab is focused now. Habit packs hide both buttons.
        famCoachMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                ArrayList<CoachObject> coachList = NHDataManager.getInstance().getSelectedCoaches();
                // This guard repeats in every coach handler. On tab 2 with two coaches, 1 < 2
                // passes and get(1) is used. On tab 2 with one coach, 1 < 1 fails and nothing
                // happens.
                if (((tabSelectionIdx - 1) < coachList.size()) && (tabSelectionIdx >= 0)) {
                    CoachObject selectedCoach = coachList.get(tabSelectionIdx - 1);

                    if (selectedCoach.isHabitPack()) {
                        fabEmailCoach.setVisibility(View.GONE);
                        fabChatCoach.setVisibility(View.GONE);
                    } else {
                        fabEmailCoach.setVisibility(View.VISIBLE);
                        fabChatCoach.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMenuCollapsed() {

            }
        });

        if (fabDeleteCoach != null) {
            fabDeleteCoach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each coach action collapses the menu first, then resolves the coach from
                    // tabSelectionIdx at click time.
                    famCoachMenu.collapse();
                    ArrayList<CoachObject> coachList = NHDataManager.getInstance().getSelectedCoaches();
                    if (((tabSelectionIdx - 1) < coachList.size()) && (tabSelectionIdx >= 0)) {
                        CoachObject coachObject = coachList.get(tabSelectionIdx - 1);
                        showDeleteConfirmationDialog(coachObject);
                    }
                }
            });
        }

        if (fabEmailCoach != null) {
            fabEmailCoach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    famCoachMenu.collapse();
                    // Exceptions here, including startActivity finding no app that can send the
                    // intent, are printed and the click does nothing else.
                    try {
                        ArrayList<CoachObject> coachList = NHDataManager.getInstance().getSelectedCoaches();
                        if (((tabSelectionIdx - 1) < coachList.size()) && (tabSelectionIdx >= 0)) {
                            CoachObject coachObject = coachList.get(tabSelectionIdx - 1);
                            showEmailActivity(coachObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (fabChatCoach != null) {
            fabChatCoach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    famCoachMenu.collapse();
                    ArrayList<CoachObject> coachList = NHDataManager.getInstance().getSelectedCoaches();
                    if (((tabSelectionIdx - 1) < coachList.size()) && (tabSelectionIdx >= 0)) {
                        CoachObject coachObject = coachList.get(tabSelectionIdx - 1);
                        showChatForCoach(coachObject);
                    }
                }
            });
        }

        if (fabCoachVideo != null) {
            fabCoachVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    famCoachMenu.collapse();
                    ArrayList<CoachObject> coachList = NHDataManager.getInstance().getSelectedCoaches();
                    if (((tabSelectionIdx - 1) < coachList.size()) && (tabSelectionIdx >= 0)) {
                        CoachObject coachObject = coachList.get(tabSelectionIdx - 1);
                        Intent youtubeIntent = new Intent(getContext(), YoutubePlayerActivity.class);
                        // The "yturl" extra carries the value of getYTID for the player screen.
                        youtubeIntent.putExtra("yturl", coachObject.getYTID());
                        getContext().startActivity(youtubeIntent);
                    }
                }
            });
        }

        if (fabQuestions != null) {
            fabQuestions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    famCoachMenu.collapse();
                    ArrayList<CoachObject> coachList = NHDataManager.getInstance().getSelectedCoaches();
                    if (((tabSelectionIdx - 1) < coachList.size()) && (tabSelectionIdx >= 0)) {
                        CoachObject coachObject = coachList.get(tabSelectionIdx - 1);
                        CommonUtils.showAlertMessage(getContext(), "", "" + coachObject.getCoachDescription(), "OK", "", "", true, null);
                    }
                }
            });
        }

        // Registered on every view creation and unregistered when the view is destroyed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mGlimpseRowActionReceiver,
                new IntentFilter("glimpseRowActions"));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration at the end of onCreateView, so each view lifetime holds
        // exactly one registration.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGlimpseRowActionReceiver);
        super.onDestroyView();
    }

    /**
     * Builds an ACTION_SEND intent typed text/html with one fixed recipient and a subject that
     * adds the coach's name, then lets the system choose the app.
     */
    private void showEmailActivity(CoachObject coachObject) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                "support@mail.example"
        });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                "nuhabits " + coachObject.getName());
        getContext().startActivity(emailIntent);
    }

    /**
     * When stored user details exist, they are parsed as JSON, and the chat user is renamed "Coach
     * <first name>", given the stored email and pushed with updateUser. The conversations screen
     * opens in every case, even when parsing fails.
     */
    private void showChatForCoach(CoachObject coachObject) {
        HotlineUser hotlineUser = Hotline.getInstance(getContext().getApplicationContext()).getUser();
        try {
            String details = CommonStorage.getInstance(getContext()).getUserDetails();
            if (details != null) {
                //user details can be null if not registered
                JSONObject userInfo = new JSONObject(details);

                String coachName = coachObject.getFirstName();
                // getString throws if "email" is missing. The catch below then skips updateUser
                // but still opens the conversations.
                String userEmail = userInfo.getString("email");

                if (coachName != null) {
                    hotlineUser.setName("Coach "+coachName);
                }
                if (userEmail != null) {
                    hotlineUser.setEmail(userEmail);
                }

                Hotline.getInstance(getContext().getApplicationContext()).updateUser(hotlineUser);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Hotline.showConversations(getContext().getApplicationContext());
    }

    /**
     * On "yes", the coach is removed and the parent is asked to focus its top-level tab 0 with
     * action "remove". focusIdx is set to the remaining coach count when any remain, so two
     * coaches minus one gives "1".
     */
    private void showDeleteConfirmationDialog(final CoachObject coachObject) {
        NHLogger.logInfo("Delete confirmation for Coach :"+coachObject.getName()+"_"+coachObject.getCoachId());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        String coachName = null;
        if (coachObject != null) {
            coachName = coachObject.getName();
        }
        final String removeName = coachName;
        alertDialogBuilder.setMessage("Are you sure, You wanted to delete " + removeName + "?");
        alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                CommonUtils.trackEvent("Coach", "Detail", "Coach Removed " + coachObject.getCoachId());
                NHDataManager.getInstance().removeCoachFromUser(coachObject);
                Hashtable<String, Object> launchParams = new Hashtable<String, Object>();
                ArrayList<CoachObject> coaches = NHDataManager.getInstance().getSelectedCoaches();
                if ((coaches != null) && (coaches.size() > 0)) {
                    launchParams.put("focusIdx", "" + coaches.size());
                }
                launchParams.put("coachObject", coachObject);
                launchParams.put("action", "remove");
                parentActivity.setFocusTabWithParams(0, launchParams);
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void showToast(final String msg) {
        // Posting to the main looper lets showToast be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Labels the headers by coach count. With 0 coaches both coach slots read "Add New". With 1
     * coach, slot 1 shows that coach and slot 2 reads "Add New". With 2 or more, slots 1 and 2
     * show the first two coaches.
     */
    private void setTabHeadResources(View layout) {
        TabHeadButton myHabitsHeader  = (TabHeadButton) layout.findViewById(R.id.habit_frag_tab_id_myhabit);
        TabHeadButton coachOneHeader  = (TabHeadButton) layout.findViewById(R.id.habit_frag_tab_id_coach1);
        TabHeadButton coachTwoHeader  = (TabHeadButton) layout.findViewById(R.id.habit_frag_tab_id_coach2);
        topAreaButtons[0]= myHabitsHeader;
        topAreaButtons[1]= coachOneHeader;
        topAreaButtons[2]= coachTwoHeader;

        myHabitsHeader.setText("My Habits");
        myHabitsHeader.setProfileImage(getContext());

        ArrayList<CoachObject> coachObjects = NHDataManager.getInstance().getSelectedCoaches();
        if (coachObjects.size() == 0) {
            coachOneHeader.setText(NEW_COACH_BUTTON_TITLE);
            coachTwoHeader.setText(NEW_COACH_BUTTON_TITLE);
            coachOneHeader.setImageResId(R.drawable.ic_adnew);
            coachTwoHeader.setImageResId(R.drawable.ic_adnew);
        }

        if (coachObjects.size() > 0) {
            CoachObject coach1Obj = coachObjects.get(0);
            coachOneHeader.setText(coach1Obj.getNickname());
            coachOneHeader.setImageResId(CommonUtils.getResourceIDByName(coach1Obj.getCoachIconURL()));
            // Slot 2 is reset to "Add New" here. The next block overwrites it only when a second
            // coach exists.
            coachTwoHeader.setImageResId(R.drawable.ic_adnew);
            coachTwoHeader.setText(NEW_COACH_BUTTON_TITLE);
        }
        if (coachObjects.size() > 1) {
            CoachObject coach2Obj = coachObjects.get(1);
            coachTwoHeader.setText(coach2Obj.getNickname());
            coachTwoHeader.setImageResId(CommonUtils.getResourceIDByName(coach2Obj.getCoachIconURL()));
        }
    }

    /**
     * Compares references, not equality, and returns -1 for a view that is not one of the headers.
     */
    private int getTabIndex(TabHeadButton aButton) {
        if (topAreaButtons != null) {
            int i = 0;
            for (i=0;i<topAreaButtons.length;i++) {
                if (topAreaButtons[i] == aButton) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * For tab 0 with no habits, it hides the current grid, shows the welcome view and returns
     * early. For tab 0 with habits, it swaps grids. For a coach tab beyond the selected count, for
     * example tab 2 with one coach, it redirects the parent to tab 1 and keeps focus unchanged.
     * Otherwise it shows the coach menu and swaps grids.
     */
    private void switchFragmentInnerTabFocus(int tabIndex) {
        Log.v(LOG_TAG, "Tab index is found to be " + tabIndex);
        HabitPresentationView currentTab, newTab;
        if (tabIndex == 0) {
            ArrayList<HabitObject> habits = NHDataManager.getInstance().getMyHabitList();
            if (habits != null && habits.size() != 0) {
                gridViews[0].setVisibility(View.VISIBLE);
                welcomeView.setVisibility(View.GONE);
            } else {
                currentTab = gridViews[tabSelectionIdx];
                currentTab.setVisibility(View.GONE);
                gridViews[0].setVisibility(View.GONE);
                // The old header is recoloured before the new one, so re-selecting the current
                // index still ends with the focused colour.
                topAreaButtons[tabSelectionIdx].setTextColor(Color.parseColor("#858585"));
                topAreaButtons[tabIndex].setTextColor(Color.parseColor("#17BBCC"));
                welcomeView.setVisibility(View.VISIBLE);
                tabSelectionIdx = tabIndex;
                famAddHabit.setVisibility(View.VISIBLE);
                changeAddHabitTipVisibility(View.VISIBLE);
                famCoachMenu.setVisibility(View.GONE);

                return;
            }

            // The current grid is hidden before the new one is shown, so switching to the tab that
            // already has focus leaves it visible.
            currentTab = gridViews[tabSelectionIdx];
            currentTab.setVisibility(View.GONE);
            topAreaButtons[tabSelectionIdx].setTextColor(Color.parseColor("#858585"));
            newTab = gridViews[tabIndex];
            // The adapter is rebuilt each time a tab gains focus, so it reflects any data changed
            // since the last visit.
            newTab.setAdapter(tabIndex);
            topAreaButtons[tabIndex].setTextColor(Color.parseColor("#17BBCC"));
            newTab.setVisibility(View.VISIBLE);

            famAddHabit.setVisibility(View.VISIBLE);
            changeAddHabitTipVisibility(View.VISIBLE);
            famCoachMenu.setVisibility(View.GONE);
        } else {
            ArrayList<CoachObject> coachObjects = NHDataManager.getInstance().getSelectedCoaches();
            // A null coach list skips the redirect and proceeds with the switch.
            if (coachObjects != null && coachObjects.size() < tabIndex) {
                if (parentActivity != null) {
                    parentActivity.setFocusedTab(1);
                }

                return;
            } else {
                if (famAddHabit != null) {
                    famAddHabit.setVisibility(View.GONE);
                    changeAddHabitTipVisibility(View.GONE);
                    famCoachMenu.setVisibility(View.VISIBLE);
                }

                if (welcomeView != null) {
                    welcomeView.setVisibility(View.GONE);
                }

                currentTab = gridViews[tabSelectionIdx];
                currentTab.setVisibility(View.GONE);
                topAreaButtons[tabSelectionIdx].setTextColor(Color.parseColor("#858585"));
                newTab = gridViews[tabIndex];
                newTab.setAdapter(tabIndex);
                topAreaButtons[tabIndex].setTextColor(Color.parseColor("#17BBCC"));
                newTab.setVisibility(View.VISIBLE);
            }
        }
        // Reached by both the tab-0 path with habits and the coach path. The redirect path returns
        // without changing focus.
        tabSelectionIdx = tabIndex;
    }

    /**
     * The button's tag holds the habit name set by setVisibilityOfCloseButton, and a null tag
     * returns without a dialog. If the name matches no habit, the message says "habit" and nothing
     * is removed permanently.
     */
    private void showDeleteConfirmationDialog(ImageButton aButton) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
         String removeName = "habit";
        boolean removePermanently = false;
        String tagStr = (String)aButton.getTag();
        final HabitObject habitObject;
        if (tagStr != null) {
            habitObject = NHDataManager.getInstance().getHabitWithName(tagStr);
            if (habitObject != null) {
                removeName = habitObject.getName();
                removePermanently = habitObject.isUserCreatedHabit();
            }
        } else  {
            return;
        }

        // Final copies let the click listener capture these values.
        final String removeName2 = removeName;
        final boolean removePermanently2 = removePermanently;
        alertDialogBuilder.setMessage("Are you sure, You wanted to delete " + removeName2 + "?" + ((removePermanently == true) ? ("\n\n" + "NOTE: This habit will be removed permanently. You can add your own habit from the create habit menu.") : ("")));
        alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                NHDataManager.getInstance().removeFromMyHabitList(removeName2);
                // For user-created habits, the icon and the global entry are removed as well,
                // using the id of the object looked up above.
                if (removePermanently2 == true) {
                    NHDataManager.getInstance().removeIconForHabitId(habitObject.getHabitID());
                    NHDataManager.getInstance().removeHabitFromGlobalList(habitObject.getHabitID());
                }
                // Grid 0 is rebuilt and leaves edit mode. If the list is now empty, the welcome
                // view and the tip are shown.
                gridViews[0].setAdapter(0);
                gridViews[0].stopEditMode();
                gridViews[0].setSelection(NHDataManager.getInstance().getMyHabitList().size());
                if (famAddHabit != null) {
                    famAddHabit.setVisibility(View.VISIBLE);
                }
                ArrayList<HabitObject> habits = NHDataManager.getInstance().getMyHabitList();
                if (habits != null && habits.size() == 0) {
                    welcomeView.setVisibility(View.VISIBLE);
                    addHabitTipView.setVisibility(View.VISIBLE);
                }
                CommonUtils.trackEvent("Habit", "Manage", "Delete Habit " + removeName2);
                // Alarms are rescheduled from the data as it stands after the deletion.
                NHAlarmManager.getInstance().scheduleAlarm(getContext());
            }
        });

        // "No" uses the neutral button slot and only dismisses the dialog.
        alertDialogBuilder.setNeutralButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Walks the items of the focused tab's adapter and finds each cell's close button through the
     * view reference stored on the habit. Habits without a view reference are skipped.
     */
    private void setVisibilityOfCloseButton(int visibility) {
        HabitGridAdapter gridAdapter = gridAdapters[tabSelectionIdx];
        ArrayList habitObjects = gridAdapter == null ? null : (ArrayList) gridAdapter.getItems();

        if (habitObjects != null) {
            for (int i = 0; i < habitObjects.size(); i++) {
                HabitObject habitObject = (HabitObject)habitObjects.get(i);
                View viewRef = habitObject.getViewReference();
                if (viewRef != null) {
                    ImageButton closeButton = (ImageButton) viewRef.findViewById(R.id.mnh_habit_cell_close);
                    String habitName = habitObject.getName();
                    // Placeholder cells named NEW_HABIT_BUTTON_TITLE and CREATE_HABIT_BUTTON_TITLE
                    // never get a close button. The tag is set to the habit name, which the delete
                    // dialog later uses to look the habit up again.
                    if ((closeButton != null) && (habitName != null) && !(habitName.equals(NEW_HABIT_BUTTON_TITLE)) && !(habitName.equals(CREATE_HABIT_BUTTON_TITLE))) {
                        closeButton.setVisibility(visibility);
                        closeButton.setTag("" + habitObject.getName());
                    }


                    // A click listener is attached only when showing the buttons. Hiding them
                    // leaves the existing listeners in place.
                    if (visibility == View.VISIBLE) {
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDeleteConfirmationDialog((ImageButton) view);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            NHLogger.logInfo("on activity result of fragment probably after create habit");
            // This compares the result code, not the request code, so CreateHabitActivity must
            // finish with ACTIVITY_RESULT_CODE_HABIT_CREATED and put the new id in the "habitId"
            // extra. A null intent throws inside the try and is only logged.
            if (resultCode == CreateHabitActivity.ACTIVITY_RESULT_CODE_HABIT_CREATED) {
                String habitId = data.getStringExtra("habitId");
                if (habitId != null) {
                    // The new habit is looked up by id. A missing id or an unknown habit leaves
                    // the screen unchanged.
                    HabitObject selectedHabit = NHDataManager.getInstance().getHabitWithID(habitId);
                    if (selectedHabit != null) {
                        CommonUtils.trackEvent("Habit", "Add", "New Habit add " + selectedHabit.getHabitID());
                        NHDataManager.getInstance().addToMyHabitList(selectedHabit);
                        // Grid 0 is shown and the welcome view hidden whichever tab currently has
                        // focus.
                        gridViews[0].setVisibility(View.VISIBLE);
                        welcomeView.setVisibility(View.GONE);
                        gridViews[0].setAdapter(0);
                        gridViews[0].setSelection(NHDataManager.getInstance().getMyHabitList().size());
                        CommonUtils.showContextualTutorial(R.drawable.habit_track_tutorial);
                    }
                }
            }
        } catch (Exception e) {
            NHLogger.logInfo("Exception after resuming from create habit :"+Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Hides both menus whatever tab is focused, so an expanded row is not covered.
     */
    public void glimpseRowExpandAction() {
        if (famCoachMenu != null) {
            famCoachMenu.setVisibility(View.GONE);
        }

        if (famAddHabit != null) {
            famAddHabit.setVisibility(View.GONE);
        }
    }

    /**
     * Restores only the menu that fits the current tab: the add-habit menu on tab 0, the coach
     * menu on any other tab.
     */
    public void glimpseRowCollapseAction() {
        if (tabSelectionIdx == 0) {
            if (famAddHabit != null) {
                famAddHabit.setVisibility(View.VISIBLE);
            }
        } else {
            if (famCoachMenu != null) {
                famCoachMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Once the habit list is empty, it returns to tab 0, which shows the welcome view, and sets
     * the stored preference under that key to false. The add-habit menu is shown in every case.
     */
    public void glimpseRowRemoved(UpdateActivityGlimpseRow glimpseRow) {
        ArrayList<HabitObject> habits = NHDataManager.getInstance().getMyHabitList();
        if (habits != null && habits.size() == 0) {
            switchFragmentInnerTabFocus(0);
            CommonStorage.getInstance(getContext()).setBoolPreference("TUTO_OVERLAY_2130837766", false);
        }

        if (famAddHabit != null) {
            famAddHabit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A VISIBLE request shows the tip only when the habit list is empty or missing. A VISIBLE
     * request with 3 habits still hides it.
     */
    private void changeAddHabitTipVisibility(int visibility) {
        if (addHabitTipView != null) {
            if (visibility == View.VISIBLE) {
                ArrayList<HabitObject> habits = NHDataManager.getInstance().getMyHabitList();
                if (habits == null || habits.size() == 0) {
                    addHabitTipView.setVisibility(View.VISIBLE);
                } else {
                    addHabitTipView.setVisibility(View.GONE);
                }
            } else {
                addHabitTipView.setVisibility(View.GONE);
            }
        }
    }
}
