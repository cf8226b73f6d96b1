/*
 * Exercises the app's hardware-meter screen end to end under Robolectric, against the dispatch
 * server held in AppHarness, with one bonded Bluetooth device set up before each test. setUp
 * clears BaseDriverActivity's static meter and trip flags, turns on the fleet's hardwareMeter flag
 * and registers the device; chooseMeter then walks the drawer, the meter-kind radio button and the
 * device list to connect to it. The Centrodyne test feeds trip states to the app as local
 * broadcasts through meterTurns. The Pulsar tests read what the app writes from the RFCOMM
 * socket's shadow sink with available and read, and feed replies into the socket's input feeder.
 * Each test signs in before it opens the meter screen or waits on the meter link.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.AppHarness;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import ca.centrodyne.meter.enums.MeterState;
import dispatchstub.DispatchState;
import unnamed.AppPreferences;
import unnamed.BaseDriverActivity;
import unnamed.DatabaseManager;
import unnamed.MenuAdapter;
import unnamed.NumberFormatter;
import unnamed.Receipt;
import unnamed.RideBooking;

/**
 * The hardware meter from the drawer: picking the Bluetooth meter, connecting the Centrodyne and
 * the Pulsar meter, the meter's trip states driving hailing and drop-off with the meter's fare,
 * the lost link and the inactivity kick-out that disables the meter.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterJobsTest {
    /**
     * The bonded device's address; the device list row, the stored meter address and every socket
     * lookup in the tests must all use this same value.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    private AppHarness h;
    private DispatchState.Driver driver;

    @Before
    public void setUp() {
        // These statics outlive a single test and the assertions read them directly, so each test
        // clears them instead of inheriting a previous test's meter status or trip.
        BaseDriverActivity.currentHWStatus = false;
        BaseDriverActivity.carInfoTrip = null;
        BaseDriverActivity.isProcessingHailing = BaseDriverActivity.isProcessingReceipt = BaseDriverActivity.isProcessingDropOff = false;
        // Clears shadow Bluetooth device state that a previous test left behind, before the device
        // below is configured again.
        ShadowBluetoothDevice.reset();
        h = AppHarness.start();
        // The flag is set on the seeded fleet before any sign-in, so the session that sign-in
        // loads already carries it.
        h.server.state.fleets.get("demofleet").hardwareMeter = true;
        driver = h.server.state.drivers.get("drv1");
        // Grants the runtime Bluetooth permissions up front, so the app's permission checks pass
        // without a permission dialog.
        shadowOf(h.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A single bonded device named "Pulsar P1"; the device list shows it as its only row, name
        // and address on two lines, which chooseMeter checks before tapping it.
        BluetoothDevice meter = adapter.getRemoteDevice(ADDRESS);
        shadowOf(meter).setName("Pulsar P1");
        shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** Drawer, Hardware meter; the kind chosen; Select meter, the paired meter tapped in the list. */
    private HardwareMeterFragment chooseMeter(QUpMainActivity main, int kind) {
        // Drawer menu id 6 leads to HardwareMeterFragment, which the next line waits for.
        openFromDrawer(main, 6);
        assertTrue(h.pumpUntil(() -> content(main) instanceof HardwareMeterFragment, 5000));
        h.click(kind);
        h.click(R.id.btnSelectMeter);
        // Tapping Select meter opens DeviceListActivity; picking a row returns to the main
        // activity, and the fragment shown then is what the caller gets back.
        DeviceListActivity list = h.waitFor(DeviceListActivity.class, 5000);
        ListView devices = list.findViewById(R.id.lvDevices);
        assertEquals("Pulsar P1\n" + ADDRESS, devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        h.waitFor(QUpMainActivity.class, 5000);
        return (HardwareMeterFragment) content(main);
    }

    private void openFromDrawer(QUpMainActivity main, int menuId) {
        // performItemClick takes a list position, so the menu id is turned into a position through
        // the adapter first.
        int position = ((MenuAdapter) main.mDrawerList.getAdapter()).getPositionById(menuId);
        main.mDrawerList.performItemClick(null, position, position);
    }

    private static Fragment content(QUpMainActivity main) {
        // Returns whatever fragment is in content_frame, or null while none has been added.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String meterState(QUpMainActivity main) {
        // The connection text the meter screen shows, read fresh on every call so pumpUntil can
        // poll it.
        return ((TextView) main.findViewById(R.id.tvMeterState)).getText().toString();
    }

    /** The Centrodyne meter's own broadcast of its trip state (money in cents). */
    private void meterTurns(MeterState state, int totalFareCents) {
        // The extras carry the numeric state value and the fare in cents, so 1850 arrives as
        // 18.50; the 50 ms pump lets the registered receivers run before the caller checks
        // anything.
        LocalBroadcastManager.getInstance(h.app).sendBroadcast(new Intent("centrodyne.receivedMeterState")
                .putExtra("ACTIVE_STATE", state.getValue()).putExtra("TOTAL_FARE", totalFareCents).putExtra("EXTRAS", 0));
        h.pump(50);
    }

    @Test
    public void centrodyneMeterHiredHailsAndTimeOffDropsOffWithTheMetersFare() {
        // Set to true first so the next assertion can see sign-in itself report the meter as not
        // connected.
        driver.hwMeterConnected = true;
        QUpMainActivity main = h.signIn();
        assertTrue("sign-in reports the meter as not connected", h.pumpUntil(() -> !driver.hwMeterConnected, 10000));

        chooseMeter(main, R.id.rbCentrodyne);
        // The expected connected text is the hw_connected format filled with the Centrodyne label,
        // not the device name that the Pulsar test uses.
        String connected = h.app.getString(R.string.hw_connected, h.app.getString(R.string.hw_centrodyne));
        assertTrue(h.pumpUntil(() -> connected.equals(meterState(main)), 10000));
        // The chosen address is stored, and isHWPulsar is false because the Centrodyne radio
        // button was picked.
        assertEquals(ADDRESS, AppPreferences.getInstance(h.app).getHWAddress());
        assertFalse(AppPreferences.getInstance(h.app).isHWPulsar());
        assertTrue(BaseDriverActivity.currentHWStatus);
        // the meter answers the status request that follows the connection: vacant
        assertTrue(h.pumpUntil(() -> BaseDriverActivity.carInfoTrip != null && BaseDriverActivity.carInfoTrip.getCarStatus() == 5, 10000));
        // the service has no Centrodyne disconnect: the screen goes on showing the meter connected
        h.click(R.id.btnDisconnectMeter);
        assertEquals(connected, meterState(main));

        // no booking: the meter turning hired is a street hail, booked in and engaged
        meterTurns(MeterState.HIRED, 0);
        DatabaseManager db = DatabaseManager.getInstance(h.app);
        // With no booking open, the HIRED state creates exactly one local booking, and the test
        // waits for its status to reach 3.
        assertTrue(h.pumpUntil(() -> db.getBook().size() == 1 && db.getBook().get(0).getStatus() == 3, 20000));
        RideBooking hail = db.getBook().get(0);
        DispatchState.Booking onServer = h.server.state.bookings.get(hail.getBookId());
        assertEquals("carHailing", onServer.bookFrom);
        assertEquals("bookIn", driver.status);

        // the map server refuses the token the drop-off uses: a new one is fetched and stored
        h.server.state.mapTokens.clear();
        // The fare goes in as 1850 cents; the TIME_OFF state leads the app to request a fresh map
        // token, and the server records it.
        meterTurns(MeterState.TIME_OFF, 1850);
        assertTrue(h.pumpUntil(() -> h.server.state.mapTokens.size() == 1, 20000));
        // The token the server just issued must become the one stored in the app's preferences.
        String token = h.server.state.mapTokens.iterator().next();
        assertTrue(h.pumpUntil(() -> token.equals(AppPreferences.getInstance(h.app).getTokenMap()), 10000));

        // the meter is read again: the trip ends with the meter's fare as the receipt's fare
        meterTurns(MeterState.VACANT, 1850);
        // Status 6 is what the local booking reaches once the drop-off completes, matching
        // droppedOff on the server.
        assertTrue(h.pumpUntil(() -> db.getBooking(hail.getBookId()).getStatus() == 6, 20000));
        assertEquals("droppedOff", onServer.status);
        Receipt receipt = db.getReceipt(hail.getBookId());
        // 1850 cents divided by 100 gives the 18.5 expected on the receipt.
        assertEquals(18.5, receipt.getFare(), 1e-9);

        // paid cash: the ticket carries the meter's fare and the total the screen showed
        String total = pay(R.id.btnCash);
        // Cash payment asks for confirmation first; the positive button sends it.
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        h.waitFor(PaymentCompletedActivity.class, 30000);
        assertEquals("Cash", onServer.ticket.get("paidBy"));
        assertEquals(18.5, (double) onServer.ticket.get("fare"), 1e-9);
        // The server's total is formatted the same way the screen formats it, so the check
        // compares the very strings the driver saw.
        assertEquals(total, NumberFormatter.roundNumber("USD", (double) onServer.ticket.get("total")));
        h.click(R.id.btnDone);
        h.waitFor(QUpMainActivity.class, 10000);

        // the next hail the meter drops off is paid by a card typed in
        meterTurns(MeterState.HIRED, 0);
        // Again exactly one local booking, so the paid trip is no longer counted among them and
        // this is the new hail.
        assertTrue(h.pumpUntil(() -> db.getBook().size() == 1 && db.getBook().get(0).getStatus() == 3, 20000));
        DispatchState.Booking next = h.server.state.bookings.get(db.getBook().get(0).getBookId());
        // 2735 cents gives the 27.35 fare checked on the ticket below.
        meterTurns(MeterState.TIME_OFF, 2735);
        meterTurns(MeterState.VACANT, 2735);
        total = pay(R.id.btnInput);
        InputCCActivity input = h.waitFor(InputCCActivity.class, 10000);
        h.type(R.id.edtCardHolder, "John Rider");
        h.type(R.id.edtCardNumber, "4111111111111111");
        // The expiry is month 12 of the year two ahead; %02d keeps the year to two digits even
        // when the sum wraps past 100, so a year ending in 98 gives "1200".
        h.type(R.id.edtExpDate, String.format("12%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100));
        h.type(R.id.edtCVV, "123");
        shadowOf(input).clickMenuItem(R.id.action_pay_card);
        h.waitFor(PaymentCompletedActivity.class, 30000);
        assertEquals("Credit", next.ticket.get("paidBy"));
        assertEquals(27.35, (double) next.ticket.get("fare"), 1e-9);
        assertEquals(total, NumberFormatter.roundNumber("USD", (double) next.ticket.get("total")));
    }

    /** Taps a payment button of the pending receipt the main screen shows; the total it showed. */
    private String pay(int button) {
        // Waits until the button both exists in the current activity and is shown, because the
        // receipt arrives asynchronously after drop-off.
        assertTrue("pending receipt", h.pumpUntil(() -> h.current().findViewById(button) != null
                && h.current().findViewById(button).isShown(), 30000));
        // The total is read before the tap, since paying may take the driver to another screen.
        String total = ((TextView) h.current().findViewById(R.id.tvTotalReceipt)).getText().toString();
        h.click(button);
        return total;
    }

    @Test
    public void pulsarMeterConnectsAnswersTheCheckAndDisconnects() throws Exception {
        QUpMainActivity main = h.signIn();
        chooseMeter(main, R.id.rbPulsar);
        // For Pulsar the connected text carries the bonded device's name rather than a fixed
        // label.
        String connected = h.app.getString(R.string.hw_connected, "Pulsar P1");
        assertTrue(h.pumpUntil(() -> connected.equals(meterState(main)), 10000));
        assertTrue(AppPreferences.getInstance(h.app).isHWPulsar());
        // A socket for the meter's address and the serial-port service UUID; the test reads the
        // app's writes from its shadow sink and feeds replies through its shadow input.
        BluetoothSocket link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream fromApp = shadowOf(link).getOutputStreamSink();
        // Waits for 12 bytes, the three 4-byte polls that follow connecting, before reading them.
        assertTrue(h.pumpUntil(() -> available(fromApp) >= 12, 10000));
        assertEquals("|CE\r|CE\r|CE\r", read(fromApp, 12));   // the status polls after connecting

        h.click(R.id.btnCheckMeter);
        // The reply is written with its trailing carriage return, and the screen is expected to
        // show it without that character.
        shadowOf(link).getInputStreamFeeder().write("|OK\r".getBytes(StandardCharsets.US_ASCII));
        String reply = h.app.getString(R.string.hw_reply, "|OK");
        assertTrue(h.pumpUntil(() -> reply.equals(((TextView) main.findViewById(R.id.tvMeterReply)).getText().toString()), 10000));

        h.click(R.id.btnDisconnectMeter);
        // Connection state 0 is expected once the disconnect has gone through.
        assertTrue(h.pumpUntil(() -> QUPService.getInstance().getHardwareConnectionState() == 0, 5000));
        assertEquals(h.app.getString(R.string.hw_disconnected), meterState(main));
        // meter_disconnect holds HTML, so it is rendered to plain text before comparing it with
        // the end of the strip's text.
        assertTrue("the strip says disconnected", h.pumpUntil(() -> !BaseDriverActivity.currentHWStatus
                && ((TextView) main.findViewById(R.id.tvMeter)).getText().toString().endsWith(
                        Html.fromHtml(h.app.getString(R.string.meter_disconnect)).toString()), 5000));
        assertEquals("no lost-link dialog on the meter screen", null, h.dialog());
        // Leaving for drawer entry 0 and coming back to entry 6 rebuilds the meter screen, which
        // must still show disconnected rather than a stale state.
        openFromDrawer(main, 0);
        assertTrue(h.pumpUntil(() -> !(content(main) instanceof HardwareMeterFragment), 5000));
        openFromDrawer(main, 6);    // the meter screen opened again
        assertTrue(h.pumpUntil(() -> content(main) instanceof HardwareMeterFragment && content(main).getView() != null, 5000));
        assertEquals(h.app.getString(R.string.hw_disconnected), meterState(main));
    }

    @Test
    public void lostPulsarLinkOffersToReconnectFromAnotherScreen() throws Exception {
        // Stores the meter's address with the Pulsar flag before sign-in, so the app connects to
        // it again on its own.
        AppPreferences.getInstance(h.app).addHWAddress(ADDRESS, true);
        QUpMainActivity main = h.signIn();      // the stored Pulsar meter is connected again at sign-in
        // Connection state 3 is what the test waits for once the stored meter is linked again.
        assertTrue(h.pumpUntil(() -> QUPService.getInstance().getHardwareConnectionState() == 3, 10000));
        assertTrue(BaseDriverActivity.currentHWStatus);

        BluetoothSocket link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(link).getInputStreamFeeder().close();     // the meter goes away
        String lost = h.app.getString(R.string.hw_lost_connection);
        // The lost-link dialog shows up on the main screen, and the static meter flag is cleared.
        assertTrue(h.pumpUntil(() -> h.dialog() != null && h.visibleTexts(main).contains(lost), 10000));
        assertFalse(BaseDriverActivity.currentHWStatus);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);    // try again: the meter screen, Pulsar chosen
        assertTrue(h.pumpUntil(() -> content(main) instanceof HardwareMeterFragment, 5000));
        // The meter screen opens with the Pulsar radio button already checked, taken from the
        // stored meter kind.
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rbPulsar)).isChecked());
    }

    @Test
    public void inactiveDriverWithPulsarMeterHasItDisabledThenSignsIn() throws Exception {
        AppPreferences.getInstance(h.app).addHWAddress(ADDRESS, true);
        h.signIn();
        assertTrue(h.pumpUntil(() -> QUPService.getInstance().getHardwareConnectionState() == 3, 10000));
        BluetoothSocket link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream fromApp = shadowOf(link).getOutputStreamSink();
        assertTrue(h.pumpUntil(() -> available(fromApp) >= 12, 10000));
        // The polls are consumed here so that the next read sees only what the kick-out makes the
        // app send.
        read(fromApp, 12);                      // the three status polls
        // Set to true so that its later clearing shows the app reported the disabled meter to the
        // server.
        driver.hwMeterConnected = true;

        // The server pushes a kickOut action with code inActive, which starts the
        // disable-then-sign-out path.
        h.server.send("drv1", "doAnything", DispatchState.map("action", "kickOut", "code", "inActive"));
        assertTrue(h.pumpUntil(() -> available(fromApp) >= 4, 10000));
        assertEquals("|CD\r", read(fromApp, 4)); // disable, to the meter
        // The test feeds a reply after the disable command; only after that is the sign-in screen
        // expected.
        shadowOf(link).getInputStreamFeeder().write("|AK\r".getBytes(StandardCharsets.US_ASCII));
        SignInActivity signIn = h.waitFor(SignInActivity.class, 20000);
        // The kick-out code reaches SignInActivity as its msg extra.
        assertEquals("inActive", signIn.getIntent().getStringExtra("msg"));
        assertTrue("the server hears the meter was disabled", h.pumpUntil(() -> !driver.hwMeterConnected, 10000));
        // The stored user is gone after the kick-out, so the app is fully signed out.
        assertEquals(null, DatabaseManager.getInstance(h.app).getUserInfo());
    }

    private static int available(InputStream in) {
        // A failing available() yields -1, so a pumpUntil predicate stays false instead of
        // throwing.
        try {
            return in.available();
        } catch (IOException e) {
            return -1;
        }
    }

    private static String read(InputStream in, int count) throws IOException {
        byte[] bytes = new byte[count];
        int n = 0;
        // InputStream.read may return fewer bytes than asked, so the loop keeps reading into the
        // rest of the array until count bytes are in; the bytes are decoded as ASCII.
        while (n < count)
            n += in.read(bytes, n, count - n);
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
