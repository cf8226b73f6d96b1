/*
 * Reads and writes the User table with raw SQL and ContentValues. Every read takes only the first
 * row, and every write updates all rows with no WHERE clause, so with more than one row reads see
 * only the first while writes change them all. updateUser is the only method that inserts, and it
 * does so only when its update changes nothing. On an empty table the readers return null, false
 * or an empty string. columns holds the table's column definitions in SQL form.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

class UserDao {
    /**
     * Column names here must match the keys used with ContentValues and getColumnIndex below;
     * forceMeter is an INTEGER that updateUser writes as 1 or 0.
     */
    static String columns = "userId TEXT," +
            "firstName TEXT," +
            "lastName TEXT," +
            "mk TEXT," +
            "username TEXT," +
            "phone TEXT," +
            "countryPCode TEXT," +
            "fullPhone TEXT," +
            "email TEXT," +
            "avatar TEXT," +
            "driverType TEXT," +
            "deviceToken TEXT," +
            "driverLicenseNumber TEXT," +
            "companyName TEXT," +
            "fleetId TEXT," +
            "forceMeter INTEGER";


    static UserInfo getUser(SQLiteDatabase db) {
        // SELECT * together with lookups by column name means the physical column order of the
        // table does not matter in this method.
        Cursor cursor = db.rawQuery("SELECT * FROM User", null);
        UserInfo user = null;
        if (cursor.moveToFirst()) {
            user = new UserInfo();
            user.setPhoneFormat(new PhoneFormat(cursor.getString(cursor.getColumnIndex("countryPCode")),
                    cursor.getString(cursor.getColumnIndex("phone")),
                    cursor.getString(cursor.getColumnIndex("fullPhone"))));
            // The mk column holds the output of Base64Utils.encrypt written by updateUser and is
            // read back through its decrypt counterpart.
            user.setPassword(Base64Utils.decrypt(cursor.getString(cursor.getColumnIndex("mk"))));
            user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            user.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
            user.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
            user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            user.setDeviceToken(cursor.getString(cursor.getColumnIndex("deviceToken")));
            user.setFleetId(cursor.getString(cursor.getColumnIndex("fleetId")));
            user.setUserName(cursor.getString(cursor.getColumnIndex("username")));
            user.setDriverInfo(new DriverProfile(cursor.getString(cursor.getColumnIndex("driverType")),
                    cursor.getString(cursor.getColumnIndex("driverLicenseNumber")),
                    new Company(cursor.getString(cursor.getColumnIndex("companyName"))),
                    cursor.getInt(cursor.getColumnIndex("forceMeter")) > 0));
        }
        cursor.close();
        return user;
    }

    static DriverProfile getDriverInfo(SQLiteDatabase db) {
        // Columns are read by index, so the SELECT order (driverType 0, driverLicenseNumber 1,
        // companyName 2, forceMeter 3) must stay aligned with the getString and getInt calls
        // below.
        Cursor cursor = db.rawQuery("SELECT driverType, driverLicenseNumber, companyName, forceMeter FROM User", null);
        DriverProfile profile = null;
        if (cursor.moveToFirst()) {
            profile = new DriverProfile(cursor.getString(0),
                    cursor.getString(1),
                    new Company(cursor.getString(2)),
                    cursor.getInt(3) > 0);
        }
        cursor.close();
        return profile;
    }

    static boolean isForceMeter2(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT forceMeter FROM User", null);
        boolean isForceMeter = false;
        if (cursor.moveToFirst()) {
            isForceMeter = cursor.getInt(0) > 0;
        }
        cursor.close();
        return isForceMeter;
    }

    static boolean hasUser(SQLiteDatabase db) {
        // Only the presence of a row counts; a row whose userId is null still yields true.
        Cursor cursor = db.rawQuery("SELECT userId FROM User", null);
        boolean hasUser = false;
        if (cursor.moveToFirst()) {
            hasUser = true;
        }
        cursor.close();
        return hasUser;
    }

    /**
     * Synchronized on the UserDao class; the cursor is closed on both branches before returning,
     * and an empty table gives null rather than an empty map.
     */
    static synchronized HashMap<String, String> getUserIdAndFleetId(SQLiteDatabase db){
        Cursor cursor = db.rawQuery("SELECT userId,fleetId from User", null);
        if(cursor.moveToFirst()){
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", cursor.getString(cursor.getColumnIndex("userId")));
            map.put("fleetId", cursor.getString(cursor.getColumnIndex("fleetId")));
            cursor.close();
            return map;
        } else {
            cursor.close();
            return null;
        }
    }

    static void updateUser(SQLiteDatabase db, UserInfo user) {
        ContentValues values = new ContentValues();
        // getPhoneFormat, getDriverInfo and its getCompany are dereferenced without checks, so
        // each must be non-null or this throws before anything is written.
        values.put("phone", user.getPhoneFormat().getNumber());
        values.put("countryPCode", user.getPhoneFormat().getCountry());
        values.put("fullPhone", user.getPhoneFormat().getFull());
        values.put("mk", Base64Utils.encrypt(user.getPassword()));
        values.put("userId", user.getUserId());
        values.put("username", user.getUserName());
        values.put("lastName", user.getLastName());
        values.put("firstName", user.getFirstName());
        // The current time is appended to the avatar URL on every save, so each save yields a
        // distinct URL. A null avatar is stored as null, without the suffix.
        values.put("avatar", user.getAvatar() == null ? null
                : user.getAvatar() + "?&amp;" + System.currentTimeMillis());
        values.put("email", user.getEmail());
        values.put("deviceToken", user.getDeviceToken());
        values.put("fleetId", user.getFleetId());
        values.put("driverType", user.getDriverInfo().getDriverType());
        values.put("driverLicenseNumber", user.getDriverInfo().getDriverLicenseNumber());
        values.put("forceMeter", user.getDriverInfo().isForceMeter() ? 1 : 0);
        values.put("companyName", user.getDriverInfo().getCompany().getName());

        // update with a null WHERE clause rewrites every row and returns how many changed, and
        // zero means the table is empty. Example: the first save on an empty table updates 0 rows
        // and inserts one; the next save updates that row (1) and skips the insert.
        if (db.update("User", values, null, null) == 0) {
            db.insert("User", null, values);
        }
    }

    static void updateAvatar(SQLiteDatabase db, String avatar) {
        ContentValues values = new ContentValues();
        // Unlike updateUser there is no null check, so a null avatar is stored as the text null
        // plus the time suffix; with no row present, nothing changes and no row is created.
        values.put("avatar", avatar + "?&amp;" + System.currentTimeMillis());
        db.update("User", values, null, null);
    }

    static String getUserId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT userId from User", null);
        String userId = null;
        if (cursor.moveToFirst()) {
            userId = cursor.getString(0);
        }
        cursor.close();
        return userId;
    }

    static String getDriverType2(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT driverType from User", null);
        String driverType = null;
        if (cursor.moveToFirst()) {
            driverType = cursor.getString(0);
        }
        cursor.close();
        return driverType;
    }

    /**
     * Synchronized on the class like getUserIdAndFleetId; that lock does not cover the other
     * methods, which are not synchronized.
     */
    synchronized static String getFullPhone(SQLiteDatabase db){
        Cursor cursor = db.rawQuery("SELECT fullPhone FROM User", null);
        String fullPhone = null;
        if (cursor.moveToFirst()) {
            fullPhone = cursor.getString(0);
        }
        cursor.close();
        return fullPhone;
    }

    static String getDeviceToken(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT deviceToken FROM User", null);
        // Starts as an empty string rather than null, so an empty table yields ""; a row whose
        // deviceToken is null still returns null.
        String deviceToken = "";
        if (cursor.moveToFirst()) {
            deviceToken = cursor.getString(0);
        }
        cursor.close();
        return deviceToken;
    }

    static void updateDeviceToken(SQLiteDatabase db, String deviceToken) {
        ContentValues values = new ContentValues();
        values.put("deviceToken", deviceToken);
        // Changes every existing row and never inserts, so before updateUser has created the row
        // this has no effect.
        db.update("User", values, null, null);
    }

}
