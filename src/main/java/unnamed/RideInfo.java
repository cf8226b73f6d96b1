package unnamed;

import java.io.Serializable;

/**
 * The end of a meter trip: the distance and amount the meter counted, where the trip ended and
 * the meter's raw record.
 */
public class RideInfo implements Serializable {
    protected double distance;
    protected double amount;
    protected double endLatitude;
    protected double endLongitude;
    protected String _hwData;

    public RideInfo(double distance, double amount, double endLatitude, double endLongitude, String hwData) {
        this.distance = distance;
        this.amount = amount;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
        this._hwData = hwData;
    }

    public double getDistance() {
        return distance;
    }

    public double getAmount() {
        return amount;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public String get_hwData() {
        return _hwData;
    }
}
