/*
 * Reads and writes the driver's working state in the Operation table, plus per-vehicle-type flags
 * in the Vehicle table. Operation is treated as one row: reads take the first row of an unfiltered
 * query, and updates carry no where clause, so they change every row. The save methods update
 * first and insert only when no row changed, which is how that row first appears; the plain
 * setters only update and change nothing until a save has created it. Vehicle flags are looked up
 * either by a given type or by the V_TYPE stored in Operation, and most yes/no values are stored
 * as the text "true" or "false".
 */
package unnamed;

import io.reactivex.Observable;
import com.google.gson.Gson;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

/**
 * Holds only static methods; each takes an open database from the caller and closes every cursor
 * it opens.
 */
class OperationDao {
    /**
     * Returns null when Operation has no row. Otherwise it restores timezone, vote counts, status
     * and the rating parsed by Gson from the JSON text in the rating column. Vehicle, shift and
     * books are not read back here.
     */
    static DriverStatus getOperation(SQLiteDatabase database) {
        DriverStatus operation = null;
        String selectQuery = "SELECT * FROM Operation";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            operation = new DriverStatus();
            operation.setTimezone(cursor.getString(cursor.getColumnIndex("TIME_ZONE")));
            operation.setLiked(cursor.getInt(cursor.getColumnIndex("LIKED")));
            operation.setDisLiked(cursor.getInt(cursor.getColumnIndex("DISLIKED")));
            operation.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
            operation.setRating(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("rating")), DriverStatus.Rating.class));
        }
        cursor.close();
        return operation;
    }

    /**
     * Falls back to 2 when no Operation row exists yet.
     */
    static int getStatus(SQLiteDatabase database) {
        String selectQuery = "SELECT STATUS FROM Operation";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex("STATUS"));
            cursor.close();
            return status;
        }
        cursor.close();
        return 2;
    }

    /**
     * Only updates, so the status is not stored until a save method has inserted the Operation
     * row.
     */
    static void setStatus(SQLiteDatabase database, int status) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        database.update("Operation", values, null, null);
    }

    /**
     * Replaces the whole Vehicle table with the given list, then clears the current V_TYPE in
     * Operation if that type is no longer listed. A null or empty list leaves Vehicle empty.
     */
    static void updateVehicles(SQLiteDatabase database, List<ServiceFlags> vehicles) {
        // The where clause "1" is true for every row, so all existing vehicle types are removed
        // before inserting.
        database.delete("Vehicle", "1", null);
        if (vehicles != null && !vehicles.isEmpty()) {
            for (ServiceFlags v : vehicles) {
                ContentValues values = new ContentValues();
                values.put("ty", v.getTy());
                values.put("hideDesRV", v.isHideDesRV() ? "true" : "false");
                values.put("carHailing", v.isCh() ? "true" : "false");
                values.put("hideDesOD", v.isHideDesOD() ? "true" : "false");
                values.put("etaBeforeAccept", v.isEb() ? "true" : "false");
                values.put("etaAfterAccept", v.isEa() ? "true" : "false");
                values.put("hp", v.isHp() ? "true" : "false");
                database.insert("Vehicle", null, values);
            }
        }
        // Example: with V_TYPE "sedan" and a new list holding only "van", the lookup finds no row
        // and V_TYPE becomes "". An empty or NULL V_TYPE is left untouched.
        Cursor cursor = database.rawQuery("SELECT V_TYPE FROM Operation", null);
        if (cursor.moveToFirst()) {
            String vehicleType = cursor.getString(0);
            if (!TextUtils.isEmpty(vehicleType)) {
                Cursor c = database.rawQuery("select * from Vehicle where ty= ?", new String[]{vehicleType});
                if (!c.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("V_TYPE", "");
                    database.update("Operation", values, null, null);
                }
                c.close();
            }
        }
        cursor.close();
    }

    /**
     * Returns false when the type has no Vehicle row; with duplicate types, the first row's flag
     * wins. The next three lookups work the same way on their own columns.
     */
    static boolean isHideDesRV(SQLiteDatabase database, String type) {
        boolean result = false;
        Cursor cursor = database.rawQuery("select hideDesRV from Vehicle where ty= ?", new String[]{type});
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    static boolean isEtaAfterAccept(SQLiteDatabase database, String type) {
        boolean result = false;
        Cursor cursor = database.rawQuery("select etaAfterAccept from Vehicle where ty= ?", new String[]{type});
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    static boolean isEtaBeforeAccept(SQLiteDatabase database, String type) {
        boolean result = false;
        Cursor cursor = database.rawQuery("select etaBeforeAccept from Vehicle where ty= ?", new String[]{type});
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    static boolean isHideDesOD(SQLiteDatabase database, String type) {
        boolean result = false;
        Cursor cursor = database.rawQuery("select hideDesOD from Vehicle where ty= ?", new String[]{type});
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * Uses the vehicle type stored in Operation, so the result is false when there is no Operation
     * row or V_TYPE is NULL.
     */
    static boolean isHp(SQLiteDatabase database) {
        boolean result = false;
        Cursor c1 = database.rawQuery("SELECT V_TYPE FROM Operation", null);
        String type = c1.moveToFirst() ? c1.getString(0) : null;
        c1.close();
        if (type == null) {
            return result;
        }
        Cursor cursor = database.rawQuery("select hp from Vehicle where ty= ?", new String[]{type});
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * The increment is done in SQL on every row. A NULL count stays NULL, since NULL + 1 is NULL
     * in SQLite.
     */
    static void recordVote(SQLiteDatabase database, boolean isLike) {
        if (isLike) {
            database.execSQL("UPDATE Operation SET LIKED = LIKED +1 ");
        } else {
            database.execSQL("UPDATE Operation SET DISLIKED = DISLIKED +1 ");
        }
    }

    /**
     * Changes nothing unless a row with a parseable rating already exists. Example: stars 12 and
     * times 3 with rate 5 become stars 17 and times 4, and the result is written back as JSON.
     */
    static void addRating(SQLiteDatabase database, int rate) {
        DriverStatus operation = getOperation(database);
        DriverStatus.Rating rating = operation != null ? operation.getRating() : null;
        if(rating != null){
            rating.setStars(rating.getStars() + rate);
            rating.setTimes(rating.getTimes() + 1);
            ContentValues values =  new ContentValues();
            values.put("rating", new Gson().toJson(rating));
            if(database.update("Operation", values, null, null) == 0){
                database.insert("Operation", null, values);
            }
        }
    }

    /**
     * Returns null with no row; V_HW_METER is true only when the stored text is exactly "true",
     * matching how toContentValues writes it.
     */
    static VehicleDetail getVehicleInfo(SQLiteDatabase database) {
        VehicleDetail operation = null;
        String selectQuery = "SELECT * FROM Operation";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            operation = new VehicleDetail();
            operation.setVehicleId(cursor.getString(cursor.getColumnIndex("V_VEHICLE_ID")));
            operation.setType(cursor.getString(cursor.getColumnIndex("V_TYPE")));
            operation.setPlateNumber(cursor.getString(cursor.getColumnIndex("V_PLATE_NUMBER")));
            operation.setVhcId(cursor.getString(cursor.getColumnIndex("V_VEHICLE_NUMBER")));
            operation.setHwMetered("true".equals(cursor.getString(cursor.getColumnIndex("V_HW_METER"))));
        }
        cursor.close();
        return operation;
    }

    /**
     * Same two-step lookup as isHp, reading the carHailing flag for the current type.
     */
    static boolean isCarHailing(SQLiteDatabase database) {
        boolean result = false;
        Cursor c1 = database.rawQuery("SELECT V_TYPE FROM Operation", null);
        String type = c1.moveToFirst() ? c1.getString(0) : null;
        c1.close();
        if (type == null) {
            return result;
        }
        Cursor cursor = database.rawQuery("select carHailing from Vehicle where ty= ?", new String[]{type});
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the stored plate only when V_TYPE is non-empty and either that type exists in
     * Vehicle or BookDao reports stored books; otherwise null.
     */
    static String getPlateNumber(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("SELECT V_PLATE_NUMBER,V_TYPE FROM Operation", null);
        if (cursor.moveToFirst()) {
            boolean canGetPlateNumber = false;
            String plateNumber = cursor.getString(0);
            String ty = cursor.getString(1);
            if(!TextUtils.isEmpty(ty)){
                Cursor cursor2 = database.rawQuery("select * from Vehicle where ty= ?", new String[]{ty});
                // The short-circuit means BookDao.getBooks is queried only when the type has no
                // Vehicle row.
                canGetPlateNumber = cursor2.moveToFirst() || !BookDao.getBooks(database).isEmpty();
                cursor2.close();
            }
            if(canGetPlateNumber){
                cursor.close();
                return plateNumber;
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Returns null only when there is no Operation row; a row with unset shift columns still
     * yields a Shift holding NULL fields.
     */
    static Shift getShift(SQLiteDatabase database) {
        Shift result = null;
        String selectQuery = "SELECT * FROM Operation";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = new Shift();
            result.setShiftId(cursor.getString(cursor.getColumnIndex("s_shiftId")));
            result.setName(cursor.getString(cursor.getColumnIndex("s_name")));
            result.setFull(cursor.getInt(cursor.getColumnIndex("s_full")));
            result.setMon(cursor.getString(cursor.getColumnIndex("s_Mon")));
            result.setTue(cursor.getString(cursor.getColumnIndex("s_Tue")));
            result.setWed(cursor.getString(cursor.getColumnIndex("s_Wed")));
            result.setThu(cursor.getString(cursor.getColumnIndex("s_Thu")));
            result.setFri(cursor.getString(cursor.getColumnIndex("s_Fri")));
            result.setSat(cursor.getString(cursor.getColumnIndex("s_Sat")));
            result.setSun(cursor.getString(cursor.getColumnIndex("s_Sun")));
        }
        cursor.close();
        return result;
    }

    /**
     * The vehicle from d must be non-null, because toContentValues reads it directly. Rating and
     * shift columns are written only when present, so a missing one keeps what is stored.
     */
    static void saveOperation(SQLiteDatabase database, DriverStatus d) {
        ContentValues values = new ContentValues();
        values.put("DISLIKED", d.getDisLiked());
        values.put("TIME_ZONE", d.getTimezone());
        values.put("LIKED", d.getLiked());
        values.put("STATUS", d.getStatus());
        if(d.getRating() != null){
            values.put("rating", new Gson().toJson(d.getRating()));
        }
        // toContentValues fills and returns the same ContentValues object, so the reassignment
        // keeps every earlier put.
        values = toContentValues(d.getVehicle(), values);
        Shift shift = d.getShift();
        if (shift != null) {
            values.put("s_shiftId", shift.getShiftId());
            values.put("s_name", shift.getName());
            values.put("s_full", shift.isFull() ? 1 : 0);
            values.put("s_Mon", shift.getMon());
            values.put("s_Tue", shift.getTue());
            values.put("s_Wed", shift.getWed());
            values.put("s_Thu", shift.getThu());
            values.put("s_Fri", shift.getFri());
            values.put("s_Sat", shift.getSat());
            values.put("s_Sun", shift.getSun());
        }
        List<RideBooking> books = d.getCurrentBook();
        if (books != null && !books.isEmpty()) {
            // With no scheduler, fromIterable and forEach run on the calling thread. Books are
            // saved before the Operation row, skipping those with an empty id, id "0" or status 1.
            Observable.fromIterable(books)
                    .filter(x -> !TextUtils.isEmpty(x.getBookId()) && !"0".equals(x.getBookId()) && x.getStatus() != 1)
                    .forEach(book -> BookDao.saveBook(database, book));
        }
        // Update-then-insert keeps Operation at one row after the first save.
        if (database.update("Operation", values, null, null) == 0) {
            database.insert("Operation", null, values);
        }
    }

    /**
     * Writes only the five vehicle columns; other Operation columns keep their values or stay NULL
     * on first insert.
     */
    static void saveVehicleInfo(SQLiteDatabase database, VehicleDetail v) {
        ContentValues values = toContentValues(v, new ContentValues());
        if (database.update("Operation", values, null, null) == 0) {
            database.insert("Operation", null, values);
        }
    }


    /*
    *
    * queue
    *
    * */

    static String getQueueId(SQLiteDatabase database) {
        // Returns null both when there is no row and when queueId is unset.
        Cursor cursor = database.rawQuery("SELECT queueId FROM Operation", null);
        if (cursor.moveToFirst()) {
            String queueId = cursor.getString(0);
            cursor.close();
            return queueId;
        }
        cursor.close();
        return null;
    }

    /**
     * Any value other than the exact text "true", including NULL, reads as not joined.
     */
    static boolean isJoinedQueue(SQLiteDatabase database) {
        boolean result = false;
        Cursor cursor = database.rawQuery("SELECT joined_queue FROM Operation", null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * Only updates, so without an Operation row the flag is not stored.
     */
    static void setJoinedQueue(SQLiteDatabase database, boolean isJoined) {
        ContentValues values = new ContentValues();
        values.put("joined_queue", isJoined ? "true" : "false");
        database.update("Operation", values, null, null);
    }

    /**
     * Returns 0 unless a row exists and time is positive. Example: time 1000 and
     * time_update_duration 4000 give 3000, in whatever units setTime was given.
     */
    static long getElapsedTime(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("SELECT time,time_update_duration FROM Operation", null);
        long result = 0L;
        if(cursor.moveToFirst() && cursor.getLong(0) > 0){
            result = cursor.getLong(1) - cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Stores both values together so getElapsedTime always subtracts a matching pair; like the
     * other setters, it needs an existing row.
     */
    static void setTime(SQLiteDatabase database, long time, long timeUpdateDuration) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("time_update_duration", timeUpdateDuration);
        database.update("Operation", values, null, null);
    }

    /**
     * Null when there is no row or the position is unset.
     */
    static String getPosition(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("SELECT position FROM Operation", null);
        if (cursor.moveToFirst()) {
            String result = cursor.getString(0);
            cursor.close();
            return result;
        }
        cursor.close();
        return null;
    }

    /**
     * Unlike setJoinedQueue, this creates the Operation row when none exists, writing position,
     * queueId and the joined flag together.
     */
    static void saveQueue(SQLiteDatabase database, boolean isJoined, String queueId, String position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        values.put("queueId", queueId);
        values.put("joined_queue", isJoined ? "true" : "false");
        if (database.update("Operation", values, null, null) == 0) {
            database.insert("Operation", null, values);
        }
    }

    /**
     * Writes the vehicle fields into the given values and returns the same object. The
     * hardware-meter flag becomes "true" or "false" text, which getVehicleInfo turns back into a
     * boolean.
     */
    @NonNull
    private static ContentValues toContentValues(VehicleDetail v, ContentValues values) {
        values.put("V_VEHICLE_ID", v.getVehicleId());
        values.put("V_TYPE", v.getType());
        values.put("V_PLATE_NUMBER", v.getPlateNumber());
        values.put("V_VEHICLE_NUMBER", v.getVhcId());
        values.put("V_HW_METER", v.isHwMetered() ? "true" : "false");
        return values;
    }

}
