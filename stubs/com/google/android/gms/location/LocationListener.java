// Stand-in for Google Play services' fused LocationListener: the client only forwards to the Google Play services app, a host these machines lack, so no fix would arrive.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
