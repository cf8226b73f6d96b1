/*
 * Carries one fleet's identifier and six integer fields. ConfigVersion.isFleetInfoChanged compares
 * those fields one by one for fleets that share a fleetId.
 */
package unnamed;

import java.io.Serializable;

public class FleetFareInfo implements Serializable {

    /**
     * The key that pairs entries across two lists. isFleetInfoChanged calls equals on it for
     * entries of the outer list, so it must not be null there.
     */
    private String fleetId;

    private int fareFlat;

    private int fleetFare;

    private int fleetInfo;

    private int fareLocation;

    private int fareNormal;

    /**
     * An int here, unlike the String vehicleType in VehicleDetail.
     */
    private int vehicleType;

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getFareFlat() {
        return fareFlat;
    }

    public void setFareFlat(int fareFlat) {
        this.fareFlat = fareFlat;
    }

    public int getFleetFare() {
        return fleetFare;
    }

    public void setFleetFare(int fleetFare) {
        this.fleetFare = fleetFare;
    }

    public int getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(int fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getFareLocation() {
        return fareLocation;
    }

    public void setFareLocation(int fareLocation) {
        this.fareLocation = fareLocation;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public int getFareNormal() {
        return fareNormal;
    }

    public void setFareNormal(int fareNormal) {
        this.fareNormal = fareNormal;
    }

}
