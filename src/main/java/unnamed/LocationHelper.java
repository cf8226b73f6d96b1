package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * Keeps the last known fix and whether it lies in China, both in memory and in its own
 * preferences file, so a fresh process still has a position to start the map and searches from.
 */
public class LocationHelper {
    private static LocationHelper instance;
    private final SharedPreferences preferences;
    private Location lastKnowLocation;

    private LocationHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("location_helper", Context.MODE_PRIVATE);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Returns null when no fix was ever stored.
     */
    public synchronized Location getLastKnowLocation() {
        if (lastKnowLocation == null && preferences.contains("lat")) {
            Location location = new Location(preferences.getString("provider", "cache"));
            location.setLatitude(Double.longBitsToDouble(preferences.getLong("lat", 0)));
            location.setLongitude(Double.longBitsToDouble(preferences.getLong("lng", 0)));
            location.setTime(preferences.getLong("time", 0));
            lastKnowLocation = location;
        }
        return lastKnowLocation;
    }

    public synchronized void addLastKnowLocation(Location location) {
        lastKnowLocation = location;
        preferences.edit()
                .putString("provider", location.getProvider())
                .putLong("lat", Double.doubleToRawLongBits(location.getLatitude()))
                .putLong("lng", Double.doubleToRawLongBits(location.getLongitude()))
                .putLong("time", location.getTime())
                .apply();
    }

    public boolean isInChina() {
        return preferences.getBoolean("inChina", false);
    }

    public void setIsInChina(boolean inChina) {
        preferences.edit().putBoolean("inChina", inChina).apply();
    }
}
