/*
 * Tests the ChinaBounds point-in-region check against cities inside and just outside mainland
 * China, decoding of Google's encoded polyline format, and angle normalization.
 */
package unnamed;

import static org.junit.Assert.*;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.Test;

public class MapGeometryTest {

    /**
     * Passes null as the first argument of contains, so each case rests on the point alone.
     */
    private static boolean inChina(double lat, double lng) {
        return ChinaBounds.contains(null, new LatLng(lat, lng));
    }

    @Test
    public void chinaBoundsHoldsMainlandCitiesOnly() {
        assertTrue(inChina(39.90, 116.40));   // Beijing
        assertTrue(inChina(31.23, 121.47));   // Shanghai
        assertTrue(inChina(43.83, 87.62));    // Urumqi
        assertTrue(inChina(22.82, 108.32));   // Nanning
        assertTrue(inChina(20.03, 110.35));   // Haikou
        assertFalse(inChina(21.03, 105.85));  // Hanoi
        assertFalse(inChina(22.30, 114.17));  // Hong Kong
        assertFalse(inChina(25.03, 121.56));  // Taipei
        assertFalse(inChina(37.57, 126.98));  // Seoul
        assertFalse(inChina(47.92, 106.92));  // Ulaanbaatar
        assertFalse(inChina(40.71, -74.00));  // New York
    }

    @Test
    public void decodesGooglesEncodedPolyline() {
        // The string is the three-point sample of the encoded polyline format; each coordinate
        // must match to 1e-9, so decoding is exact to the five decimals the format keeps.
        List<LatLng> points = PolylineDecoder.decodePolyLineDirection("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, points.size());
        assertEquals(38.5, points.get(0).latitude, 1e-9);
        assertEquals(-120.2, points.get(0).longitude, 1e-9);
        assertEquals(40.7, points.get(1).latitude, 1e-9);
        assertEquals(-120.95, points.get(1).longitude, 1e-9);
        assertEquals(43.252, points.get(2).latitude, 1e-9);
        assertEquals(-126.453, points.get(2).longitude, 1e-9);
    }

    @Test
    public void normalizedAnglesLieWithinOneTurn() {
        // 370° wraps to 10° and -10° to 350°, so normalized angles fall from 0 up to but not
        // including 2π.
        assertEquals(Math.toRadians(10), ChinaBounds.normalizeRadians(ChinaBounds.degreesToRadians(370)), 1e-6);
        assertEquals(Math.toRadians(350), ChinaBounds.normalizeRadians(ChinaBounds.degreesToRadians(-10)), 1e-6);
    }
}
