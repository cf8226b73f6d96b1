// Stand-in for Google Play services' Places GeoDataApi: the Places client is not served.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google's place index stands behind the system property places.server (the base URL of a host that
 * answers Google's GET /maps/api/place/autocomplete/json); without it there are no predictions and
 * every query answers an empty buffer. An unreachable host answers a failed status (7, network error).
 */
public final class GeoDataApi {
    GeoDataApi() {
    }

    /**
     * The lookup runs on the calling thread before this returns, unlike Google's client, which
     * returns at once and fetches in the background.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        String server = System.getProperty("places.server");
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (server == null || server.isEmpty())
            return new PendingResult<>(new AutocompletePredictionBuffer(0, predictions));
        try {
            // Only the southwest corner of the bounds goes into the query and the filter is never
            // sent, whereas Google's client biases results by the whole bounds and applies the
            // filter.
            String url = server + "/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(query, "UTF-8")
                    + (bounds == null ? "" : "&location=" + bounds.southwest.latitude + "," + bounds.southwest.longitude);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
            }
            JSONArray found = new JSONObject(body.toString("UTF-8")).optJSONArray("predictions");
            for (int i = 0; found != null && i < found.length(); i++) {
                JSONObject p = found.getJSONObject(i);
                predictions.add(prediction(p.getString("place_id"), p.getString("description")));
            }
            return new PendingResult<>(new AutocompletePredictionBuffer(0, predictions));
        } catch (Exception e) {
            return new PendingResult<>(new AutocompletePredictionBuffer(7, new ArrayList<>()));
        }
    }

    private static AutocompletePrediction prediction(String placeId, String description) {
        return new AutocompletePrediction() {
            @Override
            public String getPlaceId() {
                return placeId;
            }

            @Override
            public CharSequence getFullText(CharacterStyle matchStyle) {
                return description;
            }
        };
    }
}
