// Stand-in for Google Play services' LocationSettingsRequest: the client only forwards to the Google Play services app, a host these machines lack, so no fix would arrive.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
