/*
 * Implements MapController over a Tencent map held in a GestureMapView inside a
 * TouchableMapLayout. It takes Google Maps types in and returns them out, converting to and from
 * Tencent types. The touch, poll and delayed-request flow matches the Google fragment. Touch-down
 * stops polling, touch-up starts a poll (100 ms, then every 5 s), and a detected move that is not
 * suppressed schedules onRequest after 600 ms. Here the map is taken synchronously in
 * onCreateView, and lifecycle calls are forwarded to the map view. Rotation and my-location calls
 * are no-ops.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLngBounds;
import com.mivitra.mapprovider.map.QUpMap;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdate;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TencentMapFragment extends Fragment implements MapTouchListener, TouchableMapLayout.ZoomListener, MapController
{
    private GestureMapView mapView;
    private TencentMap tencentMap;
    private Point focusPoint;
    private LatLng lastLatLng;
    private TouchableMapLayout touchView;
    /**
     * Set by double-tap and zoom start, cleared by touch-down and zoom end; while set, moves are
     * recorded without a request.
     */
    private boolean suppressRequest;
    private QUpMap.MapListener listener;
    private Disposable intervalDisposable;
    private Disposable requestDisposable;

    @Override
    public void setListener(QUpMap.MapListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setFocus(Point point)
    {
        focusPoint = point;
        // The focus also goes to the map view, so its own double-tap and pinch zoom centre on the
        // same point.
        mapView.setFocus(point);
        touchView.setCenterCoordinates(point);
        // Done last, so the next poll counts a move only if the map shifts after this call.
        lastLatLng = mapView.getProjection().fromScreenLocation(focusPoint);
    }

    @Override
    public void setGestureEnable(boolean enable)
    {
        if (mapView != null)
        {
            mapView.getUiSettings().setScrollGesturesEnabled(enable);
            mapView.getUiSettings().setZoomGesturesEnabled(enable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        FragmentActivity context = getActivity();
        mapView = new GestureMapView(context);
        // The map view gets the saved state before it is wrapped or queried.
        mapView.onCreate(savedInstanceState);
        touchView = new TouchableMapLayout(context);
        touchView.addView(mapView);
        touchView.addTouchEventListener(this);
        touchView.addZoomListener(this);
        tencentMap = mapView.getMap();
        // If getMap returns null, settings, the initial move and the loaded callback are all
        // skipped.
        if (tencentMap != null)
        {
            initMapSettings();
            moveToLastLocation();
            tencentMap.setOnMapLoadedListener(() -> {
                if (listener != null) listener.onMapLoaded();
            });
        }
        return touchView;
    }

    private void moveToLastLocation()
    {
        Location location = LocationHelper.getInstance(getActivity()).getLastKnowLocation();
        if (location != null)
        {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(
                location.getLatitude(),
                location.getLongitude());
            newLatLngZoom(latLng, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Forwarded so the map view saves its own state with the fragment's.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public com.google.android.gms.maps.model.LatLng target()
    {
        // Returns the map centre, ignoring the focus point, converted to the Google type the
        // interface uses.
        LatLng point = tencentMap.getMapCenter();
        return new com.google.android.gms.maps.model.LatLng(point.getLatitude(), point.getLongitude());
    }

    @Override
    public void newLatLngZoom(com.google.android.gms.maps.model.LatLng latLng, boolean forceZoom)
    {
        LatLng position = new LatLng(latLng.latitude, latLng.longitude);
        // Zoom is always 15; forceZoom only chooses animated over instant.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 15.0f);
        if (forceZoom)
        {
            tencentMap.animateCamera(cameraUpdate);
        }
        else
        {
            tencentMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void newLatLngBounds(LatLngBounds latLngBounds)
    {
        LatLng southWest = new LatLng(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude);
        LatLng northEast = new LatLng(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);
        // Corners are copied one by one into Tencent types; padding is 100, as in the Google
        // fragment.
        com.tencent.mapsdk.raster.model.LatLngBounds bounds = new com.tencent.mapsdk.raster.model.LatLngBounds(southWest, northEast);
        tencentMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    @Override
    public Object addPolyline(com.google.android.gms.maps.model.PolylineOptions options)
    {
        PolylineOptions polylineOptions = new PolylineOptions();
        List<LatLng> tencentLatLngs = new ArrayList<>();

        // Only the points are copied from the Google options; any colour, width or other setting
        // on them is replaced or dropped.
        for (com.google.android.gms.maps.model.LatLng point : options.getPoints())
        {
            tencentLatLngs.add(new LatLng(point.latitude, point.longitude));
        }

        polylineOptions.color(Color.parseColor("#ff3a34"));
        polylineOptions.width(5);
        polylineOptions.addAll(tencentLatLngs);

        return tencentMap.addPolyline(polylineOptions);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled)
    {
        //do nothing
    }

    @Override
    public void setOnMarkerClickListener()
    {
        // Returning true consumes the click; only markers with a non-empty title open an info
        // window.
        tencentMap.setOnMarkerClickListener(marker -> {
            if (!TextUtils.isEmpty(marker.getTitle()))
            {
                marker.showInfoWindow();
            }
            return true;
        });
    }

    @Override
    public Object addMarker(MarkerWrapper2 markerWrapper)
    {
        MarkerOptions markerOptions = new MarkerOptions()
                .alpha(markerWrapper.getAlpha())
                .position(new LatLng(markerWrapper.getLat(), markerWrapper.getLon()));

        // Same rules as the Google fragment: a zero resId keeps the default icon, and anchors need
        // both values above zero. No info-window anchor is set here.
        if (markerWrapper.getResId() > 0)
        {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerWrapper.getResId()));
        }
        if (markerWrapper.getV() > 0 && markerWrapper.getU() > 0)
        {
            markerOptions.anchor(markerWrapper.getV(), markerWrapper.getU());
        }

        Marker marker = tencentMap.addMarker(markerOptions);

        return marker;
    }

    @Override
    public void onDestroy()
    {
        cancelInterval();
        if (requestDisposable != null && !requestDisposable.isDisposed())
        {
            requestDisposable.dispose();
        }
        // Checked because onCreateView may never have run.
        if (mapView != null)
        {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    private void cancelInterval()
    {
        if (intervalDisposable != null && !intervalDisposable.isDisposed())
        {
            intervalDisposable.dispose();
            intervalDisposable = null;
        }
    }

    private void startInterval()
    {
        // Cancelled first so at most one poll runs at a time.
        cancelInterval();

        intervalDisposable = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(action -> {

                    // A queued request is dropped before each check, so only the newest move can
                    // lead to onRequest, about 600 ms after the tick that saw it.
                    if (requestDisposable != null && !requestDisposable.isDisposed()) {
                        requestDisposable.dispose();
                    }
                    requestIfMoved();

                }, ErrorLogger::printStackTrace);
    }

    private void initMapSettings()
    {
        mapView.getUiSettings().setZoomGesturesEnabled(true);
        mapView.getUiSettings().setScrollGesturesEnabled(true);
        mapView.getUiSettings().setScaleControlsEnabled(false);
    }

    private void requestIfMoved()
    {
        try
        {
            LatLng currentLatLng;

            if (focusPoint != null)
            {
                // The coordinate under the focus point is used when one is set; otherwise the map
                // centre is used.
                currentLatLng = mapView.getProjection().fromScreenLocation(focusPoint);
            }
            else
            {
                currentLatLng = tencentMap.getMapCenter();
            }

            // A move counts when either latitude or longitude differs from the last check, or
            // when nothing has been recorded yet.
            if (lastLatLng == null || (currentLatLng.getLatitude() != lastLatLng.getLatitude() || currentLatLng.getLongitude() != lastLatLng.getLongitude()))
            {
                // The position is recorded below even when suppressed, so moves made during a zoom
                // or double-tap never trigger later.
                if (!suppressRequest) {
                    requestDisposable = Observable.timer(600, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> {
                                if (listener != null)
                                {
                                    listener.onRequest();
                                }
                            }, ErrorLogger::printStackTrace);
                }

                lastLatLng = currentLatLng;
            }
        }
        catch (Exception e)
        {
            // Errors, such as a null map, are logged and the tick ends without a request.
            ErrorLogger.printStackTrace(e);
        }
    }

    @Override
    public void onMapTouchDown()
    {
        // A new touch clears suppression and stops polling while the finger is down.
        suppressRequest = false;
        cancelInterval();

        if (listener != null)
        {
            listener.onEnableClick(false);
        }
    }

    @Override
    public void onMapTouchMove(MotionEvent ev)
    {
        // Dragging cancels a queued request so it cannot fire mid-gesture.
        if (requestDisposable != null && !requestDisposable.isDisposed())
        {
            requestDisposable.dispose();
        }
    }

    @Override
    public void onMapTouchUp()
    {
        if (listener != null)
        {
            listener.onEnableClick(true);
        }

        // Polling runs only between a touch-up and the next touch-down or destroy.
        startInterval();
    }

    @Override
    public void onTwoFingerTap()
    {

    }

    @Override
    public boolean onDoubleTap()
    {
        // Suppresses the request for the double-tap zoom until the next touch-down or zoom end.
        suppressRequest = true;
        return true;
    }

    @Override
    public void setRotateGesturesEnabled(boolean enable)
    {
        //do nothing
    }

    @Override
    public void onZoomEnd()
    {
        // Unlike the Google fragment, this runs whether or not zoom gestures are enabled, and it
        // turns scrolling back on regardless of setGestureEnable.
        suppressRequest = false;
        mapView.getUiSettings().setScrollGesturesEnabled(true);
    }

    @Override
    public void onZoomStart()
    {
        suppressRequest = true;
        // Panning is blocked during a pinch so the map only zooms.
        mapView.getUiSettings().setScrollGesturesEnabled(false);
    }

}
