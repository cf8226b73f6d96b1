package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records connection and request events (the reporting driver and the event data) for the
 * dispatch server the app is registered with, in the device log.
 */
public class AnalyticsReporter {
    private static final String TAG = "AnalyticsReporter";
    private static String server;

    public static void register(Context context, String serverUrl) {
        server = serverUrl;
    }

    /**
     * reporter may be null.
     */
    public static void report(String event, JSONObject reporter, Object data) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("server", server);
            record.put("reporter", reporter);
            record.put("data", data);
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
        Log.i(TAG, record.toString());
    }
}
