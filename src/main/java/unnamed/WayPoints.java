package unnamed;

import java.util.List;

/**
 * The GPS track of a trip and the distance along it.
 */
public class WayPoints {
    private List<RouteStop> tripLocation;
    private double distance;

    public WayPoints(List<RouteStop> tripLocation, double distance) {
        this.tripLocation = tripLocation;
        this.distance = distance;
    }

    public List<RouteStop> getTripLocation() {
        return tripLocation;
    }

    public double getDistance() {
        return distance;
    }
}
