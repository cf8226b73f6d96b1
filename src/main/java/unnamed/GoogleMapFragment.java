/*
 * Hosts a Google map inside a TouchableMapLayout and implements MapController with it, turning map
 * movement into delayed onRequest calls to the listener. Touch-down stops polling and sends
 * onEnableClick(false). Touch-up sends onEnableClick(true) and starts a poll that first fires
 * after 100 ms and then every 5 s. Each poll tick compares the coordinate under the focus point,
 * or the camera target, with the last recorded one. When the coordinate has changed and requests
 * are not suppressed, the tick schedules onRequest 600 ms later. googleMap is assigned only in the
 * getMapAsync callback, so methods that use it without a null check need that callback to have
 * run.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;

import java.util.concurrent.TimeUnit;

public class GoogleMapFragment extends SupportMapFragment implements MapTouchListener, TouchableMapLayout.ZoomListener, MapController
{
    private Point focusPoint;
    private GoogleMap googleMap;
    /**
     * Coordinate seen at the last poll that found a move, or the one recorded by setFocus; it is
     * the reference for deciding whether the map moved.
     */
    private LatLng lastLatLng;
    private TouchableMapLayout touchView;
    private QUpMap.MapListener listener;

    private Disposable intervalDisposable, requestDisposable;
    /**
     * Set by double-tap and zoom start, cleared by touch-down and zoom end; while set, detected
     * moves are recorded but fire no request.
     */
    private boolean suppressRequest;


    @Override
    public void setListener(QUpMap.MapListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setFocus(Point point)
    {
        focusPoint = point;
        // Recording the coordinate now means the next poll counts a move only if the map shifts
        // after the focus is set. This needs googleMap and touchView already created.
        lastLatLng = googleMap.getProjection().fromScreenLocation(point);
        touchView.setCenterCoordinates(point);
    }

    @Override
    public void setGestureEnable(boolean enable)
    {
        if (googleMap != null)
        {
            googleMap.getUiSettings().setScrollGesturesEnabled(enable);
            googleMap.getUiSettings().setZoomGesturesEnabled(enable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The fragment's own view is nested inside touchView, so touches reach the touch and zoom
        // callbacks before the map.
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        touchView = new TouchableMapLayout(getActivity());
        if (root != null)
        {
            touchView.addView(root);
        }

        touchView.addTouchEventListener(this);
        touchView.addZoomListener(this);

        getMapAsync(map ->
        {
            googleMap = map;
            initMapSettings();
            // Runs only once the map exists, since newLatLngZoom dereferences googleMap.
            moveToLastLocation();

            googleMap.setOnMapLoadedCallback(() -> {
                if (listener != null) listener.onMapLoaded();
            });

        });

        return touchView;
    }

    private void moveToLastLocation()
    {
        Location location = LocationHelper.getInstance(getActivity()).getLastKnowLocation();
        if (location != null)
        {
            LatLng latLng = new LatLng(
                    location.getLatitude(),
                    location.getLongitude());
            // Jumps without animation at the fixed zoom used by newLatLngZoom.
            newLatLngZoom(latLng, false);
        }
    }

    private void cancelInterval()
    {
        if (intervalDisposable != null && !intervalDisposable.isDisposed())
        {
            intervalDisposable.dispose();
            // Nulled so the next cancel or start finds nothing to dispose.
            intervalDisposable = null;
        }
    }

    @Override
    public void onDestroy()
    {
        // Stops both the poll and any pending 600 ms timer so neither calls the listener after
        // destruction.
        cancelInterval();
        if (requestDisposable != null && !requestDisposable.isDisposed())
        {
            requestDisposable.dispose();
        }
        super.onDestroy();
    }


    private void startInterval()
    {
        // Cancelled first so at most one poll runs at a time.
        cancelInterval();

        intervalDisposable = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(action -> {

                    // A pending request timer is dropped before each check, so only the newest
                    // detected move can lead to onRequest. Example: touch-up at t=0, tick at 100
                    // ms finds a move, and onRequest fires near 700 ms.
                    if (requestDisposable != null && !requestDisposable.isDisposed()) {
                        requestDisposable.dispose();
                    }
                    requestIfMoved();

                }, ErrorLogger::printStackTrace);
    }

    private void initMapSettings()
    {
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    private void requestIfMoved()
    {
        try
        {
            LatLng currentLatLng;

            if (focusPoint != null)
            {
                // The coordinate under the focus point is used when one is set; otherwise the
                // camera centre is used.
                currentLatLng = googleMap.getProjection().fromScreenLocation(focusPoint);
            }
            else
            {
                currentLatLng = googleMap.getCameraPosition().target;
            }


            // A move counts when either coordinate differs from the last check, or on the first
            // check.
            if (lastLatLng == null || (currentLatLng.latitude != lastLatLng.latitude || currentLatLng.longitude != lastLatLng.longitude))
            {
                // The position is recorded below even when suppressed, so a move made during a
                // zoom or double-tap is absorbed and does not trigger on a later tick.
                if (!suppressRequest)
                {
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
            // Failures here, such as googleMap still being null, are logged and the tick ends
            // without a request.
            ErrorLogger.printStackTrace(e);
        }

    }

    @Override
    public LatLng target()
    {
        // Returns the camera centre, not the focus point.
        return googleMap.getCameraPosition().target;
    }

    @Override
    public void newLatLngZoom(LatLng latLng, boolean forceZoom)
    {
        // Zoom is always 15; forceZoom only chooses animated over instant.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15f);
        if (forceZoom)
        {
            googleMap.animateCamera(cameraUpdate);
        }
        else
        {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public Object addMarker(MarkerWrapper2 markerWrapper)
    {
        MarkerOptions markerOptions = new MarkerOptions()
                .alpha(markerWrapper.getAlpha())
                .position(new LatLng(markerWrapper.getLat(), markerWrapper.getLon()));

        // A resource id of 0, the builder default, leaves the SDK's default icon.
        if (markerWrapper.getResId() > 0)
        {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerWrapper.getResId()));
        }
        // Anchors apply only when both values are positive, so a zero on either axis keeps the
        // default anchor. getV() is passed as the first argument and getU() as the second.
        if (markerWrapper.getV() > 0 && markerWrapper.getU() > 0)
        {
            markerOptions.anchor(markerWrapper.getV(), markerWrapper.getU())
                    .infoWindowAnchor(markerWrapper.getV(), markerWrapper.getU());
        }

        Marker marker = googleMap.addMarker(markerOptions);

        return marker;
    }

    @Override
    public void setOnMarkerClickListener()
    {
        // Returning true consumes the click, so the SDK's default click handling does not run;
        // only markers with a non-empty title open an info window.
        googleMap.setOnMarkerClickListener(marker -> {
            if (!TextUtils.isEmpty(marker.getTitle()))
            {
                marker.showInfoWindow();
            }
            return true;
        });
    }

    @Override
    public void setRotateGesturesEnabled(boolean enable)
    {
        googleMap.getUiSettings().setRotateGesturesEnabled(enable);
    }

    @Override
    public void newLatLngBounds(LatLngBounds latLngBounds)
    {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
        googleMap.moveCamera(cameraUpdate);
    }

    @Override
    public Object addPolyline(PolylineOptions options)
    {
        // Overwrites the colour and width on the caller's options object before adding it.
        options.color(Color.parseColor("#ff3a34"));
        options.width(5);

        return googleMap.addPolyline(options);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            // Enabling is skipped silently unless fine or coarse location permission has been
            // granted, or when the fragment has no activity.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            googleMap.setMyLocationEnabled(enabled);
        }
    }

    @Override
    public void onMapTouchDown()
    {
        // A new touch clears suppression left by a double-tap or zoom, and stops polling while the
        // finger is down.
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

        // Polling only runs between a touch-up and the next touch-down or destroy.
        startInterval();
    }

    @Override
    public void onTwoFingerTap()
    {

    }

    @Override
    public boolean onDoubleTap()
    {
        // Suppresses the request that the double-tap zoom would otherwise cause, until the next
        // touch-down or zoom end.
        suppressRequest = true;
        return false;
    }

    @Override
    public void onZoomEnd()
    {
        if (googleMap == null) return;
        // setGestureEnable turns zoom and scroll off together, so this guard keeps a zoom end from
        // turning scrolling back on after gestures were disabled.
        if (googleMap.getUiSettings().isZoomGesturesEnabled())
        {
            suppressRequest = false;
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
        }
    }

    @Override
    public void onZoomStart()
    {
        if (googleMap == null) return;
        if (googleMap.getUiSettings().isZoomGesturesEnabled())
        {
            suppressRequest = true;
            // Panning is blocked during a pinch so the map only zooms.
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
        }
    }
}
