package unnamed;

/**
 * The end-of-trip data a hardware meter reports; it is posted on the bus and handed to the
 * drop-off screen as the RideInfo it is.
 */
public class HardwareMeterEndData extends RideInfo {

    public HardwareMeterEndData(double distance, double amount, double endLatitude, double endLongitude, String hwData) {
        super(distance, amount, endLatitude, endLongitude, hwData);
    }
}
