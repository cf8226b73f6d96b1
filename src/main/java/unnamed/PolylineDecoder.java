package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineDecoder {

    /**
     * Decodes a route's overview polyline in Google's encoded polyline format: each coordinate is
     * a zig-zag encoded difference from the previous one, in 1e-5 degrees, written as 5-bit
     * chunks plus 63. A null text gives an empty list.
     */
    public static List<LatLng> decodePolyLineDirection(String encoded) {
        List<LatLng> points = new ArrayList<>();
        if (encoded == null) {
            return points;
        }
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] next = decodeValue(encoded, index);
            lat += next[0];
            next = decodeValue(encoded, next[1]);
            lng += next[0];
            index = next[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /**
     * Returns {value, index after the value}.
     */
    private static int[] decodeValue(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
