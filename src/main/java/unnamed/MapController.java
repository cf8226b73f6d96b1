/*
 * Map operations shared by the Google and Tencent fragments, expressed in Google Maps types that
 * each implementation converts to its own SDK. addMarker and addPolyline return the SDK's native
 * object as Object.
 */
package unnamed;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;

public interface MapController
{
    void setFocus(Point focus);

    void setGestureEnable(boolean enable);

    void setRotateGesturesEnabled(boolean enable);

    void setMyLocationEnabled(boolean enable);

    void setOnMarkerClickListener();

    LatLng target();

    void newLatLngZoom(LatLng latLng, boolean forceZoom);

    void newLatLngBounds(LatLngBounds latLngBounds);

    Object addPolyline(PolylineOptions options);

    Object addMarker(MarkerWrapper2 markerWrapper);

    void setListener(QUpMap.MapListener listener);
}
