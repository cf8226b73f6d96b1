/*
 * Checks, through Robolectric, a map view that holds a provider fragment chosen from its first GPS
 * fix. mapAfterFixAt builds a fresh activity and map each time and initializes the map. It then
 * simulates one GPS fix and runs the main looper, so the resulting fragment can be looked up under
 * the map's own id. The marker test places, moves and removes a marker on both providers. It reads
 * the position back from whichever provider marker the wrapper holds, and counts markers by
 * walking the fragment's view tree.
 */
package com.mivitra.mapprovider.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.GoogleMapFragment;
import unnamed.MarkerWrapper2;
import unnamed.TencentMapFragment;

/**
 * QUpMap picks its provider from the first GPS fix, and markers placed through it are moved and
 * removed through MarkerWrapper2 on either provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QUpMapTest {
    /**
     * Beijing lies inside China and Paris outside, so the two fixes select the two providers in
     * turn.
     */
    private static final double[] BEIJING = {39.9042, 116.4074};
    private static final double[] PARIS = {48.8566, 2.3522};

    /**
     * Both fields are replaced by each call of mapAfterFixAt, so the tests read them only after
     * that call.
     */
    private QUpMap map;
    private FragmentActivity activity;

    /** A map set up as the screens do it, then given one GPS fix at the point. */
    private Fragment mapAfterFixAt(double[] point) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.setupActivity(FragmentActivity.class);
        map = new QUpMap(activity);
        // The map needs an id because the provider fragment is later found by that id.
        map.setId(View.generateViewId());
        activity.setContentView(map);
        map.initialize(activity.getSupportFragmentManager(), null, true);
        // Running queued main-thread work finishes the map's setup before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(point[0]);
        fix.setLongitude(point[1]);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(map.getId());
    }

    @Test
    public void firstFixChoosesTencentInsideChinaAndGoogleOutside() {
        assertTrue(mapAfterFixAt(BEIJING) instanceof TencentMapFragment);
        assertTrue(mapAfterFixAt(PARIS) instanceof GoogleMapFragment);
    }

    @Test
    public void markerWrapperMovesAndRemovesTheMapMarker() {
        // Each place gets a new activity and map, so the marker count starts from zero for each.
        for (double[] place : new double[][]{BEIJING, PARIS}) {
            Fragment provider = mapAfterFixAt(place);
            MarkerWrapper2<Object> marker = new MarkerWrapper2.Builder<>().lat(place[0]).lon(place[1]).build();
            marker.setObject(map.addMarker(marker));
            assertEquals(1, markersShown(provider.getView()));

            // Moving by 0.01 degrees in latitude and -0.01 in longitude (Beijing becomes 39.9142,
            // 116.3974) must show up on the provider's own marker within 1e-9.
            marker.setPosition(place[0] + 0.01, place[1] - 0.01);
            Object shown = marker.getObject();
            double[] at = shown instanceof com.google.android.gms.maps.model.Marker
                    ? new double[]{((com.google.android.gms.maps.model.Marker) shown).getPosition().latitude,
                    ((com.google.android.gms.maps.model.Marker) shown).getPosition().longitude}
                    : new double[]{((com.tencent.mapsdk.raster.model.Marker) shown).getPosition().getLatitude(),
                    ((com.tencent.mapsdk.raster.model.Marker) shown).getPosition().getLongitude()};
            assertArrayEquals(new double[]{place[0] + 0.01, place[1] - 0.01}, at, 1e-9);

            marker.remove();
            assertEquals(0, markersShown(provider.getView()));
        }
    }

    /** Markers are the map's views that carry their marker. */
    private static int markersShown(View view) {
        // A view counts once if its tag is a Google or Tencent marker, and children add their
        // counts recursively, so the total is the number of marker views under the given view.
        int count = view.getTag() instanceof com.google.android.gms.maps.model.Marker
                || view.getTag() instanceof com.tencent.mapsdk.raster.model.Marker ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += markersShown(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
