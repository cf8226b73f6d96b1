/*
 * Renders adapter rows in Robolectric against a FrameLayout parent and reads the views back:
 * section headers over trips, HTML inbox messages, a single-choice plate list, switchable service
 * fees and receipts. The filter helper starts an asynchronous filter and then repeatedly idles the
 * main looper, so the filter's results are delivered before the next assertion.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.rider.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * What the list adapters show for an item and how they map and filter their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiAdaptersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ViewGroup parent = new FrameLayout(app);

    /**
     * Only the status is set, which is all SectionAdapter groups on here.
     */
    private static RideBooking booking(int status) {
        RideBooking booking = new RideBooking();
        booking.setStatus(status);
        return booking;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Accepts either kind of bold: a bold typeface style or the paint's fake-bold flag.
     */
    private static boolean isBold(TextView view) {
        return (view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0) || view.getPaint().isFakeBoldText();
    }

    /**
     * Filter results are posted to the main looper, so it is idled every 10 ms for at most 200
     * rounds (about 2 s). If the listener never fires, the method returns quietly and the count
     * assertions that follow fail instead.
     */
    private static void filter(Filterable adapter, String query) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        adapter.getFilter().filter(query, count -> done.countDown());
        for (int i = 0; i < 200 && done.getCount() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sectionsHeadEachRunOfStatusAndClicksGetTheTripPosition() {
        TripListAdapter trips = new TripListAdapter(app);
        trips.add(booking(RideBooking.BOOKED));
        trips.add(booking(RideBooking.BOOKED));
        trips.add(booking(RideBooking.CONFIRM));
        SectionAdapter sections = new SectionAdapter(LayoutInflater.from(app), trips);

        // Three trips in two runs of status give 2 headers + 3 trips = 5 rows: header 0, trips
        // 1–2, header 3, trip 4.
        assertEquals(5, sections.getCount());
        assertTrue(sections.isSection(0));
        assertTrue(sections.isSection(3));
        assertFalse(sections.isEnabled(3));
        assertEquals(app.getString(R.string.driver_on_way), ((TextView) sections.getView(0, null, parent)).getText().toString());
        // For a header row, getItem returns the section title string rather than a booking.
        assertEquals(app.getString(R.string.confirm_reservation), sections.getItem(3));

        int[] clicked = {-1};
        sections.setOnItemClickListener((p, v, position, id) -> clicked[0] = position);
        // Row 4 is reported to the listener as trip 2, its row minus the two headers above it;
        // clicking header row 3 reaches no listener.
        sections.onItemClick(null, null, 4, 0);
        assertEquals(2, clicked[0]);
        clicked[0] = -1;
        sections.onItemClick(null, null, 3, 0);
        assertEquals("a header is not a trip", -1, clicked[0]);

        // a trip added to the linked adapter after another status starts a new section
        trips.add(booking(RideBooking.BOOKED));
        // Headers follow runs, not distinct statuses: BOOKED, BOOKED, CONFIRM, BOOKED gives
        // headers at 0, 3 and 5, so 7 rows.
        assertEquals(7, sections.getCount());
        assertTrue(sections.isSection(5));

        sections.makeSectionInvisibleIfFirstInList(3);
        // Only the header at the given position is drawn INVISIBLE; the header at 0 stays VISIBLE.
        assertEquals(View.INVISIBLE, sections.getView(3, null, parent).getVisibility());
        assertEquals(View.VISIBLE, sections.getView(0, null, parent).getVisibility());
    }

    @Test
    public void inboxRowsShowPlainTextBoldWhileUnreadAndFilterOnIt() throws InterruptedException {
        List<Inbox> messages = new Gson().fromJson(
                "[{\"_id\":\"1\",\"content\":\"<p>Airport <b>closed</b></p>\",\"read\":false},"
                        + "{\"_id\":\"2\",\"content\":\"<p>New fares</p>\",\"read\":true}]",
                new TypeToken<List<Inbox>>() {}.getType());
        InboxAdapter inbox = new InboxAdapter(app, R.layout.inbox_item, messages);

        TextView unread = (TextView) inbox.getView(0, null, parent).findViewById(R.id.tvInboxContent);
        // The row shows the content with its HTML tags removed, and an unread message is shown
        // bold.
        assertEquals("Airport closed", unread.getText().toString());
        assertTrue(isBold(unread));
        TextView read = (TextView) inbox.getView(1, null, parent).findViewById(R.id.tvInboxContent);
        assertFalse(isBold(read));

        // Matching ignores case: "AIRPORT" keeps only the message with "Airport closed". An empty
        // query brings back both.
        filter(inbox, "AIRPORT");
        assertEquals(1, inbox.getCount());
        assertEquals("1", inbox.getItem(0).get_id());
        filter(inbox, "");
        assertEquals(2, inbox.getCount());
    }

    @Test
    public void plateRowsShowTheChoiceWhichTapsAndFiltersKeep() throws InterruptedException {
        List<VehicleRecord> cars = new Gson().fromJson(
                "[{\"_id\":\"a\",\"plateNumber\":\"ABC 123\",\"vhcId\":\"7\",\"type\":{\"name\":\"Sedan\"}},"
                        + "{\"_id\":\"b\",\"plateNumber\":\"XYZ 9\"}]",
                new TypeToken<List<VehicleRecord>>() {}.getType());
        PlateNumberAdapter plates = new PlateNumberAdapter(app);
        // The selection is set by _id before the items arrive, and is resolved when they are
        // added: "b" sits at index 1.
        plates.setSelectedVehicleId("b");
        plates.addAll(cars);
        assertEquals(1, plates.getSelectedPosition());

        View row = plates.getView(0, null, parent);
        assertEquals("ABC 123", text(row, R.id.tvPlateNumberItem));
        // The type line is built as type name, " - ", then vhcId.
        assertEquals("Sedan - 7", text(row, R.id.tvVehicleTypeItem));
        assertFalse(((RadioButton) row.findViewById(R.id.rbPlateNumberItem)).isChecked());
        // Tapping a row makes its vehicle the selection, moving it from "b" to "a".
        row.performClick();
        assertEquals("a", plates.getSelectedVehicle().get_id());

        // getSelectedPosition is the index in the filtered rows: 0 when "a" is the only match, -1
        // when "a" is filtered out. The chosen vehicle itself is kept through both filters.
        filter(plates, "7-abc");
        assertEquals(1, plates.getCount());
        assertEquals(0, plates.getSelectedPosition());
        filter(plates, "xyz");
        assertEquals(-1, plates.getSelectedPosition());
        assertEquals("the choice outlives the filter", "a", plates.getSelectedVehicle().get_id());
        filter(plates, "");
        assertEquals(2, plates.getCount());

        // An id that matches no loaded vehicle leaves no selection.
        plates.setSelectedVehicleId("gone");
        assertNull(plates.getSelectedVehicle());
    }

    @Test
    public void serviceTotalCountsSwitchedOnServicesAndSavesOnlyOnRequest() {
        ServiceFeeAdapter fees = new ServiceFeeAdapter(app);
        fees.setCurrencyISO("USD");
        fees.addAll(Service.get("[{\"name\":\"Child seat\",\"fee\":5,\"active\":true},"
                + "{\"name\":\"Luggage\",\"fee\":2.5,\"active\":false}]"));
        // The total counts only active services: Child seat 5 is on and Luggage 2.5 is off, giving
        // 5.0.
        assertEquals(5.0, fees.getTotal(), 1e-9);

        View row = fees.getView(1, null, parent);
        CheckBox box = (CheckBox) row.findViewById(R.id.cbServiceName);
        assertEquals("Luggage", box.getText().toString());
        // The fee is shown with two decimals, 2.5 as "2.50".
        assertTrue(text(row, R.id.tvServiceFee).contains("2.50"));
        // Ticking Luggage raises the total to 5 + 2.5 = 7.5. The Service object keeps active
        // false, while getServices already reports the change.
        box.performClick();
        assertEquals(7.5, fees.getTotal(), 1e-9);
        assertFalse("not written before saving", fees.getItem(1).isActive());
        assertTrue(fees.getServices().get(1).isActive());
    }

    @Test
    public void receiptRowShowsBookingPassengerRouteAndTotal() {
        ReceiptAdapter receipts = new ReceiptAdapter(app);
        receipts.add(new Gson().fromJson("{\"bookId\":\"1024\",\"customerName\":\"Ann Lee\",\"pickup\":\"1 Main St\","
                + "\"destination\":\"Airport\",\"total\":23.5,\"currencyISO\":\"USD\"}", Receipt.class));
        View row = receipts.getView(0, null, parent);
        // The booking id is shown with a "#" prefix, the route as pickup, " → ", destination, and
        // the total with two decimals.
        assertEquals("#1024", text(row, R.id.tvReceiptBookId));
        assertEquals("Ann Lee", text(row, R.id.tvReceiptCustomer));
        assertEquals("1 Main St → Airport", text(row, R.id.tvReceiptRoute));
        assertTrue(text(row, R.id.tvReceiptTotal).contains("23.50"));
    }
}
