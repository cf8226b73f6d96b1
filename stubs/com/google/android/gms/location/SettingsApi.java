// Stand-in for Google Play services' SettingsApi: the client only forwards to the Google Play services app, a host these machines lack, so no fix would arrive.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/** Location fixes come from Android's own GPS provider, so the settings always satisfy the request. */
public final class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<>(new LocationSettingsResult());
    }
}
