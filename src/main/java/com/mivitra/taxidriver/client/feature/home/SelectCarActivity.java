/*
 * Shows a map with a driver marker and a button that opens plate number selection. When opened
 * with the extra "from" set to 1, it first sets the stored driver status to 2, leaves the queue,
 * shows a message and sends a "bookOff" socket request. The map is set up through runWhenReady.
 * Once the map reports it has loaded, the marker is placed at the last known location. Location
 * events from an Otto bus create the marker if it is missing and re-center the camera only when it
 * is already near the new fix. They also animate the marker over one second by linear
 * interpolation, and each new animation cancels the one still running.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;

import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.squareup.otto.Subscribe;

import unnamed.BaseDriverActivity;
import unnamed.DialogHelper;
import unnamed.DatabaseManager;
import unnamed.ErrorLogger;
import com.google.android.gms.maps.model.Marker;
import unnamed.MarkerWrapper2;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

public class SelectCarActivity extends BaseDriverActivity {

    /**
     * The value of from is read in onCreate, where only 1 triggers booking off; CLEAR_TOP removes
     * activities above an existing instance of this one in the task.
     */
    public static Intent getIntent(Context context, int from) {
        Intent intent = new Intent(context, SelectCarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", from);
        return intent;
    }
    /**
     * Created on the first location that reaches the map; the object returned by the map is stored
     * inside it with setObject and is what gets animated.
     */
    private MarkerWrapper2<Object> marker;
    private QUpMap mapView;
    private boolean mapLoaded;
    /**
     * Keeps the last started animation so the next location update can cancel it if it is still
     * running.
     */
    private AnimatorSet animatorSet;

    private void initMap() {
        // The flag stays false until onMapLoaded, so showLastLocation adds no marker before the
        // map can take one.
        mapLoaded = false;
        mapView.initialize(getSupportFragmentManager(), new QUpMap.MapListener() {
            @Override
            public void onEnableClick(boolean isMapDrawn) {
                // Do nothing
            }

            @Override
            public void onMapLoaded() {
                // Must be set before showLastLocation, which does nothing while the flag is false.
                mapLoaded = true;
                mapView.setOnMarkerClickListener();
                showLastLocation();
            }

            @Override
            public void onLocationChanged(Location location) {
                // Do nothing
            }

            @Override
            public void onRequest() {
                // Do nothing
            }

            @Override
            public void requestPermission() {
                // Do nothing
            }

        }, DatabaseManager.getInstance(this).isSwitchMap());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intentData = getIntent();
        if (intentData != null) {
            // A missing extra reads as -1, so only an explicit 1 books the driver off.
            int from = intentData.getIntExtra("from", -1);
            if (from == 1) {
                // The same two stored values are written again in onSocketResponse when "bookOff"
                // succeeds.
                DatabaseManager.getInstance(this).updateStatusDriver(2);
                DatabaseManager.getInstance(this).setJoinQueue(false);
                DialogHelper.showMessage(this, R.string.car_type_do_not_setup);
                callSocket(new SocketRequest("bookOff", this));
            }
        }
        mapView = (QUpMap) findById(R.id.map);
        runWhenReady(() -> initMap());
    }

    @OnClick(R.id.btnSelectCar)
    void onSelectCarClick() {
        startActivity(PlateNumberActivity.getIntent(this, 1));
    }

    /**
     * Does nothing if there is no last known location or the map has not loaded yet.
     */
    void showLastLocation() {
        Location location = getLastLocation();
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (mapLoaded) {
                updateMarker(latLng);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        // Reuses the home fragment layout, which supplies the btnSelectCar and btnLocation ids
        // bound by @OnClick.
        return R.layout.home_fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Moves the camera first, then moves the existing marker or creates one. The icon is chosen
     * only at creation: status 1 gives ic_driver and any other value gives ic_driver_un, so a
     * later status change keeps the old icon.
     */
    private void updateMarker(LatLng latLng) {
        mapView.newLatLngZoom(latLng, false);
        if (marker != null) {
            marker.setPosition(latLng.latitude, latLng.longitude);
        } else {
            int res;
            if (DatabaseManager.getInstance(this).getStatusDriver() == 1) {
                res = R.drawable.ic_driver;
            } else {
                res = R.drawable.ic_driver_un;
            }
            marker = new MarkerWrapper2.Builder<>()
                    .resId(res)
                    .lat(latLng.latitude)
                    .lon(latLng.longitude)
                    .build();
            Object m = mapView.addMarker(marker);
            marker.setObject(m);
        }
    }

    @Override
    public void onStop() {
        if (mapView!=null) {
            mapView.onPause();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView!=null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSocketResponse(String action, SocketResponse response) {
        // Failed responses are ignored for every action, so none of the stored state changes.
        if (!response.isSuccess()) return;
        switch (action) {
            case "bookOff":
                DatabaseManager.getInstance(this).updateStatusDriver(2);
                DatabaseManager.getInstance(this).setJoinQueue(false);
                break;
            case "location":
                showLastLocation();
                break;
        }
    }

    /**
     * Any exception in this handler is logged and that location update is dropped.
     */
    @Subscribe
    public void updateCurrentLocation(Location location) {
        try {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (marker == null) {
                int res;
                if (DatabaseManager.getInstance(this).getStatusDriver() == 1) {
                    res = R.drawable.ic_driver;
                } else {
                    res = R.drawable.ic_driver_un;
                }
                marker = new MarkerWrapper2.Builder<>()
                        .resId(res)
                        .lat(latLng.latitude)
                        .lon(latLng.longitude)
                        .build();
                Object m = mapView.addMarker(marker);
                marker.setObject(m);
            }
            //keep centering my current location
            LatLng target = mapView.target();
            // Re-centers only when the camera target is within 0.002 degrees of the fix on both
            // axes. A target latitude of 10.000 and a fix of 10.001 differ by 0.001, so the camera
            // follows; a fix of 10.005 leaves a panned-away camera alone.
            if (Math.abs(target.latitude - latLng.latitude) < 0.002 &&
                    Math.abs(target.longitude - latLng.longitude) < 0.002) {
                mapView.newLatLngZoom(latLng, true);
            }
            animateMarker(marker.getObject(), location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Blends linearly by fraction; for example, 0.5 between latitudes 10.0 and 10.2 gives 10.1,
     * and longitude is blended the same way.
     */
    private LatLng interpolateLatLng(float fraction, LatLng sLatLng, LatLng eLatLng) {
        double lat = (eLatLng.latitude - sLatLng.latitude) * fraction + sLatLng.latitude;
        double lng = (eLatLng.longitude - sLatLng.longitude) * fraction + sLatLng.longitude;
        return new LatLng(lat, lng);
    }

    /**
     * Same blend for the Tencent LatLng type, used when the marker is not a Google Marker.
     */
    private com.tencent.mapsdk.raster.model.LatLng interpolateLatLng(float fraction, com.tencent.mapsdk.raster.model.LatLng sLatLng, com.tencent.mapsdk.raster.model.LatLng eLatLng) {
        double lat = (eLatLng.getLatitude() - sLatLng.getLatitude()) * fraction + sLatLng.getLatitude();
        double lng = (eLatLng.getLongitude() - sLatLng.getLongitude()) * fraction + sLatLng.getLongitude();
        return new com.tencent.mapsdk.raster.model.LatLng(lat, lng);
    }

    /**
     * The evaluator is chosen by runtime type. A Google Marker uses Google LatLng, and any other
     * object is animated with Tencent LatLng. Only the end value is given, so ObjectAnimator reads
     * the start from the marker's position getter and writes each step through setPosition.
     */
    public void animateMarker(Object marker, double lat, double lon) {
        ObjectAnimator markerAnim;
        if (marker instanceof Marker) {
            LatLng latLng = new LatLng(lat, lon);
            markerAnim = ObjectAnimator.ofObject(marker, "position", latLngEvaluator(), latLng);
        } else {
            com.tencent.mapsdk.raster.model.LatLng latLng = new com.tencent.mapsdk.raster.model.LatLng(lat, lon);
            markerAnim = ObjectAnimator.ofObject(marker, "position", mapLatLngEvaluator(), latLng);
        }
        AnimatorSet tmpAnimatorSet = new AnimatorSet();
        tmpAnimatorSet.setDuration(1000);
        tmpAnimatorSet.setInterpolator(new LinearInterpolator());
        tmpAnimatorSet.play(markerAnim);
        // Cancelling the old animation keeps two animators from writing the position at once. The
        // new one starts from wherever the marker currently sits.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet = tmpAnimatorSet;
        animatorSet.start();
    }

    /**
     * The method reference resolves to the interpolateLatLng overload whose types match
     * TypeEvaluator<LatLng>.
     */
    private TypeEvaluator<LatLng> latLngEvaluator() {
        return (this::interpolateLatLng);
    }

    private TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> mapLatLngEvaluator() {
        return (this::interpolateLatLng);
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        showLastLocation();
    }
}
