// Stand-in for Tencent location's TencentLocation: its work is done by native libraries built for Android devices, which don't load in the JVM.
package com.tencent.map.geolocation;

public interface TencentLocation {
    String getProvider();

    double getLatitude();

    double getLongitude();

    float getAccuracy();

    float getBearing();

    double getAltitude();

    /** Milliseconds of SystemClock.elapsedRealtime() when the fix was made. */
    long getElapsedRealtime();
}
