// Stand-in for Google Play services' PendingResult: the client only forwards to the Google Play services app, a host these machines lack.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/** A result that is already there: await returns it, a callback gets it on the main thread. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
