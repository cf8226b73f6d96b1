// Stand-in for Tencent location's TencentLocationManager: its work is done by native libraries built for Android devices, which don't load in the JVM.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A process singleton that hands on to Android's LocationManager (GPS provider); each fix goes to
 * the listener on the main thread, stamped with the current elapsed realtime.
 */
public final class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context application;
    private final LocationManager locationManager;

    private TencentLocationManager(Context application) {
        this.application = application;
        locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One per application (a host that runs one application after another gets a new one each time). */
    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public TencentLocation getLastKnownLocation() {
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location == null ? null : new Fix(location);
    }

    /** Answers 0: the request is registered. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f,
                location -> listener.onLocationChanged(new Fix(location), 0, ""), Looper.getMainLooper());
        return 0;
    }

    private static final class Fix implements TencentLocation {
        private final Location location;
        private final long elapsedRealtime = SystemClock.elapsedRealtime();

        Fix(Location location) {
            this.location = location;
        }

        @Override
        public String getProvider() {
            return location.getProvider();
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public float getAccuracy() {
            return location.getAccuracy();
        }

        @Override
        public float getBearing() {
            return location.getBearing();
        }

        @Override
        public double getAltitude() {
            return location.getAltitude();
        }

        @Override
        public long getElapsedRealtime() {
            return elapsedRealtime;
        }
    }
}
