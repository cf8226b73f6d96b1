// Stands in for the app's dispatch backend (the server that commands the drivers' devices): the
// socket.io events that the app sends and listens for, on netty-socketio, which speaks the protocol
// of socket.io-client 1.0.x. Every request is answered with an emit of the same name (or the named
// push) computed from DispatchState; the dispatcher's actions (offer, assign, cancel, chat, inbox,
// any push, settle) are methods here and HTTP routes in DispatchHttp. 127.0.0.1 only.
package dispatchstub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import io.netty.channel.ChannelPipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static dispatchstub.DispatchState.map;
import static dispatchstub.DispatchState.round;

public class DispatchServer {
    static final String REV = "4.6.2100";
    // average speed used for ETAs and route durations, m/s (30 km/h)
    static final double SPEED = 30000.0 / 3600.0;

    public final DispatchState state;
    // the newest app revision (register's currentRev); newer than the app's own offers it an update
    public String currentRev = REV;
    private final int port, httpPort;
    private SocketIOServer io;
    private DispatchHttp http;
    private final Map<UUID, String> sessions = new HashMap<>();
    private final Map<String, UUID> clients = new HashMap<>();
    // last reply per x-request-id, so a re-sent request is answered again, not done twice
    private final Map<String, Object[]> replies = new HashMap<>();
    private final Random random = new Random();
    private int pushId = 1;

    public DispatchServer(DispatchState state, int port, int httpPort) {
        this.state = state;
        this.port = port;
        this.httpPort = httpPort;
    }

    /** Starts a server on the seeded state. */
    public static DispatchServer start(int port, int httpPort) {
        DispatchServer server = new DispatchServer(DispatchState.seed(), port, httpPort);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        DispatchServer server = start(Integer.getInteger("dispatch.port", 9092), Integer.getInteger("dispatch.httpPort", 9093));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("dispatch stand-in: socket.io + FleetApi on http://127.0.0.1:" + server.port
                + ", maps/images/dispatcher on http://127.0.0.1:" + server.httpPort + " (Ctrl-C stops)");
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + httpPort;
    }

    public void start() {
        http = new DispatchHttp(this, httpPort);
        http.start();
        state.imagesUrl = httpUrl() + "/images/";
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        // pictures (signatures, avatars) come as base64 in one event: more than the 64 KB default
        config.setMaxFramePayloadLength(8 * 1024 * 1024);
        config.setMaxHttpContentLength(8 * 1024 * 1024);
        io = new SocketIOServer(config);
        // the FleetApi routes are answered on this port, before the socket.io handlers
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(AUTHORIZE_HANDLER, "fleetApi", new DispatchHttp.FleetApiHandler(DispatchServer.this));
            }
        });
        io.addDisconnectListener(client -> {
            synchronized (state) {
                String userId = sessions.remove(client.getSessionId());
                if (userId != null && client.getSessionId().equals(clients.get(userId)))
                    clients.remove(userId);
            }
        });
        for (String event : EVENTS)
            io.addEventListener(event, Object.class, (client, data, ack) -> handle(client, event, data));
        try {
            io.start();
        } catch (RuntimeException e) {
            stop();
            throw e;
        }
    }

    public void stop() {
        if (io != null)
            io.stop();
        if (http != null)
            http.stop();
        io = null;
        http = null;
    }

    static final String[] EVENTS = {"register", "registerUsername", "getDriverInfo", "getMyTrips", "buzz", "ack", "f1",
            "hwMeterStatus", "disableMeter", "updateDeviceToken", "getTokenMapProvider", "logout", "agreement",
            "bookIn", "bookOff", "getCars", "setVehicle", "getBannerAds", "checkDriverBalance", "getListQueue",
            "joinQueue", "leaveQueue", "getPosition", "cabHailing", "received", "accept", "acceptPre", "deny", "busy",
            "rqJob", "startTrip", "getMaskedPhoneNumber", "arrive", "noShow", "cancel", "pickup", "getFlightInfo",
            "chat", "getIconMapAndFactor", "getFleetInfo", "updateBDestination", "updateBExtraDestination", "drop",
            "getFleetFareForHW", "ticketDetail", "complete", "payForHardWare", "passengerPay", "getGateway",
            "sendMailApp", "rating", "addSignature", "listTicketsByUserAndStatus", "listTicketsReport",
            "reportSettlement", "settlementHistory", "getListInbox", "readInbox", "deleteListInbox", "editProfile",
            "getCreditDriverBalances", "report_driver_deposit", "getCurrenciesWithZone", "getListCard",
            "topupDriverBalance", "deleteListCreditToken", "changePassword"};

    private void handle(SocketIOClient client, String event, Object data) {
        Object reply;
        synchronized (state) {
            // sign-in binds the connection, so it is worked out again each time
            String requestId = data instanceof Map && !event.startsWith("register") ? str(data, "x-request-id") : "";
            Object[] done = requestId.isEmpty() ? null : replies.get(requestId);
            if (done != null) {
                reply = done[0];
            } else {
                try {
                    reply = answer(client, event, data);
                } catch (RuntimeException e) {
                    System.err.println("dispatch stand-in: " + event + " " + data + ": " + e);
                    reply = null;
                }
                if (!requestId.isEmpty())
                    replies.put(requestId, new Object[]{reply});
            }
        }
        // a request is answered by an emit of its own name, or by the named push; null: the app waits for none
        if (reply instanceof Push)
            client.sendEvent(((Push) reply).event, ((Push) reply).payload);
        else if (reply != null)
            client.sendEvent(event, reply);
    }

    /** A reply that comes as a push of another name (cancelResult, completeResult, ...). */
    static class Push {
        final String event;
        final Object payload;

        Push(String event, Object payload) {
            this.event = event;
            this.payload = payload;
        }
    }

    /** Works out the reply to one request; pushes that answer it are sent from here. */
    private Object answer(SocketIOClient client, String event, Object data) {
        switch (event) {
            case "register":
            case "registerUsername":
                return register(client, event, asMap(data));
            case "buzz": {
                DispatchState.Driver beating = state.drivers.get(sessions.get(client.getSessionId()));
                if (beating != null)
                    beating.lastBuzz = asMap(data);
                return map("time", System.currentTimeMillis());
            }
            case "ack":
                acknowledge(data);
                return null;
        }
        DispatchState.Driver d = state.drivers.get(sessions.get(client.getSessionId()));
        if (d == null) {
            System.err.println("dispatch stand-in: " + event + " before register, not answered");
            return null;
        }
        DispatchState.Fleet f = state.fleets.get(d.fleetId);
        Map<String, Object> m = asMap(data);
        DispatchState.Booking b = state.bookings.get(str(m, "bookId"));
        switch (event) {
            case "getDriverInfo":
                return map("fleetInfo", fleetInfo(f), "userInfo", userInfo(d), "operation", operation(d),
                        "vehicleTypes", vehicleTypes(f));
            case "getMyTrips": {
                List<Object> list = new ArrayList<>();
                List<DispatchState.Booking> mine = state.bookingsOf(d.userId, true);
                Collections.reverse(mine);
                int skip = (int) num(m, "skip", 0), limit = (int) num(m, "limit", 20);
                for (int i = skip; i < mine.size() && i < skip + limit; i++)
                    list.add(booking(mine.get(i)));
                return list;
            }
            case "f1":
                if (data instanceof List && ((List<?>) data).size() >= 2) {
                    d.lat = ((Number) ((List<?>) data).get(0)).doubleValue();
                    d.lng = ((Number) ((List<?>) data).get(1)).doubleValue();
                }
                return null;
            case "hwMeterStatus":
                d.hwMeterConnected = Boolean.TRUE.equals(m.get("status"));
                return map("code", 1, "status", d.hwMeterConnected);
            case "disableMeter":
                d.hwMeterConnected = false;
                return null;
            case "updateDeviceToken":
                d.deviceToken = str(m, "deviceToken");
                return map("returnCode", 200);
            case "getTokenMapProvider": {
                String token = "maptoken-" + state.nextId();
                state.mapTokens.add(token);
                return new Push("getTokenMapProvider", map("code", 1, "tokenMapProvider", token));
            }
            case "logout":
                bookOff(d, f);
                sessions.remove(client.getSessionId());
                clients.remove(d.userId);
                return map("returnCode", 200);
            case "agreement":
                d.agreement = true;
                d.rev++;
                return map("returnCode", 200);
            case "bookIn":
                if (d.overShift)
                    return 2;
                if (d.vehicle == null)
                    return 0;
                d.status = "bookIn";
                return 1;
            case "bookOff":
                bookOff(d, f);
                return 1;
            case "getCars": {
                List<Object> cars = new ArrayList<>();
                for (String id : d.carIds) {
                    DispatchState.Car c = state.car(f, id);
                    cars.add(map("_id", c.id, "plateNumber", c.plateNumber, "type", map("name", c.vehicleType),
                            "vhcId", c.vhcId, "isDefault", c == d.vehicle));
                }
                return cars;
            }
            case "setVehicle": {
                DispatchState.Car c = d.carIds.contains(String.valueOf(data)) ? state.car(f, String.valueOf(data)) : null;
                if (c == null)
                    return map("code", 0);
                d.vehicle = c;
                return map("code", 1, "vehicle", vehicle(c));
            }
            case "getBannerAds":
                return map("applyTo", "driver", "banners", f.banners);
            case "checkDriverBalance": {
                List<Object> values = new ArrayList<>();
                for (Map.Entry<String, Double> e : d.balances.entrySet())
                    values.add(map("currencyISO", e.getKey(), "value", String.valueOf(e.getValue())));
                return map("code", d.balances.getOrDefault(f.currencyISO, 0.0) > 0, "zoneCurrencyISO", f.currencyISO,
                        "driverDeposit", map("valueByCurrencies", values));
            }
            case "getListQueue": {
                List<Object> list = new ArrayList<>();
                for (DispatchState.Queue q : f.queues)
                    list.add(map("id", q.id, "name", q.name, "geo", new double[]{q.lng, q.lat}, "drivers", q.drivers.size(),
                            "distance", Math.round(DispatchState.haversine(num(m, "lat", d.lat), num(m, "lon", d.lng), q.lat, q.lng))));
                return list;
            }
            case "joinQueue": {
                DispatchState.Queue q = state.queue(f, str(m, "queueId"));
                if (q == null || !"bookIn".equals(d.status))
                    return map("code", 0);
                leaveQueue(d, f);
                q.drivers.add(d.userId);
                d.queueId = q.id;
                return map("code", 1, "position", String.valueOf(q.drivers.size()), "queueId", q.id);
            }
            case "leaveQueue":
                leaveQueue(d, f);
                return map("code", 1);
            case "getPosition": {
                DispatchState.Queue q = state.queue(f, str(m, "queueId"));
                return String.valueOf(q == null ? 0 : q.drivers.indexOf(d.userId) + 1);
            }
            case "cabHailing": {
                if (!"bookIn".equals(d.status))
                    return map("code", 2);
                DispatchState.VehicleType type = vehicleType(f, d.vehicle == null ? null : d.vehicle.vehicleType);
                if (!f.carHailing || type == null || !type.hailing)
                    return map("code", -1);
                Map<String, Object> pickup = asMap(m.get("pickup"));
                double[] at = geo(pickup);
                if (at == null || DispatchState.haversine(at[1], at[0], f.centerLat, f.centerLng) > f.radiusKm * 1000)
                    return map("code", 3);
                DispatchState.Booking hail = newBooking(f, "carHailing", pickup);
                hail.driverId = d.userId;
                hail.vehicleType = type.name;
                hail.status = "engaged";
                hail.acceptedAt = hail.pickedUpAt = System.currentTimeMillis();
                leaveQueue(d, f);
                return map("code", 1, "bookId", hail.bookId, "tip", hail.tip,
                        "request", map("serviceActive", !f.services.isEmpty(), "services", DispatchState.services(hail, f)));
            }
            case "received":
            case "rqJob":
                if (b != null)
                    b.received = true;
                return null;
            case "accept":
            case "acceptPre":
                return accept(d, f, b, event.equals("acceptPre"));
            case "deny":
                release(b, d);
                return null;
            case "busy":
                release(state.bookings.get(String.valueOf(data)), d);
                return null;
            case "startTrip": {
                if (b == null || !d.userId.equals(b.driverId) || !"confirmed".equals(b.status))
                    return map("code", 0);
                if (!"bookIn".equals(d.status))
                    return map("code", 3);
                for (DispatchState.Booking other : state.bookingsOf(d.userId, true))
                    if (other != b && !"confirmed".equals(other.status))
                        return map("code", 2);
                b.status = "booked";
                return map("code", 1, "bookId", b.bookId);
            }
            case "getMaskedPhoneNumber": {
                DispatchState.Fleet bf = state.fleets.get(String.valueOf(data));
                return Collections.singletonList(bf == null ? "" : bf.maskedPhoneNumber);
            }
            case "arrive":
                if (!mine(b, d) || !"booked".equals(b.status))
                    return map("returnCode", 0, "bookId", str(m, "bookId"));
                b.status = "arrived";
                b.arrivedAt = System.currentTimeMillis();
                return map("returnCode", 1, "bookId", b.bookId);
            case "noShow":
                // the app offers No show on a reservation not yet started (confirmed)
                if (!mine(b, d) || !("booked".equals(b.status) || "arrived".equals(b.status) || "confirmed".equals(b.status)))
                    return map("returnCode", 0, "onShift", "bookIn".equals(d.status));
                b.status = "noShow";
                return map("returnCode", 1, "bookId", b.bookId, "onShift", "bookIn".equals(d.status));
            case "cancel": {
                int code;
                if (b != null && ("canceled".equals(b.status) || b.driverId == null))
                    code = 2;
                else if (!mine(b, d))
                    code = 0;
                else if ("engaged".equals(b.status) || "droppedOff".equals(b.status))
                    code = 3;
                else {
                    // the request waits for the dispatcher: a push "cancel" or "continue" ends it
                    b.cancelRequested = true;
                    code = 1;
                }
                return new Push("cancelResult", map("returnCode", code, "bookId", str(m, "bookId"),
                        "onShift", "bookIn".equals(d.status)));
            }
            case "pickup":
                if (!mine(b, d) || !("booked".equals(b.status) || "arrived".equals(b.status)))
                    return map("returnCode", 0, "bookId", str(m, "bookId"));
                b.status = "engaged";
                b.pickedUpAt = System.currentTimeMillis();
                return map("returnCode", 1, "bookId", b.bookId);
            case "getFlightInfo": {
                // the flight of the driver's job with that ident and departure (epoch seconds)
                Map<String, Object> flight = null;
                for (DispatchState.Booking own : state.bookingsOf(d.userId, true))
                    if (own.flightInfo != null && str(own.flightInfo, "ident").equals(str(m, "ident"))
                            && num(own.flightInfo, "departuretime", 0) == num(m, "departuretime", -1))
                        flight = own.flightInfo;
                if (flight == null)
                    return map();
                long departure = (long) num(flight, "departuretime", 0), arrival = (long) num(flight, "arrivaltime", 0);
                long now = System.currentTimeMillis() / 1000;
                Map<String, Object> info = map("filed_departuretime", departure, "estimatedarrivaltime", arrival,
                        "histories", Collections.singletonList(map("long_desc", str(flight, "airline") + " " + str(flight, "flightNumber"),
                                "eventcode", now < departure ? "scheduled" : now < arrival ? "departed" : "arrived",
                                "flight", map("filed_arrivaltime", arrival))));
                if (now >= departure)
                    info.put("actualdeparturetime", departure);
                return info;
            }
            case "chat":
                if (b == null)
                    return null;
                b.chats.add(map("id", str(m, "id"), "from", "driver", "body", str(m, "body"),
                        "time", System.currentTimeMillis(), "delivered", true));
                return new Push("ack", map("id", str(m, "id")));
            case "getIconMapAndFactor":
                return map("ft", f.etaFactor, "iconOnMap", "icons/" + str(m, "vehicleType").toLowerCase(Locale.US) + ".png");
            case "getFleetInfo":
                return map("returnCode", 1, "editDestination", f.editDestination, "pobTimer", f.pobTimer);
            case "updateBDestination": {
                // the place carries no bookId: it is the driver's trip in progress
                for (DispatchState.Booking own : state.bookingsOf(d.userId, true))
                    if ("engaged".equals(own.status))
                        own.destination = place(m);
                return map("returnCode", 200);
            }
            case "updateBExtraDestination":
                if (mine(b, d))
                    b.extraDestination = asList(m.get("extraDestination"));
                return map("returnCode", 200);
            case "drop": {
                if (!mine(b, d) || !"engaged".equals(b.status))
                    return map("returnCode", 404);
                b.destination = place(m);
                b.droppedOffAt = System.currentTimeMillis();
                double distance = num(m, "distanceTour", 0) > 0 ? num(m, "distanceTour", 0) : num(m, "distanceGG", 0);
                b.receipt = state.price(b, f, distance, (b.droppedOffAt - b.pickedUpAt) / 1000);
                b.status = "droppedOff";
                return map("returnCode", 200, "response", b.receipt);
            }
            case "getFleetFareForHW": {
                if (!mine(b, d) || !"engaged".equals(b.status))
                    return map("returnCode", 0);
                b.droppedOffAt = System.currentTimeMillis();
                // the meter's fare stands for the distance and time
                b.receipt = m.containsKey("hwDFare") ? state.charge(b, f, num(m, "hwDFare", 0), false, 0, 0) : state.price(b, f, 0, 0);
                b.status = "droppedOff";
                return map("returnCode", 1, "data", b.receipt);
            }
            case "ticketDetail":
                if (b == null || !d.userId.equals(b.driverId))
                    return map("returnCode", 404);
                if (b.receipt == null)
                    return map("returnCode", 500);
                return map("returnCode", 200, "response", b.receipt);
            case "complete":
            case "payForHardWare":
            case "passengerPay":
                return new Push("completeResult", complete(d, f, b, m));
            case "getGateway":
                return map("returnCode", 1, "gateway", f.gateway);
            case "sendMailApp": {
                String email = str(m, "email");
                if (!email.contains("@"))
                    return map("returnCode", 406);
                state.mails.add(m);
                return map("returnCode", 200);
            }
            case "rating":
                if (b != null && b.ticket != null) {
                    b.ticket.put("like", m.get("like"));
                    b.ticket.put("comment", str(m, "comment"));
                }
                return null;
            case "addSignature":
                if (b == null || b.ticket == null)
                    return map("returnCode", 404);
                state.images.put("signatures/" + b.bookId + ".png", java.util.Base64.getMimeDecoder().decode(str(m, "data")));
                b.ticket.put("signature", "signatures/" + b.bookId + ".png");
                return map("returnCode", 200);
            case "listTicketsByUserAndStatus":
                return map("returnCode", "200", "response", page(tickets(d, null, null), (int) num(m, "start", 0), (int) num(m, "num", 20)));
            case "listTicketsReport": {
                List<Map<String, Object>> found = tickets(d, str(m, "currencyISO"), m);
                if (found.isEmpty())
                    return map("returnCode", 405);
                return map("returnCode", 200, "response", map("ticket", page(found, (int) num(m, "start", 0), (int) num(m, "num", 20)),
                        "total", totals(found)));
            }
            case "reportSettlement": {
                List<Map<String, Object>> found = tickets(d, str(m, "currencyISO"), m);
                Map<String, Object> t = totals(found);
                double cash = 0;
                for (Map<String, Object> ticket : found)
                    if ("Cash".equals(ticket.get("paidBy")))
                        cash += (double) ticket.get("total");
                return map("returnCode", 200, "response", map("netEarning", t.get("netEarning"), "totalRides", found.size(),
                        "ridePayments", t.get("ridePayment"), "tip", t.get("tip"), "grossEarning", t.get("grossEarning"),
                        "totalCash", round(cash), "transactionFee", t.get("transactionFee"), "driverDeduction", t.get("driverDeduction")));
            }
            case "settlementHistory": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> item : d.settlements)
                    if (str(m, "currencyISO").isEmpty() || str(m, "currencyISO").equals(item.get("currencyISO")))
                        found.add(item);
                if (found.isEmpty())
                    return map("returnCode", 405);
                return map("returnCode", 200, "response", map("ticket", page(found, (int) num(m, "start", 0), (int) num(m, "num", 20))));
            }
            case "getListInbox": {
                int start = (int) num(m, "start", 0), end = (int) num(m, "end", 20);
                return map("returnCode", 200, "response", page(d.inbox, start, end));
            }
            case "readInbox":
                for (Map<String, Object> item : d.inbox)
                    if (str(m, "id").equals(item.get("_id")))
                        item.put("read", true);
                return map("returnCode", 200);
            case "deleteListInbox": {
                List<Object> ids = asList(m.get("listInbox"));
                d.inbox.removeIf(item -> ids.contains(item.get("_id")));
                return map("returnCode", 200);
            }
            case "editProfile": {
                d.avatar = "avatars/" + d.userId + "-" + state.nextId() + ".png";
                state.images.put(d.avatar, java.util.Base64.getMimeDecoder().decode(str(m, "dataObjEncode")));
                d.rev++;
                return map("returnCode", 200, "avatar", d.avatar);
            }
            case "getCreditDriverBalances": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Double> e : d.balances.entrySet())
                    list.add(map("currencyISO", e.getKey(), "value", e.getValue()));
                return list;
            }
            case "report_driver_deposit":
                return map("returnCode", 200, "list", page(d.transactions, (int) num(m, "from", 0), (int) num(m, "size", 20)));
            case "getCurrenciesWithZone": {
                // the zones the fleet's queues lie in
                List<Object> zones = new ArrayList<>();
                for (DispatchState.Queue q : f.queues) {
                    Map<String, Object> zone = map("id", q.zoneId, "zoneName", f.zones.get(q.zoneId));
                    if (!zones.contains(zone))
                        zones.add(zone);
                }
                return map("returnCode", 1, "currencies", Collections.singletonList(map("iso", f.currencyISO,
                        "symbol", f.currencySymbol, "zones", zones)));
            }
            case "getListCard":
                return map("returnCode", 200, "cards", d.cards, "payment", f.gateway, "stripe", "", "zoneId", str(m, "zoneId"));
            case "topupDriverBalance": {
                double amount = num(m, "amount", 0);
                String currency = str(m, "currencyISO").isEmpty() ? f.currencyISO : str(m, "currencyISO");
                String token = str(m, "localToken");
                // a new card typed in (InputCCActivity, type 1) comes as creditInfo: it is kept, then charged
                if (token.isEmpty() && m.get("creditInfo") instanceof Map && amount > 0) {
                    String number = str(m.get("creditInfo"), "cardNumber");
                    token = "tok_" + state.nextId();
                    d.cards.add(map("localToken", token, "crossToken", "", "cardHolder", str(m.get("creditInfo"), "cardHolder"),
                            "cardMask", "XXXXXXXXXXXX" + number.substring(Math.max(0, number.length() - 4)),
                            "cardType", str(m.get("creditInfo"), "cardType"), "gateway", f.gateway, "type", 0));
                }
                if (card(d, token) == null)
                    return map("returnCode", 404, "message", "card not found");
                if (amount <= 0)
                    return map("returnCode", 406, "message", "invalid amount");
                double value = state.balance(d, currency, amount, 0, "Top-up by card " + card(d, token).get("cardMask"));
                return map("returnCode", 200, "message", "", "value", round(value));
            }
            case "deleteListCreditToken":
                for (Object o : asList(m.get("listCard")))
                    d.cards.remove(card(d, str(o, "localToken")));
                return map("returnCode", 200);
            case "changePassword":
                // ChangePasswordActivity: {oldPw, newPw}; the new password is the one the next sign-in needs
                if (!str(m, "oldPw").equals(d.password))
                    return map("returnCode", 401, "message", "current password is incorrect");
                if (str(m, "newPw").isEmpty())
                    return map("returnCode", 406, "message", "new password is empty");
                d.password = str(m, "newPw");
                return map("returnCode", 200);
            default:
                return null;
        }
    }

    private Object register(SocketIOClient client, String event, Map<String, Object> m) {
        DispatchState.Fleet f = state.fleets.get(str(m, "fleetId"));
        if (f == null || !f.active)
            return map("returnCode", 16);
        boolean byUsername = event.equals("registerUsername");
        DispatchState.Driver d = byUsername ? state.driverByUsername(f.fleetId, str(m, "username"))
                : state.driverByPhone(f.fleetId, str(m.get("phone"), "number").replaceAll("\\D", ""));
        if (d == null)
            return map("returnCode", byUsername ? 15 : 5);
        if (!d.active)
            return map("returnCode", 8);
        if (f.password || byUsername) {
            if (str(m, "password").isEmpty())
                return map("returnCode", 9);
            if (!str(m, "password").equals(d.password))
                return map("returnCode", 11);
        }
        String device = str(m, "ime");
        String code = str(m, "verifyCode");
        if (f.smsVerifyDriver && !byUsername && !d.trustedDevices.contains(device)) {
            if (code.isEmpty() || d.verifyCode == null) {
                d.verifyCode = String.format(Locale.US, "%04d", random.nextInt(10000));
                System.out.println("dispatch stand-in: SMS to " + d.phoneFull + ": verify code " + d.verifyCode);
                return map("returnCode", 2);
            }
            if (!code.equals(d.verifyCode))
                return map("returnCode", 3);
            d.verifyCode = null;
        }
        d.trustedDevices.add(device);
        d.deviceToken = str(m, "deviceToken");
        UUID old = clients.get(d.userId);
        if (old != null && !old.equals(client.getSessionId()) && !device.equals(d.ime)) {
            SocketIOClient other = io.getClient(old);
            if (other != null)
                other.sendEvent("duplicatedAccount", map("userId", d.userId));
            sessions.remove(old);
        }
        d.ime = device;
        sessions.put(client.getSessionId(), d.userId);
        clients.put(d.userId, client.getSessionId());
        System.out.println("dispatch stand-in: " + event + ": " + d.userId + " signed in");
        String token = state.mapTokens.isEmpty() ? "" : state.mapTokens.iterator().next();
        return map("returnCode", 1, "currentRev", currentRev, "imagesUrl", state.imagesUrl, "tokenMapProvider", token,
                "isDriver", f.password, "userInfo", userInfo(d), "rvsSetting", rvsSetting(d, f), "operation", operation(d));
    }

    private Object accept(DispatchState.Driver d, DispatchState.Fleet f, DispatchState.Booking b, boolean pre) {
        if (b == null || "canceled".equals(b.status) || (b.driverId != null && !b.driverId.equals(d.userId)))
            return map("returnCode", 2, "bookId", b == null ? "" : b.bookId);
        if (!"offered".equals(b.status) || !d.userId.equals(b.offeredTo)
                || System.currentTimeMillis() > b.offeredAt + b.offerInterval) {
            release(b, d);
            return map("returnCode", pre ? 4 : 3, "bookId", b.bookId);
        }
        b.driverId = d.userId;
        b.acceptedAt = System.currentTimeMillis();
        // a reservation starts now when its pickup is less than half an hour away
        boolean start = !b.reservation || b.pickUpAt - b.acceptedAt < 30 * 60 * 1000;
        b.status = start ? "booked" : "confirmed";
        leaveQueue(d, f);
        return map("returnCode", 1, "bookId", b.bookId, "start", start);
    }

    private Map<String, Object> complete(DispatchState.Driver d, DispatchState.Fleet f, DispatchState.Booking b, Map<String, Object> m) {
        String bookId = str(m, "bookId");
        boolean onShift = "bookIn".equals(d.status);
        if (!mine(b, d) || b.receipt == null || !"droppedOff".equals(b.status))
            return map("returnCode", 404, "bookId", bookId, "onShift", onShift, "message", "booking not found");
        int type = (int) num(m, "paymentType", 0);
        // a card typed in on the device comes with the payment (InputCCActivity's creditInfo)
        String cardNumber = str(m.get("creditInfo"), "cardNumber");
        if (type == 2 && cardNumber.length() < 12)
            return map("returnCode", 406, "bookId", bookId, "onShift", onShift, "message", "card declined");
        // a fleet with several gateways charges the card through the one the payment names
        if (type == 2 && f.multiGateway && str(m, "gateway").isEmpty())
            return map("returnCode", 406, "bookId", bookId, "onShift", onShift, "message", "no gateway");
        String paidBy = PAID_BY.getOrDefault(type, "Cash");
        double total = m.containsKey("total") ? num(m, "total", 0) : (double) b.receipt.get("total");
        double commission = round(total * f.commissionPercent / 100);
        b.ticket = new HashMap<>(b.receipt);
        // the fare and fees as the driver settled them on the receipt screen
        for (String key : new String[]{"fare", "subTotal", "isMinimum", "tax", "techFee", "airportSurcharge", "rushHour", "heavyTraffic",
                "otherFees", "otherFeesDetails", "tollFee", "serviceFee", "services", "partnerCommission", "promoAmount"})
            if (m.containsKey(key))
                b.ticket.put(key, m.get(key));
        double tip = num(m, "tip", round((double) b.receipt.get("fare") * b.tip / 100));
        b.ticket.putAll(map("paymentType", type, "paidBy", paidBy, "total", round(total), "tip", tip,
                "completedTime", DispatchState.iso(System.currentTimeMillis()), "rating", true, "customerId",
                b.passenger == null ? "" : b.passenger.userId, "travellerSignature", f.travellerSignature, "comm", commission,
                "netEarning", round(total - commission), "grossEarning", round(total), "ridePayment", round(total),
                "driverDeduction", commission, "driveDeduction", commission, "transactionFee", 0.0,
                "cardMask", type == 2 ? "XXXXXXXXXXXX" + cardNumber.substring(cardNumber.length() - 4) : ""));
        b.status = "completed";
        b.completedAt = System.currentTimeMillis();
        // the fleet's commission comes off the driver's credit
        state.balance(d, f.currencyISO, -commission, 2, "Commission of booking " + b.bookId);
        Map<String, Object> ticket = map("bookId", b.bookId, "paidBy", paidBy, "rating", true, "customerId", b.ticket.get("customerId"),
                "pricingType", 0, "travellerSignature", f.travellerSignature, "currencyISO", f.currencyISO, "total", round(total),
                "psgEmail", b.passenger == null ? "" : b.passenger.email);
        return map("returnCode", 200, "bookId", b.bookId, "onShift", onShift, "message", "", "response", map("ticket", ticket));
    }

    // paymentType of the payment object -> the ticket's paidBy
    static final Map<Integer, String> PAID_BY = new HashMap<>();

    static {
        PAID_BY.put(0, "Cash");
        PAID_BY.put(1, "Personal card");
        PAID_BY.put(2, "Credit");
        PAID_BY.put(3, "Fleet card");
        PAID_BY.put(6, "Direct invoicing");
        PAID_BY.put(7, "B2BTerminal");
        PAID_BY.put(8, "Prepaid");
        PAID_BY.put(9, "QR Code");
        PAID_BY.put(10, "Apple pay");
    }

    // ---------- dispatcher's side ----------

    /** Offers a job now (or a reservation at pickUpAt) to a driver: push rqJob / rqJobPre. */
    public String offer(String userId, Map<String, Object> spec) {
        DispatchState.Booking b;
        Map<String, Object> json;
        synchronized (state) {
            b = dispatcherBooking(userId, spec);
            b.status = "offered";
            b.offeredTo = userId;
            b.offeredAt = System.currentTimeMillis();
            json = booking(b);
        }
        send(userId, b.reservation ? "rqJobPre" : "rqJob", json);
        return b.bookId;
    }

    /** The passenger pays a dropped-off trip on the dispatcher's side (e.g. by card on file): push complete {id, info}. */
    public boolean complete(String bookId, int paymentType) {
        Map<String, Object> result;
        String userId;
        synchronized (state) {
            DispatchState.Booking b = state.bookings.get(bookId);
            DispatchState.Driver d = state.drivers.get(b.driverId);
            result = complete(d, state.fleets.get(d.fleetId), b, map("bookId", bookId, "paymentType", paymentType));
            userId = d.userId;
        }
        if (!Integer.valueOf(200).equals(result.get("returnCode")))
            return false;
        return send(userId, "complete", map("id", nextPushId(), "info",
                map("ticket", asMap(result.get("response")).get("ticket"), "onShift", result.get("onShift"))));
    }

    /** Assigns a reservation to a driver without asking: push assignedJob {id, info}; a job to be done now is offered. */
    public String assign(String userId, Map<String, Object> spec) {
        if (!reservation(spec))
            return offer(userId, spec);
        DispatchState.Booking b;
        Map<String, Object> json;
        synchronized (state) {
            b = dispatcherBooking(userId, spec);
            b.driverId = userId;
            b.acceptedAt = System.currentTimeMillis();
            b.status = "confirmed";
            json = booking(b);
        }
        send(userId, "assignedJob", map("id", nextPushId(), "info", json));
        return b.bookId;
    }

    /**
     * Settles the driver's unsettled tickets in a currency (the fleet's when empty) into one settlement
     * paying their net earnings, listed first in the driver's settlement history; null when none is left.
     */
    public Map<String, Object> settle(String userId, String currency) {
        synchronized (state) {
            DispatchState.Driver d = state.drivers.get(userId);
            currency = currency.isEmpty() ? state.fleets.get(d.fleetId).currencyISO : currency;
            List<Map<String, Object>> unsettled = tickets(d, currency, null);
            unsettled.removeIf(ticket -> Boolean.TRUE.equals(ticket.get("settled")));
            if (unsettled.isEmpty())
                return null;
            double amount = 0;
            for (Map<String, Object> ticket : unsettled) {
                amount += num(ticket, "netEarning", 0);
                ticket.put("settled", true);
            }
            Map<String, Object> settlement = map("paidAmount", round(amount), "currencyISO", currency,
                    "rangeFrom", unsettled.get(unsettled.size() - 1).get("completedTime"), "rangeTo", unsettled.get(0).get("completedTime"),
                    "settledDate", DispatchState.iso(System.currentTimeMillis()), "tickets", unsettled.size());
            d.settlements.add(0, settlement);
            return settlement;
        }
    }

    /** Cancels a booking on the dispatcher's or passenger's behalf: push cancel. */
    public void cancel(String bookId, String canceller) {
        String userId;
        synchronized (state) {
            DispatchState.Booking b = state.bookings.get(bookId);
            userId = b.driverId != null ? b.driverId : b.offeredTo;
            b.status = "canceled";
            b.canceller = canceller;
            b.cancelRequested = false;
        }
        send(userId, "cancel", map("id", nextPushId(), "info", map("bookId", bookId, "canceller", canceller)));
    }

    /** Refuses a driver's cancel request: push continue. */
    public void continueBooking(String bookId) {
        DispatchState.Booking b;
        synchronized (state) {
            b = state.bookings.get(bookId);
            b.cancelRequested = false;
        }
        send(b.driverId, "continue", map("id", nextPushId(), "bookId", bookId, "status", b.status));
    }

    /** A chat line from the passenger of a booking: push chat. Returns the line's id. */
    public String chat(String bookId, String body) {
        String id = "psg-" + state.nextId();
        DispatchState.Booking b;
        synchronized (state) {
            b = state.bookings.get(bookId);
            b.chats.add(map("id", id, "from", "passenger", "body", body, "time", System.currentTimeMillis(), "delivered", false));
        }
        send(b.driverId, "chat", map("bookId", bookId, "body", body, "id", id));
        return id;
    }

    /** Puts a message in a driver's inbox: push newInbox. Returns its id. */
    public String inbox(String userId, String title, String content) {
        Map<String, Object> item;
        synchronized (state) {
            String id = "inbox-" + state.nextId();
            item = map("_id", id, "id", id, "title", title, "content", content, "read", false,
                    "createdDate", DispatchState.iso(System.currentTimeMillis()));
            state.drivers.get(userId).inbox.add(0, item);
        }
        send(userId, "newInbox", new HashMap<>(item));
        return (String) item.get("_id");
    }

    /** Pushes any named event to a driver's device; false when the driver is not connected. */
    public boolean send(String userId, String event, Object payload) {
        SocketIOClient client;
        synchronized (state) {
            UUID id = clients.get(userId);
            client = id == null || io == null ? null : io.getClient(id);
        }
        if (client == null)
            return false;
        client.sendEvent(event, payload);
        return true;
    }

    public String nextPushId() {
        synchronized (state) {
            return "push-" + pushId++;
        }
    }

    // ---------- JSON of the state ----------

    Map<String, Object> userInfo(DispatchState.Driver d) {
        return map("userId", d.userId, "fleetId", d.fleetId, "firstName", d.firstName, "lastName", d.lastName,
                "email", d.email, "avatar", d.avatar, "userName", d.username,
                "phoneFormat", map("country", d.phoneCountry, "number", d.phoneNumber, "full", d.phoneFull),
                "driverInfo", map("driverType", d.driverType, "driverLicenseNumber", d.licenseNumber,
                        "company", map("name", d.company), "forceMeter", d.forceMeter),
                "agreement", d.agreement);
    }

    Map<String, Object> rvsSetting(DispatchState.Driver d, DispatchState.Fleet f) {
        List<Object> fares = new ArrayList<>();
        fares.add(map("fleetId", f.fleetId, "fareFlat", f.rev, "fleetFare", f.rev, "fleetInfo", f.rev,
                "fareLocation", f.rev, "fareNormal", f.rev, "vehicleType", f.rev));
        int unread = 0;
        for (Map<String, Object> item : d.inbox)
            unread += Boolean.TRUE.equals(item.get("read")) ? 0 : 1;
        return map("version", REV, "userInfo", d.rev, "operation", 1, "inbox", unread, "maskedPhoneNumber", 0,
                "fleetInfo", fares);
    }

    Map<String, Object> operation(DispatchState.Driver d) {
        DispatchState.Fleet f = state.fleets.get(d.fleetId);
        List<Object> current = new ArrayList<>();
        for (DispatchState.Booking b : state.bookingsOf(d.userId, true))
            current.add(booking(b));
        DispatchState.Queue q = d.queueId == null ? null : state.queue(f, d.queueId);
        Map<String, Object> op = map("status", d.status, "liked", d.liked, "disLiked", d.disLiked,
                "time", System.currentTimeMillis(), "timezone", f.timezone, "rating", map("stars", d.stars, "times", d.ratings),
                "vehicle", d.vehicle == null ? map() : vehicle(d.vehicle), "currentBook", current, "shift", d.shift);
        if (q != null)
            op.putAll(map("queueId", q.id, "position", String.valueOf(q.drivers.indexOf(d.userId) + 1)));
        return op;
    }

    static Map<String, Object> vehicle(DispatchState.Car c) {
        return map("vehicleType", c.vehicleType, "vehicleId", c.vehicleId, "plateNumber", c.plateNumber,
                "vhcId", c.vhcId, "hwMetered", c.hwMetered);
    }

    static Map<String, Object> fleetInfo(DispatchState.Fleet f) {
        List<Object> payments = new ArrayList<>();
        payments.add(map("type", "cash", "isActive", true, "zipCodeShow", false, "requireEmail", false, "requireName", false, "gateway", ""));
        payments.add(map("type", "credit", "isActive", true, "zipCodeShow", false, "requireEmail", false, "requireName", false, "gateway", f.gateway));
        if (!f.qrName.isEmpty())
            payments.add(map("type", "QRCode", "isActive", true, "zipCodeShow", false, "requireEmail", false, "requireName", false, "gateway", "",
                    "qrName", f.qrName, "qrImage", f.qrImage));
        return map("name", f.name, "fleetId", f.fleetId, "phone", f.phone, "unitDistance", f.unitDistance, "googleAddress", 0,
                "currencies", Collections.singletonList(map("iso", f.currencyISO, "symbol", f.currencySymbol)),
                "arrive", map("value", 300, "isLimited", false), "licensePlate", f.licensePlate, "carHailing", f.carHailing,
                "maskedPhoneNumber", f.maskedPhoneNumber, "standInQueue", f.standInQueue, "hardwareMeter", f.hardwareMeter,
                "editAvatar", true, "multipleOptions", 0, "showPromo", false, "driverSettlement", f.driverSettlement,
                "driverDeposit", map("enable", f.driverDeposit), "transactionFee", map("enable", false), "format24Hour", true, "showEnterCard", true, "documentMenu", f.documentMenu,
                "driverAppAlert", 1, "enableTransactionFee", false, "switchMap", f.switchMap, "paymentClearanceHouses", payments,
                "multiGateway", f.multiGateway, "publicKey", "", "publicKeyQUp", "",
                "about", map("drvApp", map("url", "", "isDefaultContent", true)), "passenger", map("drvRating", 1));
    }

    static List<Object> vehicleTypes(DispatchState.Fleet f) {
        List<Object> list = new ArrayList<>();
        for (DispatchState.VehicleType t : f.vehicleTypes)
            list.add(map("ty", t.name, "ch", t.hailing, "ea", t.estimateAfter, "eb", t.estimateBefore,
                    "hideDesRV", false, "hideDesOD", false, "hp", t.hidePrices));
        return list;
    }

    Map<String, Object> booking(DispatchState.Booking b) {
        DispatchState.Fleet f = state.fleets.get(b.fleetId);
        String status = "pending".equals(b.status) ? "offered" : b.status;
        long remaining = Math.max(0, b.offeredAt + b.offerInterval - System.currentTimeMillis());
        Map<String, Object> request = map("note", b.note, "tip", b.tip, "psgFleetId", b.fleetId,
                "pickUpTime", b.pickUpAt == 0 ? "Now" : pickUpTime(b.pickUpAt, f.timezone), "pickup", b.pickup,
                "extraDestination", b.extraDestination, "vehicleTypeRequest", b.vehicleType == null ? "" : b.vehicleType,
                "services", DispatchState.services(b, f), "serviceActive", !f.services.isEmpty(), "type", 0);
        if (b.flightInfo != null)
            request.put("moreInfo", map("flightInfo", b.flightInfo));
        if (b.destination != null) {
            request.put("destination", b.destination);
            double[] from = geo(b.pickup), to = geo(b.destination);
            double meters = DispatchState.haversine(from[1], from[0], to[1], to[0]);
            double fare = Math.max(f.minimumFare, f.baseFare + f.perKm * meters / 1000 + f.perMinute * meters / SPEED / 60);
            request.put("estimate", map("fare", map("etaFare", round(fare))));
        }
        Map<String, Object> json = map("bookId", b.bookId, "fleetId", b.fleetId, "status", status, "pricingType", 0,
                "bookFrom", b.bookFrom, "currencyISO", f.currencyISO, "offerInterval", String.valueOf(b.offeredAt == 0 ? b.offerInterval : remaining),
                "reservation", b.reservation, "dispatchRideSharing", false, "request", request);
        String driverId = b.driverId != null ? b.driverId : b.offeredTo;
        DispatchState.Driver d = driverId == null ? null : state.drivers.get(driverId);
        double[] at = geo(b.pickup);
        if (d != null && at != null) {
            double meters = DispatchState.haversine(d.lat, d.lng, at[1], at[0]);
            json.put("offeredInfo", map("estimateValue", Math.round(meters / SPEED), "distanceValue", Math.round(meters)));
        }
        if (b.pickedUpAt > 0)
            json.put("engagedInfo", map("duration", (int) ((b.droppedOffAt > 0 ? b.droppedOffAt : System.currentTimeMillis()) - b.pickedUpAt) / 1000));
        if (b.droppedOffAt > 0)
            json.put("time", map("pickUpTime", DispatchState.iso(b.pickedUpAt), "droppedOff", DispatchState.iso(b.droppedOffAt)));
        if (b.passenger != null)
            json.put("psgInfo", map("firstName", b.passenger.firstName, "lastName", b.passenger.lastName,
                    "phone", b.passenger.phone, "userId", b.passenger.userId, "avatar", "", "rank", 0));
        if (b.cancelRequested)
            json.put("drvCancel", map("status", "requested"));
        return json;
    }

    /** Time format of request.pickUpTime (local time of the pickup's time zone). */
    public static String pickUpTime(long millis, String timezone) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone(timezone));
        return format.format(new java.util.Date(millis));
    }

    // ---------- helpers ----------

    private DispatchState.Booking newBooking(DispatchState.Fleet f, String bookFrom, Map<String, Object> pickup) {
        DispatchState.Booking b = new DispatchState.Booking();
        b.bookId = state.nextId();
        b.fleetId = f.fleetId;
        b.bookFrom = bookFrom;
        b.pickup = pickup;
        state.bookings.put(b.bookId, b);
        return b;
    }

    /** A new booking in the driver's fleet from a dispatcher's spec. */
    private DispatchState.Booking dispatcherBooking(String userId, Map<String, Object> spec) {
        DispatchState.Fleet f = state.fleets.get(state.drivers.get(userId).fleetId);
        DispatchState.Booking b = newBooking(f, str(spec, "bookFrom").isEmpty() ? "mDispatcher" : str(spec, "bookFrom"), placeOf(f, spec.get("pickup")));
        if (spec.get("destination") != null)
            b.destination = placeOf(f, spec.get("destination"));
        b.passenger = state.passengers.get(str(spec, "passenger").isEmpty() ? "psg1" : str(spec, "passenger"));
        b.vehicleType = str(spec, "vehicleType").isEmpty() ? f.vehicleTypes.get(0).name : str(spec, "vehicleType");
        b.note = str(spec, "note");
        b.services = asList(spec.get("services"));
        if (spec.get("flightInfo") instanceof Map)
            b.flightInfo = asMap(spec.get("flightInfo"));
        b.tip = num(spec, "tip", 0);
        b.offerInterval = (long) num(spec, "offerInterval", 30000);
        b.pickUpAt = (long) num(spec, "pickUpAt", 0);
        b.reservation = reservation(spec);
        if (b.reservation && b.pickUpAt == 0)
            b.pickUpAt = System.currentTimeMillis() + 2 * 3600 * 1000;
        return b;
    }

    /** A dispatcher's spec of a reservation: reservation true, or a pickup time (pickUpAt). */
    static boolean reservation(Map<String, Object> spec) {
        return Boolean.TRUE.equals(spec.get("reservation")) || "true".equals(spec.get("reservation")) || num(spec, "pickUpAt", 0) > 0;
    }

    /** A place from a dispatcher's spec: a known place's name, "lat,lng", {lat, lng[, address]} or a place object. */
    Map<String, Object> placeOf(DispatchState.Fleet f, Object spec) {
        Map<String, Object> known = null;
        double lat, lng;
        if (spec instanceof Map && ((Map<?, ?>) spec).containsKey("geo"))
            return place(asMap(spec));
        if (spec instanceof Map) {
            lat = num(spec, "lat", 0);
            lng = num(spec, "lng", 0);
        } else {
            String text = spec == null ? "" : spec.toString();
            String[] parts = text.split(",");
            if (parts.length == 2 && parts[0].trim().matches("-?[0-9.]+")) {
                lat = Double.parseDouble(parts[0].trim());
                lng = Double.parseDouble(parts[1].trim());
            } else {
                known = state.places.isEmpty() ? null : state.places.get(0);
                for (Map<String, Object> p : state.places)
                    if (p.get("name").toString().toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US)))
                        known = p;
                lat = (double) known.get("lat");
                lng = (double) known.get("lng");
            }
        }
        if (known == null)
            known = DispatchHttp.nearest(state, lat, lng);
        String address = spec instanceof Map && !str(spec, "address").isEmpty() ? str(spec, "address") : DispatchHttp.address(known, lat, lng);
        return map("address", address, "vicinity", address, "geo", new double[]{lng, lat}, "zipCode", known.get("postalCode"),
                "city", known.get("postalCode") + "_" + known.get("city") + "_" + known.get("state") + "_" + known.get("country"),
                "timezone", f.timezone);
    }

    /** The place keys of Location2 out of a request payload. */
    static Map<String, Object> place(Map<String, Object> m) {
        Map<String, Object> p = map();
        for (String key : new String[]{"address", "vicinity", "geo", "zipCode", "city", "timezone", "from"})
            if (m.get(key) != null)
                p.put(key, m.get(key));
        if (!p.containsKey("geo") && m.get("coordinates") != null)
            p.put("geo", m.get("coordinates"));
        return p;
    }

    static double[] geo(Map<String, Object> place) {
        Object g = place == null ? null : place.get("geo") != null ? place.get("geo") : place.get("coordinates");
        if (g instanceof double[])
            return (double[]) g;
        if (g instanceof List && ((List<?>) g).size() == 2)
            return new double[]{((Number) ((List<?>) g).get(0)).doubleValue(), ((Number) ((List<?>) g).get(1)).doubleValue()};
        return null;
    }

    private void release(DispatchState.Booking b, DispatchState.Driver d) {
        if (b != null && "offered".equals(b.status) && d.userId.equals(b.offeredTo)) {
            b.status = "pending";
            b.offeredTo = null;
            b.offeredAt = 0;
        }
    }

    private static boolean mine(DispatchState.Booking b, DispatchState.Driver d) {
        return b != null && d.userId.equals(b.driverId);
    }

    private void bookOff(DispatchState.Driver d, DispatchState.Fleet f) {
        d.status = "bookOff";
        leaveQueue(d, f);
    }

    private void leaveQueue(DispatchState.Driver d, DispatchState.Fleet f) {
        for (DispatchState.Queue q : f.queues)
            q.drivers.remove(d.userId);
        d.queueId = null;
    }

    private static DispatchState.VehicleType vehicleType(DispatchState.Fleet f, String name) {
        for (DispatchState.VehicleType t : f.vehicleTypes)
            if (t.name.equals(name))
                return t;
        return null;
    }

    private static Map<String, Object> card(DispatchState.Driver d, String localToken) {
        for (Map<String, Object> c : d.cards)
            if (localToken.equals(c.get("localToken")))
                return c;
        return null;
    }

    private void acknowledge(Object data) {
        if (data instanceof Map) {
            // the app's receipt of a passenger's chat line
            DispatchState.Booking b = state.bookings.get(str(data, "bookId"));
            if (b != null)
                for (Map<String, Object> line : b.chats)
                    if (str(data, "id").equals(line.get("id")))
                        line.put("delivered", true);
        } else if (data != null) {
            state.acked.add(data.toString());
        }
    }

    /** The driver's paid tickets, newest first; filtered by currency and the report's dates and payment type. */
    private List<Map<String, Object>> tickets(DispatchState.Driver d, String currency, Map<String, Object> report) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DispatchState.Booking b : state.bookingsOf(d.userId, false)) {
            if (b.ticket == null || (currency != null && !currency.isEmpty() && !currency.equals(b.ticket.get("currencyISO"))))
                continue;
            if (report != null) {
                // the dates are local times of the device's time zone, which comes URL-encoded twice
                String zone = DispatchHttp.decode(DispatchHttp.decode(str(report, "timezone")));
                zone = zone.isEmpty() ? state.fleets.get(d.fleetId).timezone : zone;
                if (b.completedAt < reportTime(str(report, "startDate"), zone, false)
                        || b.completedAt > reportTime(str(report, "endDate"), zone, true))
                    continue;
                int type = (int) num(report, "paymentType", 0);
                // paymentType is the report spinner's index; 0 is every payment type
                if (type > 0 && !Integer.valueOf(type).equals(b.ticket.get("paymentType")))
                    continue;
            }
            list.add(0, b.ticket);
        }
        return list;
    }

    /** A report's local time ("yyyy-MM-dd HH:mm:ss", or a day from its start to its end) in epoch ms; none: no bound. */
    private static long reportTime(String text, String zone, boolean end) {
        if (text.isEmpty())
            return end ? Long.MAX_VALUE : 0;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone(zone));
        try {
            return format.parse(text.length() == 10 ? text + (end ? " 23:59:59" : " 00:00:00") : text).getTime() + (end ? 999 : 0);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("report date " + text, e);
        }
    }

    private static Map<String, Object> totals(List<Map<String, Object>> tickets) {
        String[] keys = {"distanceTour", "fare", "tip", "tax", "techFee", "total", "subTotal", "grossEarning", "netEarning",
                "ridePayment", "driverDeduction", "transactionFee", "comm", "airportSurcharge", "otherFees", "rushHour",
                "heavyTraffic", "tollFee", "serviceFee", "meetDriverFee", "promoAmount", "partnerCommission"};
        Map<String, Object> t = map("totalReceipts", tickets.size());
        for (String key : keys) {
            double sum = 0;
            for (Map<String, Object> ticket : tickets)
                sum += ticket.get(key) instanceof Number ? ((Number) ticket.get(key)).doubleValue() : 0;
            t.put(key, round(sum));
        }
        t.putAll(map("totalFare", t.get("total"), "deductions", t.get("driverDeduction"),
                "tipActive", true, "taxActive", true, "techFeeActive", true));
        return t;
    }

    private static <T> List<T> page(List<T> list, int start, int size) {
        return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(start + Math.max(size, 0), list.size())));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object data) {
        return data instanceof Map ? (Map<String, Object>) data : map();
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object data) {
        return data instanceof List ? (List<Object>) data : new ArrayList<>();
    }

    static String str(Object data, String key) {
        Object v = asMap(data).get(key);
        return v == null ? "" : v.toString();
    }

    static double num(Object data, String key, double fallback) {
        Object v = asMap(data).get(key);
        if (v instanceof Number)
            return ((Number) v).doubleValue();
        try {
            return v == null ? fallback : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
