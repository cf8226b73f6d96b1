// Stand-in for Google Analytics' GoogleAnalytics: the client only sends hits through the Google Play services app, a host these machines lack.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** The tracker configuration resource is not read: nothing is sent. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
