// Stand-in for Google Play services' fused location provider: FusedLocationApi hands on to
// Android's LocationManager (of the client's context): the GPS provider for PRIORITY_HIGH_ACCURACY,
// the network provider otherwise; updates arrive on the main looper. Missing location permission
// throws SecurityException, and removing updates through a client that isn't connected throws
// IllegalStateException, as with the real API.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final Fused FusedLocationApi = new Fused();

    private LocationServices() {
    }

    public static final class Fused {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = manager(client);
            Location best = null;
            for (String p : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        }

        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener l = listener::onLocationChanged;
            manager(client).requestLocationUpdates(request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, request.interval, 0f, l, Looper.getMainLooper());
            listeners.put(listener, l);
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            android.location.LocationListener l = listeners.remove(listener);
            if (l != null) manager(client).removeUpdates(l);
        }
    }
}
