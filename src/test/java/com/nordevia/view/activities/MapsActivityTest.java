/*
 * Robolectric tests of walk tracking through MapsActivity and ContinuousLocationServiceFused,
 * reusing the tracker, row and open helpers from HabitDetailTest. The walking row's action opens
 * the map. Once location permission is answered, the map shows its area and starts the service
 * with action "startactivity". The service's fixes are stored in CommonStorage, but while the map
 * is paused they are not broadcast on "locationproviderupdate". Destroying the map sends the
 * service a "stop" action, and the second test checks that a stop arriving before the location
 * client connects still stops the service.
 */
package com.nordevia.view.activities;

import static com.nordevia.view.activities.HabitDetailTest.open;
import static com.nordevia.view.activities.HabitDetailTest.row;
import static com.nordevia.view.activities.HabitDetailTest.tracker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.services.ContinuousLocationServiceFused;
import com.nordevia.utils.CommonStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Simulates one GPS fix at the given latitude, with a fixed longitude of -87.8 and an accuracy
     * of 5. The time is in milliseconds and is also set as elapsed nanoseconds: 1000000 ms becomes
     * 10^12 ns. Idling delivers whatever the fix posted.
     */
    private static void fix(LocationManager manager, double lat, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(-87.8);
        location.setAccuracy(5);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void walkActionShowsMapAndTracesTheWalkWhileTheMapIsInFront() {
        TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        final List<String> trace = new ArrayList<>();
        // Records each broadcast fix as "title data", where data reads lat|lng|accuracy|time.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                trace.add(intent.getStringExtra("title") + " " + intent.getStringExtra("data"));
            }
        }, new IntentFilter("locationproviderupdate"));
        HabitTrackerActivity tracker = tracker("walk1@test.org", "HBIT_WALK");
        ActivityController<MapsActivity> map = open(tracker, row(tracker, "Walking").findViewById(R.id.utv_activity_start), MapsActivity.class);

        // The permissions are granted before the request is answered, so any later permission
        // check by the map or service succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(map.get()).getLastRequestedPermission();
        map.pause(); // the permission dialog covers the map until it is answered
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED.
        map.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        map.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The map view renders as text: its center and zoom.
        assertEquals("Map 43.1, -87.9 zoom 10.0", ((TextView) map.get().findViewById(R.id.mapview)).getText().toString());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("startactivity", start.getStringExtra("action"));
        // Robolectric does not run the started service, so it is built from the captured intent
        // and given its start command here.
        Robolectric.buildService(ContinuousLocationServiceFused.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        fix(manager, 43.2, 1000000);
        map.pause();
        fix(manager, 43.3, 1200000);
        // Only the fix taken while the map was resumed was broadcast, but both fixes were stored.
        // The store's format is habit_lat_lng_time joined by "|", and endsWith allows for items
        // stored earlier.
        assertEquals("[HBIT_WALK 43.2|-87.8|5.0|1000000]", trace.toString());
        assertTrue(CommonStorage.getInstance(app).getStoredLocationItems().endsWith("HBIT_WALK_43.2_-87.8_1000000|HBIT_WALK_43.3_-87.8_1200000"));

        map.stop().destroy();
        assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("action"));
        assertEquals("", ((TextView) map.get().findViewById(R.id.mapview)).getText().toString()); // the map is released
    }

    @Test
    public void stopBeforeTheLocationClientConnectsStopsTheService() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ContinuousLocationServiceFused.class)
                .putExtra("action", "startactivity").putExtra("title", "HBIT_WALK");
        // Built without an intent so the test can call onStartCommand directly, with start ids 1
        // and 2.
        ContinuousLocationServiceFused service = Robolectric.buildService(ContinuousLocationServiceFused.class).create().get();
        // the stop command arrives before the client's connection is reported
        service.onStartCommand(start, 0, 1);
        service.onStartCommand(new Intent(start).putExtra("action", "stop"), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
