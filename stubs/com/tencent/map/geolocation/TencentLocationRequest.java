// Stand-in for Tencent location's TencentLocationRequest: its work is done by native libraries built for Android devices, which don't load in the JVM.
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    public static final int REQUEST_LEVEL_GEO = 0;
    long interval = 10000L;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Fixes carry coordinates only, whatever the level. */
    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }
}
