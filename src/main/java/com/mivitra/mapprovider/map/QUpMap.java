/*
 * A FrameLayout that holds one map fragment, picks Tencent or Google for it from whether a
 * location lies inside ChinaBounds, and passes map calls on to whichever one is attached.
 * initialize(FragmentManager, MapListener, boolean) has to run first: it stores the listener and
 * fragment manager and starts a Google API client, and onConnected then asks for fused location
 * updates. The first fix arrives through onLocationChanged. It comes from the fused provider, or
 * from Tencent when Play services fail in a way the user cannot resolve. That method attaches the
 * provider fragment once, stops the fused updates and keeps the in-China flag in LocationHelper
 * current. onPause and onResume flip state so that no attach runs while paused, and onResume
 * retries an attach that is still pending.
 */
package com.mivitra.mapprovider.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import unnamed.ChinaBounds;
import com.google.android.gms.common.ConnectionResult;
import unnamed.ErrorLogger;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import unnamed.GoogleMapFragment;
import unnamed.LocationHelper;
import com.google.android.gms.location.LocationServices;
import unnamed.MapController;
import unnamed.MarkerWrapper2;
import com.google.android.gms.maps.model.PolylineOptions;
import unnamed.R;
import com.google.android.gms.location.LocationListener;
import unnamed.TencentMapFragment;

/**
 * QUpMap
 * auto switch between google map and tencent map
 */
public class QUpMap extends FrameLayout implements LocationListener, TencentLocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    /**
     * Kept so that an attach started later by a location fix or by onResume uses the manager given
     * to initialize.
     */
    private FragmentManager fragmentManager;
    private Location lastLocation;
    /**
     * The attached provider fragment, seen through MapController. It stays null until the first
     * attach, which is why every map method below checks it first.
     */
    private MapController mapInterface;
    /**
     * Boxed so that null can mean "not yet computed". onLocationChanged relies on this to push the
     * first value to LocationHelper even when that value is false.
     */
    private Boolean inChina;
    private MapListener listener;
    private GoogleApiClient apiClient;
    /**
     * Holds modeGoogle after onPause and modeTencent otherwise. While it is modeGoogle, location
     * callbacks attach no fragment, so no fragment transaction runs during the paused period.
     */
    private int state;
    /**
     * True while a provider fragment still has to be chosen from a location.
     * initialize(FragmentManager, LatLng) clears it, and while it is true, fixes are not forwarded
     * to the listener.
     */
    private boolean locationInitialized;
    /**
     * When false, the Google fragment is attached at once and the Tencent fragment is never
     * chosen.
     */
    private boolean useLocationService;

    private final int modeGoogle = 1;
    private final int modeTencent = 2;

    private final long locationInterval = 700;
    private final long fastestLocationInterval = 500;
    private final int smallestDisplacement = 3;
    /**
     * Fused request for high-accuracy fixes about every 700 ms, never faster than every 500 ms,
     * and only after the device has moved at least 3 m.
     */
    private final LocationRequest locationRequest =  LocationRequest.create()
                        .setFastestInterval(fastestLocationInterval)
                        .setInterval(locationInterval)
                        .setSmallestDisplacement(smallestDisplacement)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);



    public QUpMap(Context context) {
        super(context);
        // Starting in modeTencent counts the view as resumed, so the first location fix can attach
        // a map.
        state = modeTencent;
        inflateView();
    }

    public QUpMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = modeTencent;
        inflateView();
    }

    public QUpMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        state = modeTencent;
        inflateView();
    }

    private void inflateView(){
        // This view is the parent, so the layout's children end up inside this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.qup_map_view, this);
    }

    /**
     * set up map with need fragmentManager, listener and useLocationService
     * @param fragmentManager map fragment Manager
     * @param listener map listener
     * @param useLocationService use location map, if false is using google map
     */
    public void initialize(FragmentManager fragmentManager, MapListener listener, boolean useLocationService){
        // The listener is saved before any attach so that attachMapFragment can hand it to the new
        // fragment.
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        // Marks the provider as pending. The nested initialize call below clears the flag again
        // when it attaches the Google fragment straight away.
        locationInitialized = true;
        this.useLocationService = useLocationService;

        // Example: with useLocationService false and the view resumed, the Google fragment is
        // attached now with no position. With it true, nothing is attached until the first fix
        // reaches onLocationChanged.
        if(!useLocationService && state != modeGoogle){
            initialize(fragmentManager, (LatLng)null);
        }

        // The client is built in both cases, so location updates start once it connects.
        buildGoogleApiClient();
    }

    /**
     * set up map , replace map provide fragment
     * @param fragmentManager map fragment Manager
     * @param latLng location user current position, these value indicate which locationProvide .
     */
    public void initialize(FragmentManager fragmentManager, LatLng latLng){
        // Reset first, so a null position always leads to Google and inChina is never left null
        // here.
        inChina = false;
        locationInitialized = false;
        if (latLng != null){
            inChina = ChinaBounds.contains(getContext(),latLng);
            LocationHelper.getInstance(getContext()).setIsInChina(inChina);
        }
        // Only the in-China case with the location service enabled gets the Tencent fragment. A
        // position outside the bounds, a null position or a disabled service all fall through to
        // Google.
        if (inChina && useLocationService) {
            this.attachMapFragment(fragmentManager, new TencentMapFragment());
        } else {
            this.attachMapFragment(fragmentManager, new GoogleMapFragment());
        }

    }

    private void attachMapFragment(FragmentManager fragmentManager, MapController mapInterface){
        // Throws instead of returning quietly. onLocationChanged and onResume catch the exception
        // and only log it.
        if (mapInterface != null && fragmentManager != null) {
            this.mapInterface = mapInterface;
            if (listener != null) {
                // The listener is set before the transaction so that callbacks raised while the
                // fragment starts reach it.
                this.mapInterface.setListener(listener);
            }
            // The fragment replaces whatever sits in the container with this view's id, so the
            // view needs an id, and a second attach swaps the old provider out. The controller
            // must also be a Fragment, or the cast fails.
            fragmentManager.beginTransaction()
                    .replace(getId(), (Fragment) this.mapInterface)
                    .commit();
            // Runs the commit right away, so the new fragment is attached and mapInterface is
            // usable when this method returns.
            fragmentManager.executePendingTransactions();
        } else {
            throw new IllegalArgumentException("Either mapInterface or fragmentManager is null");
        }
    }

    private void buildGoogleApiClient(){
        // A client from an earlier setup is let go before its replacement is built.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        apiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connecting is asynchronous, and the result arrives in onConnected or onConnectionFailed.
        apiClient.connect();
    }

    /**
     * point of screen indicate the center of map
     */
    public void setFocus(Point focus) {
        // Like the other delegating methods below, this does nothing, or returns null, until a
        // provider fragment has been attached.
        if (mapInterface == null) return;
        mapInterface.setFocus(focus);
    }

    /**
     * set whether user can move the map
     * @param gestureEnable gestureEnable
     */
    public void setGestureEnable(boolean gestureEnable){
        if (mapInterface == null) return;
        mapInterface.setGestureEnable(gestureEnable);
    }

    /**
     * the center of camera
     */
    public LatLng target(){
        if (mapInterface == null) return null;
        return mapInterface.target();
    }

    public void newLatLngZoom(LatLng latLng, boolean animated){
        if (mapInterface == null) return;
        mapInterface.newLatLngZoom(latLng, animated);
    }

    public void newLatLngBounds(LatLngBounds latLngBounds){
        if (mapInterface == null) return;
        mapInterface.newLatLngBounds(latLngBounds);
    }

    /**
     * add a marker to map
     * @return seeing MapController addMarker
     */
    public Object addMarker(MarkerWrapper2 mapMarker){
        if (mapInterface == null) return null;
        return mapInterface.addMarker(mapMarker);
    }


    public void setMyLocationEnabled(boolean enable){
        if (mapInterface == null) return;
        mapInterface.setMyLocationEnabled(enable);
    }

    /**
     * callback when user click on a marker.
     */
    public void setOnMarkerClickListener(){
        if (mapInterface == null) return;
        mapInterface.setOnMarkerClickListener();
    }

    /**
     * use to enable/disable the turn map
     * @param rotateGesturesEnable enable/disable the turn map
     */
    public void setRotateGesturesEnabled(boolean rotateGesturesEnable){
        if (mapInterface == null) return;
        mapInterface.setRotateGesturesEnabled(rotateGesturesEnable);
    }

    /**
     * add polyline to map
     * @param polyLine polyline to add
     * @return seeing MapController addPolyline
     */
    public Object addPolyline(PolylineOptions polyLine){
        if(mapInterface == null) return null;
        return mapInterface.addPolyline(polyLine);
    }

    /**
     * Google Play Service Api callback
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Each successful connect, including a reconnect after a suspension, registers for updates
        // again.
        requestLocationUpdates();
    }

    private void requestLocationUpdates(){
        // Updates are requested if either fine or coarse permission is granted. Only when both are
        // missing is the listener asked for permission, and then no request is made. After a
        // grant, a new request has to be triggered, for instance through getCurrentLocation while
        // no location is stored.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null){
                listener.requestPermission();
            }
            return;
        }
        // Fixes arrive at onLocationChanged(Location), which removes this registration after the
        // first one.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads back to onConnected, which requests updates again.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // The Tencent fallback runs only when the location service is enabled and the error is one
        // the user cannot resolve. Any other failure gets no handling here.
        if (this.useLocationService && !googleApiAvailability.isUserResolvableError(connectionResult.getErrorCode())) {
            // get last information of gps
            TencentLocation location = TencentLocationManager.getInstance(getContext()).getLastKnownLocation();
            if (location != null){
                // Only the provider, latitude and longitude are copied. Accuracy, time and speed
                // stay at their Location defaults.
                lastLocation = new Location(location.getProvider());
                lastLocation.setLatitude(location.getLatitude());
                lastLocation.setLongitude(location.getLongitude());
                onLocationChanged(lastLocation);
            } else {
                // With no cached Tencent fix, live Tencent updates are requested at the same 700
                // ms interval and are delivered to onLocationChanged(TencentLocation, int,
                // String).
                TencentLocationRequest request = TencentLocationRequest.create()
                        .setInterval(locationInterval)
                        .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO);
                TencentLocationManager.getInstance(getContext()).requestLocationUpdates(request, this);
            }
        }
    }

    /**
     * stores the new location, attaches the map provider if still pending,
     * stops the fused updates and refreshes the in-China flag
     */
    @Override
    public void onLocationChanged(Location location) {
        // From here on, getCurrentLocation returns this stored fix.
        lastLocation = location;
        LocationHelper.getInstance(getContext()).addLastKnowLocation(location);
        // This check runs before the attach below, so the fix that attaches the provider is not
        // forwarded. Example: with useLocationService true, the first fix still sees
        // locationInitialized true, so the listener skips it, and the attach then clears the flag,
        // so a later fix is forwarded.
        if (listener != null && !locationInitialized){
            listener.onLocationChanged(location);
        }

        try {
            // Attaches the provider chosen from this fix, unless the view is paused. The attach
            // clears locationInitialized, so later fixes skip this step.
            if (state != modeGoogle && locationInitialized) {
                this.initialize(this.fragmentManager, new LatLng(location.getLatitude(), location.getLongitude()));
            }
        } catch (Exception e){
            ErrorLogger.printStackTrace(e);
        }
        // Removing the fused registration after a fix makes each fused request deliver one fix.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }

        // Recomputed on every fix, so crossing the bounds updates LocationHelper. The helper is
        // written only when the value changes or had not been set yet.
        boolean check = ChinaBounds.contains(getContext(),new LatLng(location.getLatitude(), location.getLongitude()));
        if (inChina == null || inChina != check) {
            inChina = check;
            LocationHelper.getInstance(getContext()).setIsInChina(inChina);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view is going away, so its client stops holding callbacks to it.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDetachedFromWindow();
    }

    public void onPause(){
        // Only the flag changes. From now on, location callbacks skip the attach until onResume.
        state = modeGoogle;
    }

    public void onResume(){
        try {
            // The resumed state is restored before the pending attach is tried, because initialize
            // is only reached here and the callbacks check state.
            state = modeTencent;
            // Only a provider choice that is still pending is retried, using the stored fix. If no
            // fix is stored, getCurrentLocation starts a request and the attach waits for
            // onLocationChanged.
            if (locationInitialized) {
                Location location = this.getCurrentLocation();
                if (location != null) {
                    this.initialize(fragmentManager, new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
        } catch (Exception e){
            ErrorLogger.printStackTrace(e);
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int i, String s) {
        // Converted to an Android Location with only the provider, latitude and longitude, then
        // handled exactly like a fused fix.
        lastLocation = new Location(location.getProvider());
        lastLocation.setLatitude(location.getLatitude());
        lastLocation.setLongitude(location.getLongitude());
        onLocationChanged(lastLocation);
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }


    /**
     * current location of users
     * @return the last known location, or null while a new one is being requested
     */
    public Location getCurrentLocation(){
        // Returns the stored fix when there is one. Otherwise it returns null and moves the client
        // along: it waits if the client is connecting, connects it if disconnected (onConnected
        // then requests updates), or requests updates directly if connected.
        if (lastLocation != null){
            return lastLocation;
        } else {
            if (apiClient.isConnecting()){
                return null;
            } else if (!apiClient.isConnected()){
                apiClient.connect();
                return null;
            } else {
                requestLocationUpdates();
                return null;
            }
        }
    }

    /**
     * Of these callbacks, this class calls only onLocationChanged and requestPermission.
     */
    public interface MapListener {
        void onLocationChanged(Location location);
        void requestPermission();
        void onMapLoaded();
        void onRequest();
        void onEnableClick(boolean isEnable);
    }
}
