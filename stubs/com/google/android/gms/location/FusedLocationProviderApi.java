// Stand-in for Google Play services' FusedLocationProviderApi: the client only forwards to the Google Play services app, a host these machines lack, so no fix would arrive.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands on to Android's LocationManager (GPS provider): each fix goes to the listener on the main
 * thread, stamped with the current elapsed realtime as the fused provider does.
 */
public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = location -> {
            Location fix = new Location(location);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            listener.onLocationChanged(fix);
        };
        forwarders.put(listener, forwarder);
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
                request.smallestDisplacement, forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) locationManager(client).removeUpdates(forwarder);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
