package com.mivitra.taxidriver.client.core.service;

import static dispatchstub.DispatchState.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.AppHarness;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dispatchstub.DispatchState;
import unnamed.DatabaseManager;
import unnamed.TokenHolder;

/**
 * The connection QUPService keeps while the app runs or lies in the background: the heartbeat,
 * the device token, a lost connection that registers again, and the notifications of an offer,
 * a chat line, a cancel and an inbox item while the driver is away from the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
    private AppHarness h;
    private DispatchState.Driver driver;
    private DatabaseManager db;

    @Before
    public void setUp() {
        h = AppHarness.start();
        driver = h.server.state.drivers.get("drv1");
        h.signIn();
        db = DatabaseManager.getInstance(h.app);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** A reservation the dispatcher assigns, once the app has stored it. */
    private String assignedJob() {
        String bookId = h.server.assign("drv1", map("pickup", "Union Station", "destination", "Dupont Circle", "reservation", true));
        assertTrue(h.pumpUntil(() -> db.getBooking(bookId) != null, 10000));
        return bookId;
    }

    @Test
    public void heartbeatCarriesTheDeviceAndARefreshedTokenReachesTheServer() {
        assertTrue("a buzz every 12 s", h.pumpUntil(() -> driver.lastBuzz != null, 15000));
        Map<String, Object> buzz = driver.lastBuzz;
        assertEquals(driver.ime, buzz.get("ime"));
        assertEquals("4.6.2100", buzz.get("rv"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), buzz.get("deviceToken"));
        assertEquals(db.getFullPhone(), buzz.get("phone"));

        // Firebase hands the app a new token: the screen in front sends it on
        QUPService.getInstance().bus.post(new TokenHolder("fcm-token-2"));
        assertTrue(h.pumpUntil(() -> "fcm-token-2".equals(driver.deviceToken), 10000));
    }

    @Test
    public void lostConnectionRegistersAgainAndKeepsOnlyUnfinishedBookings() {
        String bookId = assignedJob();

        h.serverDown();
        h.serverUp();
        assertNotNull("the server still lists the job", db.getBooking(bookId));

        // the job ends on the server while the app is cut off: the next registration drops it
        h.serverDown();
        h.server.state.bookings.get(bookId).status = "completed";
        h.server.start();
        assertTrue(h.pumpUntil(() -> db.getBook().isEmpty(), 30000));
    }

    @Test
    public void inTheBackgroundChatCancelAndInboxNotifyAndAnOfferComesToTheFront() {
        // the app targets the level its notifications are written for (no channel, PendingIntents without a mutability flag)
        assertEquals(Build.VERSION_CODES.N_MR1, h.app.getApplicationInfo().targetSdkVersion);
        String bookId = assignedJob();
        h.home();

        assertEquals("I am at the north entrance", notified(() -> h.server.chat(bookId, "I am at the north entrance")));
        assertTrue("the line is acknowledged", h.pumpUntil(() ->
                Boolean.TRUE.equals(h.server.state.bookings.get(bookId).chats.get(0).get("delivered")), 10000));

        assertEquals(h.app.getString(R.string.new_inbox, h.app.getString(R.string.app_name)),
                notified(() -> h.server.inbox("drv1", "Road works", "Avoid 5th street today")));
        assertEquals(1, db.getInboxNumber());

        String address = db.getBooking(bookId).getPickup().getAddress();
        assertEquals(h.app.getString(R.string.inform_job_cancel_as_mDispatcher, bookId, address),
                notified(() -> h.server.cancel(bookId, "mDispatcher")));
        assertEquals(null, db.getBooking(bookId));

        String offer = h.server.offer("drv1", map("pickup", "Lincoln Memorial"));
        assertTrue("the offer comes to the front", h.pumpUntil(() -> h.current() instanceof RequestActivity
                && offer.equals(((RequestActivity) h.current()).getBookId()), 10000));
    }

    /** The text of the notification the app posts for what the dispatcher does. */
    private String notified(Runnable dispatcher) {
        NotificationManager nm = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        dispatcher.run();
        assertTrue(h.pumpUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 10000));
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
