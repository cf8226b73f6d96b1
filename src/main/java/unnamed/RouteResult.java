/*
 * Parses a directions JSON reply and keeps a single route: the one with the smallest summed leg
 * distance, with ties going to the smaller summed duration. For that route it stores the distance,
 * the duration, the encoded overview polyline string and a LatLngBounds built from the corner
 * coordinates. Failures are only logged. The status is left as the server sent it, so the returned
 * object may report that status with its fields only partly filled.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonDeserializationContext;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.Type;
import java.util.Iterator;

public class RouteResult extends ApiResponse {
    private double distance = 0d;
    private long duration = 0;
    private String overview_polyline;
    private LatLngBounds bounds;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getOverview_polyline() {
        return overview_polyline;
    }

    public void setOverview_polyline(String overview_polyline) {
        this.overview_polyline = overview_polyline;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public static class RouteDeserializer implements JsonDeserializer<RouteResult> {

        @Override
        public RouteResult deserialize(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) {

            RouteResult routeResult = new RouteResult();

            try {
                JsonObject jsonObject = json.getAsJsonObject();

                // set status
                if (jsonObject.has("status")) {
                    routeResult.setStatus(jsonObject.get("status")
                            .getAsString());
                }

                // pick the shortest route, ties broken by the shorter duration
                JsonArray routes = jsonObject.getAsJsonArray("routes");
                Iterator<JsonElement> iterator = routes.iterator();
                // index counts the routes read so far; pos remembers the index of the best route
                // found.
                int index = 0;
                int pos = 0;
                double distance = 0d;
                long duration = 0l;
                while (iterator.hasNext()) {
                    JsonObject routeObject = iterator.next().getAsJsonObject();
                    JsonArray legs = routeObject.getAsJsonArray("legs");
                    Iterator<JsonElement> itLeg = legs.iterator();
                    long tempDuration = 0;
                    double tempDistance = 0;
                    while (itLeg.hasNext()) {
                        JsonObject leg = itLeg.next().getAsJsonObject();
                        tempDistance += leg.getAsJsonObject("distance")
                                .get("value").getAsDouble();
                        // tempDuration is a long, so each += truncates the running sum back to a
                        // whole number.
                        tempDuration += leg.getAsJsonObject("duration")
                                .get("value").getAsDouble();
                    }
                    // A distance of 0 means "nothing chosen yet". Example: routes of 5000 m/600 s,
                    // 4000 m/700 s and 4000 m/650 s move pos from 0 to 1, then to 2, because the
                    // last ties on distance with a shorter duration.
                    if (distance == 0 || distance > tempDistance || (distance == tempDistance && duration > tempDuration)) {
                        pos = index;
                        duration = tempDuration;
                        distance = tempDistance;
                    }
                    index++;
                }
                // These are set before the chosen route is read again, so a failure below still
                // leaves the distance and duration filled.
                routeResult.setDistance(distance);
                routeResult.setDuration(duration);
                // With an empty "routes" array, pos is 0 and get(0) throws; distance and duration
                // have then been set to 0.
                JsonObject jsonRoute = routes.get(pos).getAsJsonObject();
                routeResult.setOverview_polyline(jsonRoute.getAsJsonObject("overview_polyline").get("points").getAsString());

                JsonObject boundRoute = jsonRoute.getAsJsonObject("bounds");
                JsonObject northeast = boundRoute.getAsJsonObject("northeast");
                JsonObject southwest = boundRoute.getAsJsonObject("southwest");
                // LatLngBounds takes the southwest corner first and the northeast corner second.
                routeResult.setBounds(new LatLngBounds(new LatLng(southwest.get("lat").getAsDouble(), southwest.get("lng").getAsDouble()), new LatLng(northeast.get("lat").getAsDouble(), northeast.get("lng").getAsDouble())));
            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
            }

            return routeResult;
        }
    }
}
