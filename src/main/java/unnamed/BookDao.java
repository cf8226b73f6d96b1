/*
 * Keeps the driver app's bookings, their chat lines and their GPS tracks in SQLite, through static
 * methods that each take an already open SQLiteDatabase from the caller. Whole booking rows are
 * written by saveBook through toContentValues and read back by readBooks and readBook, so those
 * two must agree column by column, including the two ways flags are encoded. Narrower methods
 * change single columns, some keyed by bookId and some applied to every row whose status is
 * ENGAGED. The trip timer, the pick-up fix and the meter destination are written only by those
 * narrow methods, so a full save of server data leaves them as they are. Every cursor opened here
 * is closed before its method returns.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the Book table (the driver's bookings, current jobs and the trip list
 * alike), the Message table (chat lines of a booking) and the LocationTrack table (the GPS track
 * of a trip). A booking is a current job once its trip has started (isStartTrip), which happens
 * when the driver takes it on. Flags are stored as the strings "true"/"false", like FleetDao's.
 */
class BookDao {

    //<editor-fold desc="LIST AND LOOKUPS">

    /**
     * The current jobs: bookings whose trip has started, in the order they were stored.
     */
    static List<RideBooking> getBook(SQLiteDatabase db) {
        // The flag is compared with the string "true" because toContentValues and
        // updateStatusAndStartTrip store it as text, not as 1/0.
        return readBooks(db.rawQuery("SELECT * FROM Book WHERE isStartTrip = ?", new String[]{"true"}));
    }

    /**
     * Every stored booking.
     */
    static List<RideBooking> getBooks(SQLiteDatabase db) {
        return readBooks(db.rawQuery("SELECT * FROM Book", null));
    }

    /**
     * Pages through the table: skip 20 and limit 10 bind LIMIT 10 OFFSET 20, giving rows 21 to 30.
     * There is no ORDER BY, so the page boundaries follow whatever order SQLite returns the rows
     * in.
     */
    static List<RideBooking> getListBooking(SQLiteDatabase db, int skip, int limit) {
        return readBooks(db.rawQuery("SELECT * FROM Book LIMIT ? OFFSET ?",
                new String[]{String.valueOf(limit), String.valueOf(skip)}));
    }

    /**
     * Returns null when no booking has this id.
     */
    static RideBooking getBooking(SQLiteDatabase db, String bookId) {
        // The bookId column is meant to hold one row per id (saveBook upserts), so only the first
        // element is used.
        List<RideBooking> books = readBooks(db.rawQuery("SELECT * FROM Book WHERE bookId = ?", new String[]{String.valueOf(bookId)}));
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * The dropped-off booking whose receipt is being paid (status 4, or 6 when the meter dropped it off), or null.
     */
    static RideBooking getBookingForPayment(SQLiteDatabase db) {
        // If both statuses are present, the first row SQLite returns wins.
        List<RideBooking> books = readBooks(db.rawQuery("SELECT * FROM Book WHERE status IN (?, ?)",
                new String[]{String.valueOf(RideBooking.DROPPED_OFF), String.valueOf(RideBooking.STOPPED)}));
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * Only whether a row comes back matters, so selecting just bookId is enough.
     */
    static boolean hasBook(SQLiteDatabase db, String bookId) {
        return exists(db, "SELECT bookId FROM Book WHERE bookId = ?", String.valueOf(bookId));
    }

    static boolean isNotEmpty(SQLiteDatabase db) {
        return exists(db, "SELECT bookId FROM Book");
    }

    /**
     * True while a passenger is on board or a dropped-off trip still waits for its fare or receipt.
     */
    static boolean isNotCompleteBook(SQLiteDatabase db) {
        // Three statuses are bound as separate placeholders; BOOKED rows, including cancelled
        // ones, do not count.
        return exists(db, "SELECT bookId FROM Book WHERE status IN (?, ?, ?)",
                String.valueOf(RideBooking.ENGAGED), String.valueOf(RideBooking.DROPPED_OFF), String.valueOf(RideBooking.STOPPED));
    }

    /**
     * True when a booking the driver was on the way to was cancelled.
     */
    static boolean isCancelTripOnWay(SQLiteDatabase db) {
        // The canceled column holds an int code, so any positive value counts as cancelled.
        return exists(db, "SELECT bookId FROM Book WHERE canceled > 0 AND status = ?", String.valueOf(RideBooking.BOOKED));
    }

    /**
     * The vehicle type of the first current job, or null without one.
     */
    static String getVehicleType(SQLiteDatabase db) {
        // If several rows have started, only the first returned is read.
        Cursor cursor = db.rawQuery("SELECT vehicleType FROM Book WHERE isStartTrip = ?", new String[]{"true"});
        String vehicleType = null;
        if (cursor.moveToFirst()) {
            vehicleType = cursor.getString(0);
        }
        cursor.close();
        return vehicleType;
    }
    //</editor-fold>

    //<editor-fold desc="WRITES">

    static void addBook(SQLiteDatabase db, RideBooking book) {
        // Goes through the upsert, so adding a booking whose id is already stored updates that row
        // instead of adding a second one.
        saveBook(db, book);
    }

    /**
     * Upsert by bookId. The trip timer (duration and its stamp), the pick-up fix and the meter
     * destination are local, so an update leaves them as they are; a new row takes the booking's
     * duration.
     */
    static void saveBook(SQLiteDatabase db, RideBooking book) {
        // duration is left out of these values on purpose, so the update step cannot overwrite a
        // running timer.
        ContentValues values = toContentValues(book);
        // update returns the number of rows changed; 0 means the id is new. Example: a fresh
        // booking with duration 0 updates nothing, so duration 0 is added and the row is inserted;
        // saving it again later updates it and keeps whatever updateDuration wrote.
        if (db.update("Book", values, "bookId = ?", new String[]{String.valueOf(book.getBookId())}) == 0) {
            values.put("duration", book.getDuration());
            db.insert("Book", null, values);
        }
    }

    /**
     * A null list is ignored; an empty list opens and commits an empty transaction.
     */
    static void addListBooking(SQLiteDatabase db, List<RideBooking> books) {
        if (books == null) {
            return;
        }
        // One transaction for the whole list: if any saveBook throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row written so far.
        db.beginTransaction();
        try {
            for (RideBooking book : books) {
                saveBook(db, book);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes an edited booking over its row; an unknown bookId changes nothing.
     */
    static void updateBook(SQLiteDatabase db, RideBooking book) {
        // Unlike saveBook there is no insert fallback, and the local columns are also left
        // untouched.
        db.update("Book", toContentValues(book), "bookId = ?", new String[]{String.valueOf(book.getBookId())});
    }

    static void deleteBook(SQLiteDatabase db, String bookId) {
        db.delete("Book", "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    /**
     * The "1" where clause matches every row; only Book is emptied, while LocationTrack and
     * Message keep their rows.
     */
    static void clearBook(SQLiteDatabase db) {
        db.delete("Book", "1", null);
    }
    //</editor-fold>

    //<editor-fold desc="STATUS AND DURATION">

    static void updateStatus(SQLiteDatabase db, int status, String bookId) {
        // Same as the (String, int) overload; only the argument order differs.
        setStatus(db, bookId, status);
    }

    static void updateStatus(SQLiteDatabase db, String bookId, int status) {
        setStatus(db, bookId, status);
    }

    /**
     * Marks whether the driver has arrived at the pick-up.
     */
    static void updateStatus(SQLiteDatabase db, String bookId, boolean isArrived) {
        ContentValues values = new ContentValues();
        // Stored as text so readBook's "true" comparison reads it back.
        values.put("isArrived", isArrived ? "true" : "false");
        db.update("Book", values, "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    static void updateStatusAndCancel(SQLiteDatabase db, String bookId, int status, int canceled) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Both columns are written in one update, so a reader never sees the new status without
        // the cancel code.
        values.put("canceled", canceled);
        db.update("Book", values, "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    /**
     * The driver took the booking on: it becomes a current job.
     */
    static void updateStatusAndStartTrip(SQLiteDatabase db, String bookId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Setting this flag is what makes the row show up in getBook and getVehicleType.
        values.put("isStartTrip", "true");
        db.update("Book", values, "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    private static void setStatus(SQLiteDatabase db, String bookId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update("Book", values, "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Saves the trip timer: the elapsed duration and the elapsedRealtime at which it was taken.
     */
    static void updateDuration(SQLiteDatabase db, long duration, long timeUpdate, String bookId) {
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        // The stamp is stored with the duration so getLastTimeDuration can rebuild the chronometer
        // base from the pair.
        values.put("time_update_duration", timeUpdate);
        db.update("Book", values, "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    static long getDuration(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.rawQuery("SELECT duration FROM Book WHERE bookId = ?", new String[]{String.valueOf(bookId)});
        // Stays 0 when no row has this id.
        long duration = 0L;
        if (cursor.moveToFirst()) {
            duration = cursor.getLong(0);
        }
        cursor.close();
        return duration;
    }

    /**
     * The base the trip chronometer restarts from (the saved stamp less the saved duration), or 0
     * when the timer was never saved.
     */
    static long getLastTimeDuration(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.rawQuery("SELECT duration, time_update_duration FROM Book WHERE bookId = ?", new String[]{String.valueOf(bookId)});
        long result = 0L;
        // A stamp not above 0 means updateDuration never ran for this booking, so 0 is returned.
        // Example: stamp 500000 and duration 120000 give a base of 380000.
        if (cursor.moveToFirst() && cursor.getLong(1) > 0) {
            // Column 1 is time_update_duration and column 0 is duration, in the order of the
            // SELECT.
            result = cursor.getLong(1) - cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    static double getTip(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.rawQuery("SELECT tip FROM Book WHERE bookId = ?", new String[]{String.valueOf(bookId)});
        // Stays 0 when no row has this id.
        double tip = 0;
        if (cursor.moveToFirst()) {
            tip = cursor.getDouble(0);
        }
        cursor.close();
        return tip;
    }
    //</editor-fold>

    //<editor-fold desc="BOOKING FIELDS">

    static void updateNote(SQLiteDatabase db, String bookId, String note) {
        ContentValues values = new ContentValues();
        values.put("note", note);
        db.update("Book", values, "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    static void updateDestination(SQLiteDatabase db, String bookId, Location2 destination) {
        ContentValues values = new ContentValues();
        // A null destination writes nulls into all four d_ columns, clearing the stored place.
        putPlace(values, "d_", destination);
        db.update("Book", values, "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    /**
     * The extra destination is kept as a JSON list holding the one place.
     */
    static void updateExDestination(SQLiteDatabase db, String bookId, Location2 extraDestination) {
        // Replaces the whole stored list, so any extra destinations saved before are dropped;
        // readBook reads it back through Location2.getList.
        List<Location2> list = new ArrayList<>();
        list.add(extraDestination);
        ContentValues values = new ContentValues();
        values.put("extraDestination", Location2.to(list));
        db.update("Book", values, "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Keeps the drop-off place and tour distance a hardware meter trip ended with (h_* columns and
     * distance) on the trip with the passenger on board.
     */
    static void updateDestinationAndDistanceHardware(SQLiteDatabase db, Location2 destination) {
        ContentValues values = new ContentValues();
        // destination must not be null: putPlace tolerates null, but the h_city and distance lines
        // below call it directly.
        putPlace(values, "h_", destination);
        values.put("h_city", destination.getCity());
        values.put("distance", destination.getDistanceTour());
        // Applied by status rather than by bookId, so every row in ENGAGED status gets these
        // values.
        db.update("Book", values, "status = ?", new String[]{String.valueOf(RideBooking.ENGAGED)});
    }

    /**
     * Where the passenger was actually picked up, on the trip with the passenger on board.
     */
    static void updatePickUpLocation(SQLiteDatabase db, double lat, double lng) {
        ContentValues values = new ContentValues();
        values.put("latPickUp", lat);
        values.put("lonPickUp", lng);
        // Like the hardware destination, this targets every ENGAGED row, not one bookId.
        db.update("Book", values, "status = ?", new String[]{String.valueOf(RideBooking.ENGAGED)});
    }
    //</editor-fold>

    //<editor-fold desc="TRACKING">

    static boolean addTrackingLocation(SQLiteDatabase db, double lat, double lng, String bookId) {
        ContentValues values = new ContentValues();
        values.put("trackingBookId", bookId);
        values.put("trackingLocationLat", lat);
        values.put("trackingLocationLon", lng);
        // insert returns -1 when the row could not be written, which is reported as false.
        return db.insert("LocationTrack", null, values) != -1;
    }

    /**
     * The recorded track of a booking in the order it was recorded, with its length in metres.
     */
    static WayPoints getWayPoints(SQLiteDatabase db, String bookId) {
        List<RouteStop> stops = new ArrayList<>();
        double distance = 0;
        // ORDER BY rowid returns the points in insertion order, which the distance sum depends on.
        Cursor cursor = db.rawQuery("SELECT trackingLocationLat, trackingLocationLon FROM LocationTrack WHERE trackingBookId = ? ORDER BY rowid",
                new String[]{String.valueOf(bookId)});
        // distanceBetween writes its result in metres into element 0, so one array is reused for
        // every pair.
        float[] result = new float[1];
        while (cursor.moveToNext()) {
            RouteStop stop = new RouteStop(cursor.getDouble(0), cursor.getDouble(1));
            // The first point has no predecessor. With points A, B, C the total is AB plus BC; one
            // point gives 0 and no points give an empty list with 0.
            if (!stops.isEmpty()) {
                RouteStop last = stops.get(stops.size() - 1);
                Location.distanceBetween(last.lat, last.lng, stop.lat, stop.lng, result);
                distance += result[0];
            }
            stops.add(stop);
        }
        cursor.close();
        return new WayPoints(stops, distance);
    }

    static void cleanTrackingAndMessage(SQLiteDatabase db, String bookId) {
        // Only the tracking and chat rows go; the Book row itself is kept.
        db.delete("LocationTrack", "trackingBookId = ?", new String[]{String.valueOf(bookId)});
        db.delete("Message", "bookId = ?", new String[]{String.valueOf(bookId)});
    }
    //</editor-fold>

    //<editor-fold desc="CHAT">

    static ArrayList<ChatMessage> getMessages(SQLiteDatabase db, String bookId) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        // ORDER BY rowid keeps the chat in the order the lines were inserted.
        Cursor cursor = db.rawQuery("SELECT * FROM Message WHERE bookId = ? ORDER BY rowid", new String[]{String.valueOf(bookId)});
        while (cursor.moveToNext()) {
            // Columns are looked up by name because of SELECT *; isSender is stored as 1/0, so any
            // positive value reads as true.
            messages.add(new ChatMessage(cursor.getString(cursor.getColumnIndex("bookId")),
                    cursor.getString(cursor.getColumnIndex("messageID")),
                    cursor.getInt(cursor.getColumnIndex("isSender")) > 0,
                    cursor.getString(cursor.getColumnIndex("message")),
                    cursor.getString(cursor.getColumnIndex("time")),
                    cursor.getInt(cursor.getColumnIndex("m_status"))));
        }
        cursor.close();
        return messages;
    }

    static void addMessageReceiver(SQLiteDatabase db, ChatMessage message, String bookId) {
        // Marked as not sent by the driver (isSender 0).
        db.insert("Message", null, toContentValues(message, bookId, false));
    }

    static void addMessageSend(SQLiteDatabase db, ChatMessage message, String bookId) {
        // Marked as sent by the driver (isSender 1).
        db.insert("Message", null, toContentValues(message, bookId, true));
    }

    static void updateMessageStatus(SQLiteDatabase db, String messageId, int status) {
        ContentValues values = new ContentValues();
        values.put("m_status", status);
        // Matched by messageID alone, across all bookings.
        db.update("Message", values, "messageID = ?", new String[]{String.valueOf(messageId)});
    }
    //</editor-fold>

    private static boolean exists(SQLiteDatabase db, String sql, String... args) {
        // An empty varargs array is passed as null, so queries without placeholders get no bind
        // arguments.
        Cursor cursor = db.rawQuery(sql, args.length == 0 ? null : args);
        // moveToFirst is true when at least one row matched; the rows themselves are never read.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    @NonNull
    private static ContentValues toContentValues(ChatMessage message, String bookId, boolean isSender) {
        ContentValues values = new ContentValues();
        values.put("bookId", bookId);
        values.put("messageID", message.getId());
        values.put("message", message.getMessage());
        // Stored as 1/0, which getMessages turns back into a boolean with > 0.
        values.put("isSender", isSender ? 1 : 0);
        values.put("m_status", message.getStatus());
        values.put("time", message.getTime());
        return values;
    }

    private static void putPlace(ContentValues values, String prefix, Location2 place) {
        // A null place writes nulls into every column with this prefix, clearing the place.
        values.put(prefix + "address", place == null ? null : place.getAddress());
        // Geo is held as {lng, lat}: element 1 goes to the lat column and element 0 to the lng
        // column, so {106.7, 10.8} stores lat 10.8 and lng 106.7.
        values.put(prefix + "lat", place == null || place.getGeo() == null ? null : place.getGeo()[1]);
        values.put(prefix + "lng", place == null || place.getGeo() == null ? null : place.getGeo()[0]);
        values.put(prefix + "zip_code", place == null ? null : place.getZipCode());
    }

    /**
     * Every column the server's booking fills, not the local ones (trip timer, pick-up fix, meter
     * destination).
     */
    @NonNull
    private static ContentValues toContentValues(RideBooking book) {
        ContentValues values = new ContentValues();
        values.put("bookId", book.getBookId());
        values.put("fleetId", book.getFleetId());
        values.put("psgFleetId", book.getPsgFleetId());
        // Three flags here are stored as "true"/"false" text while dispatchRideSharing and
        // service_active use 1/0; readBook must decode each the same way.
        values.put("isArrived", book.isArrived() ? "true" : "false");
        values.put("pickUpTime", book.getPickUpTime());
        values.put("canceled", book.getCanceled());
        values.put("rank", book.getRank());
        values.put("vehicleType", book.getVehicleType());
        values.put("note", book.getNote());
        values.put("offerInterval", book.getOfferInterval());
        putPlace(values, "p_", book.getPickup());
        // The timezone is a separate column because putPlace writes only the shared place columns.
        values.put("p_timezone", book.getPickup() == null ? null : book.getPickup().getTimezone());
        values.put("basicFare", book.getFare());
        values.put("dispatchRideSharing", book.isDispatchRideSharing() ? 1 : 0);
        values.put("psgName", book.getPsgName());
        values.put("psgPhone", book.getPsgPhone());
        values.put("currencyISO", book.getCurrencyISO());
        values.put("hourly", book.getHourly());
        values.put("tip", book.getTip());
        values.put("type", book.getType());
        values.put("typeMode", book.getTypeMode());
        values.put("pricingType", book.getPricingType());
        values.put("psgAvatar", book.getPsgAvatar());
        values.put("status", book.getStatus());
        values.put("packageRateName", book.getPackageRateName());
        values.put("bookFrom", book.getBookFrom());
        values.put("isStartTrip", book.isStartTrip() ? "true" : "false");
        values.put("reservation", book.isReservation() ? "true" : "false");
        values.put("airline", book.getAirline());
        values.put("flightNumber", book.getFlightNumber());
        values.put("departuretime", book.getDepartureTime());
        values.put("arrivaltime", book.getArrivalTime());
        putPlace(values, "d_", book.getDestination());
        values.put("psgUserId", book.getPsgUserId());
        values.put("ident", book.getIdent());
        values.put("extraDestination", book.getExtraDestination() == null ? null : Location2.to(book.getExtraDestination()));
        values.put("distance", book.getDistance());
        values.put("service_active", book.isServiceActive() ? 1 : 0);
        // Serialised with Gson; readBook parses it back with Service.get, and null stays null.
        values.put("additional_services", book.getServices() == null ? null : new Gson().toJson(book.getServices()));
        values.put("promoValue", book.getPromoValue());
        return values;
    }

    /**
     * Reads every row and closes the cursor, so callers pass a fresh query and never close it
     * themselves.
     */
    private static List<RideBooking> readBooks(Cursor cursor) {
        List<RideBooking> books = new ArrayList<>();
        while (cursor.moveToNext()) {
            books.add(readBook(cursor));
        }
        cursor.close();
        return books;
    }

    @NonNull
    private static RideBooking readBook(Cursor c) {
        // Columns are found by name, so the cursor must come from SELECT * on Book; every list and
        // lookup above uses one.
        RideBooking book = new RideBooking();
        book.setBookId(c.getString(c.getColumnIndex("bookId")));
        book.setFleetId(c.getString(c.getColumnIndex("fleetId")));
        book.setPsgFleetId(c.getString(c.getColumnIndex("psgFleetId")));
        book.setIsArrived("true".equals(c.getString(c.getColumnIndex("isArrived"))));
        book.setPickUpTime(c.getString(c.getColumnIndex("pickUpTime")));
        // duration is read here even though toContentValues never writes it; it comes from the
        // insert path of saveBook or from updateDuration.
        book.setDuration(c.getLong(c.getColumnIndex("duration")));
        book.setCanceled(c.getInt(c.getColumnIndex("canceled")));
        book.setRank(c.getInt(c.getColumnIndex("rank")));
        book.setVehicleType(c.getString(c.getColumnIndex("vehicleType")));
        book.setNote(c.getString(c.getColumnIndex("note")));
        book.setOfferInterval(c.getString(c.getColumnIndex("offerInterval")));
        // readPlace returns null when the place is blank, so the timezone is attached only to a
        // real pickup.
        Location2 pickup = readPlace(c, "p_");
        if (pickup != null) {
            pickup.setTimezone(c.getString(c.getColumnIndex("p_timezone")));
        }
        book.setPickup(pickup);
        book.setFare(c.getDouble(c.getColumnIndex("basicFare")));
        book.setDispatchRideSharing(c.getInt(c.getColumnIndex("dispatchRideSharing")) > 0);
        book.setPsgName(c.getString(c.getColumnIndex("psgName")));
        book.setPsgPhone(c.getString(c.getColumnIndex("psgPhone")));
        book.setCurrencyISO(c.getString(c.getColumnIndex("currencyISO")));
        book.setHourly(c.getInt(c.getColumnIndex("hourly")));
        book.setTip(c.getDouble(c.getColumnIndex("tip")));
        book.setType(c.getInt(c.getColumnIndex("type")));
        book.setTypeMode(c.getInt(c.getColumnIndex("typeMode")));
        book.setPricingType(c.getInt(c.getColumnIndex("pricingType")));
        book.setPsgAvatar(c.getString(c.getColumnIndex("psgAvatar")));
        book.setStatus(c.getInt(c.getColumnIndex("status")));
        book.setPackageRateName(c.getString(c.getColumnIndex("packageRateName")));
        book.setBookFrom(c.getString(c.getColumnIndex("bookFrom")));
        // Anything other than the exact string "true", including null, reads as false.
        book.setIsStartTrip("true".equals(c.getString(c.getColumnIndex("isStartTrip"))));
        book.setIsReservation("true".equals(c.getString(c.getColumnIndex("reservation"))));
        book.setAirline(c.getString(c.getColumnIndex("airline")));
        book.setFlightNumber(c.getString(c.getColumnIndex("flightNumber")));
        book.setDepartureTime(c.getLong(c.getColumnIndex("departuretime")));
        book.setArrivalTime(c.getLong(c.getColumnIndex("arrivaltime")));
        book.setDestination(readPlace(c, "d_"));
        book.setPsgUserId(c.getString(c.getColumnIndex("psgUserId")));
        book.setIdent(c.getString(c.getColumnIndex("ident")));
        book.setExtraDestination(Location2.getList(c.getString(c.getColumnIndex("extraDestination"))));
        book.setDistance(c.getDouble(c.getColumnIndex("distance")));
        book.setServiceActive(c.getInt(c.getColumnIndex("service_active")) > 0);
        // Null is kept as null rather than being passed to Service.get.
        String services = c.getString(c.getColumnIndex("additional_services"));
        book.setServices(services == null ? null : Service.get(services));
        book.setPromoValue(c.getString(c.getColumnIndex("promoValue")));
        return book;
    }

    /**
     * Null when the place's address and coordinates are all missing.
     */
    private static Location2 readPlace(Cursor c, String prefix) {
        int address = c.getColumnIndex(prefix + "address");
        int lat = c.getColumnIndex(prefix + "lat");
        int lng = c.getColumnIndex(prefix + "lng");
        // Only address and lat are tested; with both null the place counts as missing and null is
        // returned.
        if (c.isNull(address) && c.isNull(lat)) {
            return null;
        }
        Location2 place = new Location2(c.getString(address));
        if (!c.isNull(lat)) {
            // Rebuilt as {lng, lat}, reversing putPlace's split; the geo stays unset when lat is
            // null.
            place.setGeo(new double[]{c.getDouble(lng), c.getDouble(lat)});
        }
        // The zip code is read whether or not coordinates were present.
        place.setZipCode(c.getString(c.getColumnIndex(prefix + "zip_code")));
        return place;
    }
}
