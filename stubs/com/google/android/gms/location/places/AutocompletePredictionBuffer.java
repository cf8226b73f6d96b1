// Stand-in for Google Play services' Places AutocompletePredictionBuffer: the Places client is not served.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.Iterator;

/** An empty, successful buffer. */
public final class AutocompletePredictionBuffer implements Result, Iterable<AutocompletePrediction> {
    AutocompletePredictionBuffer() {
    }

    @Override
    public Status getStatus() {
        return new Status(0);
    }

    public int getCount() {
        return 0;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return Collections.emptyIterator();
    }

    public void release() {
    }
}
