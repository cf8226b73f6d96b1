package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The app's settings kept across sessions, in one SharedPreferences file: the dispatch server
 * (socket.io URL), the map server and the image URL, the fleet and how its drivers sign in, the
 * last login, the map token, the hardware meter and the selected vehicle. The server URLs default
 * to the production hosts until the debug server dialog (or a test) sets others through
 * addTestingInfo.
 */
public class AppPreferences {
    static final String DEFAULT_SERVER = "https://dispatch.fleet-server.example:443";
    static final String DEFAULT_SERVER_LOCATION = "https://maps.fleet-server.example:443";
    /**
     * A map token is asked for again once it is this old (milliseconds).
     */
    private static final long TOKEN_LIFETIME = 60 * 60 * 1000L;

    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    //<editor-fold desc="SERVER AND FLEET">
    public String getServer() {
        return preferences.getString("server", DEFAULT_SERVER);
    }

    public String getServerLocation() {
        return preferences.getString("serverLocation", DEFAULT_SERVER_LOCATION);
    }

    public String getFleetId() {
        return preferences.getString("fleetId", "");
    }

    public void addFleetCode(String fleetId) {
        preferences.edit().putString("fleetId", fleetId).apply();
    }

    public void addFleetCodeAndPasswordSetting(String fleetId, boolean password, boolean smsVerifyDriver) {
        preferences.edit()
                .putString("fleetId", fleetId)
                .putBoolean("password", password)
                .putBoolean("smsVerify", smsVerifyDriver)
                .apply();
    }

    /**
     * Saved from the debug server dialog once the fleet code checked out on that server. The
     * serverMode (1 when the debug switch is on) is what getSwitchStt returns.
     */
    public void addTestingInfo(String serverUrl, String fleetId, int serverMode, boolean password, String serverLocationUrl) {
        preferences.edit()
                .putString("server", serverUrl)
                .putString("fleetId", fleetId)
                .putInt("switchStt", serverMode)
                .putBoolean("password", password)
                .putString("serverLocation", serverLocationUrl)
                .apply();
    }

    /**
     * {server, fleetId, serverLocation}, as the debug server dialog and the fleet code screen
     * pre-fill them.
     */
    public String[] getTestingInfo() {
        return new String[]{getServer(), getFleetId(), getServerLocation()};
    }

    public int getSwitchStt() {
        return preferences.getInt("switchStt", 0);
    }
    //</editor-fold>

    //<editor-fold desc="LOGIN">
    /**
     * 1 means the fleet's drivers sign in with a user name, otherwise with a phone number.
     */
    public void addRegBy(int regBy) {
        preferences.edit().putInt("regBy", regBy).apply();
    }

    public int getRegBy() {
        return preferences.getInt("regBy", 0);
    }

    public void addPasswordSetting(boolean password) {
        preferences.edit().putBoolean("password", password).apply();
    }

    public boolean isPasswordRequire() {
        return preferences.getBoolean("password", false);
    }

    /**
     * Flips the password setting.
     */
    public void addPasswordToggleSetting() {
        addPasswordSetting(!isPasswordRequire());
    }

    public void addSMSVerify(boolean smsVerify) {
        preferences.edit().putBoolean("smsVerify", smsVerify).apply();
    }

    public boolean isSMSVerifyPass() {
        return preferences.getBoolean("smsVerify", false);
    }

    /**
     * The password is kept only in the form Base64Utils.encrypt gives, as in the User table.
     */
    public void addUserName(String userName, String password) {
        preferences.edit()
                .putString("userName", userName)
                .putString("mk", Base64Utils.encrypt(password))
                .apply();
    }

    public String getUserName() {
        return preferences.getString("userName", null);
    }

    public void addPhoneNumberAndCountry(String phone, String country, String password) {
        preferences.edit()
                .putString("phone", phone)
                .putString("country", country)
                .putString("mk", Base64Utils.encrypt(password))
                .apply();
    }

    /**
     * {phone, country}; either is null when no phone login was saved.
     */
    public String[] getPhoneNumberAndCountry() {
        return new String[]{preferences.getString("phone", null), preferences.getString("country", null)};
    }
    //</editor-fold>

    //<editor-fold desc="MAP AND IMAGES">
    public void addPasswordSettingAndImageUrl(String imagesUrl, boolean password, String tokenMapProvider) {
        preferences.edit()
                .putString("imageUrl", imagesUrl)
                .putBoolean("password", password)
                .putString("tokenMap", tokenMapProvider)
                .putLong("tokenMapTime", System.currentTimeMillis())
                .apply();
    }

    public String getImageUrl() {
        return preferences.getString("imageUrl", "");
    }

    public void addMapToken(String tokenMapProvider) {
        preferences.edit()
                .putString("tokenMap", tokenMapProvider)
                .putLong("tokenMapTime", System.currentTimeMillis())
                .apply();
    }

    public String getTokenMap() {
        return preferences.getString("tokenMap", "");
    }

    /**
     * True when no map token is stored or it was stored more than TOKEN_LIFETIME ago.
     */
    public boolean isTokenExpired() {
        return TextUtils.isEmpty(getTokenMap())
                || System.currentTimeMillis() - preferences.getLong("tokenMapTime", 0) > TOKEN_LIFETIME;
    }
    //</editor-fold>

    //<editor-fold desc="HARDWARE METER">
    public void addHWAddress(String address, boolean isPulsar) {
        preferences.edit()
                .putString("hwAddress", address)
                .putBoolean("hwPulsar", isPulsar)
                .apply();
    }

    public String getHWAddress() {
        return preferences.getString("hwAddress", null);
    }

    public boolean isHWPulsar() {
        return preferences.getBoolean("hwPulsar", false);
    }
    //</editor-fold>

    //<editor-fold desc="OTHER">
    public void addVehicle(VehicleDetail vehicle) {
        preferences.edit().putString("vehicle", new Gson().toJson(vehicle)).apply();
    }

    /**
     * An empty VehicleDetail when none was saved.
     */
    public VehicleDetail getVehicle() {
        String json = preferences.getString("vehicle", null);
        return json == null ? new VehicleDetail() : new Gson().fromJson(json, VehicleDetail.class);
    }

    public boolean isUpdateAppReminded() {
        return preferences.getBoolean("updateAppReminded", false);
    }

    public void addUpdateAppReminded(boolean reminded) {
        preferences.edit().putBoolean("updateAppReminded", reminded).apply();
    }
    //</editor-fold>
}
