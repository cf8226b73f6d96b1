package unnamed;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * Like JSONObject.optString, but a missing key and an explicit JSON null both give fallback
     * (optString would turn a JSON null into the text "null").
     */
    public static String optString(JSONObject json, String name, String fallback) {
        if (json.isNull(name)) {
            return fallback;
        }
        return json.optString(name, fallback);
    }
}
