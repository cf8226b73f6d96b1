// Stand-in for Google Play services' Api: the client only forwards to the Google Play services app, a host these machines lack.
package com.google.android.gms.common.api;

/** Names an API added to a GoogleApiClient. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
