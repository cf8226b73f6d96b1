/*
 * Drives the signed-in driver app through the record screens reached from the main screen's drawer
 * under Robolectric. Each test first seeds the state of the harness's dispatch server, then signs
 * in, works the screens and checks both what they show and what the server recorded. setUp starts
 * a fresh AppHarness and picks the seeded driver "drv1"; tearDown restores the default time zone
 * that one test changes, then stops the harness. The static helpers openFromDrawer, shown and
 * shownDialog poll through h.pumpUntil with a timeout and fail the test with an assertion instead
 * of returning null.
 */
package com.mivitra.taxidriver.client.feature.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.AppHarness;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dispatchstub.DispatchState;
import unnamed.DatabaseManager;
import unnamed.DialogHelper;
import unnamed.MenuAdapter;

/**
 * The driver's records from the main screen's drawer, against the dispatch stand-in: my trips, the
 * inbox, the earnings report with the settlement history, and the booking-detail report.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRecordsJobsTest {
    private AppHarness h;
    private DispatchState.Driver driver;
    /**
     * Captured when the test object is built, before any test changes the zone, so tearDown can
     * put back the JVM-wide default that the booking-detail test replaces.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        h = AppHarness.start();
        driver = h.server.state.drivers.get("drv1");
    }

    @After
    public void tearDown() {
        // Done in every teardown, so a zone set by one test never carries into the next test run
        // in the same JVM.
        TimeZone.setDefault(zone);
        h.stop();
    }

    /** Opens a drawer entry (MenuAdapter id) as the driver taps it and returns the fragment it shows. */
    public static <T extends Fragment> T openFromDrawer(AppHarness h, QUpMainActivity main, int menuId, Class<T> type) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // getPositionById maps the drawer menu id to an adapter row; a negative result means no
        // such entry, which the assert reports with the id instead of clicking a bad row.
        int position = ((MenuAdapter) drawer.getAdapter()).getPositionById(menuId);
        assertTrue("no drawer entry " + menuId, position >= 0);
        // The item click gets a null view, with the position also passed as the id, which is what
        // the drawer's item listener receives for a real tap on that row.
        drawer.performItemClick(null, position, position);
        return shown(h, main, type);
    }

    /** The fragment of that type the main screen shows, once its view is up. */
    static <T extends Fragment> T shown(AppHarness h, QUpMainActivity main, Class<T> type) {
        // A one-element array, because the lambda may only capture effectively final locals; it
        // carries the match out of the polling callback.
        Object[] found = new Object[1];
        assertTrue("not shown: " + type.getSimpleName(), h.pumpUntil(() -> {
            // Only a fragment that is resumed and already has its view counts, so callers can use
            // getView() on the result; if several match, the last one in the manager's list wins.
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isResumed() && f.getView() != null)
                    found[0] = f;
            return found[0] != null;
        }, 10000));
        // After the assert passes, found[0] is set, so the cast never yields null here.
        return type.cast(found[0]);
    }

    /** The dialog DialogHelper shows in front. */
    static AlertDialog shownDialog(AppHarness h) {
        // DialogHelper keeps its current dialog in a private static field "dialog", read by
        // reflection; the poll waits until that field holds an AlertDialog that is showing.
        assertTrue("no dialog", h.pumpUntil(() -> ReflectionHelpers.getStaticField(DialogHelper.class, "dialog") instanceof AlertDialog
                && ((Dialog) ReflectionHelpers.getStaticField(DialogHelper.class, "dialog")).isShowing(), 10000));
        return ReflectionHelpers.getStaticField(DialogHelper.class, "dialog");
    }

    /** A cash trip the stand-in holds as completed (paid) today. */
    private String completedTrip() {
        DispatchState s = h.server.state;
        // offer creates a booking for "drv1" and returns its id; the block below edits that
        // booking directly in the server state.
        String bookId = h.server.offer("drv1", DispatchState.map("pickup", "Union Station", "destination", "Lincoln Memorial"));
        // Locks the shared state object so the edits to the booking land together for anything
        // else that synchronizes on it.
        synchronized (s) {
            DispatchState.Booking b = s.bookings.get(bookId);
            b.driverId = "drv1";
            DispatchState.Fleet f = s.fleets.get(b.fleetId);
            long now = System.currentTimeMillis();
            // The receipt comes from the state's own price calculation, and its "total" is then
            // reused for every money field of the ticket, so all of them agree.
            b.receipt = s.price(b, f, 5000, 600);
            // The cast assumes the receipt stores "total" as a Double; any other boxed type would
            // throw ClassCastException.
            double total = (double) b.receipt.get("total");
            // The ticket starts as a copy of the receipt; putAll then adds the payment and
            // completion keys and overwrites "total" with the same value.
            b.ticket = new HashMap<>(b.receipt);
            b.ticket.putAll(DispatchState.map("bookId", bookId, "paymentType", 0, "paidBy", "Cash", "currencyISO", f.currencyISO,
                    "total", total, "completedTime", DispatchState.iso(now), "netEarning", total, "grossEarning", total,
                    "ridePayment", total));
            // Status and completion time are set last, after the ticket exists, so the booking
            // never reads as completed without one.
            b.status = "completed";
            b.completedAt = now;
        }
        return bookId;
    }

    @Test
    public void myTripsListsTheReservationsAndOpensOne() {
        // Two reservations are assigned, but only the first one's id is kept, to find and open it
        // below.
        String first = h.server.assign("drv1", DispatchState.map("pickup", "Union Station", "destination", "Dupont Circle", "reservation", true));
        h.server.assign("drv1", DispatchState.map("pickup", "Lincoln Memorial", "destination", "Union Station", "reservation", true));
        QUpMainActivity main = h.signIn();

        // 2 is the MenuAdapter id of the trips entry.
        MyTripsFragment trips = openFromDrawer(h, main, 2, MyTripsFragment.class);
        ListView list = trips.getView().findViewById(R.id.lvMyBook);
        // At least two rows rather than exactly two, so extra rows in the list do not fail the
        // wait; on failure the message lists the texts on screen.
        assertTrue("trips listed: " + h.visibleTexts(main), h.pumpUntil(() -> list.getAdapter().getCount() >= 2, 20000));
        assertEquals(View.GONE, trips.getView().findViewById(R.id.tvEmpty).getVisibility());

        // tapping the reservation opens its pick-up screen
        int at = -1;
        // The row is found by booking id, and rows that are not RideBooking are skipped, so the
        // test does not depend on the list's order.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof unnamed.RideBooking
                    && first.equals(((unnamed.RideBooking) list.getAdapter().getItem(i)).getBookId()))
                at = i;
        assertTrue("reservation " + first + " not in the list", at >= 0);
        list.performItemClick(null, at, at);
        PickUpFragment pickUp = shown(h, main, PickUpFragment.class);
        // The pick-up screen receives the opened booking's id under "bookId" in its arguments.
        assertEquals(first, pickUp.getArguments().getString("bookId"));
    }

    @Test
    public void inboxListReadDeleteAndNewMessage() {
        h.server.inbox("drv1", "Older", "<p>older news</p>");
        h.server.inbox("drv1", "Welcome", "<p>welcome aboard</p>");
        QUpMainActivity main = h.signIn();
        DatabaseManager db = DatabaseManager.getInstance(main);
        // Both seeded messages start unread, so after sign-in syncs them the local database's
        // unread count reaches 2.
        assertTrue(h.pumpUntil(() -> db.getInboxNumber() == 2, 10000));

        // the screen turns before the first page comes back (the server is out of reach): the
        // turned screen asks for it again
        h.serverDown();
        // 5 is the MenuAdapter id of the inbox entry; with the server down, the first page request
        // cannot be answered before the rotation.
        openFromDrawer(h, main, 5, InboxFragment.class);
        main = (QUpMainActivity) h.rotate();
        h.serverUp();
        // The fragment is looked up on the recreated activity, since rotate returns a new
        // instance.
        InboxFragment inbox = shown(h, main, InboxFragment.class);
        ListView list = inbox.getView().findViewById(R.id.lvInbox);
        assertTrue(h.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));

        // read the newest: its HTML shows, the server marks it read and one stays unread
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, inbox.getView().findViewById(R.id.tvContent).getVisibility());
        // The server's first entry is taken as the message shown at row 0, so this relies on both
        // lists having the same order.
        Map<String, Object> newest = driver.inbox.get(0);
        assertTrue(h.pumpUntil(() -> Boolean.TRUE.equals(newest.get("read")), 10000));
        // Reading one of the two unread messages brings the count from 2 to 1.
        assertEquals(1, db.getInboxNumber());

        // back to the list (toolbar up), select the other one and delete it
        Object toolbar = ReflectionHelpers.getField(main, "toolbar");
        // The toolbar's private navigation button is its up arrow; it must be shown before it is
        // tapped.
        View up = ReflectionHelpers.getField(toolbar, "mNavButtonView");
        assertTrue("up arrow shown", up.isShown());
        up.performClick();
        // The pause lets the click's work run before the content view is checked.
        h.pump(100);
        assertEquals(View.GONE, inbox.getView().findViewById(R.id.tvContent).getVisibility());
        // The id of the other message is kept before deleting it, to check afterwards that the
        // survivor is a different message.
        String older = (String) driver.inbox.get(1).get("_id");
        // long press selects (the list's selection mode), then the mode's Delete
        list.setItemChecked(1, true);
        // Checking an item in the list's modal multiple-choice mode starts the action mode, which
        // the list keeps in mChoiceActionMode.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertNotNull("selection mode", mode);
        // The mode's callback is called directly with its Delete item, as tapping that item in the
        // action bar would do.
        AbsListView.MultiChoiceModeListener selection = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        selection.onActionItemClicked(mode, mode.getMenu().findItem(R.id.actionDelete));
        assertTrue("deleted on the server", h.pumpUntil(() -> driver.inbox.size() == 1, 10000));
        assertFalse(older.equals(driver.inbox.get(0).get("_id")));
        // The deleted message was the only unread one, so the count goes from 1 to 0.
        assertEquals(0, db.getInboxNumber());

        // a message pushed while the app runs counts as unread at once
        h.server.inbox("drv1", "Shift change", "<p>new shift</p>");
        // The pushed message makes the count go from 0 to 1 without a refresh.
        assertTrue(h.pumpUntil(() -> db.getInboxNumber() == 1, 10000));

        // 40 messages: scrolling to the end of a full page brings the next; the third comes back
        // empty, and a turned screen rebuilds the 40 from what it saved
        for (int i = 0; i < 38; i++)
            h.server.inbox("drv1", "Notice " + i, "<p>notice</p>");
        // After the delete and the push the server holds 2 messages; adding 38 makes 40, which is
        // exactly two pages of 20.
        SwipeRefreshLayout swipe = inbox.getView().findViewById(R.id.swipe_refresh_list);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The refresh, triggered through the swipe layout's private listener, reloads from the
        // first page, which holds 20 rows.
        assertTrue(h.pumpUntil(() -> list.getAdapter().getCount() == 20, 20000));
        // Row 19 is the last row of a full page, so scrolling there asks for the second page: 20 +
        // 20 = 40.
        list.setSelection(19);
        assertTrue("second page", h.pumpUntil(() -> list.getAdapter().getCount() == 40, 20000));
        // Row 39 ends the second full page, so this asks for a third page; the pause gives that
        // empty answer time to arrive before the rotation.
        list.setSelection(39);
        h.pump(1000);
        InboxFragment turned = shown(h, (QUpMainActivity) h.rotate(), InboxFragment.class);
        ListView restored = turned.getView().findViewById(R.id.lvInbox);
        assertNotNull(restored.getAdapter());
        // Exactly 40 after the rotation shows that the empty third page added no rows.
        assertEquals(40, restored.getAdapter().getCount());
    }

    @Test
    public void earningsReportAndSettlementHistory() {
        // Two trips completed today are what the report's ride total should count.
        completedTrip();
        completedTrip();
        QUpMainActivity main = h.signIn();

        // 4 is the MenuAdapter id of the earnings report entry.
        ReportFragment report = openFromDrawer(h, main, 4, ReportFragment.class);
        assertTrue("earnings shown", h.pumpUntil(() -> "2".equals(report.tvTotalRides.getText().toString()), 20000));
        assertFalse(report.tvTotalNetEarnings.getText().toString().isEmpty());
        // The report opens on the current week, and its date label names that range.
        assertEquals("the range is named", main.getString(R.string.this_week),
                ((TextView) report.getView().findViewById(R.id.tvWhatDate)).getText().toString());

        // no settlement yet: the server's 405 is "no result", and the screen stays
        report.getView().findViewById(R.id.btnSettlement).performClick();
        String none = main.getString(R.string.no_result_found);
        assertTrue(h.pumpUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The settlement answer shows only a toast, and the app stays on the main screen.
        assertTrue(h.current() instanceof QUpMainActivity);

        // the dispatcher settles the two trips, then 20 more one by one: the history comes in pages of 20
        assertEquals(2, h.server.settle("drv1", "").get("tickets"));
        // Each iteration completes one new trip and settles it separately, giving 1 + 20 = 21
        // settlements in the history.
        for (int i = 0; i < 20; i++) {
            completedTrip();
            h.server.settle("drv1", "USD");
        }
        report.getView().findViewById(R.id.btnSettlement).performClick();
        SettlementActivity settlement = h.waitFor(SettlementActivity.class, 20000);
        ListView items = settlement.findViewById(R.id.lvSettlement);
        // The first page holds 20 of the 21 settlements.
        assertEquals(20, items.getAdapter().getCount());
        items.setSelection(19);
        // Scrolling to row 19, the last of the full page, fetches the second page, which holds the
        // remaining one.
        assertTrue("next page", h.pumpUntil(() -> items.getAdapter().getCount() == 21, 10000));
        h.pump(500);
        // After the extra pause the count is still 21, so reaching the end does not add rows
        // again.
        assertEquals(21, items.getAdapter().getCount());
    }

    /** On a device whose day is not UTC's, the report of the device's day finds the trips done now. */
    @Test
    public void bookingDetailReportRejectsAnEndBeforeItsStartThenMailsTheReport() {
        // The zone is chosen from the UTC hour so that the device's date differs from UTC's: at
        // 09:00 UTC, Etc/GMT+12 (UTC−12) gives 21:00 the previous day; at 15:00 UTC,
        // Pacific/Kiritimati (UTC+14) gives 05:00 the next day.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(utcHour < 12 ? "Etc/GMT+12" : "Pacific/Kiritimati"));
        completedTrip();
        completedTrip();
        QUpMainActivity main = h.signIn();
        ReportFragment report = openFromDrawer(h, main, 4, ReportFragment.class);
        report.getView().findViewById(R.id.btnBookingDetails).performClick();
        ReportActivity form = h.waitFor(ReportActivity.class, 10000);

        // an end before the start is refused on the screen
        TextView start = form.findViewById(R.id.tvStartDate), end = form.findViewById(R.id.tvEndDate);
        // The form's default end is kept so it can be restored for the valid request.
        String dayEnd = end.getText().toString();
        // The first ten characters of the start text are its date part; an end at 00:00 and a
        // start at 12:00 of the same day put the end before the start.
        end.setText(start.getText().toString().substring(0, 10) + " 00:00");
        start.setText(start.getText().toString().substring(0, 10) + " 12:00");
        form.findViewById(R.id.btnViewReport).performClick();
        h.pump(200);
        assertEquals(form.getString(R.string.error_choose_end_date), ShadowToast.getTextOfLatestToast());
        // The refusal shows only a toast, and the form stays in front.
        assertTrue(h.current() instanceof ReportActivity);

        // Start at 00:00 with the default end covers the device's whole day, which must include
        // both trips completed just now.
        start.setText(start.getText().toString().substring(0, 10) + " 00:00");
        end.setText(dayEnd);
        form.findViewById(R.id.btnViewReport).performClick();
        ReportDetailActivity detail = h.waitFor(ReportDetailActivity.class, 20000);
        // The wait needs both the adapter to be set and its count to be 2, the two trips completed
        // today.
        assertTrue(h.pumpUntil(() -> detail.lvReport.getAdapter() != null && detail.adapter.getCount() == 2, 10000));

        // e-mail the report
        shadowOf(detail).clickMenuItem(R.id.action_email);
        AlertDialog dialog = shownDialog(h);
        ((EditText) dialog.findViewById(R.id.edtEmailTo)).setText("boss@demo-cabs.test");
        // Confirming the dialog sends the report request; the server records it in its mails list.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(h.pumpUntil(() -> !h.server.state.mails.isEmpty(), 10000));
        List<Map<String, Object>> mails = h.server.state.mails;
        assertEquals("boss@demo-cabs.test", mails.get(0).get("email"));
        // The recorded mail carries the report's start date along with the address.
        assertNotNull(mails.get(0).get("startDate"));
    }
}
