package com.nordevia.view.activities;

import android.content.Intent;

import com.nordevia.permissions.PermissionUtil;
import com.nordevia.services.ContinuousLocationServiceFused;
import com.nordevia.utils.CommonStorage;

//The walking map of the habit in extra "habitID": HabitActivityMap, with the walk traced under that
//habit by the location service from the moment location is granted until the map closes; the service
//broadcasts the trace while the map is in front.
public class MapsActivity extends HabitActivityMap {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtil.verifyPermissions(grantResults)) {
            sendLocationServiceAction("startactivity");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonStorage.getInstance(this).setMapActivityInForeground(true);
    }

    @Override
    protected void onPause() {
        CommonStorage.getInstance(this).setMapActivityInForeground(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        sendLocationServiceAction("stop");
        super.onDestroy();
    }

    private void sendLocationServiceAction(String action) {
        Intent intent = new Intent(this, ContinuousLocationServiceFused.class);
        intent.putExtra("action", action);
        intent.putExtra("title", getIntent().getStringExtra("habitID"));
        intent.putExtra("queued", true);
        startService(intent);
    }
}
