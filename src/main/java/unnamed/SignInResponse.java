package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The "register" reply with returnCode 1. operation goes through DriverStatus's own deserializer,
 * because its status arrives as "bookIn"/"bookOff".
 */
public class SignInResponse {
    private UserInfo userInfo;
    private ConfigVersion rvsSetting;
    private String currentRev;
    private String imagesUrl;
    private String tokenMapProvider;
    /**
     * Whether the driver signs in with a password.
     */
    private boolean isDriver;
    private DriverStatus operation;

    public static SignInResponse get(String json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DriverStatus.class, new DriverStatus.DriverStatusDeserializer())
                .create();
        return gson.fromJson(json, SignInResponse.class);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ConfigVersion getRvsSetting() {
        return rvsSetting;
    }

    public String getCurrentRev() {
        return currentRev;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public String getTokenMapProvider() {
        return tokenMapProvider;
    }

    public boolean isDriver() {
        return isDriver;
    }

    public DriverStatus getOperation() {
        return operation;
    }
}
