/*
 * Exercises taking payment for a dropped-off trip under Robolectric, from app start against the
 * dispatch server in AppHarness. droppedOffTrip seeds a priced, dropped-off booking for drv1
 * before sign-in, so sign-in brings up the pending receipt that pendingReceipt finds by searching
 * the current activity's fragments. The tests press payment buttons on that fragment, confirm the
 * dialog DialogHelper holds in a static field, and then check the server's ticket, the
 * payment-completed screen and the receipts left on the device. Some tests also push server
 * messages or cut the server off to see how the screens react.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import com.mivitra.taxidriver.AppHarness;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dispatchstub.DispatchState;
import unnamed.DatabaseManager;
import unnamed.DialogHelper;
import unnamed.MenuAdapter;
import unnamed.NumberFormatter;
import unnamed.Receipt;

/**
 * Taking the payment of a dropped-off trip, from the app's start against the dispatch stand-in:
 * the pending receipt and its payment methods, paying, and the payment-completed screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** A trip of the seeded driver (more of the dispatcher's spec) that the stand-in holds as dropped off, priced: its bookId. */
    private String droppedOffTrip(Object... more) {
        // Builds the trip spec, adds the extra key and value pairs, offers it to drv1, then fills
        // in the finished-trip fields itself.
        DispatchState s = h.server.state;
        Map<String, Object> spec = DispatchState.map("pickup", "Union Station", "destination", "Lincoln Memorial");
        // The extra pairs are put after the defaults, so they can add keys or override pickup and
        // destination.
        spec.putAll(DispatchState.map(more));
        String bookId = h.server.offer("drv1", spec);
        // Locked on the shared state so that these fields change as one step relative to any other
        // code that synchronizes on the same object.
        synchronized (s) {
            DispatchState.Booking b = s.bookings.get(bookId);
            b.driverId = "drv1";
            // Pickup is set 600000 ms, that is 10 minutes, before drop-off.
            b.pickedUpAt = System.currentTimeMillis() - 600000;
            b.droppedOffAt = System.currentTimeMillis();
            b.receipt = s.price(b, s.fleets.get(b.fleetId), 5000, 600);
            b.status = "droppedOff";
        }
        return bookId;
    }

    /** The pending receipt shown on the main screen once it is bound to its receipt. */
    private PendingReceiptFragment pendingReceipt() {
        // A one-element array lets the polling lambda hand back the fragment it found.
        PendingReceiptFragment[] found = new PendingReceiptFragment[1];
        assertTrue("no pending receipt shown", h.pumpUntil(() -> {
            found[0] = find(h.current() instanceof FragmentActivity
                    ? ((FragmentActivity) h.current()).getSupportFragmentManager().getFragments() : null);
            // A fragment that is found but not yet bound to its receipt does not count, so callers
            // can use getReceipt at once.
            return found[0] != null && found[0].getReceipt() != null;
        }, 30000));
        return found[0];
    }

    private static PendingReceiptFragment find(List<Fragment> fragments) {
        if (fragments != null)
            for (Fragment f : fragments) {
                // Depth-first: the first resumed PendingReceiptFragment is returned, and child
                // managers are searched only for fragments that are added.
                if (f instanceof PendingReceiptFragment && f.isResumed())
                    return (PendingReceiptFragment) f;
                PendingReceiptFragment child = f.isAdded() ? find(f.getChildFragmentManager().getFragments()) : null;
                if (child != null)
                    return child;
            }
        return null;
    }

    /** Presses the confirming button of the dialog DialogHelper shows. */
    private void confirm() {
        assertTrue("no dialog", h.pumpUntil(() -> {
            // DialogHelper keeps its current dialog in a private static field, read by reflection;
            // the wait ends once it is an AlertDialog that is showing.
            Object d = ReflectionHelpers.getStaticField(DialogHelper.class, "dialog");
            return d instanceof AlertDialog && ((AlertDialog) d).isShowing();
        }, 5000));
        Dialog d = ReflectionHelpers.getStaticField(DialogHelper.class, "dialog");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.pump(50);
    }

    private String text(int res, Object... args) {
        return h.app.getString(res, args);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cashPaymentOfADroppedOffTrip() {
        String bookId = droppedOffTrip();
        h.signIn();
        PendingReceiptFragment pending = pendingReceipt();
        assertEquals(bookId, pending.getReceipt().getBookId());
        // Read before paying so it can be compared with the total on the completed screen.
        String total = pending.tvTotalReceipt.getText().toString();

        pending.mButtonPayCash.performClick();
        confirm();
        PaymentCompletedActivity done = h.waitFor(PaymentCompletedActivity.class, 30000);
        assertEquals(total, done.tvTotal.getText().toString());
        assertEquals(text(R.string.you_get_paid_by_cash), done.tvPaymentMethod.getText().toString());
        DispatchState.Booking b = h.server.state.bookings.get(bookId);
        assertEquals("Cash", b.ticket.get("paidBy"));
        // Once paid, the receipt no longer exists in the local database.
        assertNull("paid receipts leave the device", DatabaseManager.getInstance(h.app).getReceipt(bookId));
        // the receipt goes to the passenger by itself
        assertTrue(h.pumpUntil(() -> !h.server.state.mails.isEmpty(), 10000));
        Map<String, Object> mail = h.server.state.mails.get(0);
        assertEquals("anna.lee@mail.test", mail.get("email"));
        // manual is false for the mail sent on its own, and true for one the driver asks for.
        assertEquals(false, mail.get("manual"));

        done.findViewById(R.id.btnDone).performClick();
        h.waitFor(QUpMainActivity.class, 10000);
        // Pressing Done without touching the rating is expected to leave like set to true on the
        // ticket.
        assertTrue("rated", h.pumpUntil(() -> Boolean.TRUE.equals(b.ticket.get("like")), 10000));
    }

    /**
     * The fleet's fees in the subtotal dialog: those of the trip (an airport pickup with meet &amp; greet,
     * rush hour, a service) and those the driver adds; the passenger pays by the fleet's QR code and the
     * fees reach the ticket.
     */
    @Test
    public void feesInTheSubtotalDialogThenPaidByQrCode() {
        DispatchState.Fleet fleet = h.server.state.fleets.get("demofleet");
        // A rush window from hour 0 to 24 covers the whole day, so the surcharge applies whenever
        // the test runs.
        fleet.rushHourFrom = 0;
        fleet.rushHourTo = 24;
        String bookId = droppedOffTrip("flightInfo", DispatchState.map("type", 1, "ident", "UAL100"),
                "services", Arrays.asList("Child seat"));
        h.signIn();
        PendingReceiptFragment pending = pendingReceipt();
        pending.getView().findViewById(R.id.imEdiSubTotal).performClick();
        h.pump(100);
        AlertDialog fares = (AlertDialog) ShadowDialog.getLatestDialog();
        // fare 13.50: 10 % rush hour, airport 4.00, meet driver 5.00, child seat 2.50
        assertEquals(NumberFormatter.roundNumber("USD", 1.35), ((TextView) fares.findViewById(R.id.tvRushHour)).getText().toString());
        assertEquals(NumberFormatter.roundNumber("USD", 4.0), ((TextView) fares.findViewById(R.id.tvAirport)).getText().toString());
        assertEquals(NumberFormatter.roundNumber("USD", 5.0), ((TextView) fares.findViewById(R.id.tvMeetDriver)).getText().toString());
        assertEquals(NumberFormatter.roundNumber("USD", 2.5), ((TextView) fares.findViewById(R.id.tvAddlServicesFee)).getText().toString());
        // the driver adds heavy traffic (2.00), other fees and a toll
        ((CheckBox) fares.findViewById(R.id.chbHeavyTraffic)).setChecked(true);
        ((EditText) fares.findViewById(R.id.edtOtherFee)).setText("300");
        ((EditText) fares.findViewById(R.id.edtTollFee)).setText("200");
        fares.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.pump(100);
        // 13.50 + 1.35 + 4.00 + 5.00 + 2.50 + 2.00 + 3.00 + 2.00 gives the 33.35 subtotal.
        assertEquals(NumberFormatter.roundNumber("USD", 33.35), pending.tvSubTotal.getText().toString());

        pending.mButtonQRCode.performClick();
        h.pump(100);
        AlertDialog qr = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("[Demo Cabs Pay]", ((TextView) qr.findViewById(R.id.tvQrName)).getText().toString());
        // The QR image loads asynchronously, so the test waits for its drawable.
        assertTrue("QR image", h.pumpUntil(() -> ((ImageView) qr.findViewById(R.id.imvQRcode)).getDrawable() != null, 20000));
        qr.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.waitFor(PaymentCompletedActivity.class, 30000);
        Map<String, Object> ticket = h.server.state.bookings.get(bookId).ticket;
        assertEquals("QR Code", ticket.get("paidBy"));
        // Each row pairs a ticket key with the amount the dialog showed or the driver added; the
        // key doubles as the failure message.
        Object[][] fees = {{"rushHour", 1.35}, {"airportSurcharge", 4.0}, {"meetDriverFee", 5.0}, {"serviceFee", 2.5},
                {"heavyTraffic", 2.0}, {"otherFees", 3.0}, {"tollFee", 2.0}};
        for (Object[] fee : fees)
            assertEquals((String) fee[0], (double) fee[1], ((Number) ticket.get(fee[0])).doubleValue(), 0.001);
    }

    @Test
    public void payByCardTypedInTheApp() {
        String bookId = droppedOffTrip();
        h.signIn();
        PendingReceiptFragment pending = pendingReceipt();
        // the fleet takes credit cards and lets the driver type one in
        assertEquals(View.VISIBLE, pending.mButtonPayInput.getVisibility());
        pending.mButtonPayInput.performClick();
        InputCCActivity input = h.waitFor(InputCCActivity.class, 10000);
        // The form opens with the passenger's name already filled in as card holder.
        assertEquals("Anna Lee", input.mHolderEt.getText().toString());

        // the driver taps Pay before typing the card: nothing is sent
        shadowOf(input).clickMenuItem(R.id.action_pay_card);
        h.pump(300);
        assertEquals(text(R.string.error_card_info), toast());
        // The booking is still droppedOff, so the server received no payment.
        assertEquals("droppedOff", h.server.state.bookings.get(bookId).status);

        typeCardAndPay(input, bookId);
    }

    /** Types a card in the form, pays, and checks that the payment result shows and the card paid the ticket. */
    private void typeCardAndPay(InputCCActivity input, String bookId) {
        input.mCardEt.setText("4111111111111111");
        // The expiry is month 12 of the year two ahead, as its last two digits.
        input.mMonthYearEt.setText("12" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 2));
        input.mCvvEt.setText("123");
        shadowOf(input).clickMenuItem(R.id.action_pay_card);
        PaymentCompletedActivity done = h.waitFor(PaymentCompletedActivity.class, 30000);
        assertEquals(text(R.string.you_get_paid_by_personal_card), done.tvPaymentMethod.getText().toString());
        Map<String, Object> ticket = h.server.state.bookings.get(bookId).ticket;
        assertEquals("Credit", ticket.get("paidBy"));
        // The mask keeps the last four of the 16 digits, with 12 X characters before them.
        assertEquals("XXXXXXXXXXXX1111", ticket.get("cardMask"));
    }

    @Test
    public void payByCardThroughTheGatewayTheServerNames() {
        // Turning on multiGateway sends the card through the gateway path; the same form and
        // checks must still pass.
        h.server.state.fleets.get("demofleet").multiGateway = true;
        String bookId = droppedOffTrip();
        h.signIn();
        pendingReceipt().mButtonPayInput.performClick();
        typeCardAndPay(h.waitFor(InputCCActivity.class, 10000), bookId);
    }

    @Test
    public void passengerPaysOnDispatcherSideThenSignsAndIsRated() {
        String bookId = droppedOffTrip();
        h.signIn();
        pendingReceipt();
        // Completing on the server side with payment 1 returns true once the driver is connected,
        // and the app opens the completed screen on its own.
        assertTrue(h.server.complete(bookId, 1));
        PaymentCompletedActivity done = h.waitFor(PaymentCompletedActivity.class, 20000);
        assertEquals(text(R.string.you_get_paid_by_personal_card), done.tvPaymentMethod.getText().toString());
        DispatchState.Booking b = h.server.state.bookings.get(bookId);

        // the fleet asks for the passenger's signature
        assertEquals(View.VISIBLE, done.btnTravelerSignature.getVisibility());
        done.btnTravelerSignature.performClick();
        SignatureActivity sign = h.waitFor(SignatureActivity.class, 10000);
        // with the server out of reach the save fails: the screen is let go, and saving again works
        h.serverDown();
        sign.findViewById(R.id.btnSave).performClick();
        assertTrue("progress closed", h.pumpUntil(() -> h.dialog() == null, 30000));
        h.serverUp();
        sign.findViewById(R.id.btnSave).performClick();
        h.waitFor(PaymentCompletedActivity.class, 20000);
        // The signature is stored on the server under signatures/<bookId>.png.
        assertNotNull(h.server.state.images.get("signatures/" + bookId + ".png"));

        // a dislike needs a reason
        done.mRadioGroup.check(R.id.rbDislike);
        done.findViewById(R.id.btnDone).performClick();
        h.pump(300);
        assertEquals(text(R.string.error_input_feed_back), toast());
        // Without a comment the dislike is refused with a toast; the screen stays current, and
        // Back does not finish it either.
        assertSame(done, h.current());
        done.onBackPressed();
        h.pump(300);
        assertFalse(done.isFinishing());
        done.edtComment.setText("Late pickup");
        done.findViewById(R.id.btnDone).performClick();
        h.waitFor(QUpMainActivity.class, 10000);
        // With a comment the feedback goes through: like becomes false and the comment is stored
        // on the ticket.
        assertTrue(h.pumpUntil(() -> Boolean.FALSE.equals(b.ticket.get("like")), 10000));
        assertEquals("Late pickup", b.ticket.get("comment"));
    }

    @Test
    public void closedReceiptIsListedShownAndMailedAgain() {
        String bookId = droppedOffTrip();
        // Before sign-in the call returns false, yet the assertions below still expect the trip as
        // a closed receipt with a ticket.
        assertFalse("driver not connected yet", h.server.complete(bookId, 0));
        QUpMainActivity main = h.signIn();
        // Drawer entry id 4 opens the screen that carries the receipt button.
        main.onItemMenuClick(((MenuAdapter) main.mDrawerList.getAdapter()).getPositionById(4));
        h.pump(300);
        main.findViewById(R.id.btnReceipt).performClick();
        ReceiptActivity list = h.waitFor(ReceiptActivity.class, 10000);
        ListView rows = list.findViewById(R.id.lvReceipts);
        assertTrue(h.pumpUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 20000));
        rows.performItemClick(null, 0, 0);
        ReceiptDetailActivity detail = h.waitFor(ReceiptDetailActivity.class, 10000);
        Map<String, Object> ticket = h.server.state.bookings.get(bookId).ticket;
        // The detail total must equal the server ticket's total, formatted as the app formats it.
        assertEquals(NumberFormatter.roundNumber("USD", (double) ticket.get("total")),
                ((TextView) detail.findViewById(R.id.tvTotalCloseReceipt)).getText().toString());

        // a mistyped address is refused on the device
        sendReceiptTo(detail, "anna.lee-at-mail.test");
        // The address without an at sign is refused by the toast, and the server gets no mail.
        assertEquals(text(R.string.invalidate_email), toast());
        assertEquals(0, h.server.state.mails.size());
        sendReceiptTo(detail, "anna@mail.test");
        assertTrue(h.pumpUntil(() -> text(R.string.send_receipt_ok, "anna@mail.test").equals(toast()), 10000));
        // A driver-sent mail is flagged manual and names the booking.
        assertEquals(true, h.server.state.mails.get(0).get("manual"));
        assertEquals(bookId, h.server.state.mails.get(0).get("bookId"));
    }

    private void sendReceiptTo(ReceiptDetailActivity detail, String email) {
        shadowOf(detail).clickMenuItem(R.id.action_email_receipt);
        h.pump(100);
        // The email dialog is DialogHelper's static dialog, so its address field is reached
        // through that field.
        AlertDialog d = ReflectionHelpers.getStaticField(DialogHelper.class, "dialog");
        ((EditText) d.findViewById(R.id.edtEmailTo)).setText(email);
        confirm();
        h.pump(300);
    }

    /**
     * The payment methods follow the receipt (direct billing, prepaid) and otherwise the fleet's
     * settings; the totals follow the driver's edits; a payment the server refuses leaves the
     * receipt open with its reason.
     */
    @Test
    public void paymentMethodsTotalsAndRefusals() {
        // no rush hour: the totals below are the fare's
        h.server.state.fleets.get("demofleet").rushHourSurcharge = 0;
        // With the rush surcharge at zero, the sums worked out in the comments below hold exactly.
        String bookId = droppedOffTrip();
        h.signIn();
        PendingReceiptFragment pending = pendingReceipt();
        Receipt receipt = pending.getReceipt();
        // fleet: cash and credit, enter card allowed; no card on file on this receipt
        assertEquals(View.VISIBLE, pending.mButtonPayCash.getVisibility());
        assertEquals(View.VISIBLE, pending.mButtonPayInput.getVisibility());
        assertEquals(View.GONE, pending.mButtonCustomerPay.getVisibility());
        assertEquals(View.GONE, pending.btnDirectBilling.getVisibility());
        // The payment type is changed on the bound receipt and the private bindReceipt is called
        // by reflection, so the buttons are redrawn for type 5 and then for type 7.
        receipt.setPaymentType(5);
        ReflectionHelpers.callInstanceMethod(pending, "bindReceipt");
        assertEquals(View.VISIBLE, pending.btnDirectBilling.getVisibility());
        assertEquals(View.GONE, pending.mButtonPayCash.getVisibility());
        receipt.setPaymentType(7);
        ReflectionHelpers.callInstanceMethod(pending, "bindReceipt");
        assertEquals(View.VISIBLE, pending.btnPrePaid.getVisibility());
        assertEquals(View.GONE, pending.btnDirectBilling.getVisibility());

        // a typed fare below the fleet's minimum is raised to it; a typed tip adds to the total
        pending.editBasicFare.setText("250");
        h.pump(100);
        assertEquals(2.5, receipt.getFare(), 0.001);
        assertEquals(View.VISIBLE, pending.tvSubTotalMinimum.getVisibility());
        assertEquals(NumberFormatter.roundNumber("USD", 7.0), pending.tvSubTotal.getText().toString());
        pending.editTip.setText("500");
        h.pump(100);
        // 7.00 + tip 5.00 + tax 5 % 0.35 + tech fee 0.50 + booking fee 1.00
        assertEquals(NumberFormatter.roundNumber("USD", 13.85), pending.tvTotalReceipt.getText().toString());
        // the fare edited in the subtotal dialog comes back to the receipt
        pending.getView().findViewById(R.id.imEdiSubTotal).performClick();
        h.pump(100);
        AlertDialog fares = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) fares.findViewById(R.id.edtFare)).setText("1500");
        fares.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.pump(100);
        assertEquals(View.GONE, pending.tvSubTotalMinimum.getVisibility());
        // 15.00 + 5.00 + 0.75 + 0.50 + 1.00
        assertEquals(NumberFormatter.roundNumber("USD", 22.25), pending.tvTotalReceipt.getText().toString());

        // prepaid balance short: the driver is offered the fleet's methods again
        h.server.send("drv1", "completeResult", DispatchState.map("returnCode", 451, "bookId", bookId));
        confirm();
        assertEquals(View.VISIBLE, pending.mButtonPayCash.getVisibility());
        assertEquals(View.GONE, pending.btnPrePaid.getVisibility());
        // another refusal is shown with the server's reason, and the receipt stays
        h.server.send("drv1", "completeResult", DispatchState.map("returnCode", 500, "bookId", bookId, "message", "gateway down"));
        // The refusal's server message must appear in parentheses at the end of the dialog text.
        assertTrue(h.pumpUntil(() -> {
            Object d = ReflectionHelpers.getStaticField(DialogHelper.class, "dialog");
            TextView message = d instanceof AlertDialog ? ((AlertDialog) d).findViewById(android.R.id.message) : null;
            return message != null && message.getText().toString().endsWith("(gateway down)");
        }, 10000));
        // The same fragment instance is still the pending receipt, and the receipt is still stored
        // on the device.
        assertSame(pending, pendingReceipt());
        assertNotNull(DatabaseManager.getInstance(h.app).getReceipt(bookId));
    }
}
