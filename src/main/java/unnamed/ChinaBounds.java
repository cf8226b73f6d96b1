package unnamed;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

/**
 * Tells whether a position lies in mainland China, where the map and location services are
 * Tencent's instead of Google's. The outline is coarse (about 20 km): Hong Kong, Macau and
 * Taiwan fall outside it, as do the neighbouring countries' cities. It also holds the angle
 * helpers MarkerWrapper uses to turn a car marker.
 */
public class ChinaBounds {

    // Outline of mainland China and Hainan, as {longitude, latitude} corners in order.
    private static final double[][] OUTLINE = {
            {135.1, 48.4}, {133.1, 45.1}, {131.2, 44.8}, {131.3, 43.0}, {130.65, 42.3},
            {130.0, 42.95}, {129.0, 42.3}, {128.1, 41.4}, {126.9, 41.75}, {126.1, 41.1},
            {124.4, 40.05}, {124.2, 39.8}, {123.0, 37.5}, {123.0, 31.5}, {122.8, 29.5},
            {120.3, 26.8}, {118.8, 24.6}, {117.2, 23.3}, {116.0, 22.7}, {114.5, 22.6},
            {113.9, 22.52}, {113.5, 22.22}, {113.0, 21.7}, {111.5, 20.8}, {111.3, 19.5},
            {110.0, 17.9}, {108.4, 18.2}, {108.5, 20.3}, {108.05, 21.5}, {106.7, 22.0},
            {106.7, 22.9}, {105.5, 23.3}, {104.0, 22.55}, {102.5, 22.7}, {101.8, 21.15},
            {101.1, 21.6}, {100.1, 21.45}, {99.2, 22.1}, {98.9, 23.0}, {97.6, 23.9},
            {98.4, 25.2}, {98.6, 27.6}, {98.2, 28.2}, {97.3, 28.25}, {96.0, 29.1},
            {94.5, 29.1}, {93.0, 28.3}, {91.6, 27.9}, {90.5, 28.1}, {89.0, 27.3},
            {88.1, 27.9}, {86.0, 28.0}, {85.0, 28.4}, {83.5, 29.2}, {81.5, 30.3},
            {80.2, 30.6}, {79.0, 31.3}, {78.4, 32.6}, {79.4, 34.3}, {77.8, 35.5},
            {76.0, 36.4}, {75.0, 37.0}, {74.6, 37.4}, {75.0, 38.5}, {73.6, 39.5},
            {75.5, 40.6}, {78.0, 41.2}, {80.2, 42.1}, {80.2, 45.0}, {82.5, 45.3},
            {83.0, 47.2}, {85.5, 47.1}, {87.3, 49.1}, {88.0, 48.6}, {90.0, 47.9},
            {91.0, 46.0}, {93.5, 44.9}, {95.4, 44.3}, {96.5, 42.8}, {100.0, 42.6},
            {105.0, 41.6}, {107.0, 42.3}, {110.0, 42.6}, {111.9, 43.7}, {113.5, 44.8},
            {116.0, 45.7}, {117.4, 46.5}, {119.7, 46.6}, {119.9, 47.5}, {118.5, 47.9},
            {117.8, 47.9}, {116.7, 49.85}, {120.0, 51.5}, {121.5, 53.3}, {123.5, 53.55},
            {125.5, 53.0}, {127.5, 50.3}, {130.6, 48.9}
    };

    /**
     * Even-odd ray test against the outline: counts the edges crossed by a ray running east from
     * the point.
     */
    public static boolean contains(Context context, LatLng latLng) {
        double x = latLng.longitude;
        double y = latLng.latitude;
        boolean inside = false;
        for (int i = 0, j = OUTLINE.length - 1; i < OUTLINE.length; j = i++) {
            double xi = OUTLINE[i][0], yi = OUTLINE[i][1];
            double xj = OUTLINE[j][0], yj = OUTLINE[j][1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static float degreesToRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static float radiansToDegrees(float radians) {
        return (float) Math.toDegrees(radians);
    }

    /**
     * Brings an angle into [0, 2π), so 370° and 10° give the same value.
     */
    public static float normalizeRadians(float radians) {
        double twoPi = 2 * Math.PI;
        double result = radians % twoPi;
        if (result < 0) {
            result += twoPi;
        }
        return (float) result;
    }
}
