/*
 * Drives the app with pushes the dispatch server sends to a signed-in driver. Each test then pumps
 * the main looper until the local database, a screen, a toast, a dialog or a notification shows
 * the effect. setUp marks drv1 booked in before signing in, so the main screen starts in front,
 * and tearDown stops the harness. Jobs come from assignedJob, which returns to the main screen
 * after each assignment so several can be taken in a row. Pushes that carry an id are expected to
 * end up acknowledged on the server.
 */
package com.mivitra.taxidriver.client.core.service;

import static dispatchstub.DispatchState.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.AppHarness;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dispatchstub.DispatchState;
import unnamed.DatabaseManager;
import unnamed.RideBooking;

/**
 * What the dispatch server pushes while the app runs: its settings, a dispatcher's edits of a
 * job, the end of a job by another way (incident, wrong passenger, another driver, continue, a
 * flight), the driver's rating and state, and the pushes that send the driver back to sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private AppHarness h;
    private DispatchState.Driver driver;
    private DatabaseManager db;
    private QUpMainActivity main;

    @Before
    public void setUp() {
        h = AppHarness.start();
        driver = h.server.state.drivers.get("drv1");
        // Set before signing in so the app starts booked in, which ratingShiftAndAccountPushes
        // reads back as driver status 1.
        driver.status = "bookIn";
        main = h.signIn();
        db = DatabaseManager.getInstance(h.app);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Fails at once when the server's send reports false, rather than timing out later on an
     * effect that never comes.
     */
    private void push(String event, Object payload) {
        assertTrue(h.server.send("drv1", event, payload));
    }

    private String assignedJob() {
        String bookId = h.server.assign("drv1", map("pickup", "Union Station", "destination", "Dupont Circle", "reservation", true));
        assertTrue(h.pumpUntil(() -> db.getBooking(bookId) != null, 10000));
        // An assignment opens the request screen; backing out of it lands on the main screen,
        // which the next assignedJob or push expects in front.
        h.waitFor(RequestActivity.class, 10000).onBackPressed();      // seen: back to the main screen
        h.waitFor(QUpMainActivity.class, 10000);
        return bookId;
    }

    private static Map<String, Object> place(String address, double lat, double lng) {
        // The geo pair is given longitude first, then latitude, the reverse of the method's
        // parameters.
        return map("address", address, "vicinity", address, "geo", new double[]{lng, lat}, "zipCode", "20001",
                "city", "20001_Washington_District of Columbia_United States", "timezone", "America/New_York");
    }

    @Test
    public void settingPushesApplyWhileTheAppRuns() {
        // Car hailing starts on; after the vehicle-type push the test expects it off and prices
        // hidden.
        assertTrue(db.getCarHailing());
        push("changeSettingVT", Arrays.asList(
                map("ty", "Sedan", "ea", true, "eb", true, "ch", false, "hideDesRV", false, "hideDesOD", false, "hp", true),
                map("ty", "Van", "ea", true, "eb", true, "ch", true, "hideDesRV", false, "hideDesOD", false, "hp", false)));
        assertTrue(h.pumpUntil(() -> !db.getCarHailing(), 10000));
        assertTrue(db.isHidePrice());

        // a settings push that lacks a setting the app requires changes nothing
        push("changeConfigDrv", map("hardwareMeter", true));
        // This payment push follows the partial config push. Once its single payment method is
        // stored, the earlier push has been handled, given pushes are handled in the order sent,
        // so the false hardware meter is a result and not a push still waiting.
        push("changeSettingPayment", map("paymentClearanceHouses", Collections.singletonList(map("type", "cash", "isActive", true,
                "zipCodeShow", false, "requireEmail", false, "requireName", false, "gateway", ""))));
        assertTrue(h.pumpUntil(() -> db.getListPaymentMethod().size() == 1, 10000));
        assertFalse(db.getHardwareMeter());

        // A complete config push: hardwareMeter true is applied, multipleOptions 1 becomes the
        // navigation choice, and standInQueue false leaves the driver out of the queue.
        push("changeConfigDrv", map("carHailing", true, "licensePlate", true, "standInQueue", false, "hardwareMeter", true,
                "format24Hour", false, "multipleOptions", 1, "googleAddress", 0, "arrive", map("value", 200, "isLimited", true),
                "showEnterCard", false));
        assertTrue(h.pumpUntil(db::getHardwareMeter, 10000));
        assertEquals(1, db.checkMultiNavigation());
        assertFalse(db.isJoinedQueue());
    }

    @Test
    public void dispatcherEditsReachTheStoredJob() {
        String bookId = assignedJob();
        // The push id lets the test check the app's acknowledgement once the edit is stored.
        String id = h.server.nextPushId();
        push("editBooking", map("id", id, "info", map("bookId", bookId, "dt", map("request", map("note", "Gate 4",
                "pickUpTime", "2026-12-24 09:30", "destination", place("2 Lincoln Memorial Cir NW", 38.8893, -77.0502))))));
        assertTrue(h.pumpUntil(() -> "Gate 4".equals(db.getBooking(bookId).getNote()), 10000));
        assertEquals("2026-12-24 09:30", db.getBooking(bookId).getPickUpTime());
        assertEquals("2 Lincoln Memorial Cir NW", db.getBooking(bookId).getDestination().getAddress());
        assertTrue("acknowledged", h.pumpUntil(() -> h.server.state.acked.contains(id), 10000));

        // The note for an unknown job goes first; the later Gate 5 note still arriving shows the
        // unknown id did not stop the handling of pushes.
        push("editNoteBooking", map("bookId", "no-such-job", "note", "lost"));
        push("editNoteBooking", map("bookId", bookId, "note", "Gate 5"));
        assertTrue(h.pumpUntil(() -> "Gate 5".equals(db.getBooking(bookId).getNote()), 10000));

        push("updateDestinationPsg", map("bookId", bookId, "destination", place("2401 Smith Blvd", 38.8512, -77.0402)));
        assertTrue(h.pumpUntil(() -> "2401 Smith Blvd".equals(db.getBooking(bookId).getDestination().getAddress()), 10000));
        push("updateExtraDestinationPsg", map("bookId", bookId, "extraDestination",
                Collections.singletonList(place("50 Massachusetts Ave NE", 38.8973, -77.0063))));
        assertTrue(h.pumpUntil(() -> !db.getBooking(bookId).getExtraDestination().isEmpty()
                && "50 Massachusetts Ave NE".equals(db.getBooking(bookId).getExtraDestination().get(0).getAddress()), 10000));
        // The dispatcher's destination change overwrites the one the passenger set just before.
        push("updateDestinationMD", map("bookId", bookId, "destination", place("1 Dupont Cir NW", 38.9097, -77.0436)));
        assertTrue(h.pumpUntil(() -> "1 Dupont Cir NW".equals(db.getBooking(bookId).getDestination().getAddress()), 10000));
    }

    @Test
    public void jobsEndedReplacedOrKeptByTheDispatcher() {
        String incident = assignedJob(), wrongPax = assignedJob(), taken = assignedJob();
        // One id for each push that expects an acknowledgement; all five are checked at the end.
        String[] ids = {h.server.nextPushId(), h.server.nextPushId(), h.server.nextPushId(), h.server.nextPushId(), h.server.nextPushId()};

        push("incident", map("id", ids[0], "info", map("bookId", incident)));
        push("wrongPax", map("id", ids[1], "info", map("bookId", wrongPax, "bookInfo", map("bookId", "9001", "status", "booked",
                "bookFrom", "mDispatcher", "request", map("pickup", place("50 Massachusetts Ave NE", 38.8973, -77.0063), "pickUpTime", "Now")))));
        push("accepted", map("id", ids[2], "bookId", taken));
        // The incident, wrong-passenger and accepted-elsewhere pushes each remove their job. The
        // wrong-passenger push also brings booking 9001, so that booking is the only one left.
        assertTrue(h.pumpUntil(() -> db.getBook().size() == 1 && db.getBooking("9001") != null, 10000));

        // Continuing 9001 as arrived shows a dialog saying the job cannot be cancelled.
        push("continue", map("id", ids[3], "bookId", "9001", "status", "arrived"));
        String cannotCancel = h.app.getString(R.string.inform_job_cannot_cancel);
        assertTrue(h.pumpUntil(() -> h.dialog() != null && h.visibleTexts(h.current()).contains(cannotCancel), 10000));

        NotificationManager nm = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first so that the first posted notification is the flight one.
        nm.cancelAll();
        push("flightNotification", map("id", ids[4], "bookId", "9001", "eventcode", "arrival"));
        assertTrue(h.pumpUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 10000));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        RideBooking kept = db.getBooking("9001");
        // The expected text is built from the stored booking's airline, flight number and pickup
        // address, so it follows whatever the app stored for 9001.
        assertEquals(h.app.getString(R.string.flight_arrive, kept.getAirline(), kept.getFlightNumber(), "9001",
                kept.getPickup().getAddress(), "arrival"), String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue("every push acknowledged", h.pumpUntil(() -> h.server.state.acked.containsAll(Arrays.asList(ids)), 10000));
    }

    @Test
    public void ratingShiftAndAccountPushes() {
        // Read before the push so the check is relative: a like adds exactly one.
        int liked = db.getOperation().getLiked();
        push("rating", map("like", true));
        assertTrue(h.pumpUntil(() -> db.getOperation().getLiked() == liked + 1, 10000));

        assertEquals(1, db.getStatusDriver());
        ShadowToast.reset();
        // Going unavailable by push sets status 2 without any toast, unlike endShift below.
        push("unavailable", map());
        assertTrue(h.pumpUntil(() -> db.getStatusDriver() == 2, 10000));
        assertNull("booked off silently", ShadowToast.getLatestToast());
        // Booking in from the menu moves the status back to 1, so endShift's change to 2 can be
        // seen.
        shadowOf(main).clickMenuItem(R.id.action_bookIn);
        assertTrue(h.pumpUntil(() -> db.getStatusDriver() == 1, 10000));
        push("endShift", map());
        String endShift = h.app.getString(R.string.end_shift);
        assertTrue(h.pumpUntil(() -> endShift.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(2, db.getStatusDriver());

        push("duplicatedAccount", map("userId", "drv1"));
        String duplicated = h.app.getString(R.string.duplicated_account);
        // The user info is already cleared while the dialog shows; answering it only moves on to
        // sign-in.
        assertTrue(h.pumpUntil(() -> h.dialog() != null && h.visibleTexts(main).contains(duplicated), 10000));
        assertNull("signed out", db.getUserInfo());
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        h.waitFor(SignInActivity.class, 10000);
    }

    @Test
    public void kickOutSendsTheDriverBackToSignIn() {
        // A kickOut opens sign-in with no message extra and clears the stored user.
        push("doAnything", map("action", "kickOut"));
        SignInActivity signIn = h.waitFor(SignInActivity.class, 10000);
        assertNull(signIn.getIntent().getStringExtra("msg"));
        assertNull(db.getUserInfo());
    }
}
