// Stand-in for Google Maps' MapView: a plain text view (no map tiles) that hands its GoogleMap to
// getMapAsync on the main looper. As the real view, it shows its map only once onResume is forwarded
// (blank before), stops drawing at onPause and is blank again after onDestroy.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MapView extends TextView {
    private final GoogleMap map = new GoogleMap(this);
    private String shown = "Map";
    private boolean resumed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    void show(String text) {
        shown = text;
        if (resumed) setText(shown);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        resumed = true;
        setText(shown);
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        setText("");
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
