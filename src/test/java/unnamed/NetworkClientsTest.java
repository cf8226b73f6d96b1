/*
 * Runs FleetApi and MapApiClient against a JDK HttpServer on a free local port, whose single
 * handler records each request's path and query and answers with the status and body the test
 * sets. Map calls go through call, which pumps the Robolectric main looper until one of the four
 * MapApiCallback methods fires, and the Recorder checks that each callback arrives on the main
 * thread. Tests cover which request is built, how the reply is parsed, and which callback each
 * kind of failure reaches.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * FleetApi and MapApiClient against a local HTTP server that answers every path with the
 * status and body set by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkClientsTest {
    /**
     * A geocoding result whose formatted address ends in the country name; the geocode test
     * expects the address without that trailing country.
     */
    private static final String PLACE = "{\"geometry\":{\"location\":{\"lat\":10.5,\"lng\":106.7}},"
            + "\"address_components\":[{\"long_name\":\"Vietnam\",\"types\":[\"country\"]}],"
            + "\"formatted_address\":\"1 Le Loi, Vietnam\"}";

    private HttpServer server;
    private String url;
    /**
     * Path plus query of the last request the server got, overwritten on each call.
     */
    private String request;
    private int code = 200;
    /**
     * Each test sets the body before its request reaches the server, because the handler encodes
     * it on every request.
     */
    private String body;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back when the URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void fleetCodeIsCheckedOnTheStoredServer() {
        Application context = RuntimeEnvironment.getApplication();
        // Stores the local server as the app's testing server, so the API built next resolves its
        // base URL there, as the asserted path shows.
        AppPreferences.getInstance(context).addTestingInfo(url, "fleet1", 0, true, url);
        body = "{\"returnCode\":200,\"active\":true,\"password\":true,\"regBy\":1}";
        // blockingFirst waits for the Observable's first item, keeping the test synchronous.
        FleetCodeResponse response = QUpRestAdapter.createApi(context, FleetApi.class)
                .checkFleetCode(Collections.singletonMap("fleetId", "fleet1")).blockingFirst();
        assertEquals("/api/fleet/checkFleetCode?fleetId=fleet1", request);
        assertEquals(200, response.getReturnCode());
        assertTrue(response.isPassword());
        assertEquals(1, response.getRegBy());
    }

    @Test
    public void geocodeGivesTheAddressOfThePoint() {
        body = "{\"status\":\"OK\",\"results\":[" + PLACE + "]}";
        Recorder recorder = call((client, callback) -> client.geoCoding("10.5,106.7", callback));
        assertEquals("onResponse", recorder.event);
        // fleetId and token lead the query; the point goes in latlng after them.
        assertTrue(request, request.startsWith("/maps/api/geocode/json?fleetId=fleet1&token=tok&"));
        assertTrue(request, request.contains("latlng=10.5,106.7"));
        Location2 place = ((PlaceDetailsResult) recorder.response).getSearchDetail();
        assertEquals("1 Le Loi", place.getAddress());
    }

    @Test
    public void routeThroughWaypointsTakesTheShortestAndDecodes() {
        // The first route is longer (900 m) but quicker; the second, 800 m and 120 s, must be
        // chosen, so the client picks by distance, not duration.
        body = "{\"status\":\"OK\",\"routes\":["
                + route(900, 100, "??") + "," + route(800, 120, "_p~iF~ps|U_ulLnnqC_mqNvxq`@") + "]}";
        Recorder recorder = call((client, callback) -> client.direction("1,1", new String[]{"2,2", "3,3"}, true, callback));
        // The last point of the list becomes the destination and the ones before it the waypoints.
        assertTrue(request, request.contains("origin=1,1&destination=3,3&alternatives=true&waypoints=2,2"));
        RouteResult route = (RouteResult) recorder.response;
        assertEquals(800, route.getDistance(), 0);
        assertEquals(120, route.getDuration());
        List<LatLng> points = PolylineDecoder.decodePolyLineDirection(route.getOverview_polyline());
        assertEquals(3, points.size());
        assertEquals(40.7, points.get(1).latitude, 1e-5);
        assertEquals(-120.95, points.get(1).longitude, 1e-5);
    }

    @Test
    public void refusedTokenIsAnAuthErrorAndOtherStatusesFail() {
        code = 401;
        body = "{}";
        assertEquals("onAuthError", call((client, callback) -> client.geoCoding("1,1", callback)).event);
        code = 200;
        body = "{\"status\":\"REQUEST_DENIED\",\"routes\":[]}";
        // A 200 reply whose status is REQUEST_DENIED also counts as an auth error, like the 401
        // above.
        assertEquals("onAuthError", call((client, callback) -> client.direction("1,1", "2,2", false, callback)).event);
        body = "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
        Recorder recorder = call((client, callback) -> client.geoCoding("1,1", callback));
        assertEquals("onFailure", recorder.event);
        // Other statuses go to onFailure with the status text as the message.
        assertEquals("ZERO_RESULTS", recorder.message);
    }

    @Test
    public void unreachableServerIsANetworkError() {
        // Stopping the server first makes the connection fail before any HTTP status exists.
        server.stop(0);
        assertEquals("onNetworkError", call((client, callback) -> client.geoCoding("1,1", callback)).event);
    }

    private static String route(int distance, int duration, String points) {
        return "{\"legs\":[{\"distance\":{\"value\":" + distance + "},\"duration\":{\"value\":" + duration + "}}],"
                + "\"overview_polyline\":{\"points\":\"" + points + "\"},"
                + "\"bounds\":{\"northeast\":{\"lat\":2,\"lng\":2},\"southwest\":{\"lat\":1,\"lng\":1}}}";
    }

    private Recorder call(BiConsumer<MapApiClient, MapApiCallback> request) {
        Recorder recorder = new Recorder();
        // Each call builds a new client aimed at the local server with fleet fleet1 and token tok,
        // which the query assertions rely on.
        request.accept(new MapApiClient(false, url, "fleet1", "tok", "android_v3_test", null), recorder);
        long end = System.currentTimeMillis() + 10000;
        // Callbacks are posted to the main looper, so this loop idles it until an event lands or
        // 10 seconds pass; on timeout event stays null and the caller's assertion fails.
        while (recorder.event == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        return recorder;
    }

    private static class Recorder implements MapApiCallback {
        String event;
        String message;
        ApiResponse response;

        private void record(String name) {
            // Fails the test if a callback arrives off the main thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            event = name;
        }

        @Override
        public void onResponse(ApiResponse response) {
            this.response = response;
            record("onResponse");
        }

        @Override
        public void onFailure(String message) {
            this.message = message;
            record("onFailure");
        }

        @Override
        public void onAuthError() {
            record("onAuthError");
        }

        @Override
        public void onNetworkError() {
            record("onNetworkError");
        }
    }
}
