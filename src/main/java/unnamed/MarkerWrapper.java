/*
 * Drives one map marker of either SDK. setUrl fetches a bitmap through Glide and hands it to
 * makeFinalIcon, which builds the matching descriptor type and sets the icon. animate first turns
 * the marker toward its target and then slides it there: getObjectAnimator works out the shortest
 * turn, and startAnimate chains the two animators. rotation only turns the marker. Each branch
 * picks the marker's type by instanceof, and mUrl and mAnimatorSet carry state between calls.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.Marker;

import java.io.Serializable;

/**
 * Holds a map marker of one of two SDK types (the Google Marker or the Tencent Marker) as an Object. It
 * also remembers the last icon URL and the running animation, so new moves and icon loads replace
 * the old ones.
 */
public class MarkerWrapper implements Serializable {

    /**
     * Sole input to equals and hashCode; null when built with the one-argument constructor.
     */
    private String userId;
    private Object marker;
    /**
     * Last URL passed to setUrl, stored before the load finishes, so a repeated call with the same
     * URL starts no second load.
     */
    private String mUrl;
    /**
     * Set started by the latest animate call; a later call cancels it if it is still running.
     */
    private AnimatorSet mAnimatorSet;

    public MarkerWrapper(String userId, Object marker) {
        this.userId = userId;
        this.marker = marker;
    }

    public MarkerWrapper(Object marker) {
        this.marker = marker;
    }

    /**
     * Synchronized so the compare-and-store on mUrl cannot interleave between threads; a null or
     * empty URL, or the URL already stored, returns at once.
     */
    public synchronized void setUrl(String url, RequestManager requestManager) {
        if (TextUtils.isEmpty(url) || url.equals(mUrl)) {
            return;
        }

        mUrl = url;
        requestManager.load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                makeFinalIcon(bitmap);
            }
        });
    }

    /**
     * Takes the same lock as setUrl. A marker of neither SDK type is left as is, and any exception
     * from descriptor creation or setIcon is swallowed, keeping the previous icon.
     */
    private synchronized void makeFinalIcon(Bitmap bitmap) {
        try {
            if (marker instanceof com.google.android.gms.maps.model.Marker) {
                com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
                ((com.google.android.gms.maps.model.Marker) marker).setIcon(icon);
            } else if (marker instanceof Marker) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                ((Marker) marker).setIcon(descriptor);
            }
        } catch (Exception ignore) {
        }
    }

    public String getUserId() {
        return userId;
    }

    public Object getMarker() {
        return marker;
    }

    /**
     * Equality uses only userId, and a wrapper made with the one-argument constructor has a null
     * userId, so it equals only itself. hashCode is overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MarkerWrapper && userId != null
                && userId.equals(((MarkerWrapper) o).getUserId()));
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : System.identityHashCode(this);
    }

    /**
     * Coordinates come as [longitude, latitude]: [116.4, 39.9] becomes LatLng(39.9, 116.4). The
     * array needs at least two elements.
     */
    public void animate(JsonArray coords) {
        animate(new LatLng(coords.get(1).getAsDouble(), coords.get(0).getAsDouble()));
    }

    /**
     * Any marker that is not a Google Marker is cast to the Tencent Marker, so a third type throws
     * ClassCastException. If the target equals the current position, nothing animates.
     */
    public void animate(LatLng to) {
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            LatLng from = ((com.google.android.gms.maps.model.Marker) marker).getPosition();

            // The Location objects exist only so bearingTo can compute the heading; the provider
            // string is just a label.
            Location startLocation = new Location("GPS");
            startLocation.setLatitude(from.latitude);
            startLocation.setLongitude(from.longitude);

            Location endLocation = new Location("GPS");
            endLocation.setLatitude(to.latitude);
            endLocation.setLongitude(to.longitude);

            ObjectAnimator rotationAnimator = getObjectAnimator(startLocation, endLocation);

            if (rotationAnimator == null) {
                return;
            }

            startAnimate(to, rotationAnimator, (TypeEvaluator<LatLng>) (fraction, from1, to1) ->
                    linear(fraction, from1, to1));
        } else {
            // The Google target is copied into a Tencent LatLng because the animator sets the
            // Tencent marker's position property with that type.
            com.tencent.mapsdk.raster.model.LatLng from = ((Marker) marker).getPosition();
            com.tencent.mapsdk.raster.model.LatLng to1 = new com.tencent.mapsdk.raster.model.LatLng(to.latitude,
                    to.longitude);

            Location startLocation = new Location("GPS");
            startLocation.setLatitude(from.getLatitude());
            startLocation.setLongitude(from.getLongitude());

            Location endLocation = new Location("GPS");
            endLocation.setLatitude(to1.getLatitude());
            endLocation.setLongitude(to1.getLongitude());

            ObjectAnimator rotationAnimator = getObjectAnimator(startLocation, endLocation);

            if (rotationAnimator == null) {
                return;
            }

            startAnimate(to1, rotationAnimator,
                    (TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng>) (fraction, from12,
                            to11) -> linear(fraction, from12, to11));
        }
    }

    /**
     * With a single value, ObjectAnimator.ofObject animates the marker's position property through
     * its getter and setter, from the current position to the target. The 1000 ms duration applies
     * to each child, and play(...).before(...) runs the turn first, so a full move lasts about two
     * seconds.
     */
    private void startAnimate(Object to, ObjectAnimator rotationAnimator, TypeEvaluator evaluator) {
        ObjectAnimator translationAnimator = ObjectAnimator.ofObject(marker, "position", evaluator, to);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        set.setInterpolator(new LinearInterpolator());
        set.play(rotationAnimator).before(translationAnimator);
        // A still-running previous move is cancelled before the new one starts, so two sets never
        // write position and rotation at once.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = set;
        mAnimatorSet.start();
    }

    @Nullable
    private ObjectAnimator getObjectAnimator(Location start, Location end) {
        if (start.getLatitude() == end.getLatitude() && start.getLongitude() == end.getLongitude()) {
            return null;
        }

        // bearingTo returns degrees east of true north, between -180 and 180.
        float bearing = start.bearingTo(end);
        float oldRotation = marker instanceof com.google.android.gms.maps.model.Marker ?
                ChinaBounds.degreesToRadians(((com.google.android.gms.maps.model.Marker) marker).getRotation()) :
                ChinaBounds.degreesToRadians(((Marker) marker).getRotation());
        float newRotation = ChinaBounds.degreesToRadians(bearing);
        float oldBearing = ChinaBounds.normalizeRadians(oldRotation);
        float newBearing = ChinaBounds.normalizeRadians(newRotation);

        // Shifting one side by 2π makes the animator turn through the smaller arc. With old 0.2
        // and new 6.0 radians, the gap of 5.8 exceeds π, so new becomes about -0.28 and the marker
        // turns 0.48 rad backwards instead of 5.8 forwards.
        if (newBearing > oldBearing && (newBearing - oldBearing) > Math.PI) {
            newBearing -= 2 * Math.PI;
        } else if (newBearing < oldBearing && (oldBearing - newBearing) > Math.PI) {
            oldBearing -= 2 * Math.PI;
        }

        oldRotation = ChinaBounds.radiansToDegrees(oldBearing);
        newRotation = ChinaBounds.radiansToDegrees(newBearing);

        // Animates the marker's rotation property by reflection, in degrees, from the adjusted old
        // value to the adjusted new one.
        return ObjectAnimator.ofFloat(marker, "rotation", oldRotation, newRotation);
    }

    /**
     * Turns the marker to face from startCoords toward endCoords without moving it; both arrays
     * are [longitude, latitude]. The set is not stored in mAnimatorSet, so a later animate call
     * does not cancel it.
     */
    public void rotation(JsonArray startCoords, JsonArray endCoords) {
        LatLng from = new LatLng(startCoords.get(1).getAsDouble(), startCoords.get(0).getAsDouble());
        LatLng to = new LatLng(endCoords.get(1).getAsDouble(), endCoords.get(0).getAsDouble());

        Location startLocation = new Location("GPS");
        startLocation.setLatitude(from.latitude);
        startLocation.setLongitude(from.longitude);

        Location endLocation = new Location("GPS");
        endLocation.setLatitude(to.latitude);
        endLocation.setLongitude(to.longitude);

        ObjectAnimator rotationAnimator = getObjectAnimator(startLocation, endLocation);

        if (rotationAnimator == null) {
            return;
        }

        AnimatorSet set = new AnimatorSet();
        // Zero duration makes the marker jump to the final heading rather than sweep to it.
        set.setDuration(0);
        set.setInterpolator(new LinearInterpolator());
        set.play(rotationAnimator);
        set.start();
    }

    private LatLng linear(float fraction, LatLng from, LatLng to) {
        // Straight-line interpolation in degrees: fraction 0.25 from latitude 10 to 14 gives 10 +
        // 4 × 0.25 = 11.
        double latitude = (to.latitude - from.latitude) * fraction + from.latitude;
        double longitude = (to.longitude - from.longitude) * fraction + from.longitude;
        return new LatLng(latitude, longitude);
    }

    /**
     * Same interpolation for Tencent coordinates, so the Tencent branch's evaluator returns that
     * SDK's type.
     */
    private com.tencent.mapsdk.raster.model.LatLng linear(float fraction,
            com.tencent.mapsdk.raster.model.LatLng from,
            com.tencent.mapsdk.raster.model.LatLng to) {
        double latitude = (to.getLatitude() - from.getLatitude()) * fraction + from.getLatitude();
        double longitude = (to.getLongitude() - from.getLongitude()) * fraction + from.getLongitude();
        return new com.tencent.mapsdk.raster.model.LatLng(latitude, longitude);
    }

}
