/*
 * Shows a Google MapView with the my-location layer on and the camera moved to fixed coordinates.
 * Location permission is checked first: the map is set up at once if no request is needed, or from
 * onRequestPermissionsResult once both permissions are granted. The lifecycle callbacks pass each
 * event on to the MapView, as MapView requires, and do nothing while the map has not been set up.
 */
package com.nordevia.view.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.nordevia.nuhabits.R;
import com.nordevia.permissions.PermissionUtil;
import com.nordevia.utils.NHLogger;

public class HabitActivityMap extends AppCompatActivity {

    /**
     * Keeps the creation bundle so that initializeMap can still receive it when it runs later from
     * the permission callback.
     */
    private  Bundle savedInstance = null;
    private MapView mapView;

    private static final String LOG_TAG = "HBITAM";

    private static final int PERMISSION_REQ_CODE = 200;
    /**
     * Coarse and fine location are requested together, and the callback accepts only the case
     * where every result is granted.
     */
    private static String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_map);
        savedInstance = savedInstanceState;

        // check if we need to make permission  request
        boolean requestLocationPermission = PermissionUtil.requestLocationPermissions(this);
        // A true result means a request must be made, so setting up the map waits for
        // onRequestPermissionsResult.
        if (requestLocationPermission) {
            PermissionUtil.requestForUserPermission(this, REQUIRED_PERMISSIONS, PERMISSION_REQ_CODE);
        } else {
            initializeMap(savedInstanceState);
        }
    }

    private void initializeMap(Bundle savedInstanceState) {

        mapView = (MapView) findViewById(R.id.mapview);
        // MapView.onCreate must run before getMapAsync. The callback delivers the GoogleMap once
        // it is ready.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                try {
                    UiSettings uiSettings = map.getUiSettings();
                    uiSettings.setMyLocationButtonEnabled(false);
                    // The location layer is enabled while its button is hidden.
                    // setMyLocationEnabled throws SecurityException without location permission,
                    // which the catch below logs instead of crashing.
                    map.setMyLocationEnabled(true);

                    MapsInitializer.initialize(HabitActivityMap.this);
                    // Centres the camera on fixed coordinates at zoom level 10, whatever the
                    // device's actual location.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(43.1, -87.9), 10);
                    map.animateCamera(cameraUpdate);
                }catch (SecurityException ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView stays null until initializeMap runs, so each lifecycle callback forwards only
        // after the map exists.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The map is paused and destroyed before the activity's own teardown in super.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this activity's request code is handled here, and any other code goes to super.
        if (requestCode == PERMISSION_REQ_CODE) {
            Log.i(LOG_TAG, "Received response for permissions request.");

            // We have requested multiple permissions, so all of them need to be
            // checked.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // All required permissions have been granted, continue with normal flow.
                NHLogger.logInfo("All Permissions were granted");
                // Passes the creation bundle kept in savedInstance, because this callback has none
                // of its own.
                initializeMap(savedInstance);

            } else {
                // When any permission is refused, initializeMap is not called, so the map is never
                // created and the lifecycle callbacks stay inactive.
                Log.i(LOG_TAG, "All permissions were NOT granted.");
                NHLogger.logInfo("All Permissions were granted "+grantResults);

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
