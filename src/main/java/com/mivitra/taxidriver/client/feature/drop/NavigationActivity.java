/*
 * Shows a driver's bookings on a map: a marker for the driver, markers for pickups, destinations
 * and first extra destinations, and a route line whose ETA appears as the driver marker's title.
 * refreshMarkers rebuilds the markers and fills the origin and destination maps once the map has
 * loaded, and drawRoute reads those maps to request and draw the route. A socket reply supplies
 * the marker icon and the duration factor, bus location events move the driver marker and redraw
 * after about a kilometre, and a booking update replaces that booking's markers. In tracking mode
 * one stored booking and its waypoints are shown, and live locations are ignored.
 */
package com.mivitra.taxidriver.client.feature.drop;

import io.reactivex.Observable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.load.Transformation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.rider.driver.R;
import com.squareup.otto.Subscribe;
import com.tencent.mapsdk.raster.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import com.google.android.gms.maps.model.PolylineOptions;
import unnamed.ErrorLogger;
import unnamed.RouteStop;
import unnamed.MapApiClient;
import unnamed.MapApiCallback;
import unnamed.LocationHelper;
import unnamed.MarkerWrapper2;
import unnamed.Location2;
import unnamed.RouteResult;
import unnamed.ApiResponse;
import unnamed.BaseDriverActivity;
import unnamed.SocketRequest;
import unnamed.AppPreferences;
import unnamed.DatabaseManager;
import unnamed.MarkerWrapper;
import unnamed.RideBooking;
import unnamed.SocketResponse;
import unnamed.DateFormatter;
import unnamed.PolylineDecoder;
import unnamed.DialogHelper;
import unnamed.JsonRequestBuilder;
import unnamed.XhdpiDensityTransformation;
import unnamed.BookingUpdateEvent;

public class NavigationActivity extends BaseDriverActivity {

    private QUpMap map;
    /**
     * True between onResume and onPause; onUpdateLocation ignores fixes while it is false.
     */
    private boolean resumed;
    /**
     * Read from the "trackingLog" intent extra in onCreate. It selects a single stored booking,
     * adds waypoint markers and turns off live updates.
     */
    private boolean trackingMode;
    /**
     * Set false at the start of initMap and true in onMapLoaded; it gates onUpdateLocation.
     */
    private boolean mapLoaded;

    // Factor applied to the route duration for the ETA title; negative until received from the server
    private static float factor = -1;

    /**
     * Previous fix and the metres accumulated since the last distance-triggered redraw.
     * Location.distanceTo returns metres.
     */
    private Location lastLocation = null;
    private double distanceTravelled = 0;

    /**
     * Route request inputs. origin is built as latitude, comma, longitude, and each map holds one
     * coordinate string per booking id. drawRoute sends the main and extra values together as its
     * stops.
     */
    private String origin = null;
    private HashMap<String, String> destinations = new HashMap<>();
    private HashMap<String, String> extraDestinations = new HashMap<>();
    /**
     * Markers per booking id, so a booking's marker can be removed before it is replaced.
     */
    private HashMap<String, MarkerWrapper2<Object>> destinationMarkers = new HashMap<>();
    private HashMap<String, MarkerWrapper2<Object>> extraDestinationMarkers = new HashMap<>();
    /**
     * Driver marker. It is created transparent and becomes visible once showIconOnMap loads its
     * icon; its title shows the route ETA.
     */
    private MarkerWrapper2<Object> locationMarker;
    /**
     * Created lazily by getApiClient and set back to null on an auth error, so the next request
     * builds a fresh client.
     */
    private MapApiClient directionsClient;
    /**
     * Polylines added by drawRoute, kept so clearRouteOverlays can remove them before a new route
     * is drawn or the camera is reset.
     */
    private ArrayList<Object> routeOverlays;

    /**
     * Builds the launch intent. The "trackingLog" extra is read back in onCreate and the "book"
     * extra in refreshMarkers, where bookId matters only in tracking mode.
     */
    public static Intent getIntent(Context context,
                                   String bookId,
                                   boolean trackingMode) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("book", bookId);
        intent.putExtra("trackingLog", trackingMode);
        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.navigation_activity;
    }

    /**
     * Returns the cached client, or builds one on first use from the location helper's region flag
     * and the stored server location, fleet id and map token.
     */
    private MapApiClient getApiClient() {
        if(directionsClient == null){
            if ("brandalpha".equals("brandbravo")
                    || "brandalpha".equals("brandcharlie")
                    || "brandalpha".equals("branddelta")
                    || "brandalpha".equals("brandecho")) {
                directionsClient = new MapApiClient(getString(R.string.cryptographicSecret),
                        LocationHelper.getInstance(this).isInChina(),
                        AppPreferences.getInstance(this).getServerLocation(),
                        AppPreferences.getInstance(this).getFleetId(),
                        AppPreferences.getInstance(this).getTokenMap(),
                        "android_v3_brandalpha",
                        null);
            }else{
                directionsClient = new MapApiClient(
                        LocationHelper.getInstance(this).isInChina(),
                        AppPreferences.getInstance(this).getServerLocation(),
                        AppPreferences.getInstance(this).getFleetId(),
                        AppPreferences.getInstance(this).getTokenMap(),
                        "android_v3_brandalpha",
                        null);
            }

        }
        return directionsClient;
    }

    /**
     * Asks the socket for the icon and duration factor for this fleet and the stored vehicle type.
     * The reply arrives in onSocketResponse under the same event name "getIconMapAndFactor". The
     * method is synchronized, so concurrent callers send their requests one at a time.
     */
    private synchronized void fetchIconMap(String fleetId) {
        String vehicleType = DatabaseManager.getInstance(this).getVehicleType();
        JSONObject jsonGetIconOnMap = JsonRequestBuilder.getJSONGetIconOnMap(fleetId, vehicleType);
        SocketRequest socketRequest = new SocketRequest(jsonGetIconOnMap, "getIconMapAndFactor", this);
        socketRequest.setMode(3);
        callSocket(socketRequest);
    }

    @Override
    public void onDestroy() {
        // The client may never have been created if no route was requested.
        if (directionsClient != null) {
            directionsClient.clean();
        }

        super.onDestroy();
    }

    @Override
    public void onSocketResponse(String eventName,
                                 SocketResponse response) {
        // Failed replies are dropped without any feedback.
        if (!response.isSuccess()) return;

        switch (eventName) {
            case "location":
                // A "location" reply reruns map setup, which rebuilds the markers once the map
                // reports loaded.
                initMap();
                break;

            case "getIconMapAndFactor":
                showIconOnMap(response.getModel());
                break;
        }
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        // Any failure, including a null location from both sources in getLastLocation, is logged
        // and the camera stays where it is.
        try {
            final Location location = getLastLocation();
            final LatLng myPositionCoordinate = new LatLng(location.getLatitude(), location.getLongitude());
            map.newLatLngZoom(myPositionCoordinate, false);
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Reads "ft" as the duration factor and "iconOnMap" as a path appended to the stored image
     * base URL. On the first factor received, while it is still negative, the route is drawn at
     * once, because refreshMarkers skips drawRoute until the factor is known. A missing key is
     * logged and stops the method before the icon is loaded.
     */
    private void showIconOnMap(Object model) {
        try {
            JSONObject jsonObject = (JSONObject) model;
            if (factor < 0) {
                factor = (float) jsonObject.getDouble("ft");
                drawRoute(true);
            }

            factor = (float) jsonObject.getDouble("ft");
            String icUrl = AppPreferences.getInstance(this).getImageUrl() + jsonObject.getString("iconOnMap");
            // No image load starts once the activity is finishing.
            if (!isFinishing()) {
                Glide
                        .with(this)
                        .load(icUrl)
                        .asBitmap()
                        .transform(new Transformation[]{new XhdpiDensityTransformation(this)})
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap,
                                                        GlideAnimation<? super Bitmap> transition) {
                                // The marker may not exist yet. Setting alpha to 1 reveals the
                                // marker that addLocationMarker created transparent, and errors
                                // while updating it are ignored.
                                if (locationMarker != null) {
                                    try {
                                        locationMarker.setIcon(bitmap);
                                        locationMarker.setAlpha(1f);
                                        locationMarker.showInfoWindow();
                                    } catch (Exception e) {
                                        // no op
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    @Override
    public void onStop() {
        // The map is paused in onStop and resumed in onResume, while the resumed flag follows
        // onResume and onPause.
        if (map != null) {
            map.onPause();
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
        if (map != null) {
            map.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackingMode = getIntent().getBooleanExtra("trackingLog", false);
        // In tracking mode the location button is hidden, so onLocationClick cannot be triggered.
        if (trackingMode) {
            setTitle(R.string.track_log);
            // turn off the location button
            View view = findById(R.id.btnLocation);
            view.setVisibility(View.GONE);
        }

        map = findById(R.id.map);
        // Map setup is deferred until runWhenReady runs the callback.
        runWhenReady(() -> initMap());
    }

    /**
     * Starts map initialization, and markers are built in onMapLoaded. A second call, for example
     * from a "location" socket reply, resets mapLoaded, so onUpdateLocation ignores fixes until
     * the map reports loaded again.
     */
    private void initMap() {
        mapLoaded = false;
        map.initialize(getSupportFragmentManager(), new QUpMap.MapListener() {
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onMapLoaded() {
                mapLoaded = true;
                map.setMyLocationEnabled(false);
                map.setRotateGesturesEnabled(false);
                map.setOnMarkerClickListener();
                refreshMarkers();
            }

            @Override
            public void onEnableClick(boolean visible) {
            }

            @Override
            public void requestPermission() {
            }

            @Override
            public void onRequest() {
            }
        }, DatabaseManager.getInstance(this).isSwitchMap());
        // Rebuilds the markers if mapLoaded is already true when initialize returns.
        if (mapLoaded) {
            refreshMarkers();
        }
    }

    @Override
    protected void onServiceReady() {
        super.onServiceReady();
    }

    /**
     * Removes the drawn route before centring the camera, for bookings drawn around a single
     * point.
     */
    private void resetCameraTo(LatLng latLng) {
        if (map != null) {
            clearRouteOverlays();
            map.newLatLngZoom(latLng, false);
        }
    }

    /**
     * routeOverlays holds whatever map.addPolyline returned, which may be a Google Maps or a
     * Tencent polyline, so both are removed and any other object is skipped. The list itself is
     * not emptied.
     */
    private void clearRouteOverlays() {
        if (routeOverlays != null) {
            for (Object obj : routeOverlays) {
                if (obj instanceof com.google.android.gms.maps.model.Polyline)
                    ((com.google.android.gms.maps.model.Polyline) obj).remove();
                else if (obj instanceof Polyline) {
                    ((Polyline) obj).remove();
                }
            }
        }
    }

    /**
     * Bus handler. For action 2 the event carries a Location2 whose booking id is looked up, and
     * only a booking with status 3 is redrawn. Its destination and first extra-destination markers
     * are replaced, the origin moves to the last location, and the route is redrawn with camera
     * fitting. Other bookings' entries stay in the maps, and any exception, such as a missing
     * booking or location, is logged.
     */
    @Subscribe
    public void updateBook(BookingUpdateEvent event) {
        try {
            if (event.getAction() == 2) {
                Location2 destination = (Location2) event.getObject();
                RideBooking book = DatabaseManager.getInstance(NavigationActivity.this).getBooking(destination.getBookId());
                if (book.getStatus() == 3) {
                    Location location = getLastLocation();
                    if (locationMarker == null) {
                        addLocationMarker(location);
                    }

                    MarkerWrapper2<Object> marker = destinationMarkers.get(book.getBookId());
                    if (marker != null) {
                        marker.remove();
                    }

                    marker = addDestinationMarker(book.getDestination(), R.drawable.ic_des);
                    destinationMarkers.put(book.getBookId(), marker);
                    origin = location.getLatitude() + "," + location.getLongitude();
                    destinations.put(book.getBookId(), book.getDestination().getLatLngString());
                    if (book.getExtraDestination() != null && !book.getExtraDestination().isEmpty()) {
                        Location2 extraDestination = book.getExtraDestination().get(0);
                        MarkerWrapper2<Object> exMarker = extraDestinationMarkers.get(book.getBookId());
                        if (exMarker != null) {
                            exMarker.remove();
                        }

                        exMarker = addDestinationMarker(extraDestination, R.drawable.ic_des);
                        extraDestinationMarkers.put(book.getBookId(), exMarker);
                        extraDestinations.put(book.getBookId(), extraDestination.getLatLngString());
                    }
                    drawRoute(true);
                }
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Adds a marker with the given drawable at the place's coordinates. It stores the provider's
     * native marker object in the wrapper, so later removal and animation can act on it.
     */
    private MarkerWrapper2<Object> addDestinationMarker(Location2 place, int resId) {
        LatLng destinationCoordinate = place.getLatLng();
        MarkerWrapper2<Object> marker = new MarkerWrapper2.Builder<>()
                .resId(resId)
                .lat(destinationCoordinate.latitude)
                .lon(destinationCoordinate.longitude)
                .build();
        Object nativeType = map.addMarker(marker);
        marker.setObject(nativeType);
        return marker;
    }

    @Override
    protected Location getLastLocation() {
        Location location = super.getLastLocation();
        if (location == null) {
            location = LocationHelper.getInstance(this).getLastKnowLocation();
        }

        return location;
    }

    /**
     * Rebuilds every marker from stored bookings: it removes the old markers, clears the
     * destination maps, then handles each booking by status. Tracking mode uses only the intent's
     * booking, while otherwise all stored bookings are used; a missing booking or an empty list
     * finishes the activity. The route is drawn here only when the factor is known, and otherwise
     * the icon reply draws it.
     */
    private void refreshMarkers() {
        try {
            // location may be null. It is reassigned inside the loop, and the new value carries
            // over to later bookings.
            Location location = requestLocation(NavigationActivity.this);

            if (locationMarker != null) {
                locationMarker.remove();
            }

            // Markers are removed from the map, but the marker maps keep their entries until they
            // are overwritten; origin is not reset here.
            Observable.fromIterable(destinationMarkers.values())
                    .forEach(MarkerWrapper2::remove);
            Observable.fromIterable(extraDestinationMarkers.values())
                    .forEach(MarkerWrapper2::remove);
            destinations.clear();
            extraDestinations.clear();

            List<RideBooking> books = new ArrayList<>();
            String bookId = getIntent().getStringExtra("book");
            if (trackingMode) {
                RideBooking book = DatabaseManager.getInstance(NavigationActivity.this).getBooking(bookId);
                if (book == null) {
                    this.finish();
                    return;
                }

                books.add(book);
            } else {
                books = DatabaseManager.getInstance(NavigationActivity.this).getBook();
                if (books.isEmpty()) {
                    this.finish();
                    return;
                }
            }

            for (RideBooking book : books) {
                LatLng destinationCoordinate;
                // Status 3: with no location, the driver marker is placed at the pickup point. A
                // booking with a destination address gets its markers and route entries, with
                // origin taken from the driver marker; without an address, the camera centres on
                // the driver marker.
                if (book.getStatus() == 3) {
                    if (location == null) {
                        location = new Location("GPS");
                        destinationCoordinate = book.getPickup().getLatLng();
                        location.setLatitude(destinationCoordinate.latitude);
                        location.setLongitude(destinationCoordinate.longitude);
                    }

                    addLocationMarker(location);

                    if (book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
                        MarkerWrapper2<Object> marker = addDestinationMarker(book.getDestination(), R.drawable.ic_des);
                        destinationMarkers.put(book.getBookId(), marker);
                        origin = locationMarker.getLat() + "," + locationMarker.getLon();
                        destinations.put(book.getBookId(), book.getDestination().getLatLngString());
                        if (book.getExtraDestination() != null && !book.getExtraDestination().isEmpty()) {
                            Location2 extraDestination = book.getExtraDestination().get(0);
                            marker = addDestinationMarker(extraDestination, R.drawable.ic_des);
                            extraDestinationMarkers.put(book.getBookId(), marker);
                            extraDestinations.put(book.getBookId(), extraDestination.getLatLngString());
                        }
                    } else {
                        resetCameraTo(new LatLng(locationMarker.getLat(), locationMarker.getLon()));
                    }
                } else if (book.getStatus() == 4) {
                    if (trackingMode) {
                        if (book.getDestination() != null) {
                            destinationMarkers.put(book.getBookId(), addDestinationMarker(book.getDestination(), trackingMode ? R.drawable.ic_des : R.drawable.ic_psg));
                        }
                        location = new Location("GPS");
                        destinationCoordinate = book.getPickup().getLatLng();
                        location.setLatitude(destinationCoordinate.latitude);
                        location.setLongitude(destinationCoordinate.longitude);
                        addLocationMarker(location);
                        origin = book.getPickup().getLatLngString();
                        if (book.getDestination() != null) {
                            destinations.put(book.getBookId(), book.getDestination().getLatLngString());
                        }
                        if (book.getExtraDestination() != null && !book.getExtraDestination().isEmpty()) {
                            Location2 extraDestination = book.getExtraDestination().get(0);
                            extraDestinationMarkers.put(book.getBookId(), addDestinationMarker(extraDestination, R.drawable.ic_des));
                            extraDestinations.put(book.getBookId(), extraDestination.getLatLngString());
                        }
                    }
                } else if (book.getStatus() == 5) {
                    destinationMarkers.put(book.getBookId(), addDestinationMarker(book.getPickup(), R.drawable.ic_psg));
                    resetCameraTo(book.getPickup().getLatLng());
                } else {
                    if (location != null) {
                        destinationCoordinate = book.getPickup().getLatLng();
                        MarkerWrapper2<Object> marker = new MarkerWrapper2.Builder<>()
                                .resId(R.drawable.ic_psg)
                                .lat(destinationCoordinate.latitude)
                                .lon(destinationCoordinate.longitude)
                                .build();
                        Object nativeType = map.addMarker(marker);
                        marker.setObject(nativeType);
                        destinationMarkers.put(book.getBookId(), marker);

                        addLocationMarker(location);
                        origin = location.getLatitude() + "," + location.getLongitude();
                        destinations.put(book.getBookId(), book.getPickup().getLatLngString());
                    }
                }
            }

            if (trackingMode) {
                addWayPoints(bookId);
            }

            // books is non-empty here, since both branches above finish the activity otherwise;
            // the first booking's fleet selects the icon.
            fetchIconMap(books.get(0).getFleetId());

            // With a negative factor the route waits for showIconOnMap, which draws it once the
            // factor arrives.
            if (factor >= 0) {
                drawRoute(true);
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Replaces the driver marker. It starts fully transparent at alpha 0 and becomes visible only
     * when showIconOnMap sets the loaded icon.
     */
    private void addLocationMarker(final Location location) {
        if (locationMarker != null) {
            locationMarker.remove();
        }
        locationMarker = new MarkerWrapper2.Builder<>()
                .u(0.5f)
                .v(0.5f)
                .alpha(0f)
                .lat(location.getLatitude())
                .lon(location.getLongitude())
                .build();
        Object nativeType = map.addMarker(locationMarker);
        locationMarker.setObject(nativeType);
    }

    /**
     * Adds an ic_track marker for each stored waypoint of the booking, and adds none for a null or
     * empty list. These markers are not kept in any field.
     */
    private void addWayPoints(String bookId) {
        List<RouteStop> lstWayPoints = DatabaseManager.getInstance(this).getWayPoints(bookId).getTripLocation();

        if (lstWayPoints != null && !lstWayPoints.isEmpty()) {
            for (RouteStop point : lstWayPoints) {
                MarkerWrapper2<Object> marker = new MarkerWrapper2.Builder<>()
                        .resId(R.drawable.ic_track)
                        .lat(point.lat)
                        .lon(point.lng)
                        .u(0.5f)
                        .v(0.5f)
                        .build();
                map.addMarker(marker);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUpdateLocation(final Location location) {
        // Ignores updates while paused, before the map has loaded, or when showing a logged trip.
        if (resumed && mapLoaded && !trackingMode) {
            List<RideBooking> lstBooking = DatabaseManager.getInstance(NavigationActivity.this).getBook();
            if (lstBooking.isEmpty()) {
                return;
            }

            if (locationMarker != null) {
                // The camera follows only if it is already within 0.002 degrees of the new fix on
                // both axes. For example, a camera latitude of 10.000 follows a fix at 10.0015 but
                // not one at 10.003, so a map the user panned away is not pulled back.
                LatLng cameraTarget = map.target();
                if (Math.abs(cameraTarget.latitude - location.getLatitude()) < 0.002 &&
                        Math.abs(cameraTarget.longitude - location.getLongitude()) < 0.002) {
                    map.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), true);
                }

                animateMarkerTo(new LatLng(location.getLatitude(), location.getLongitude()));

            } else {
                // On the first fix after the marker is missing, the icon request uses the first
                // stored booking's fleet.
                addLocationMarker(location);
                fetchIconMap(lstBooking.get(0).getFleetId());
            }

            // Distances accumulate between fixes. For example, moves of 400, 400 and 300 metres
            // reach 1100 on the third fix, which triggers a redraw and restarts the counter at 0.
            if (this.lastLocation != null) {
                this.distanceTravelled += this.lastLocation.distanceTo(location);
            }
            this.lastLocation = location;

            if (this.distanceTravelled > 1000) {

                try {
                    this.distanceTravelled = 0;

                    // Destinations are rebuilt from the current bookings: status 2 routes to the
                    // pickup, and status 3 to the destination and the first extra destination.
                    // drawRoute(false) leaves the camera unfitted so it keeps following the
                    // driver.
                    destinations.clear();
                    extraDestinations.clear();
                    origin = location.getLatitude() + "," + location.getLongitude();
                    for (RideBooking book : lstBooking) {
                        if (book.getStatus() == 2) {
                            destinations.put(book.getBookId(), book.getPickup().getLatLngString());
                        } else if (book.getStatus() == 3) {
                            if (book.getDestination() != null) {
                                destinations.put(book.getBookId(), book.getDestination().getLatLngString());
                                if (book.getExtraDestination() != null && !book.getExtraDestination().isEmpty()) {
                                    Location2 extra = book.getExtraDestination().get(0);
                                    extraDestinations.put(book.getBookId(), extra.getLatLngString());
                                }
                            }
                        }
                    }

                    drawRoute(false);
                } catch (Exception e) {
                    ErrorLogger.printStackTrace(e);
                }
            }
        }
    }

    private void animateMarkerTo(LatLng finalPosition) {
        // Requires a non-null locationMarker, which onUpdateLocation checks before calling this.
        new MarkerWrapper(locationMarker.getObject()).animate(finalPosition);
    }

    private void drawRoute(final boolean fitBounds) {
        // Nothing is requested until origin is set and at least one destination exists. The order
        // of the stops sent follows the HashMap value order, with the main destinations before the
        // extras.
        boolean hasPoint = this.origin != null && !this.destinations.isEmpty();
        if (hasPoint) {
            try {
                ArrayList<String> destinations = new ArrayList<>(this.destinations.values());
                if (!this.extraDestinations.isEmpty()) {
                    destinations.addAll(this.extraDestinations.values());
                }
                getApiClient().direction(origin,
                        destinations.toArray(new String[0]),
                        false,
                        new MapApiCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                // The ETA title is duration times factor; for example, 600 with a
                                // factor of 1.5 passes 900 to DateFormatter.getMin. With no factor
                                // yet, the title is left unchanged.
                                final RouteResult routeResult = (RouteResult) response;
                                final long duration = routeResult.getDuration();
                                final List<LatLng> points = new ArrayList<>();
                                points.addAll(PolylineDecoder.decodePolyLineDirection(routeResult.getOverview_polyline()));
                                if (factor >= 0) {
                                    locationMarker.setTitle(DateFormatter.getMin((long) (duration * factor), 0L, NavigationActivity.this));
                                    locationMarker.showInfoWindow();
                                }

                                // The first response creates the list, and later responses remove
                                // the previous lines before adding the new one.
                                if (routeOverlays == null) {
                                    routeOverlays = new ArrayList<>();
                                } else {
                                    clearRouteOverlays();
                                }

                                PolylineOptions polylineOptions = new PolylineOptions()
                                        .addAll(points);
                                polylineOptions.color(Color.parseColor("#ff3a34"));
                                polylineOptions.width(5.0f);
                                Object polyLine = map.addPolyline(polylineOptions);
                                routeOverlays.add(polyLine);

                                // When the response has no bounds, they are built from the first,
                                // middle and last decoded points; for 9 points these are indexes
                                // 0, 4 and 8.
                                if (fitBounds) {
                                    LatLngBounds bounds = routeResult.getBounds();
                                    if (bounds == null) {
                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                        builder.include(points.get(0));
                                        builder.include(points.get(points.size() / 2));
                                        builder.include(points.get(points.size() - 1));
                                        bounds = builder.build();
                                    }

                                    // An IllegalStateException from the map while fitting bounds
                                    // is ignored, and the camera stays where it is.
                                    try {
                                        map.newLatLngBounds(bounds);
                                    } catch (IllegalStateException e) {
                                        // no op
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                // The failure message is shown after the "Error Code: " text.
                                DialogHelper.showToast(NavigationActivity.this, getString(R.string.server_unavailable) + " Error Code: " + message, false);
                            }

                            @Override
                            public void onAuthError() {
                                // Dropping the client makes the next getApiClient call build a new
                                // one; getMapToken is called before the toast appears.
                                directionsClient = null;
                                getMapToken();
                                DialogHelper.showToast(NavigationActivity.this, getString(R.string.error_connection) + "401", false);
                            }

                            @Override
                            public void onNetworkError() {
                                DialogHelper.showToast(NavigationActivity.this, R.string.error_connection, false);
                            }
                        });
            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
