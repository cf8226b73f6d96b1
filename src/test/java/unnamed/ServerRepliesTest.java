/*
 * Parses sample server JSON through each model's static get and checks the fields the screens
 * read, including defaults for keys the server leaves out. The receipt test feeds one drop reply
 * through getSubTotal and getTotal, then applies the driver's edits and a change of booking source
 * to show how each input moves the totals. The last test writes events and models with Java
 * serialization and reads them back in the same order.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Server replies parsed into the models the screens read, with the JSON keys of the protocol, and
 * the receipt totals worked out from them.
 */
public class ServerRepliesTest {
    /**
     * Pickup geo and destination coordinates list longitude first; the models turn them into
     * lat,lng text. The second service has no active key.
     */
    private static final String BOOKING = "{\"bookId\":\"1234\",\"status\":\"engaged\",\"bookFrom\":\"mDispatcher\","
            + "\"currencyISO\":\"USD\",\"request\":{\"note\":\"gate 3\",\"tip\":10,"
            + "\"pickup\":{\"address\":\"1 Main St\",\"geo\":[106.7,10.5],\"timezone\":\"Asia/Saigon\"},"
            + "\"destination\":{\"address\":\"Airport\",\"coordinates\":[106.66,10.81]},\"vehicleType\":[\"Sedan\"],"
            + "\"services\":[{\"name\":\"Child seat\",\"fee\":2.5,\"active\":true},{\"name\":\"Pet\",\"fee\":4}]}}";

    @Test
    public void driverInfoAndSignInCarryFleetDriverStateAndBookings() {
        DriverInfoResponse info = DriverInfoResponse.get("{\"fleetInfo\":{\"fleetId\":\"f1\","
                + "\"driverDeposit\":{\"enable\":true},\"transactionFee\":{\"enable\":true},"
                + "\"currencies\":[{\"iso\":\"USD\",\"symbol\":\"$\"}],"
                + "\"paymentClearanceHouses\":[{\"type\":\"cash\",\"isActive\":true,\"zipCodeShow\":true}],"
                + "\"arrive\":{\"value\":60,\"isLimited\":true},\"passenger\":{\"drvRating\":1}},"
                + "\"userInfo\":{\"userId\":\"u1\",\"phoneFormat\":{\"country\":\"VN\",\"number\":\"901\",\"full\":\"+84901\"},"
                + "\"driverInfo\":{\"driverType\":\"Fleet\",\"company\":{\"name\":\"Mivitra\"},\"forceMeter\":true}},"
                + "\"operation\":{\"status\":\"bookOff\",\"vehicle\":{\"vehicleType\":\"Sedan\"},\"currentBook\":" + BOOKING + "},"
                + "\"vehicleTypes\":[{\"ty\":\"Sedan\",\"ch\":true}]}");
        Config fleet = info.getFleetInfo();
        assertTrue(fleet.isDriverDeposit());
        assertTrue(fleet.isEnableTransactionFee());
        assertEquals("$", fleet.getCurrency().get(0).getSymbol());
        assertTrue(fleet.getPaymentClearanceHouses().get(0).isActive());
        assertTrue(fleet.getPaymentClearanceHouses().get(0).isZipCodeShow());
        assertEquals(60, fleet.getArrive().getValue());
        assertEquals("Mivitra", info.getUserInfo().getDriverInfo().getCompany().getName());
        assertEquals("+84901", info.getUserInfo().getPhoneFormat().getFull());
        assertEquals("Sedan", info.getVehicleTypes().get(0).getTy());

        DriverStatus operation = info.getOperation();
        assertEquals(DriverStatus.BOOK_OFF, operation.getStatus());
        // Here currentBook is a single object, not an array, yet it reads as a one-item list; the
        // sign-in reply below sends an array.
        RideBooking booking = operation.getCurrentBook().get(0);
        assertEquals(RideBooking.ENGAGED, booking.getStatus());
        // An engaged booking counts as a started trip.
        assertTrue(booking.isStartTrip());
        // [106.7,10.5] comes out as 10.5,106.7.
        assertEquals("10.5,106.7", booking.getPickup().getLatLngString());
        assertEquals("10.81,106.66", booking.getDestination().getLatLngString());
        assertTrue(booking.getServices().get(0).isActive());
        // A service without an active key reads as inactive.
        assertFalse(booking.getServices().get(1).isActive());

        SignInResponse signIn = SignInResponse.get("{\"returnCode\":1,\"currentRev\":\"4.6.2100\",\"isDriver\":true,"
                + "\"rvsSetting\":{\"version\":\"7\",\"fleetInfo\":[]},\"userInfo\":{\"userId\":\"u1\",\"agreement\":true},"
                + "\"operation\":{\"status\":\"bookIn\",\"currentBook\":[" + BOOKING + "]}}");
        assertTrue(signIn.isDriver());
        assertTrue(signIn.getUserInfo().isAgreement());
        assertEquals("7", signIn.getRvsSetting().getVersion());
        assertEquals(DriverStatus.BOOK_IN, signIn.getOperation().getStatus());
        assertEquals("1234", signIn.getOperation().getCurrentBook().get(0).getBookId());
    }

    @Test
    public void pendingReceiptTotalsFollowRatesEditsAndBookingFeeRule() {
        DropResponse drop = DropResponse.get("{\"returnCode\":200,\"response\":{\"bookId\":\"1234\","
                + "\"bookFrom\":\"mDispatcher\",\"fare\":20,\"tip\":10,\"tipActive\":true,\"taxValue\":10,\"taxActive\":true,"
                + "\"techFeeActive\":true,\"techFeeValue\":1,\"partnerCommissionValue\":2,\"airportSurcharge\":5,"
                + "\"heavyTraffic\":3,\"rushHourActive\":true,\"surchargeType\":\"percent\",\"surchargeFee\":25,"
                + "\"meetDriverActive\":true,\"meetDriverFee\":1.5,\"couponType\":\"percent\",\"couponValue\":10,"
                + "\"otherFee\":4}}");
        assertEquals(200, drop.getReturnCode());
        Receipt receipt = drop.getResponse();
        assertEquals(4, receipt.getOtherFees(), 0);
        // fare 20 + rush hour 25 % of it + other 4 + airport 5 + meet driver 1.5 + toll 1 + services 2.5
        double subTotal = receipt.getSubTotal(true, false, 4, 1, 2.5);
        // The heavyTraffic value of 3 plays no part in this 39.
        assertEquals(39, subTotal, 1e-9);
        receipt.setSubTotal(subTotal);
        // Tax of 10 % and a 10 % percent coupon both work on the stored subtotal of 39, giving 3.9
        // each.
        assertEquals(3.9, receipt.getTaxValueBaseOnSubTotal(), 1e-9);
        // The total then comes to 39 + 2 + 3.9 + 1 + 2 - 3.9 = 44.
        assertEquals(3.9, receipt.getPromoValueBaseOnSubTotal(), 1e-9);
        // + tip 10 % of the fare + tax + tech fee 1 + booking fee 2 (dispatcher booking) - promotion
        assertEquals(44, receipt.getTotal(subTotal), 1e-9);

        // Edits replace the computed amounts: tip becomes 5, tax 0, and rush hour 0, which removes
        // the 5 surcharge.
        receipt.setTipEdit(5);
        receipt.setTaxEdit(0);
        receipt.setRushHourEdit(0);
        // 39 less the 5 rush-hour surcharge gives 34.
        assertEquals(34, receipt.getSubTotal(true, false, 4, 1, 2.5), 1e-9);
        // 34 + tip 5 + tax 0 + tech fee 1 + booking fee 2 - promotion 3.4 (10 % of 34) = 38.6.
        assertEquals(38.6, receipt.getTotal(34), 1e-9);
        receipt.setBookFrom("Passenger");
        // With bookFrom Passenger the booking fee of 2 is left out: 38.6 - 2 = 36.6.
        assertEquals(36.6, receipt.getTotal(34), 1e-9);
    }

    @Test
    public void repliesDefaultWhatTheServerLeavesOut() {
        // onShift reads true when the reply omits it, and false when sent as false.
        assertTrue(CancelResponse.get("{\"returnCode\":1,\"bookId\":\"1234\"}").isOnShift());
        assertFalse(CancelResponse.get("{\"returnCode\":1,\"onShift\":false}").isOnShift());
        // returnCode arrives as the string 200 and still reads as the int 200.
        TicketsResponse tickets = TicketsResponse.get("{\"returnCode\":\"200\",\"response\":{\"ticket\":[{\"bookId\":\"9\",\"netEarning\":12.5}]}}");
        assertEquals(200, tickets.getReturnCode());
        assertEquals(12.5, tickets.getTicket().get(0).getNetEarning(), 0);
        // A reply with no response object yields a null ticket list, not an empty one.
        assertNull(TicketsResponse.get("{\"returnCode\":405}").getTicket());
        ZoneResponse zones = ZoneResponse.get("{\"returnCode\":1,\"currencies\":[{\"iso\":\"USD\",\"zones\":[{\"id\":\"z1\"}]}]}");
        // Currency lookup ignores case (usd finds USD), and an unknown currency gives null.
        assertEquals("z1", zones.getZones("usd").get(0).getId());
        assertNull(zones.getZones("EUR"));
    }

    @Test
    public void countryLinesGiveDialCodeAndPriority() {
        // The line is name, country letters, dial code; the second argument is kept as num and
        // priority defaults to 0.
        Country us = new Country("United States,US,1", 5);
        assertEquals(1, us.getCountryCode());
        assertEquals("+1", us.getCountryCodeStr());
        assertEquals(0, us.getPriority());
        assertEquals(5, us.getNum());
        // A fourth field sets the priority.
        assertEquals(1, new Country("Canada,CA,1,1", 6).getPriority());
    }

    @Test
    public void eventsSentInIntentsSurviveSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Objects go out in this order and must be read back in the same order below.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new AppEvent(9, new BookingUpdateEvent(Location2.get("{\"bookId\":\"1\",\"geo\":[1,2]}"), 2)));
            // The model of this event reads back as a RideInfo whose amount is the 15 given here.
            out.writeObject(new AppEvent(7, new HardwareMeterEndData(3.2, 15, 10.5, 106.7, "$DTXG,1,")));
            out.writeObject(new AppEvent(3, RideBooking.get(BOOKING)));
            out.writeObject(DropResponse.get("{\"response\":{\"bookId\":\"1\",\"services\":[{\"fee\":1}]}}").getResponse());
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            BookingUpdateEvent update = (BookingUpdateEvent) ((AppEvent) in.readObject()).getModel();
            assertEquals("1", ((Location2) update.getObject()).getBookId());
            RideInfo end = (RideInfo) ((AppEvent) in.readObject()).getModel();
            assertEquals(15, end.getAmount(), 0);
            // 2.5 is the fee of the booking's first service.
            assertEquals(2.5, ((RideBooking) ((AppEvent) in.readObject()).getModel()).getServices().get(0).getFee(), 0);
            assertEquals(1, ((Receipt) in.readObject()).getServices().get(0).getFee(), 0);
        }
    }
}
