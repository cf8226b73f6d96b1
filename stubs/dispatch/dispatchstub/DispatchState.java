// Stands in for the dispatch backend's data: the fleets, drivers, cars, queues, bookings, receipts,
// inbox, cards and balances that the real server keeps. Everything lives in memory and starts from
// seed(); tests read and change it directly.
package dispatchstub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class DispatchState {

    public static class Fleet {
        public String fleetId, name, phone, currencyISO = "USD", currencySymbol = "$", unitDistance = "km";
        public String timezone = "America/New_York", maskedPhoneNumber = "", gateway = "Stripe";
        public boolean active = true, password = true, smsVerifyDriver = true, standInQueue = true;
        public boolean carHailing = true, licensePlate = true, driverDeposit = true, driverSettlement = true;
        public boolean editDestination = true, pobTimer = false, hardwareMeter = false, documentMenu = false, multiGateway = false;
        // the drivers' maps follow the country they are in: Tencent's inside China
        public boolean switchMap;
        // the passenger signs the receipt on the driver's device after paying
        public boolean travellerSignature = true;
        public int regBy = 0;
        // rates of a trip: fare = baseFare + perKm * km + perMinute * minutes, at least minimumFare
        public double baseFare, perKm, perMinute, minimumFare, techFee, taxPercent, commissionPercent;
        // booking fee charged on bookings from a dispatcher or partner
        public double bookingFee;
        // fees of a trip, each charged when above 0: the airport surcharge on a job with a flight, the
        // meet-driver fee on a meet & greet flight, heavy traffic when the driver ticks it, and the
        // rush-hour surcharge (an amount, or with surchargeType "percent" a share of the fare) on a trip
        // picked up from rushHourFrom to rushHourTo o'clock in the fleet's time zone
        public double airportSurcharge, meetDriverFee, heavyTraffic, rushHourSurcharge;
        public String surchargeType = "amount";
        public int rushHourFrom = 16, rushHourTo = 19;
        // the driver may add other fees (with a note) and tolls, and edit the fare and the tax
        public boolean otherFees, tollFee, editFare, editTax;
        // paid by the passenger scanning the fleet's QR code (an image under /images/); none when qrName is empty
        public String qrName = "", qrImage = "";
        // additional services a passenger may ask for: {name, fee}
        public final List<Map<String, Object>> services = new ArrayList<>();
        // zones by id: {id: zoneName}; a queue lies in one
        public final Map<String, String> zones = new LinkedHashMap<>();
        public double etaFactor = 1.2;
        // revision of the fleet settings, raised when they change (rvsSetting.fleetInfo)
        public int rev = 1;
        // service area: a circle around the centre
        public double centerLat, centerLng, radiusKm;
        public final List<VehicleType> vehicleTypes = new ArrayList<>();
        public final List<Car> cars = new ArrayList<>();
        public final List<Queue> queues = new ArrayList<>();
        public final List<Map<String, Object>> banners = new ArrayList<>();
    }

    public static class VehicleType {
        public String name;
        public boolean hailing = true, estimateAfter = true, estimateBefore = true, hidePrices;

        public VehicleType(String name) {
            this.name = name;
        }
    }

    public static class Car {
        public String id, plateNumber, vehicleType, vhcId, vehicleId;
        public boolean hwMetered;

        public Car(String id, String plateNumber, String vehicleType) {
            this.id = id;
            this.plateNumber = plateNumber;
            this.vehicleType = vehicleType;
            this.vhcId = "V" + id;
            this.vehicleId = id;
        }
    }

    public static class Queue {
        public String id, name, zoneId;
        public double lat, lng;
        public final List<String> drivers = new ArrayList<>();

        public Queue(String id, String name, String zoneId, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.zoneId = zoneId;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static class Driver {
        public String userId, fleetId, phoneCountry, phoneNumber, phoneFull, username, password;
        public String firstName, lastName, email, avatar = "", driverType = "Fleet Driver", licenseNumber, company;
        public boolean active = true, agreement = true, forceMeter, overShift, hwMeterConnected;
        public String status = "bookOff";
        // the week of the driver's shift (operation.shift), shown by the profile and ShiftActivity
        public Map<String, Object> shift = map("shiftId", "shift1", "name", "Day shift", "full", false,
                "Mon", "06:00 - 18:00", "Tue", "06:00 - 18:00", "Wed", "06:00 - 18:00", "Thu", "06:00 - 18:00",
                "Fri", "06:00 - 18:00", "Sat", "08:00 - 14:00", "Sun", "");
        public Car vehicle;
        public final List<String> carIds = new ArrayList<>();
        public String queueId;
        public double lat, lng;
        public String verifyCode, deviceToken, ime;
        // the device's last heartbeat (buzz: ime, rv, appName, deviceToken, phone)
        public Map<String, Object> lastBuzz;
        public final Set<String> trustedDevices = new HashSet<>();
        public int liked, disLiked, stars, ratings;
        // revision of the driver's profile, raised when it changes (rvsSetting.userInfo)
        public int rev = 1;
        public final Map<String, Double> balances = new LinkedHashMap<>();
        public final List<Map<String, Object>> cards = new ArrayList<>();
        public final List<Map<String, Object>> transactions = new ArrayList<>();
        public final List<Map<String, Object>> inbox = new ArrayList<>();
        // settlements paid to the driver, newest first: {paidAmount, currencyISO, rangeFrom, rangeTo, settledDate}
        public final List<Map<String, Object>> settlements = new ArrayList<>();
    }

    public static class Passenger {
        public String userId, firstName, lastName, phone, email;

        public Passenger(String userId, String firstName, String lastName, String phone, String email) {
            this.userId = userId;
            this.firstName = firstName;
            this.lastName = lastName;
            this.phone = phone;
            this.email = email;
        }
    }

    public static class Booking {
        public String bookId, fleetId, driverId, offeredTo, bookFrom = "mDispatcher", vehicleType;
        // pending, offered, booked, arrived, engaged, droppedOff, confirmed, completed, canceled, noShow
        public String status = "pending";
        public boolean reservation, cancelRequested, received;
        public String note = "", canceller;
        // time of a reservation's pickup; 0 for a job to be done now
        public long pickUpAt;
        public Map<String, Object> pickup, destination;
        public List<Object> extraDestination = new ArrayList<>();
        // request.moreInfo.flightInfo of an airport job {flightNumber, airline, type (1 meet & greet), ident, departuretime, arrivaltime}
        public Map<String, Object> flightInfo;
        public Passenger passenger;
        // names of the fleet's services the passenger asked for
        public List<Object> services = new ArrayList<>();
        public double tip;
        public long offerInterval = 30000;
        public long offeredAt, acceptedAt, arrivedAt, pickedUpAt, droppedOffAt, completedAt;
        public Map<String, Object> receipt, ticket;
        public final List<Map<String, Object>> chats = new ArrayList<>();

        public boolean isActive() {
            switch (status) {
                case "booked": case "arrived": case "engaged": case "droppedOff": case "confirmed":
                    return true;
                default:
                    return false;
            }
        }
    }

    public final Map<String, Fleet> fleets = new LinkedHashMap<>();
    public final Map<String, Driver> drivers = new LinkedHashMap<>();
    public final Map<String, Passenger> passengers = new LinkedHashMap<>();
    public final Map<String, Booking> bookings = new LinkedHashMap<>();
    // known places: {name, address, street, city, state, country, postalCode, lat, lng}
    public final List<Map<String, Object>> places = new ArrayList<>();
    public final Set<String> mapTokens = new java.util.LinkedHashSet<>();
    public final List<Map<String, Object>> mails = new ArrayList<>();
    public final Map<String, byte[]> images = new HashMap<>();
    // ids of pushes that the app has acknowledged with "ack"
    public final Set<String> acked = new HashSet<>();
    // where DispatchHttp serves images (.../images/), set by the server as it starts
    public String imagesUrl = "";
    private int nextId = 1001;

    public synchronized String nextId() {
        return String.valueOf(nextId++);
    }

    public static DispatchState seed() {
        DispatchState s = new DispatchState();
        Fleet f = new Fleet();
        f.fleetId = "demofleet";
        f.name = "Demo Cabs";
        f.phone = "+12025550100";
        f.baseFare = 3.0;
        f.perKm = 1.5;
        f.perMinute = 0.3;
        f.minimumFare = 7.0;
        f.techFee = 0.5;
        f.bookingFee = 1.0;
        f.taxPercent = 5;
        f.commissionPercent = 10;
        f.centerLat = 38.9;
        f.centerLng = -77.03;
        f.radiusKm = 40;
        f.vehicleTypes.add(new VehicleType("Sedan"));
        f.vehicleTypes.add(new VehicleType("Van"));
        f.cars.add(new Car("car1", "DC-1234", "Sedan"));
        f.cars.add(new Car("car2", "DC-5678", "Van"));
        f.airportSurcharge = 4.0;
        f.meetDriverFee = 5.0;
        f.heavyTraffic = 2.0;
        f.rushHourSurcharge = 10;
        f.surchargeType = "percent";
        f.otherFees = f.tollFee = f.editFare = f.editTax = true;
        f.qrName = "Demo Cabs Pay";
        f.qrImage = "qr/demofleet.png";
        f.services.add(map("name", "Child seat", "fee", 2.5));
        f.services.add(map("name", "Extra luggage", "fee", 1.5));
        f.zones.put("zone-dc", "Washington DC");
        f.zones.put("zone-arl", "Arlington");
        f.queues.add(new Queue("q1", "Union Station rank", "zone-dc", 38.8973, -77.0063));
        f.queues.add(new Queue("q2", "Airport rank", "zone-arl", 38.8512, -77.0402));
        f.banners.add(map("url", "banners/welcome.png", "action", "Link to website", "txtAction", "http://127.0.0.1/"));
        s.fleets.put(f.fleetId, f);

        Driver d = new Driver();
        d.userId = "drv1";
        d.fleetId = f.fleetId;
        d.phoneCountry = "US";
        d.phoneNumber = "2025550123";
        d.phoneFull = "+12025550123";
        d.username = "driver1";
        d.password = "secret1";
        d.firstName = "John";
        d.lastName = "Driver";
        d.email = "john.driver@demo-cabs.test";
        d.licenseNumber = "DL-0001";
        d.company = "Demo Cabs";
        d.carIds.add("car1");
        d.carIds.add("car2");
        d.vehicle = f.cars.get(0);
        d.lat = f.centerLat;
        d.lng = f.centerLng;
        d.balances.put("USD", 20.0);
        d.cards.add(map("localToken", "tok_visa_4242", "crossToken", "", "cardHolder", "John Driver",
                "cardMask", "XXXXXXXXXXXX4242", "cardType", "Visa", "gateway", f.gateway, "type", 0));
        s.drivers.put(d.userId, d);

        s.passengers.put("psg1", new Passenger("psg1", "Anna", "Lee", "+12025550188", "anna.lee@mail.test"));
        s.mapTokens.add("maptoken-1");

        s.places.add(place("Union Station", "50 Massachusetts Ave NE", "Washington", "District of Columbia", "United States", "20002", 38.8973, -77.0063));
        s.places.add(place("Lincoln Memorial", "2 Lincoln Memorial Cir NW", "Washington", "District of Columbia", "United States", "20037", 38.8893, -77.0502));
        s.places.add(place("Dupont Circle", "1 Dupont Cir NW", "Washington", "District of Columbia", "United States", "20036", 38.9097, -77.0436));
        s.places.add(place("Reagan National Airport", "2401 Smith Blvd", "Arlington", "Virginia", "United States", "22202", 38.8512, -77.0402));
        return s;
    }

    static Map<String, Object> place(String name, String street, String city, String state, String country,
                                     String postalCode, double lat, double lng) {
        return map("place_id", "place-" + name.toLowerCase(Locale.US).replace(' ', '-'), "name", name, "street", street,
                "city", city, "state", state, "country", country, "postalCode", postalCode, "lat", lat, "lng", lng);
    }

    public Driver driverByPhone(String fleetId, String digits) {
        if (digits.isEmpty())
            return null;
        for (Driver d : drivers.values()) {
            String full = d.phoneFull.replaceAll("\\D", "");
            if (d.fleetId.equals(fleetId) && (digits.equals(d.phoneNumber) || digits.equals(full)
                    || digits.endsWith(d.phoneNumber)))
                return d;
        }
        return null;
    }

    public Driver driverByUsername(String fleetId, String username) {
        for (Driver d : drivers.values())
            if (d.fleetId.equals(fleetId) && d.username.equalsIgnoreCase(username))
                return d;
        return null;
    }

    public Car car(Fleet f, String id) {
        for (Car c : f.cars)
            if (c.id.equals(id))
                return c;
        return null;
    }

    public Queue queue(Fleet f, String id) {
        for (Queue q : f.queues)
            if (q.id.equals(id))
                return q;
        return null;
    }

    public List<Booking> bookingsOf(String userId, boolean activeOnly) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings.values())
            if (userId.equals(b.driverId) && (!activeOnly || b.isActive()))
                list.add(b);
        return list;
    }

    public double balance(Driver d, String currency, double change, int type, String reason) {
        double value = d.balances.getOrDefault(currency, 0.0) + change;
        d.balances.put(currency, round(value));
        d.transactions.add(0, map("type", type, "amount", round(change), "currency", currency,
                "dateAndTime", iso(System.currentTimeMillis()), "reason", reason));
        return value;
    }

    /**
     * Prices a finished trip with the fleet's rates: distance in metres, duration in seconds.
     */
    public Map<String, Object> price(Booking b, Fleet f, double distanceM, long durationS) {
        double fare = f.baseFare + f.perKm * distanceM / 1000.0 + f.perMinute * durationS / 60.0;
        return charge(b, f, round(Math.max(fare, f.minimumFare)), fare < f.minimumFare, distanceM, durationS);
    }

    /** The receipt of a trip at a fare (the fleet's rates or a meter's), with the fleet's fees that apply to it. */
    public Map<String, Object> charge(Booking b, Fleet f, double fare, boolean isMinimum, double distanceM, long durationS) {
        boolean airport = b.flightInfo != null && f.airportSurcharge > 0;
        // flightInfo.type 1 is meet & greet
        boolean meet = b.flightInfo != null && "1".equals(String.valueOf(b.flightInfo.get("type"))) && f.meetDriverFee > 0;
        Calendar pickedUp = Calendar.getInstance(TimeZone.getTimeZone(f.timezone));
        pickedUp.setTimeInMillis(b.pickedUpAt > 0 ? b.pickedUpAt : System.currentTimeMillis());
        int hour = pickedUp.get(Calendar.HOUR_OF_DAY);
        boolean rush = f.rushHourSurcharge > 0 && hour >= f.rushHourFrom && hour < f.rushHourTo;
        double rushHour = !rush ? 0 : "percent".equals(f.surchargeType) ? round(fare * f.rushHourSurcharge / 100) : f.rushHourSurcharge;
        double serviceFee = 0;
        for (Object s : services(b, f))
            serviceFee += Boolean.TRUE.equals(((Map<?, ?>) s).get("active")) ? ((Number) ((Map<?, ?>) s).get("fee")).doubleValue() : 0;
        double subTotal = round(fare + rushHour + (airport ? f.airportSurcharge : 0) + (meet ? f.meetDriverFee : 0) + serviceFee);
        // request.tip is a percentage of the fare
        double tip = round(fare * b.tip / 100.0);
        double tax = round(subTotal * f.taxPercent / 100.0);
        boolean bookingFeeCharged = "mDispatcher".equals(b.bookFrom) || "Partner".equals(b.bookFrom);
        double bookingFee = bookingFeeCharged ? f.bookingFee : 0;
        double total = round(subTotal + tip + tax + f.techFee + bookingFee);
        return map("bookId", b.bookId, "fleetId", f.fleetId, "currencyISO", f.currencyISO,
                "bookFrom", b.bookFrom, "pricingType", 0, "paymentType", 0, "token", "",
                "customerName", b.passenger == null ? "" : b.passenger.firstName + " " + b.passenger.lastName,
                "psgEmail", b.passenger == null ? "" : b.passenger.email,
                "pickup", addressOf(b.pickup), "destination", addressOf(b.destination),
                "distanceTour", round(distanceM), "duration", durationS,
                "fare", fare, "minimum", f.minimumFare, "isMinimum", isMinimum ? 1 : 0,
                "tip", b.tip, "tipActive", true, "editTip", true,
                "tax", tax, "taxValue", f.taxPercent, "taxActive", f.taxPercent > 0, "editTax", f.editTax,
                "techFee", f.techFee, "techFeeValue", f.techFee, "techFeeActive", f.techFee > 0, "techFeeType", "amount",
                "airportSurcharge", airport ? f.airportSurcharge : 0.0, "airportActive", airport, "rushHour", rushHour, "rushHourActive", rush,
                "surchargeFee", f.rushHourSurcharge, "surchargeType", f.surchargeType,
                "heavyTraffic", f.heavyTraffic, "heavyTrafficActive", f.heavyTraffic > 0, "otherFees", 0.0, "otherFeeActive", f.otherFees,
                "editOtherFees", f.otherFees, "addNote", f.otherFees, "tollFee", 0.0, "tollFeeActive", f.tollFee,
                "serviceFee", serviceFee, "serviceActive", !f.services.isEmpty(), "services", services(b, f),
                "meetDriverFee", meet ? f.meetDriverFee : 0.0, "meetDriverActive", meet,
                "bookingFeeActive", false, "bookingFee", bookingFee, "partnerCommissionValue", f.bookingFee,
                "partnerCommissionType", "amount", "partnerCommission", bookingFee,
                "promoCode", "", "promoAmount", 0.0, "couponType", "amount", "couponValue", 0.0,
                "qrName", f.qrName, "qrImage", f.qrName.isEmpty() ? "" : imagesUrl + f.qrImage,
                "editBasicFare", f.editFare, "subTotal", subTotal, "total", total,
                "createdTime", iso(b.droppedOffAt), "completedTime", "", "paidBy", "", "receiptComment", "");
    }

    /** The fleet's services as a booking carries them: {name, fee, active}, active when the passenger asked for it. */
    public static List<Object> services(Booking b, Fleet f) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : f.services)
            list.add(map("name", s.get("name"), "fee", s.get("fee"), "active", b.services.contains(s.get("name"))));
        return list;
    }

    static String addressOf(Map<String, Object> place) {
        return place == null || place.get("address") == null ? "" : place.get("address").toString();
    }

    public static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    public static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
