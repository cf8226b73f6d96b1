/*
 * Receives ride-end fare data, and parsed car state together with its raw line.
 */
package unnamed;

public interface CarListener {

	void onRideChanged(HardwareMeterEndData fare);
    void onCarChanged(final CarInfo carInfo, final String hardwareData);
}
