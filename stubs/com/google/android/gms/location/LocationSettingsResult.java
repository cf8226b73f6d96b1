// Stand-in for Google Play services' LocationSettingsResult: the client only forwards to the Google Play services app, a host these machines lack, so no fix would arrive.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {
    private final Status status = new Status(0);

    LocationSettingsResult() {
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
