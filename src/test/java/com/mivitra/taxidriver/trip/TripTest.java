/*
 * Walks a job through the app's screens while the test changes the dispatcher's records and reads
 * them back. offer() or assign() creates a booking for drv1, the screens are tapped, and until()
 * or step() keep pumping until the booking's server status, the app's local database, the visible
 * fragment or a sent intent shows the expected result. Every step is checked on the server side
 * and in the app. content() reads main's fragment manager, so main is reassigned whenever a newer
 * main activity is in front. The two map tests render real pixels to check the drawn route and its
 * ETA label.
 */
package com.mivitra.taxidriver.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.AppHarness;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;

import dispatchstub.DispatchState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.BaseDriverActivity;
import unnamed.DatabaseManager;
import unnamed.LocationHelper;
import unnamed.RideBooking;

/**
 * A job from the offer to the pending receipt, from the app's start against the dispatch stand-in
 * (its dispatcher's side plays the passenger): offers accepted, declined or let run out, a reserved
 * job started from the trips list, the pickup screen's actions (call, flight, meet and greet, chat,
 * navigation, arrive, no-show, cancel), the pickup, a changed or added destination and the drop-off.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
    private AppHarness h;
    private DispatchState.Fleet fleet;
    private QUpMainActivity main;

    @Before
    public void setUp() {
        h = AppHarness.start();
        // Every offer, assignment and masked-number setting in these tests works through this one
        // fleet's record.
        fleet = h.server.state.fleets.get("demofleet");
        // Signing in here means each test begins on the main activity with drv1 known to the
        // dispatcher. The short pump afterwards lets start-up work settle before the first offer.
        main = h.signIn();
        h.pump(500);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * The spec is a flat list of alternating keys and values, as in offer("pickup", "Union
     * Station", "reservation", true). It is turned into a map and offered to drv1. The returned id
     * is the key for booking() and for the app's database lookups.
     */
    private String offer(Object... spec) {
        return h.server.offer("drv1", DispatchState.map(spec));
    }

    /**
     * This returns the live server record, so later reads see status changes the app causes.
     */
    private DispatchState.Booking booking(String bookId) {
        return h.server.state.bookings.get(bookId);
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The step the current job shows, once it is in place. */
    private <T extends Fragment> T step(Class<T> type) {
        BooleanSupplier shown = () -> {
            // Accepting an offer or returning from another screen can bring a different main
            // activity to the front. Repointing main here keeps content() from reading a fragment
            // manager that is no longer shown.
            main = h.current() instanceof QUpMainActivity ? (QUpMainActivity) h.current() : main;
            Fragment job = content();
            // Job steps live in CurrentJobFragment's job_container. Any other content fragment,
            // such as the pending receipt, is checked as the step itself.
            Fragment step = job instanceof CurrentJobFragment ? job.getChildFragmentManager().findFragmentById(R.id.job_container) : job;
            // Requiring a created view means the caller can look up the step's widgets right after
            // it returns.
            return type.isInstance(step) && step.getView() != null;
        };
        assertTrue("step " + type.getSimpleName() + "; shown: " + h.visibleTexts(h.current()), h.pumpUntil(shown, 20000));
        h.pump(300);
        Fragment job = content();
        // This repeats the lookup after the extra pump rather than keeping the fragment seen
        // inside the condition, so a step replaced during the pump is not returned.
        return type.cast(job instanceof CurrentJobFragment ? job.getChildFragmentManager().findFragmentById(R.id.job_container) : job);
    }

    private String text(int id) {
        // This reads from whichever activity is in front, so the same helper serves the offer,
        // pickup and drop-off screens.
        return ((TextView) h.current().findViewById(id)).getText().toString();
    }

    private String title() {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    private void until(String what, BooleanSupplier cond) {
        // The failure message lists the texts then visible, which shows which screen the app was
        // stuck on.
        assertTrue(what + "; shown: " + h.visibleTexts(h.current()), h.pumpUntil(cond, 20000));
    }

    /** Arrived at the pickup, as the dispatcher and then the app know it. */
    private void arrived(String bookId) {
        // Both sides must agree: the dispatcher's status alone passes before the app has saved the
        // arrival locally.
        until("arrived", () -> "arrived".equals(booking(bookId).status) && DatabaseManager.getInstance(main).getBooking(bookId).isArrived());
    }

    /** The device moves far: the app takes a jump only once three fixes confirm it. */
    private void moveTo(double lat, double lng) {
        // Each fix is shifted by 0.0001 degrees of latitude. For moveTo(39.9042, 116.4074) the
        // reports are 39.9042, 39.9043 and 39.9044, so the last one lands 0.0002 north of the
        // given point.
        for (int i = 0; i < 3; i++) {
            h.gpsFix(lat + i * 0.0001, lng);
            h.pump(300);
        }
    }

    /** The suggestion list of the search page the activity fills (the page it finds by its tag). */
    private static ListView suggestions(SearchLocationActivity search) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id plus the
        // position, so this finds the first page.
        Fragment page = search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        return page.getView().findViewById(R.id.lvLocation);
    }

    private void back() {
        Activity a = h.current();
        a.onBackPressed();
        // This waits for a different activity to come to the front. The result is not asserted, so
        // a back press that stays put only costs the wait.
        h.pumpUntil(() -> h.current() != a, 10000);
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, which routeAndEtaDrawn needs in
     * order to read the route colour and the ETA text.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offerAcceptedToPickupThenDestinationChangedAndDroppedOff() {
        fleet.maskedPhoneNumber = "+12025550999";
        // Departure is in epoch seconds, one hour ahead. Arrival is set 5400 seconds (90 minutes)
        // after departure, and that value is what the flight dialog must show.
        long departure = System.currentTimeMillis() / 1000 + 3600;
        String bookId = offer("pickup", "Union Station", "destination", "Dupont Circle", "bookFrom", "Passenger app",
                "flightInfo", DispatchState.map("flightNumber", "UA 100", "airline", "United", "type", 1, "ident", "UAL100",
                        "departuretime", departure, "arrivaltime", departure + 5400));
        DispatchState.Booking b = booking(bookId);
        RequestActivity offer = h.waitFor(RequestActivity.class, 20000);
        assertEquals(b.pickup.get("address"), text(R.id.tvAddressFromRequest));
        // on demand: the block of the time and distance from the car shows, with no pickup time
        assertTrue(offer.findViewById(R.id.containETA).findViewById(R.id.tvTimeFromCar).isShown());
        // An on-demand job has no pickup time, so the field is empty rather than hidden.
        assertEquals("", text(R.id.tvTimeRequest));
        // The test waits for the dispatcher to record the offer as received before accepting, so
        // the accept cannot arrive ahead of that receipt.
        until("offer received", () -> b.received);
        h.click(R.id.btnAcceptJob);
        PickUpFragment pickUp = step(PickUpFragment.class);
        assertEquals("booked", b.status);
        assertEquals(main.getString(R.string.driver_on_way), title());
        assertEquals(b.pickup.get("address"), text(R.id.tvAddressFrom));

        // call the passenger on the fleet's masked number
        h.click(R.id.callPickUp);
        until("masked number", () -> h.visibleTexts(h.current()).contains(fleet.maskedPhoneNumber));
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Only the newest intent sent out is checked, so intents sent earlier in the test do not
        // matter.
        until("dialer", () -> !h.toSystem.isEmpty() && Intent.ACTION_CALL.equals(h.toSystem.get(h.toSystem.size() - 1).getAction()));
        assertTrue(h.toSystem.get(h.toSystem.size() - 1).getData().toString().contains(fleet.maskedPhoneNumber));

        // the flight, then the name board for meet and greet
        h.click(R.id.llFlightInfo);
        until("flight", () -> h.visibleTexts(h.current()).contains("United - UA 100"));
        // Seconds are multiplied by 1000 for Date. The same formatted arrival is expected in both
        // the scheduled and the estimated field.
        String arrival = new SimpleDateFormat("h:mm aa, MMM dd yyyy", Locale.getDefault()).format(new Date((departure + 5400) * 1000));
        for (int id : new int[]{R.id.tv_schedule_arrival, R.id.tv_estimated_arrival})
            assertEquals(arrival, ((TextView) h.dialog().findViewById(id)).getText().toString());
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        h.click(R.id.btnMeetGreat);
        h.waitFor(MeetGreatActivity.class, 10000);
        assertEquals("Anna Lee", text(R.id.tvFullName));
        back();

        // chat both ways; an empty line is not sent
        h.click(R.id.containMsg);
        h.waitFor(MessagesActivity.class, 10000);
        h.server.chat(bookId, "I am at door 3");
        until("passenger's line", () -> h.visibleTexts(h.current()).contains("I am at door 3"));
        h.click(R.id.btnSendMessage);
        h.type(R.id.edtContentMessage, "On my way");
        h.click(R.id.btnSendMessage);
        // The first send is tapped with an empty field and must add nothing. That is why exactly
        // two chat entries remain, the passenger's and then the driver's at index 1.
        until("driver's line", () -> b.chats.size() == 2 && "On my way".equals(b.chats.get(1).get("body")));
        back();

        // in-app navigation: the route from the driver to the pickup, from the map server
        h.click(R.id.btnNavigation);
        NavigationActivity nav = h.waitFor(NavigationActivity.class, 10000);
        // The booking's geo pair is stored longitude first. Index 1 is taken as latitude and index
        // 0 as longitude, giving to = {lat, lng}.
        double[] to = {(double) ((double[]) b.pickup.get("geo"))[1], ((double[]) b.pickup.get("geo"))[0]};
        // The route runs from the fleet's centre to the pickup. The camera is expected to centre
        // half way between them, within 1e-4 degrees on each axis.
        LatLng mid = new LatLng((fleet.centerLat + to[0]) / 2, (fleet.centerLng + to[1]) / 2);
        until("route", () -> {
            LatLng t = ((QUpMap) nav.findViewById(R.id.map)).target();
            return t != null && Math.abs(t.latitude - mid.latitude) < 1e-4 && Math.abs(t.longitude - mid.longitude) < 1e-4;
        });
        routeAndEtaDrawn(nav.findViewById(R.id.map));
        back();

        // This reports the device at the pickup's coordinates just before the driver taps arrive.
        h.gpsFix(to[0], to[1]);
        h.click(R.id.btnArrived);
        arrived(b.bookId);
        // the pickup fails with the server out of reach: the screen is let go and can try again
        h.serverDown();
        h.click(R.id.containPickUp);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The progress dialog must close on its own, even though the request fails. That is why
        // this wait is longer than the usual one.
        assertTrue("progress closed", h.pumpUntil(() -> h.dialog() == null, 30000));
        // The static flag must be cleared after the failure; otherwise the retry below would have
        // nothing to act on.
        assertFalse(BaseDriverActivity.isProcessingDropOff);
        h.serverUp();
        h.click(R.id.containPickUp);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        DropOffFragment drop = step(DropOffFragment.class);
        assertEquals("engaged", b.status);
        // Once the passenger is on board, the action bar takes its title from the drop-off step.
        assertEquals(drop.getTitle(), title());

        // a new destination found with Google's place search
        h.click(R.id.tvEditToDrop);
        SearchLocationActivity search = h.waitFor(SearchLocationActivity.class, 10000);
        // Calling the query listener directly starts the search without typing into the search
        // view.
        search.onQueryTextChange("lincoln");
        ListView places = suggestions(search);
        until("suggestions", () -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        // startsWith allows the dispatcher's stored address to carry more text after the street
        // address.
        until("destination changed", () -> String.valueOf(b.destination.get("address")).startsWith("2 Lincoln Memorial Cir NW"));
        // Coming back from the search screen can change the fragment in front, so the step is
        // looked up again before reading its address.
        step(DropOffFragment.class);
        assertTrue(text(R.id.tvAddressToPickUp).startsWith("2 Lincoln Memorial Cir NW"));

        // an added stop
        h.click(R.id.tvEditExtraDestination);
        search = h.waitFor(SearchLocationActivity.class, 10000);
        search.onQueryTextChange("airport");
        ListView stops = suggestions(search);
        until("suggestions", () -> stops.getAdapter() != null && stops.getAdapter().getCount() == 1);
        stops.performItemClick(null, 0, 0);
        until("stop added", () -> b.extraDestination.size() == 1
                && String.valueOf(((Map<?, ?>) b.extraDestination.get(0)).get("address")).startsWith("2401 Smith Blvd"));
        // the reply to the change closes the app's dialog of the moment: it comes before the next step
        h.pump(1500);

        // dropped off at the new destination: the receipt waits for payment
        step(DropOffFragment.class);
        // These are three fixes, so the jump to the drop-off point is accepted before the driver
        // drops off.
        moveTo(38.8893, -77.0502);
        h.click(R.id.btnDropOff);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        step(PendingReceiptFragment.class);
        assertEquals("droppedOff", b.status);
        assertEquals(main.getString(R.string.dropped_off), title());
        assertTrue(String.valueOf(b.destination.get("address")).startsWith("2 Lincoln Memorial Cir NW"));
        // The local receipt must hold the same total that the dispatcher put on the booking.
        assertEquals(b.receipt.get("total"), DatabaseManager.getInstance(main).getReceipt(bookId).getTotal());
    }

    /**
     * The map as the screen draws it: the route in its colour through the map's centre, half way
     * from the car to the pickup, and the ETA (the car marker's title) in dark text above the car.
     */
    private static void routeAndEtaDrawn(View map) {
        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(shot));
        // The map's centre lies on the route, because the camera is framed half way along it.
        assertEquals("route", Color.parseColor("#ff3a34"), shot.getPixel(map.getWidth() / 2, map.getHeight() / 2));
        View car = titled(map);
        // The scan covers a box 40 pixels wide, centred on the car marker's pivot. It runs from 30
        // pixels above the marker's top down to its pivot. A pixel counts as dark text when it is
        // fully opaque and its red plus green is under 100. More than ten such pixels pass.
        int x = (int) (car.getX() + car.getPivotX()), dark = 0;
        for (int i = x - 20; i < x + 20; i++)
            for (int j = (int) car.getY() - 30; j < car.getY() + car.getPivotY(); j++) {
                int p = shot.getPixel(i, j);
                dark += Color.alpha(p) == 255 && Color.red(p) + Color.green(p) < 100 ? 1 : 0;
            }
        assertTrue("ETA drawn above the car", dark > 10);
    }

    /** The marker view inside the map whose marker has a title: the car's, with its ETA. */
    private static View titled(View v) {
        Object m = v.getTag();
        // The marker's tag may come from either map library, Google's or Tencent's. In both cases
        // only a marker with a title counts.
        if (m instanceof com.google.android.gms.maps.model.Marker ? ((com.google.android.gms.maps.model.Marker) m).getTitle() != null
                : m instanceof com.tencent.mapsdk.raster.model.Marker && ((com.tencent.mapsdk.raster.model.Marker) m).getTitle() != null)
            return v;
        // This is a depth-first search, and the first titled marker view found is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = titled(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void offersDeclinedRunOutAcceptedTooLateOrAssigned() {
        String declined = offer("pickup", "Union Station");
        h.waitFor(RequestActivity.class, 20000);
        h.click(R.id.btnNoThanksRequest);
        // A declined offer returns to pending on the dispatcher, and the app keeps no copy of it.
        until("declined", () -> "pending".equals(booking(declined).status) && !(h.current() instanceof RequestActivity));
        assertNull(DatabaseManager.getInstance(main).getBooking(declined));

        // The short offer interval lets the offer screen close without any tap.
        String missed = offer("pickup", "Dupont Circle", "offerInterval", 3000);
        h.waitFor(RequestActivity.class, 20000);
        until("timed out", () -> !(h.current() instanceof RequestActivity));
        assertNull(DatabaseManager.getInstance(main).getBooking(missed));

        // accepted after the dispatcher's time ran out: the app says so and drops it
        String late = offer("pickup", "Lincoln Memorial");
        h.waitFor(RequestActivity.class, 20000);
        // This moves the recorded offer time back by 60000, so the acceptance falls outside the
        // dispatcher's window.
        booking(late).offeredAt -= 60000;
        h.click(R.id.btnAcceptJob);
        until("too late", () -> h.visibleTexts(h.current()).contains(main.getString(R.string.accept_job_time_out)));
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        until("closed", () -> !(h.current() instanceof RequestActivity));
        assertNull(DatabaseManager.getInstance(main).getBooking(late));

        // a reservation the dispatcher assigns without asking: acknowledged, shown without a choice, kept
        String assigned = h.server.assign("drv1", DispatchState.map("pickup", "Union Station", "reservation", true));
        RequestActivity shown = h.waitFor(RequestActivity.class, 20000);
        // An assigned reservation gives no choice, so the accept button is not shown.
        assertFalse(shown.findViewById(R.id.btnAcceptJob).isShown());
        until("acknowledged", () -> h.server.state.acked.size() == 1);
        shadowOf(shown).clickMenuItem(android.R.id.home);
        until("closed", () -> !(h.current() instanceof RequestActivity));
        // The assigned job is kept in the local database, with status 5.
        assertEquals(5, DatabaseManager.getInstance(main).getBooking(assigned).getStatus());
        // a job to be done now is offered, not assigned
        String now = h.server.assign("drv1", DispatchState.map("pickup", "Union Station"));
        h.waitFor(RequestActivity.class, 20000);
        assertTrue(h.current().findViewById(R.id.btnAcceptJob).isShown());
        assertEquals("offered", booking(now).status);
    }

    @Test
    public void reservedJobsStartedFromTripsListNoShowAndCancel() {
        // The driver goes online first. Reservations here are accepted while booked in.
        shadowOf(main).clickMenuItem(R.id.action_bookIn);
        until("online", () -> "bookIn".equals(h.server.state.drivers.get("drv1").status));
        String reserved = offer("pickup", "Union Station", "destination", "Lincoln Memorial", "reservation", true);
        RequestActivity offer = h.waitFor(RequestActivity.class, 20000);
        // a reservation: its pickup time shows, the time and distance from the car do not
        assertTrue(offer.findViewById(R.id.tvTimeRequest).isShown());
        assertFalse(text(R.id.tvTimeRequest).isEmpty());
        assertFalse(offer.findViewById(R.id.tvTimeFromCar).isShown());
        h.click(R.id.btnAcceptJob);
        // An accepted reservation becomes confirmed rather than booked. The driver later starts it
        // from the trips list.
        until("confirmed", () -> "confirmed".equals(booking(reserved).status) && !(h.current() instanceof RequestActivity));
        main = h.waitFor(QUpMainActivity.class, 10000);
        openFromTrips(reserved);
        step(PickUpFragment.class);
        assertEquals(main.getString(R.string.confirm_reservation), title());
        h.click(R.id.startTrip);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        until("started", () -> "booked".equals(booking(reserved).status));
        step(PickUpFragment.class);
        until("title", () -> main.getString(R.string.driver_on_way).equals(title()));
        // Once started, the local booking has status 2 and is marked as started.
        assertEquals(2, DatabaseManager.getInstance(main).getBooking(reserved).getStatus());
        assertTrue(DatabaseManager.getInstance(main).getBooking(reserved).isStartTrip());

        // a second reservation: the passenger does not show
        String noShow = offer("pickup", "Dupont Circle", "reservation", true);
        h.waitFor(RequestActivity.class, 20000);
        h.click(R.id.btnAcceptJob);
        until("confirmed", () -> "confirmed".equals(booking(noShow).status) && !(h.current() instanceof RequestActivity));
        main = h.waitFor(QUpMainActivity.class, 10000);
        openFromTrips(noShow);
        step(PickUpFragment.class);
        // The same menu item opens a pop-down that offers both a quick no-show and a quick cancel.
        shadowOf(main).clickMenuItem(R.id.actionNoShow);
        h.pump(300);
        clickInPopup(R.id.btnQuickNoShow);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        until("no show", () -> "noShow".equals(booking(noShow).status) && DatabaseManager.getInstance(main).getBooking(noShow) == null);

        // a third: the driver asks to cancel it, the dispatcher agrees
        String cancelled = offer("pickup", "Lincoln Memorial", "reservation", true);
        h.waitFor(RequestActivity.class, 20000);
        h.click(R.id.btnAcceptJob);
        until("confirmed", () -> "confirmed".equals(booking(cancelled).status) && !(h.current() instanceof RequestActivity));
        main = h.waitFor(QUpMainActivity.class, 10000);
        openFromTrips(cancelled);
        step(PickUpFragment.class);
        shadowOf(main).clickMenuItem(R.id.actionNoShow);
        h.pump(300);
        clickInPopup(R.id.btnQuickCancel);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Asking to cancel only flags the request on the server and returns to the trips list. The
        // booking stays stored until the dispatcher's cancel below.
        until("cancel asked", () -> booking(cancelled).cancelRequested && content() instanceof MyTripsFragment);
        h.server.cancel(cancelled, "mDispatcher");
        until("cancelled", () -> DatabaseManager.getInstance(main).getBooking(cancelled) == null);
    }

    private void openFromTrips(String bookId) {
        // This posts event 4 to the activity, then waits for the trips list.
        main.updateFragment(new unnamed.AppEvent(4));
        until("trips", () -> content() instanceof MyTripsFragment && content().getView() != null);
        ListView trips = content().getView().findViewById(R.id.lvMyBook);
        // The list can fill after it appears, so the booking's row is awaited before it is tapped.
        until("listed", () -> position(trips, bookId) >= 0);
        trips.performItemClick(null, position(trips, bookId), 0);
    }

    private static int position(ListView list, String bookId) {
        // A missing adapter or a missing booking both give -1. Callers wait for a result of 0 or
        // more.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof RideBooking && bookId.equals(((RideBooking) list.getAdapter().getItem(i)).getBookId()))
                return i;
        return -1;
    }

    /** Taps an entry of the pop-down menu in front. */
    private void clickInPopup(int id) {
        // The tap goes to the most recently shown popup window of the application.
        shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        h.pump(100);
    }

    @Test
    public void pickupRulesAndSearchInChina() {
        // inside China the server's autocomplete answers the search, with the place in the reply
        String bookId = offer("pickup", "Union Station", "destination", "Dupont Circle");
        h.waitFor(RequestActivity.class, 20000);
        h.click(R.id.btnAcceptJob);
        step(PickUpFragment.class);
        DispatchState.Booking b = booking(bookId);

        // navigation handed to another app when the fleet offers the choice
        h.server.send("drv1", "changeConfigDrv", DispatchState.map("carHailing", true, "licensePlate", true, "standInQueue", true,
                "hardwareMeter", false, "format24Hour", true, "multipleOptions", 1, "googleAddress", 0,
                "arrive", DispatchState.map("value", 300, "isLimited", false), "showEnterCard", true));
        // The config message is processed asynchronously, so the test waits until the local
        // setting reads multipleOptions 1 before tapping navigation.
        until("choice", () -> DatabaseManager.getInstance(main).checkMultiNavigation() == 1);
        h.click(R.id.btnNavigation);
        until("chooser", () -> h.dialog() instanceof android.support.v7.app.AlertDialog);
        android.widget.ListView options = ((android.support.v7.app.AlertDialog) h.dialog()).getListView();
        // The chooser's second entry hands navigation to another app. Its intent must carry the
        // pickup's latitude after daddr=.
        options.performItemClick(null, 1, 1);
        until("maps", () -> !h.toSystem.isEmpty() && String.valueOf(h.toSystem.get(h.toSystem.size() - 1).getData()).contains("daddr="
                + ((double[]) b.pickup.get("geo"))[1]));

        h.click(R.id.btnArrived);
        arrived(b.bookId);
        h.click(R.id.containPickUp);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        step(DropOffFragment.class);

        // the device is in China (Beijing)
        moveTo(39.9042, 116.4074);
        // The search below depends on the app placing the device in China, so that is confirmed
        // before opening it.
        until("in China", () -> LocationHelper.getInstance(main).isInChina());
        h.click(R.id.tvEditToDrop);
        SearchLocationActivity search = h.waitFor(SearchLocationActivity.class, 10000);
        search.onQueryTextChange("union");
        ListView places = suggestions(search);
        until("suggestions", () -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        until("destination changed", () -> String.valueOf(b.destination.get("address")).startsWith("50 Massachusetts Ave NE"));

        // a second job offered while the first is on board: arriving there is refused
        String second = offer("pickup", "Lincoln Memorial");
        h.waitFor(RequestActivity.class, 20000);
        h.click(R.id.btnAcceptJob);
        step(PickUpFragment.class);
        h.click(R.id.btnArrived);
        until("refused", () -> h.visibleTexts(h.current()).contains(main.getString(R.string.error_arrived)));
        // The refusal leaves the second booking booked on the server and not arrived locally.
        assertEquals("booked", booking(second).status);
        assertFalse(DatabaseManager.getInstance(main).getBooking(second).isArrived());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void navigationInChinaOnTencentMap() {
        // the fleet's new settings let the map follow the country; the driver opens the app again, in Beijing
        fleet.switchMap = true;
        // The settings revision is raised together with switchMap before the app restarts, and the
        // test then waits until the local database reports switchMap.
        fleet.rev++;
        h.restart();
        main = h.waitFor(QUpMainActivity.class, 30000);
        until("setting fetched", () -> DatabaseManager.getInstance(main).isSwitchMap());
        moveTo(39.9042, 116.4074);
        // The pickup is given as a latitude,longitude string. The midpoint below is computed from
        // it and the device's position.
        offer("pickup", "39.9163,116.3972");
        h.waitFor(RequestActivity.class, 20000);
        h.click(R.id.btnAcceptJob);
        step(PickUpFragment.class);
        h.click(R.id.btnNavigation);
        NavigationActivity nav = h.waitFor(NavigationActivity.class, 10000);
        // the next fix picks the map: Tencent's, in China
        h.gpsFix(39.9042, 116.4074);
        LatLng mid = new LatLng((39.9042 + 39.9163) / 2, (116.4074 + 116.3972) / 2);
        until("route on Tencent's map", () -> {
            LatLng t = ((QUpMap) nav.findViewById(R.id.map)).target();
            // Both conditions must hold: the map fragment is Tencent's, and the camera sits on the
            // route's midpoint.
            return nav.getSupportFragmentManager().findFragmentById(R.id.map) instanceof unnamed.TencentMapFragment
                    && t != null && Math.abs(t.latitude - mid.latitude) < 1e-4 && Math.abs(t.longitude - mid.longitude) < 1e-4;
        });
        routeAndEtaDrawn(nav.findViewById(R.id.map));
    }
}
