package unnamed;

/**
 * Outcome of a MapApiClient request, delivered on the main thread.
 */
public interface MapApiCallback {
    void onResponse(ApiResponse response);

    /**
     * The HTTP code or the map server's status, e.g. "500" or "ZERO_RESULTS".
     */
    void onFailure(String message);

    /**
     * The map token was refused (HTTP 401 or status REQUEST_DENIED).
     */
    void onAuthError();

    void onNetworkError();
}
