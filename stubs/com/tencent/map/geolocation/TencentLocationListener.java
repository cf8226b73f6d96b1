// Stand-in for Tencent location's TencentLocationListener: its work is done by native libraries built for Android devices, which don't load in the JVM.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
