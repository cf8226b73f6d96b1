/*
 * Builds a configuration holding environment, merchant id and access token from a JSON object. A
 * null object counts as empty, and each missing key defaults to an empty string.
 */
package unnamed;

import android.net.Uri;

import org.json.JSONObject;

public class VenmoConfig {

    private static final Uri WHITELIST_URI = Uri.parse("content://com.venmo.whitelistprovider");

    private String environment;
    private String merchantId;
    private String accessToken;

    static VenmoConfig fromJson(JSONObject venmoJson) {
        if (venmoJson == null) venmoJson = new JSONObject();

        VenmoConfig config = new VenmoConfig();
        config.accessToken = JsonUtil.optString(venmoJson, "accessToken", "");
        config.environment = JsonUtil.optString(venmoJson, "environment", "");
        config.merchantId = JsonUtil.optString(venmoJson, "merchantId", "");

        return config;
    }
}
