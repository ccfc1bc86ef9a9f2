/*
 * Routes app analytics through Google Analytics and decides when a share prompt is due. initialize
 * stores a singleton bound to the application context. get creates one Tracker per Target lazily
 * from the app_tracker XML config and caches it, and the track methods send screen-view, exception
 * and event hits through it, printing rather than throwing on failure. A separate visit table
 * records the app areas seen, and isCriteriaMetForAppShare combines it with a stored last-prompt
 * timestamp. initialize must run before tracking, because getAppTracker goes through getInstance.
 */
package com.nordevia.services;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.NHLogger;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class AnalyticsManager {
    public static final String APP_AREA_HABIT_DETAILS = "hbitdetails";
    public static final String APP_AREA_MEDITATION_SCREEN = "meditation";
    public static final String APP_AREA_TRACKED_HABIT = "habittrack";
    /**
     * Minimum days between share prompts; it is multiplied by AlarmManager.INTERVAL_DAY, the
     * number of milliseconds in a day.
     */
    private static final int MAX_DAYS_BEFORE_NEXT_SHARE_PROMPT = 5;
    private static AnalyticsManager sInstance;
    /**
     * The share check reads only whether a key is present. Hashtable rejects a null area or value
     * with NullPointerException, and resetVisits swaps in a new table rather than clearing this
     * one.
     */
    private Hashtable visitMap = new Hashtable();
    private final Map<Target, Tracker> mTrackers = new HashMap();
    private final Context mContext;

    public enum Target {
        APP
    }

    private AnalyticsManager(Context context) {
        // Keeps the application context, so the long-lived singleton holds no reference to a
        // shorter-lived context passed in.
        this.mContext = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (sInstance != null) {
        }
        // Every call builds a new instance, so trackers cached by an earlier one are dropped.
        sInstance = new AnalyticsManager(context);
    }

    public static synchronized AnalyticsManager getInstance() {
        if (sInstance == null) {
        }
        // Returns null when initialize has not run.
        return sInstance;
    }

    public void addVisit(String area, String visitedOrNot) {
        if (this.visitMap != null) {
            this.visitMap.put(area, visitedOrNot);
        }
    }

    public void resetVisits() {
        this.visitMap = new Hashtable();
    }

    public boolean isCriteriaMetForAppShare() {
        boolean criteriaMet = false;
        try {
            long lastPromptTS = CommonStorage.getInstance(this.mContext).getSharePromptTimestamp();
            // With a last prompt at T, the check passes only once the current time exceeds T + 5 ×
            // 86,400,000 ms = T + 432,000,000 ms. The int 5 widens to long, so the product does
            // not overflow. A timestamp of 0 passes at once.
            if (lastPromptTS == 0 || lastPromptTS + MAX_DAYS_BEFORE_NEXT_SHARE_PROMPT * AlarmManager.INTERVAL_DAY < System.currentTimeMillis()) {
                // One visit to any of the three areas is enough; the stored value itself is
                // ignored.
                if (this.visitMap.get(APP_AREA_HABIT_DETAILS) != null || this.visitMap.get(APP_AREA_MEDITATION_SCREEN) != null
                        || this.visitMap.get(APP_AREA_TRACKED_HABIT) != null) {
                    criteriaMet = true;
                }
            }
        } catch (Exception ex) {
            // Any failure, such as in storage access, leaves the result false.
            NHLogger.logInfo("Exception while checking timestamp of app share :" + Log.getStackTraceString(ex));
        }
        return criteriaMet;
    }

    public synchronized Tracker get(Target target) {
        // The synchronized lock ensures concurrent callers create at most one tracker per target.
        if (!this.mTrackers.containsKey(target)) {
            switch (target) {
                case APP:
                    Tracker tracker = GoogleAnalytics.getInstance(this.mContext).newTracker(R.xml.app_tracker);
                    this.mTrackers.put(target, tracker);
                    break;
                // Reached only if Target gains a constant with no case here.
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }
        return this.mTrackers.get(target);
    }

    public void trackScreenView(String screenName, Context context) {
        try {
            Tracker t = getAppTracker();
            t.setScreenName(screenName);
            t.send(new HitBuilders.ScreenViewBuilder().build());
            // Asks the library to send queued hits now instead of at its next periodic dispatch.
            GoogleAnalytics.getInstance(context).dispatchLocalHits();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void trackException(Exception e, Context context) {
        if (e != null) {
            try {
                Tracker t = getAppTracker();
                // The description comes from the current thread's name and the exception, and the
                // hit is marked non-fatal.
                t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
    }

    public void trackEventWithAttrs(String category, String action, String label, Hashtable<String, String> attrs) {
        try {
            Tracker t = getAppTracker();
            if (attrs != null) {
                Enumeration<String> e = attrs.keys();
                while (e.hasMoreElements()) {
                    String key = e.nextElement();
                    String value = attrs.get(key);
                    // Tracker.set keeps these fields on the shared tracker, so they also go out
                    // with later hits, not only with this event.
                    t.set(key, value);
                }
            }
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void trackEvent(String category, String action, String label) {
        try {
            getAppTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized Tracker getAppTracker() {
        // Goes through the singleton rather than this, so it reads that instance's cached APP
        // tracker.
        return getInstance().get(Target.APP);
    }
}
