// Stand-in for Google Play services' ResultCallback: the client only forwards to the Google Play services app, a host these machines lack.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
