// Stand-in for Google Play services' Places AutocompletePredictionBuffer: the Places client is not served.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

/** The predictions of one query, with the status of the lookup. */
public final class AutocompletePredictionBuffer implements Result, Iterable<AutocompletePrediction> {
    private final int statusCode;
    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(int statusCode, List<AutocompletePrediction> predictions) {
        this.statusCode = statusCode;
        this.predictions = predictions;
    }

    @Override
    public Status getStatus() {
        return new Status(statusCode);
    }

    public int getCount() {
        return predictions.size();
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }

    public void release() {
    }
}
