// Stand-in for Google Play services' Result: the client only forwards to the Google Play services app, a host these machines lack.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
