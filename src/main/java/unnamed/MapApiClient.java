/*
 * Builds map-server URLs for reverse geocoding and directions. Each URL carries the fleet id,
 * token, channel and a provider chosen from inChina, and is signed when a secret is set. The URLs
 * go out through a Retrofit interface that takes the full URL. Every call in flight stays in calls
 * until one of its callbacks runs, so clean can cancel all of them. enqueue turns each outcome
 * into one MapApiCallback method, or none when a cancelled call fails.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Geocoding and directions on the map server's Google-style paths, authenticated with the
 * fleet id and the map token. Results come back through MapApiCallback on the main thread.
 */
public class MapApiClient {

    interface MapApi {
        @GET
        Call<PlaceDetailsResult> geocode(@Url String url);

        @GET
        Call<RouteResult> directions(@Url String url);
    }

    private final String secret;
    private final boolean inChina;
    private final HttpUrl server;
    private final String fleetId;
    private final String token;
    private final String channel;
    private final MapApi api;
    /**
     * Calls that are enqueued and not yet answered; each is added in enqueue, removed in either
     * callback, and all are dropped by clean.
     */
    private final List<Call<?>> calls = new ArrayList<>();

    /**
     * Requests are signed with the secret. The last argument is null in every caller and unused.
     */
    public MapApiClient(String secret, boolean inChina, String serverLocation, String fleetId, String token, String channel, Object unused) {
        this.secret = secret;
        this.inChina = inChina;
        // HttpUrl.get throws IllegalArgumentException when serverLocation is not a valid http or
        // https URL.
        this.server = HttpUrl.get(serverLocation);
        this.fleetId = fleetId;
        this.token = token;
        this.channel = channel;
        this.api = QUpRestAdapter.createApi(MapApi.class, serverLocation);
    }

    public MapApiClient(boolean inChina, String serverLocation, String fleetId, String token, String channel, Object unused) {
        this(null, inChina, serverLocation, fleetId, token, channel, unused);
    }

    /**
     * Reverse geocoding of a "lat,lng" point; the response is a PlaceDetailsResult.
     */
    public void geoCoding(String latLng, MapApiCallback callback) {
        HttpUrl.Builder url = url("/maps/api/geocode/json").addQueryParameter("latlng", latLng);
        enqueue(api.geocode(sign(url)), callback);
    }

    public void direction(String origin, String destination, boolean alternatives, MapApiCallback callback) {
        direction(origin, new String[]{destination}, alternatives, callback);
    }

    /**
     * Route from origin through every destination but the last, which ends it; the response is
     * a RouteResult.
     */
    public void direction(String origin, String[] destinations, boolean alternatives, MapApiCallback callback) {
        // With destinations {A, B, C} the destination is C and the waypoints are "A|B"; an empty
        // array fails on the index.
        HttpUrl.Builder url = url("/maps/api/directions/json")
                .addQueryParameter("origin", origin)
                .addQueryParameter("destination", destinations[destinations.length - 1])
                .addQueryParameter("alternatives", String.valueOf(alternatives));
        if (destinations.length > 1) {
            url.addQueryParameter("waypoints", TextUtils.join("|", Arrays.copyOf(destinations, destinations.length - 1)));
        }
        enqueue(api.directions(sign(url)), callback);
    }

    /**
     * Cancels the requests in flight; their callbacks are not called.
     */
    public void clean() {
        // Loops over a copy so that removals made by callbacks do not disturb the loop.
        for (Call<?> call : new ArrayList<>(calls)) {
            call.cancel();
        }
        calls.clear();
    }

    private HttpUrl.Builder url(String path) {
        // The path starts with a slash, so it replaces any path in the server address instead of
        // being appended to it.
        return server.resolve(path).newBuilder()
                .addQueryParameter("fleetId", fleetId)
                .addQueryParameter("token", token)
                .addQueryParameter("channel", channel)
                .addQueryParameter("provider", inChina ? "tencent" : "google");
    }

    /**
     * Adds an HMAC-SHA1 of the path and query, keyed with the secret, as "signature".
     */
    private String sign(HttpUrl.Builder builder) {
        // Built before the signature is added, so the signature covers exactly this path and
        // query; with no secret the URL goes out unsigned.
        HttpUrl url = builder.build();
        if (secret == null) {
            return url.toString();
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            byte[] hash = mac.doFinal((url.encodedPath() + "?" + url.encodedQuery()).getBytes("UTF-8"));
            // The digest is Base64 in the URL-safe alphabet with no line breaks, so it fits in a
            // query value.
            return builder.addQueryParameter("signature", Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP)).build().toString();
        } catch (Exception e) {
            // Wrapped as unchecked, so the failure reaches the caller of geoCoding or direction
            // and not the callback.
            throw new IllegalStateException(e);
        }
    }

    private <T extends ApiResponse> void enqueue(Call<T> call, MapApiCallback callback) {
        calls.add(call);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                calls.remove(call);
                T result = response.body();
                // The auth check comes first, so HTTP 401 or REQUEST_DENIED reports onAuthError
                // even when a body is present. After that, a missing body reports the HTTP code,
                // such as "404", and any status other than OK goes to onFailure.
                if (response.code() == 401 || (result != null && "REQUEST_DENIED".equals(result.getStatus()))) {
                    callback.onAuthError();
                } else if (result == null) {
                    callback.onFailure(String.valueOf(response.code()));
                } else if (!"OK".equals(result.getStatus())) {
                    callback.onFailure(result.getStatus());
                } else {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                calls.remove(call);
                // A call cancelled by clean ends here, so its callback stays silent.
                if (call.isCanceled()) {
                    return;
                }
                // IOException covers lost connections and timeouts; any other throwable reports
                // its message, which may be null.
                if (t instanceof IOException) {
                    callback.onNetworkError();
                } else {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }
}
