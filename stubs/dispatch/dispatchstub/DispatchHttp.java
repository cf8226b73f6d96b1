// Stands in for the dispatch backend's HTTP side: the FleetApi routes (answered on the socket.io
// port by FleetApiHandler, in netty-socketio's pipeline), and on its own port (JDK HttpServer) the
// PlaceApi and map-server routes of MapApiClient (Google-style geocode / place / directions JSON),
// images, and the dispatcher's routes that play the other party (offer, assign, settle, ...). 127.0.0.1 only.
package dispatchstub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.ReferenceCountUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import static dispatchstub.DispatchState.map;

public class DispatchHttp {
    static final ObjectMapper JSON = new ObjectMapper();

    private final DispatchServer server;
    private final DispatchState state;
    private final int port;
    private HttpServer http;

    public DispatchHttp(DispatchServer server, int port) {
        this.server = server;
        this.state = server.state;
        this.port = port;
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("dispatch stand-in: port " + port, e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null)
            http.stop(0);
        http = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            byte[] raw = readAll(exchange.getRequestBody());
            Object json = null;
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("["))
                json = JSON.readValue(text, Object.class);
            else if (!text.isEmpty())
                params.putAll(query(text));
            if (path.startsWith("/images/")) {
                type = "image/png";
                body = image(path.substring("/images/".length()));
            } else {
                Object[] answer = route(path, params, json);
                status = (int) answer[0];
                body = JSON.writeValueAsBytes(answer[1]);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = JSON.writeValueAsBytes(map("status", "ERROR", "message", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object[] route(String path, Map<String, String> p, Object json) {
        if (path.startsWith("/api/fleet/") || path.startsWith("/api/driver/"))
            return fleetApi(server, path, p);
        synchronized (state) {
            switch (path) {
                case "/api/mapProvider/place/autocomplete": {
                    if (!state.mapTokens.contains(p.getOrDefault("token", "")))
                        return unauthorized();
                    List<Object> predictions = new ArrayList<>();
                    String input = p.getOrDefault("input", "").toLowerCase(Locale.US);
                    for (Map<String, Object> place : state.places)
                        if (!input.isEmpty() && (place.get("name") + " " + place.get("street") + " " + place.get("city"))
                                .toLowerCase(Locale.US).contains(input))
                            predictions.add(map("description", place.get("name") + ", " + place.get("street") + ", " + place.get("city"),
                                    "place_id", place.get("place_id"),
                                    "result", result(place, (double) place.get("lat"), (double) place.get("lng"))));
                    return ok(map("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions));
                }
                // Unlike Google's Places service, which denies a request without a valid key, this
                // route checks no key. Predictions come only from the stored places, and an empty
                // input gives ZERO_RESULTS.
                case "/maps/api/place/autocomplete/json": {
                    // Google's Places autocomplete (the Places client's host): known places matching the input
                    List<Object> predictions = new ArrayList<>();
                    String input = p.getOrDefault("input", "").toLowerCase(Locale.US);
                    for (Map<String, Object> place : state.places)
                        if (!input.isEmpty() && (place.get("name") + " " + place.get("street") + " " + place.get("city"))
                                .toLowerCase(Locale.US).contains(input))
                            predictions.add(map("description", place.get("name") + ", " + place.get("street") + ", " + place.get("city"),
                                    "place_id", place.get("place_id")));
                    return ok(map("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions));
                }
                case "/maps/api/place/details/json": {
                    Map<String, Object> place = byId(p.getOrDefault("placeid", ""));
                    if (place == null)
                        return ok(map("status", "NOT_FOUND"));
                    return ok(map("status", "OK", "result", result(place, (double) place.get("lat"), (double) place.get("lng"))));
                }
                case "/maps/api/geocode/json": {
                    // A place_id lookup needs no token and gives at most one result. A latlng
                    // lookup gives one result: the nearest stored place's address parts, placed at
                    // the queried point. Google's reverse geocoding instead returns a list of
                    // results of several types.
                    if (p.containsKey("place_id")) {
                        Map<String, Object> place = byId(p.get("place_id"));
                        if (place == null)
                            return ok(map("status", "ZERO_RESULTS", "results", new ArrayList<>()));
                        return ok(map("status", "OK", "results", list(result(place, (double) place.get("lat"), (double) place.get("lng")))));
                    }
                    if (!state.mapTokens.contains(p.getOrDefault("token", "")))
                        return unauthorized();
                    double[] at = latLng(p.getOrDefault("latlng", ""));
                    if (at == null)
                        return ok(map("status", "INVALID_REQUEST", "results", new ArrayList<>()));
                    return ok(map("status", "OK", "results", list(result(nearest(state, at[0], at[1]), at[0], at[1]))));
                }
                case "/maps/api/directions/json":
                    if (!state.mapTokens.contains(p.getOrDefault("token", "")))
                        return unauthorized();
                    return ok(directions(p));
                case "/dispatcher/state":
                    return ok(dump());
            }
        }
        if (!path.startsWith("/dispatcher/"))
            return new Object[]{404, map("status", "NOT_FOUND", "path", path)};
        // the dispatcher's side: query parameters, merged with a JSON object body
        Map<String, Object> spec = new LinkedHashMap<>(p);
        if (json instanceof Map)
            spec.putAll(DispatchServer.asMap(json));
        String driver = DispatchServer.str(spec, "driver");
        if (driver.isEmpty())
            driver = state.drivers.keySet().iterator().next();
        String bookId = DispatchServer.str(spec, "bookId");
        switch (path) {
            case "/dispatcher/offer":
                return ok(map("bookId", server.offer(driver, spec)));
            case "/dispatcher/assign":
                return ok(map("bookId", server.assign(driver, spec)));
            case "/dispatcher/cancel":
                if (!state.bookings.containsKey(bookId))
                    return new Object[]{404, map("returnCode", 404)};
                String canceller = DispatchServer.str(spec, "canceller");
                server.cancel(bookId, canceller.isEmpty() ? "mDispatcher" : canceller);
                return ok(map("returnCode", 200));
            case "/dispatcher/continue":
                if (!state.bookings.containsKey(bookId))
                    return new Object[]{404, map("returnCode", 404)};
                server.continueBooking(bookId);
                return ok(map("returnCode", 200));
            case "/dispatcher/complete":
                if (!state.bookings.containsKey(bookId))
                    return new Object[]{404, map("returnCode", 404)};
                return ok(map("sent", server.complete(bookId, (int) DispatchServer.num(spec, "paymentType", 1))));
            case "/dispatcher/chat":
                if (!state.bookings.containsKey(bookId))
                    return new Object[]{404, map("returnCode", 404)};
                return ok(map("id", server.chat(bookId, DispatchServer.str(spec, "body"))));
            case "/dispatcher/settle": {
                Map<String, Object> settlement = server.settle(driver, DispatchServer.str(spec, "currencyISO"));
                return settlement == null ? new Object[]{404, map("returnCode", 404)} : ok(settlement);
            }
            case "/dispatcher/inbox":
                return ok(map("id", server.inbox(driver, DispatchServer.str(spec, "title"), DispatchServer.str(spec, "content"))));
            case "/dispatcher/push": {
                Object payload = json instanceof Map || json instanceof List ? json : map();
                return ok(map("sent", server.send(driver, DispatchServer.str(spec, "event"), payload)));
            }
            default:
                return new Object[]{404, map("status", "NOT_FOUND", "path", path)};
        }
    }

    /** FleetApi: checkFleetCode and resetPassword, on the socket.io port. */
    static Object[] fleetApi(DispatchServer server, String path, Map<String, String> p) {
        DispatchState state = server.state;
        synchronized (state) {
            DispatchState.Fleet f = state.fleets.get(p.getOrDefault("fleetId", "").trim());
            switch (path) {
                case "/api/fleet/checkFleetCode":
                    if (f == null)
                        return ok(map("returnCode", 404));
                    return ok(map("returnCode", 200, "active", f.active, "regBy", f.regBy, "password", f.password,
                            "smsVerifyDriver", f.smsVerifyDriver, "fleetId", f.fleetId, "name", f.name));
                case "/api/driver/resetPassword": {
                    if (f == null)
                        return ok(map("returnCode", 0));
                    DispatchState.Driver d = state.driverByPhone(f.fleetId, p.getOrDefault("phone", "").replaceAll("\\D", ""));
                    if (d == null)
                        return ok(map("returnCode", -1));
                    d.password = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
                    System.out.println("dispatch stand-in: SMS to " + d.phoneFull + ": new password " + d.password);
                    return ok(map("returnCode", 1));
                }
                default:
                    return new Object[]{404, map("returnCode", 404, "path", path)};
            }
        }
    }

    /** Answers the FleetApi routes on netty-socketio's port; /socket.io/ goes on to its handlers. */
    static class FleetApiHandler extends ChannelInboundHandlerAdapter {
        private final DispatchServer server;

        FleetApiHandler(DispatchServer server) {
            this.server = server;
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (!(msg instanceof FullHttpRequest)) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            QueryStringDecoder uri = new QueryStringDecoder(request.uri());
            if (uri.path().startsWith("/socket.io")) {
                ctx.fireChannelRead(msg);
                return;
            }
            Map<String, String> params = new HashMap<>();
            uri.parameters().forEach((k, v) -> params.put(k, v.get(0)));
            String body = request.content().toString(StandardCharsets.UTF_8);
            if (!body.isEmpty())
                new QueryStringDecoder(body, false).parameters().forEach((k, v) -> params.put(k, v.get(0)));
            ReferenceCountUtil.release(msg);
            Object[] answer = fleetApi(server, uri.path(), params);
            DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf((int) answer[0]), Unpooled.wrappedBuffer(JSON.writeValueAsBytes(answer[1])));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8");
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
            response.headers().set(HttpHeaderNames.CONNECTION, "close");
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    // ---------- maps ----------

    private Map<String, Object> directions(Map<String, String> p) {
        // Google's Directions service follows roads. Here each leg is the great-circle distance
        // between consecutive points, with its time taken at the fixed DispatchServer.SPEED, and
        // the overview polyline holds only the given points.
        List<double[]> points = new ArrayList<>();
        points.add(latLng(p.getOrDefault("origin", "")));
        // Waypoints keep their given order, because the optimize: flag is dropped where Google
        // would reorder them. A via: waypoint becomes a stopover with a leg of its own, whereas
        // Google routes through it without splitting the leg.
        for (String w : p.getOrDefault("waypoints", "").split("\\|"))
            if (!w.isEmpty() && !w.startsWith("optimize:"))
                points.add(latLng(w.replace("via:", "")));
        points.add(latLng(p.getOrDefault("destination", "")));
        // Origin, waypoints and destination are read only as "lat,lng" text. An address or place
        // name gives NOT_FOUND here, where Google would geocode it.
        if (points.contains(null))
            return map("status", "NOT_FOUND", "routes", new ArrayList<>());
        List<Object> legs = new ArrayList<>();
        double north = -90, south = 90, east = -180, west = 180;
        for (int i = 0; i < points.size(); i++) {
            double[] a = points.get(i);
            north = Math.max(north, a[0]);
            south = Math.min(south, a[0]);
            east = Math.max(east, a[1]);
            west = Math.min(west, a[1]);
            if (i == 0)
                continue;
            double[] from = points.get(i - 1);
            long meters = Math.round(DispatchState.haversine(from[0], from[1], a[0], a[1]));
            long seconds = Math.round(meters / DispatchServer.SPEED);
            legs.add(map("distance", map("value", meters, "text", String.format(Locale.US, "%.1f km", meters / 1000.0)),
                    "duration", map("value", seconds, "text", (seconds + 59) / 60 + " mins"),
                    "start_location", map("lat", from[0], "lng", from[1]), "end_location", map("lat", a[0], "lng", a[1])));
        }
        Map<String, Object> route = map("legs", legs, "overview_polyline", map("points", encode(points)),
                "bounds", map("northeast", map("lat", north, "lng", east), "southwest", map("lat", south, "lng", west)),
                "summary", "straight line");
        return map("status", "OK", "routes", list(route));
    }

    /** Google's encoded polyline of the points (lat, lng). */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /** A Google-style place result at (lat, lng), with the address parts of a known place. */
    static Map<String, Object> result(Map<String, Object> place, double lat, double lng) {
        List<Object> components = new ArrayList<>();
        components.add(map("long_name", place.get("street"), "short_name", place.get("street"), "types", list("route")));
        components.add(map("long_name", place.get("city"), "short_name", place.get("city"), "types", list("locality", "political")));
        components.add(map("long_name", place.get("state"), "short_name", place.get("state"), "types", list("administrative_area_level_1", "political")));
        components.add(map("long_name", place.get("country"), "short_name", place.get("country"), "types", list("country", "political")));
        components.add(map("long_name", place.get("postalCode"), "short_name", place.get("postalCode"), "types", list("postal_code")));
        String address = address(place, lat, lng);
        return map("place_id", place.get("place_id"), "name", place.get("name"),
                "formatted_address", address + ", " + place.get("city") + ", " + place.get("state") + " " + place.get("postalCode") + ", " + place.get("country"),
                "vicinity", address, "address_components", components, "geometry", map("location", map("lat", lat, "lng", lng)));
    }

    /** The street address of a known place when (lat, lng) is at it, else the point itself. */
    static String address(Map<String, Object> place, double lat, double lng) {
        if (DispatchState.haversine(lat, lng, (double) place.get("lat"), (double) place.get("lng")) < 100)
            return place.get("street").toString();
        return String.format(Locale.US, "%.5f, %.5f", lat, lng);
    }

    static Map<String, Object> nearest(DispatchState state, double lat, double lng) {
        Map<String, Object> best = null;
        double bestMeters = Double.MAX_VALUE;
        for (Map<String, Object> place : state.places) {
            double meters = DispatchState.haversine(lat, lng, (double) place.get("lat"), (double) place.get("lng"));
            if (meters < bestMeters) {
                best = place;
                bestMeters = meters;
            }
        }
        return best;
    }

    private Map<String, Object> byId(String id) {
        for (Map<String, Object> place : state.places)
            if (place.get("place_id").equals(id))
                return place;
        return null;
    }

    static double[] latLng(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------- images, state ----------

    /** A stored image (avatar, signature) or a small generated PNG for any other path. */
    private byte[] image(String path) throws IOException {
        synchronized (state) {
            if (state.images.containsKey(path))
                return state.images.get(path);
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Map<String, Object> dump() {
        List<Object> drivers = new ArrayList<>(), bookings = new ArrayList<>();
        for (DispatchState.Driver d : state.drivers.values())
            drivers.add(map("userId", d.userId, "fleetId", d.fleetId, "status", d.status, "queueId", String.valueOf(d.queueId),
                    "vehicle", d.vehicle == null ? "" : d.vehicle.plateNumber, "lat", d.lat, "lng", d.lng,
                    "balances", d.balances, "inbox", d.inbox.size(), "cards", d.cards.size()));
        for (DispatchState.Booking b : state.bookings.values()) {
            Map<String, Object> json = server.booking(b);
            json.putAll(map("status", b.status, "driverId", String.valueOf(b.driverId), "chats", b.chats,
                    "receipt", b.receipt == null ? map() : b.receipt, "ticket", b.ticket == null ? map() : b.ticket));
            bookings.add(json);
        }
        return map("drivers", drivers, "bookings", bookings, "mapTokens", state.mapTokens, "mails", state.mails.size());
    }

    // ---------- helpers ----------

    private static Object[] ok(Object body) {
        return new Object[]{200, body};
    }

    private static Object[] unauthorized() {
        return new Object[]{401, map("status", "REQUEST_DENIED", "error_message", "unknown map token")};
    }

    private static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items)
            list.add(item);
        return list;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null)
            return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty())
                continue;
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
