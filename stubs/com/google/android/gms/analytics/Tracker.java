// Stand-in for Google Analytics' Tracker: the client only sends hits through the Google Play services app, a host these machines lack.
package com.google.android.gms.analytics;

import java.util.Map;

/** Sends nothing. */
public final class Tracker {
    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
