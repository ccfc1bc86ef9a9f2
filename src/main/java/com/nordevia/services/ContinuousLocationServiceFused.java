/*
 * Runs as an Android service that gathers fused location fixes and keeps the best ones.
 * onStartCommand reads an action extra: startactivity and onetimelocation build and connect a
 * GoogleApiClient, update renames stored items, and stop ends updates and the service. Once
 * connected, onConnected requests high-accuracy updates. Each fix is compared by isBetterLocation
 * with the last kept fix. A kept fix is stored under the current title through CommonStorage and,
 * while CommonStorage reports the map in the foreground, broadcast locally once per queued action
 * key.
 */
package com.nordevia.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.NHLogger;

import java.util.Enumeration;
import java.util.Hashtable;

public class ContinuousLocationServiceFused extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Updates are requested every 3000 ms, but may arrive as often as every 1500 ms when other
     * requesters drive the provider faster.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1500;
    /**
     * Two minutes in ms; within this age gap, isBetterLocation weighs accuracy rather than age
     * alone.
     */
    private static final int TWO_MINUTES = 120000;
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 3000;
    private long activityStartTime = 0;
    private String activityTitle = null;
    /**
     * Action keys that receive broadcasts; each kept fix is sent once per key. The table is
     * created on the first non-null start intent.
     */
    private Hashtable<String, String> actions = null;
    protected GoogleApiClient mGoogleApiClient;
    protected Location mCurrentLocation;
    protected LocationRequest mLocationRequest;
    /**
     * The last fix that passed isBetterLocation, used as the baseline for the next comparison.
     */
    private Location previousBestLocation = null;
    private boolean requireLocationUpdateRestart = false;

    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        NHLogger.logInfo("NHCLRSF onStartCommand ENTRY startID:" + startId + "flags:" + flags);
        if (intent != null) {
            try {
                String action = intent.getStringExtra("action");
                boolean queued = intent.getBooleanExtra("queued", false);
                if (this.actions == null) {
                    this.actions = new Hashtable();
                }
                if (action != null) {
                    // Handled before the chain below and matches none of its branches, so it only
                    // edits the queue.
                    if (action.equalsIgnoreCase("removeFromQueue")) {
                        String removeItem = intent.getStringExtra("removeItem");
                        if (removeItem != null) {
                            this.actions.remove(removeItem);
                        }
                    }
                    if (action.equalsIgnoreCase("stop")) {
                        // Updates are removed before stopSelf so the fused provider stops calling
                        // back into the stopping service.
                        stopLocationUpdates();
                        stopSelf();
                    } else if (action.equalsIgnoreCase("startactivity")) {
                        this.activityTitle = intent.getStringExtra("title");
                        this.activityStartTime = System.currentTimeMillis();
                        // Only queued requests get broadcasts; an unqueued start still stores
                        // fixes.
                        if (queued) {
                            this.actions.put(action, "true");
                        }
                        buildGoogleApiClientAndConnect();
                    } else if (action.equalsIgnoreCase("onetimelocation")) {
                        if (queued) {
                            this.actions.put(action, "true");
                        }
                        buildGoogleApiClientAndConnect();
                    } else if (action.equalsIgnoreCase("update")) {
                        String oldTitle = intent.getStringExtra("oldTitle");
                        this.activityTitle = intent.getStringExtra("title");
                        // Stored items are renamed only when the title changed; later fixes use
                        // the new title either way.
                        if (!oldTitle.equals(this.activityTitle)) {
                            CommonStorage.getInstance(getApplicationContext()).updateStoredLocationItemTitle(oldTitle, this.activityTitle);
                        }
                    }
                }
            } catch (Exception ex) {
                NHLogger.logInfo("NHCLSSF Exception while processing on start command " + Log.getStackTraceString(ex));
            }
        } else {
            NHLogger.logInfo("NHCLSSF Intent is null");
        }
        // If the system kills the service, it is restarted and the last intent is redelivered, so
        // an active start request is replayed.
        return START_REDELIVER_INTENT;
    }

    public boolean stopService(Intent name) {
        stopLocationUpdates();
        return super.stopService(name);
    }

    protected synchronized void buildGoogleApiClientAndConnect() {
        NHLogger.logInfo("NHCLSSF API Client :" + this.mGoogleApiClient + ", locRequest :" + this.mLocationRequest + ", requireRestart :" + this.requireLocationUpdateRestart);
        // Rebuilds when there is no client, the client is disconnected, no request exists (as
        // after stopLocationUpdates), or a restart is flagged; otherwise the running request is
        // kept.
        if (this.mGoogleApiClient == null || !this.mGoogleApiClient.isConnected() || this.mLocationRequest == null || this.requireLocationUpdateRestart) {
            NHLogger.logInfo("NHCLSSF Building GoogleApiClient");
            if (this.mGoogleApiClient == null || !this.mGoogleApiClient.isConnected()) {
                NHLogger.logInfo("API client is NOT already connected connecting");
                this.mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
                // connect is asynchronous, so updates are not started here; onConnected starts
                // them with the request created on the next line.
                this.mGoogleApiClient.connect();
                createLocationRequest();
                return;
            }
            NHLogger.logInfo("API client is already connected, just make the location manager and start");
            // A connected client only needs a fresh request, and updates start at once.
            createLocationRequest();
            startLocationUpdates();
            return;
        }
        NHLogger.logInfo("NHCLSSF Google client is already connected and location request is not null, skipping to create new");
    }

    protected void createLocationRequest() {
        this.mLocationRequest = new LocationRequest();
        this.mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        this.mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // High accuracy lets the fused provider use GPS.
        this.mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void stopLocationUpdates() {
        if (this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this);
            // The request is cleared only when a connected client's updates were removed; this
            // makes the next build call create a new request and restart updates.
            this.mLocationRequest = null;
        }
    }

    public void onLocationChanged(Location location) {
        NHLogger.logInfo("On location changed ENTRY ");
        if (location == null) {
            NHLogger.logInfo("FATAL error : lcoation object is null in location update");
            return;
        }
        try {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            float accuracy = location.getAccuracy();
            long time = location.getTime();
            // Rejected fixes are neither stored nor broadcast and leave the baseline unchanged.
            if (isBetterLocation(location, this.previousBestLocation)) {
                this.previousBestLocation = location;
                // Stored under the current title, which is null if no startactivity or update
                // intent has set one.
                CommonStorage.getInstance(getApplicationContext()).addLocationItem(this.activityTitle, lat, lon, accuracy, time);
                if (CommonStorage.getInstance(getApplicationContext()).isMapInForeground() && this.actions != null) {
                    Enumeration<String> e = this.actions.keys();
                    while (e.hasMoreElements()) {
                        String key = e.nextElement();
                        try {
                            Intent intent = new Intent("locationproviderupdate");
                            intent.putExtra("action", key);
                            // Pipe-joined latitude, longitude, accuracy and time, e.g.
                            // 52.5|13.4|8.0|1234.
                            String strData = lat + "|" + lon + "|" + accuracy + "|" + time;
                            intent.putExtra("data", lat + "|" + lon + "|" + accuracy + "|" + time);
                            intent.putExtra("provider", "locationtracker");
                            intent.putExtra("title", this.activityTitle);
                            intent.putExtra("startTime", this.activityStartTime);
                            NHLogger.logInfo("received :" + strData);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        } catch (Exception ex) {
                            // A failed broadcast is printed and the loop moves on to the next key.
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex2) {
            NHLogger.logInfo("Exceptopm while processing location update :" + Log.getStackTraceString(ex2));
        }
    }

    public void onConnected(Bundle connectionHint) {
        NHLogger.logInfo("NHCLSSF Connected to GoogleApiClient");
        try {
            // On each connection, the last known fix is fetched until a non-null value has been
            // kept.
            if (this.mCurrentLocation == null) {
                this.mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(this.mGoogleApiClient);
            }
            startLocationUpdates();
        } catch (SecurityException secex) {
            NHLogger.logInfo("NHCLSSF securtiy ex :" + Log.getStackTraceString(secex));
        } catch (Exception ex) {
            NHLogger.logInfo("NHCLSSF Exception while starting location updates :" + Log.getStackTraceString(ex));
        }
    }

    protected void startLocationUpdates() {
        try {
            // Needs a connected client and a non-null request, so callers create the request
            // first.
            LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, this.mLocationRequest, this);
        } catch (SecurityException secex) {
            NHLogger.logInfo("NHCLSSF Start location updates security exception :" + Log.getStackTraceString(secex));
        }
    }

    public void onDestroy() {
        NHLogger.logInfo("NHCLSSF onDestroy ENTRY");
        super.onDestroy();
        try {
            stopLocationUpdates();
            this.mLocationRequest = null;
        } catch (SecurityException ex) {
            NHLogger.logInfo("CLRSF on Destroy remove updates :" + Log.getStackTraceString(ex));
        } catch (Exception ex2) {
            NHLogger.logInfo("CLRSF On Destroy stop update " + Log.getStackTraceString(ex2));
            ex2.printStackTrace();
        }
    }

    public void onConnectionSuspended(int cause) {
        NHLogger.logInfo("NHCLSSF Play services Connection suspended");
        try {
            if (this.mGoogleApiClient != null) {
                // Reconnects the same client; onConnected then requests updates again.
                this.mGoogleApiClient.connect();
            }
        } catch (Exception e) {
            NHLogger.logInfo("Exception while connecting to Google API client");
        }
    }

    public void onConnectionFailed(ConnectionResult result) {
        // Failure is only logged; a later start intent finds the client disconnected and builds a
        // new one.
        NHLogger.logInfo("NHCLSSF Connection failed: ConnectionResult.getErrorCode() = " + (result != null ? result.getErrorCode() : "Result null"));
    }

    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            Log.v("RR====", "currentBestLocation is null, returning as true for best location");
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        Log.v("RR====", "timeDelta :" + timeDelta);
        // With the best fix at time 0, a fix at 130000 ms is significantly newer and wins, and one
        // at -130000 ms loses. Anything within ±120000 ms goes to the accuracy test.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            Log.v("RR====", "Location is significantly newer");
            return true;
        } else if (isSignificantlyOlder) {
            Log.v("RR====", "Location is isSignificantlyOlder");
            return false;
        } else {
            boolean isLessAccurate;
            boolean isMoreAccurate;
            // Accuracy is a radius in metres, so larger is worse. Both values are truncated to
            // int, so 8.9 against 8.1 gives 0, which counts as neither more nor less accurate.
            int accuracyDelta = ((int) location.getAccuracy()) - ((int) currentBestLocation.getAccuracy());
            if (accuracyDelta > 0) {
                isLessAccurate = true;
            } else {
                isLessAccurate = false;
            }
            if (accuracyDelta < 0) {
                isMoreAccurate = true;
            } else {
                isMoreAccurate = false;
            }
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;
            boolean isSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
            // Checked in order: a more accurate fix wins even if older; a newer fix that is not
            // less accurate wins; otherwise a newer fix from the same provider wins unless it is
            // worse by over 200 m. For example, a newer fix with delta 50 returns true, and one
            // with delta 250 returns false.
            if (isMoreAccurate) {
                Log.v("RR====", "Location is isMoreAccurate");
                return true;
            } else if (isNewer && !isLessAccurate) {
                Log.v("RR====", "Location is isNewer && !isLessAccurate");
                return true;
            } else if (!isNewer || isSignificantlyLessAccurate || !isSameProvider) {
                return false;
            } else {
                Log.v("RR====", "isNewer && !isSignificantlyLessAccurate && isSameProvider");
                return true;
            }
        }
    }

    public boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same; a null provider does not match a non-null one.
        if (provider1 == null) {
            return provider2 == null;
        } else {
            return provider1.equals(provider2);
        }
    }
}
