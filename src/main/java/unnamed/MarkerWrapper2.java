/*
 * Builder fills the marker fields, and its alpha defaults to 1. The builder has no way to set
 * object, so every wrapper starts without a live marker until setObject is called. The stored lat,
 * lon, resId, anchors and alpha are what addMarker reads. setAlpha and setPosition update those
 * stored values, while the other setters only touch the live marker. Google's Marker is tested
 * before the Tencent one in each setter.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.Marker;

/**
 * Marker data plus an optional live marker. That is a com.google.android.gms.maps.model.Marker or Tencent Marker, as returned by
 * addMarker and stored through setObject. Setters forward to it. A null or other object gets
 * nothing.
 */
public class MarkerWrapper2<T>
{

    /**
     * Live marker, held as whatever addMarker returned; it is null until setObject is called.
     */
    private T object;
    private double lat;
    private double lon;
    /**
     * Zero means no custom icon when addMarker builds the marker.
     */
    private int resId;
    /**
     * addMarker uses the anchors only when both are greater than zero.
     */
    private float anchorV;
    private float anchorU;
    private float alpha;

    /**
     * Private, so instances come only from Builder.
     */
    private MarkerWrapper2(T object, double lat, double lon, int resId, float anchorV, float anchorU, float alpha)
    {
        this.object = object;
        this.lat = lat;
        this.lon = lon;
        this.resId = resId;
        this.anchorV = anchorV;
        this.anchorU = anchorU;
        this.alpha = alpha;
    }

    public float getAlpha()
    {
        return alpha;
    }

    public void setAlpha(float alpha)
    {
        // Stored even with no live marker, so a later addMarker uses the new value.
        this.alpha = alpha;
        if (object != null)
        {
            if (object instanceof com.google.android.gms.maps.model.Marker)
            {
                ((com.google.android.gms.maps.model.Marker) object).setAlpha(alpha);
            }
            else if (object instanceof Marker)
            {
                ((Marker) object).setAlpha(alpha);
            }
        }
    }

    public double getLat()
    {
        return lat;
    }

    public double getLon()
    {
        return lon;
    }

    /**
     * Package-private; read by the fragments' addMarker.
     */
    int getResId()
    {
        return resId;
    }

    public float getV()
    {
        return anchorV;
    }

    public float getU()
    {
        return anchorU;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public void setTitle(String title) {
        // The title is not stored in the wrapper, so a title set before setObject is lost.
        if (object != null) {
            if (object instanceof com.google.android.gms.maps.model.Marker)
            {
                ((com.google.android.gms.maps.model.Marker) object).setTitle(title);
                // An empty or null title also closes an open info window, matching showInfoWindow
                // and the marker click listeners, which open it only for titled markers.
                if (TextUtils.isEmpty(title)) {
                    ((com.google.android.gms.maps.model.Marker)object).hideInfoWindow();
                }
            }
            else if (object instanceof Marker)
            {
                ((Marker) object).setTitle(title);
                if (TextUtils.isEmpty(title)) {
                    ((Marker)object).hideInfoWindow();
                }
            }
        }
    }

    public void showInfoWindow() {
        if (object != null)
        {
            if (object instanceof com.google.android.gms.maps.model.Marker)
            {
                if (!TextUtils.isEmpty(((com.google.android.gms.maps.model.Marker) object).getTitle())) {
                    ((com.google.android.gms.maps.model.Marker)object).showInfoWindow();
                }
            }
            else if (object instanceof Marker)
            {
                if (!TextUtils.isEmpty(((Marker)object).getTitle())) {
                    ((Marker)object).showInfoWindow();
                }
            }
        }
    }

    /**
     * Neither icon setter updates resId, so a wrapper re-added through addMarker uses the icon it
     * was built with.
     */
    public void setIcon(Bitmap bitmap) {
        if (object != null)
        {
            if (object instanceof com.google.android.gms.maps.model.Marker)
            {
                ((com.google.android.gms.maps.model.Marker) object).setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
            }
            else if (object instanceof Marker)
            {
                ((Marker) object).setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
    }

    public void setIcon(int res) {
        if (object != null)
        {
            if (object instanceof com.google.android.gms.maps.model.Marker)
            {
                ((com.google.android.gms.maps.model.Marker) object).setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(res));
            }
            else if (object instanceof Marker)
            {
                ((Marker) object).setIcon(BitmapDescriptorFactory.fromResource(res));
            }
        }
    }

    public void setPosition(double lat, double lng) {
        // Stored first so the values are kept even without a live marker. Tencent needs its own
        // LatLng type, built from the same numbers.
        this.lat = lat;
        this.lon = lng;
        if (object != null)
        {
            if (object instanceof com.google.android.gms.maps.model.Marker)
            {
                ((com.google.android.gms.maps.model.Marker) object).setPosition(new LatLng(lat, lng));
            }
            else if (object instanceof Marker)
            {
                ((Marker) object).setPosition(new com.tencent.mapsdk.raster.model.LatLng(lat, lng));
            }
        }
    }

    /**
     * The reference in object is kept after removal.
     */
    public void remove() {
        if (object != null)
        {
            if (object instanceof com.google.android.gms.maps.model.Marker)
            {
                ((com.google.android.gms.maps.model.Marker) object).remove();
            }
            else if (object instanceof Marker)
            {
                ((Marker) object).remove();
            }
        }
    }

    public static class Builder<T>
    {

        private T object;
        private double lat;
        private double lon;
        private int resId;
        private float anchorV;
        private float anchorU;
        /**
         * Defaults to fully opaque; the other fields default to zero, meaning no icon and the
         * default anchor.
         */
        private float alpha = 1f;

        public Builder<T> v(float anchorV)
        {
            this.anchorV = anchorV;
            return this;
        }

        public Builder<T> lat(double lat)
        {
            this.lat = lat;
            return this;
        }

        public Builder<T> lon(double lon)
        {
            this.lon = lon;
            return this;
        }

        public Builder<T> resId(int resId)
        {
            this.resId = resId;
            return this;
        }

        public Builder<T> alpha(float alpha)
        {
            this.alpha = alpha;
            return this;
        }

        public Builder<T> u(float anchorU)
        {
            this.anchorU = anchorU;
            return this;
        }

        public MarkerWrapper2<T> build()
        {
            // object is never assigned in the builder, so the wrapper is always built with null.
            return new MarkerWrapper2<>(object, lat, lon, resId, anchorV, anchorU, alpha);
        }
    }
}
