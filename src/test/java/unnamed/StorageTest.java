/*
 * Each test starts from fresh DatabaseManager and AppPreferences singletons tied to the current
 * Robolectric application, then drives them through one scenario. The scenarios are replacing the
 * saved user, a schema upgrade, a booking's status changes, trip tracking, and server and token
 * settings. Where the result is stored in a form the manager decodes, a separate
 * LocalDatabaseHelper opens the same database to inspect the raw rows.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * DatabaseManager over a real SQLite database (the tables of LocalDatabaseHelper), and
 * AppPreferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {
    private Context context;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        // The singletons would otherwise keep the previous test's files.
        for (Class<?> c : new Class<?>[]{DatabaseManager.class, AppPreferences.class}) {
            // Depends on both classes keeping a static field named exactly "instance"; renaming it
            // makes getDeclaredField throw and every test fail in setUp.
            Field instance = c.getDeclaredField("instance");
            // Lets the reflective write pass Java access checks on a non-public field; passing
            // null to set addresses the static field.
            instance.setAccessible(true);
            instance.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
        db = DatabaseManager.getInstance(context);
    }

    /**
     * Every user built here has the same user id "u1", so two saves exercise replacement of the
     * existing row rather than a second insert; only the password differs.
     */
    private static UserInfo user(String password) {
        UserInfo user = new UserInfo();
        user.setUserId("u1");
        user.setFleetId("fleet1");
        user.setFirstName("Ann");
        user.setPassword(password);
        user.setPhoneFormat(new PhoneFormat("VN", "901234567", "+84901234567"));
        user.setDriverInfo(new DriverProfile("Fleet Driver", "L-1", new Company("Cab Co"), true));
        return user;
    }

    @Test
    public void userIsSavedOnceAndReadBackWithItsPassword() {
        db.addDriverInfo(user("secret"));
        // The second save uses the same id, and the asserts below expect one row holding the later
        // password, "secret2".
        db.addDriverInfo(user("secret2"));

        UserInfo read = db.getUserInfo();
        assertEquals("secret2", read.getPassword());
        assertEquals("+84901234567", read.getPhoneFormat().getFull());
        assertEquals("Cab Co", read.getDriverInfo().getCompany().getName());
        // The only true flag given to the user is DriverProfile's last constructor argument, and
        // it reads back through isForceMeter.
        assertTrue(db.isForceMeter());
        assertEquals("fleet1", db.getUserIdAndFleetId().get("fleetId"));
        // one row, and the password is not kept as typed
        SQLiteDatabase raw = new LocalDatabaseHelper(context).getReadableDatabase();
        Cursor c = raw.rawQuery("SELECT mk FROM User", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The mk column must not hold the typed password as plain text; "secret" would also match
        // "secret2".
        assertFalse(c.getString(0).contains("secret"));
        c.close();
    }

    @Test
    public void upgradeKeepsTheUserRow() {
        db.addDriverInfo(user("secret"));
        LocalDatabaseHelper helper = new LocalDatabaseHelper(context);
        SQLiteDatabase raw = helper.getWritableDatabase();
        // Runs a single-version step of onUpgrade directly on an open database that already holds
        // a user, and expects that row to survive.
        helper.onUpgrade(raw, 462102, 462103);
        assertEquals("u1", UserDao.getUser(raw).getUserId());
    }

    @Test
    public void reservationBecomesCurrentJobAndMovesThroughStatuses() {
        // The geo arrays are [longitude, latitude]: for pickup geo [106.7, 10.8], latitude reads
        // 10.8 below.
        RideBooking booking = RideBooking.get("{\"bookId\":\"1001\",\"status\":\"confirmed\",\"request\":{"
                + "\"pickup\":{\"address\":\"1 Le Loi\",\"geo\":[106.7,10.8],\"timezone\":\"Asia/Ho_Chi_Minh\"},"
                + "\"destination\":{\"address\":\"2 Hai Ba Trung\",\"geo\":[106.71,10.79]},\"tip\":5}}");
        db.addBook(booking);
        assertTrue(db.isNotEmpty());
        // A stored reservation counts for isNotEmpty but is not returned by getBook until
        // updateStatusAndStartTrip moves it to BOOKED.
        assertTrue(db.getBook().isEmpty());

        db.updateStatusAndStartTrip("1001", RideBooking.BOOKED);
        List<RideBooking> current = db.getBook();
        assertEquals(1, current.size());
        assertEquals(RideBooking.BOOKED, current.get(0).getStatus());
        assertEquals(10.8, current.get(0).getPickup().getLatLng().latitude, 0);
        assertEquals("Asia/Ho_Chi_Minh", current.get(0).getPickup().getTimezone());
        assertEquals(5, db.getTip("1001"), 0);
        // isNotCompleteBook is false while BOOKED and becomes true once ENGAGED.
        assertFalse(db.isNotCompleteBook());

        db.updateStatus(RideBooking.ENGAGED, "1001");
        assertTrue(db.isNotCompleteBook());
        // No booking is offered for payment until the status reaches DROPPED_OFF.
        assertNull(db.getBookingForPayment());

        db.updateStatus(RideBooking.DROPPED_OFF, "1001");
        assertEquals("1001", db.getBookingForPayment().getBookId());

        db.deleteBook("1001");
        assertNull(db.getBooking("1001"));
    }

    @Test
    public void tripTrackSumsTheDistanceOfItsOwnPoints() {
        // Three points for trip 1001, each 0.001° of latitude apart (about 111 m each), with one
        // point of trip 2002 inserted between them that must not count.
        db.addTrackingLocation(10.000, 106.7, "1001");
        db.addTrackingLocation(10.001, 106.7, "1001");
        db.addTrackingLocation(50.000, 10.0, "2002");
        db.addTrackingLocation(10.002, 106.7, "1001");

        WayPoints track = db.getWayPoints("1001");
        assertEquals(3, track.getTripLocation().size());
        // Two gaps of about 111 m give about 222 m, asserted as 221 with a tolerance of 2.
        assertEquals(221, track.getDistance(), 2);

        // Clearing trip 1001 leaves its track empty.
        db.cleanTrackingAndMessage("1001");
        assertTrue(db.getWayPoints("1001").getTripLocation().isEmpty());
    }

    @Test
    public void serverSettingsSwitchToTheTestingServerAndMapTokenExpires() {
        AppPreferences prefs = AppPreferences.getInstance(context);
        // With no testing info stored, the server is the built-in default.
        assertEquals("https://dispatch.fleet-server.example:443", prefs.getServer());

        // Five arguments go in, but getTestingInfo returns only three of them: the first, second
        // and fifth. The fifth also becomes the location server.
        prefs.addTestingInfo("http://127.0.0.1:9092", "fleet1", 1, true, "http://127.0.0.1:9093");
        assertArrayEquals(new String[]{"http://127.0.0.1:9092", "fleet1", "http://127.0.0.1:9093"}, prefs.getTestingInfo());
        assertEquals("http://127.0.0.1:9093", prefs.getServerLocation());
        assertTrue(prefs.isPasswordRequire());

        // With no map token stored the token counts as expired; storing one makes it current.
        assertTrue(prefs.isTokenExpired());
        prefs.addMapToken("token");
        assertFalse(prefs.isTokenExpired());
    }
}
