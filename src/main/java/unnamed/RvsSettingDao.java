/*
 * Stores a ConfigVersion in two tables. UserSetting holds one row of scalar counters plus the
 * unread inbox count, and FleetSetting holds one FleetFareInfo row per fleet. getRVSSetting
 * rebuilds the object from both tables, and addRVSSetting overwrites both. The inbox count can
 * also be read and changed directly through SQL, without loading or saving the whole config.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's version counters (ConfigVersion) of the last sign-in: the single UserSetting row
 * and one FleetSetting row per fleet. The UserSetting row also keeps the unread inbox count.
 */
class RvsSettingDao {

    /**
     * Returns null when no counters were stored yet.
     */
    static ConfigVersion getRVSSetting(SQLiteDatabase db) {
        ConfigVersion config = null;
        // Only the first UserSetting row is used; addRVSSetting's update-or-insert keeps the table
        // at one row.
        Cursor cursor = db.rawQuery("SELECT * FROM UserSetting", null);
        if (cursor.moveToFirst()) {
            config = new ConfigVersion();
            config.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            config.setUserInfo(cursor.getInt(cursor.getColumnIndex("userInfo")));
            config.setOperation(cursor.getInt(cursor.getColumnIndex("operation")));
            config.setMaskedPhoneNumber(cursor.getInt(cursor.getColumnIndex("maskedPhoneNumber")));
            config.setInbox(cursor.getInt(cursor.getColumnIndex("inbox")));
            // Fleet rows are only read when a UserSetting row exists; with fleet rows but no
            // UserSetting row, the method still returns null.
            config.setFleetInfo(getFleetSettings(db));
        }
        cursor.close();
        return config;
    }

    private static List<FleetFareInfo> getFleetSettings(SQLiteDatabase db) {
        List<FleetFareInfo> fleets = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM FleetSetting", null);
        // The loop starts before the first row, so it visits every row; an empty table gives an
        // empty list, not null.
        while (c.moveToNext()) {
            FleetFareInfo fleet = new FleetFareInfo();
            fleet.setFleetId(c.getString(c.getColumnIndex("fleetId")));
            fleet.setVehicleType(c.getInt(c.getColumnIndex("vehicleType")));
            fleet.setFareFlat(c.getInt(c.getColumnIndex("fareFlat")));
            fleet.setFleetFare(c.getInt(c.getColumnIndex("fleetFare")));
            fleet.setFleetInfo(c.getInt(c.getColumnIndex("fleetInfo")));
            fleet.setFareLocation(c.getInt(c.getColumnIndex("fareLocation")));
            fleet.setFareNormal(c.getInt(c.getColumnIndex("fareNormal")));
            fleets.add(fleet);
        }
        c.close();
        return fleets;
    }

    /**
     * Replaces the stored counters, the inbox count included.
     */
    static void addRVSSetting(SQLiteDatabase db, ConfigVersion config) {
        ContentValues values = new ContentValues();
        values.put("version", config.getVersion());
        values.put("userInfo", config.getUserInfo());
        values.put("operation", config.getOperation());
        values.put("maskedPhoneNumber", config.getMaskedPhoneNumber());
        values.put("inbox", config.getInbox());
        // An update with no where clause changes every row, and it returns 0 only when the table
        // is empty. Only then is a row inserted, so the first save creates the single row and
        // later saves overwrite it.
        if (db.update("UserSetting", values, null, null) == 0) {
            db.insert("UserSetting", null, values);
        }
        // All fleet rows are removed before the new list is written; a null fleet list leaves the
        // table empty.
        db.delete("FleetSetting", "1", null);
        if (config.getFleetInfo() != null) {
            for (FleetFareInfo fleet : config.getFleetInfo()) {
                ContentValues cv = new ContentValues();
                cv.put("fleetId", fleet.getFleetId());
                cv.put("vehicleType", fleet.getVehicleType());
                cv.put("fareFlat", fleet.getFareFlat());
                cv.put("fleetFare", fleet.getFleetFare());
                cv.put("fleetInfo", fleet.getFleetInfo());
                cv.put("fareLocation", fleet.getFareLocation());
                cv.put("fareNormal", fleet.getFareNormal());
                db.insert("FleetSetting", null, cv);
            }
        }
    }

    static int getInboxNumber(SQLiteDatabase db) {
        int inbox = 0;
        Cursor cursor = db.rawQuery("SELECT inbox FROM UserSetting", null);
        if (cursor.moveToFirst()) {
            // Index 0 is the inbox column, the only one selected; with no UserSetting row, the
            // count stays 0.
            inbox = cursor.getInt(0);
        }
        cursor.close();
        return inbox;
    }

    /**
     * One more unread message, or one fewer; the count does not go below 0.
     */
    static void updateInboxNumber(SQLiteDatabase db, boolean isIncrease) {
        // Both statements update only existing rows, so before the first addRVSSetting there is no
        // row, nothing changes and getInboxNumber keeps returning 0.
        if (isIncrease) {
            db.execSQL("UPDATE UserSetting SET inbox = inbox + 1");
        } else {
            // Decreasing clamps at zero: a count of 3 becomes 2, and a count of 0 stays 0.
            db.execSQL("UPDATE UserSetting SET inbox = MAX(inbox - 1, 0)");
        }
    }
}
