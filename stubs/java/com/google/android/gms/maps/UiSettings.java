// Stand-in for Google Maps' UiSettings: the stand-in map has no buttons, so settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
