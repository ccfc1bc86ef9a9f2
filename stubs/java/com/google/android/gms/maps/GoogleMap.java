// Stand-in for Google Maps' GoogleMap: no tiles; the camera target is shown on its MapView.
package com.google.android.gms.maps;

public final class GoogleMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void animateCamera(CameraUpdate update) {
        view.show("Map " + update.target.latitude + ", " + update.target.longitude + " zoom " + update.zoom);
    }
}
