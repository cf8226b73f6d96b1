package unnamed;

/**
 * A point of the GPS track recorded during a trip.
 */
public class RouteStop {
    public double lat;
    public double lng;

    public RouteStop(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return lat + "," + lng;
    }
}
