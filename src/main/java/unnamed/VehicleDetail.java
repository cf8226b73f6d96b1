/*
 * Describes a driver's vehicle. DriverStatus fills it from the vehicle key with a plain Gson,
 * while the four-argument constructor builds one directly.
 */
package unnamed;

import java.io.Serializable;

public class VehicleDetail implements Serializable {
    /**
     * Exposed as getType and setType, but field-based JSON mapping still uses the key vehicleType.
     */
    private String vehicleType;
    private String vehicleId;
    private String plateNumber;
    private String vhcId;
    /**
     * Neither constructor sets this, so it is false unless setHwMetered or the JSON sets it.
     */
    private boolean hwMetered;

    public VehicleDetail(String vehicleType, String vehicleId, String plateNumber, String vhcId) {
        this.vehicleType = vehicleType;
        this.vehicleId = vehicleId;
        this.plateNumber = plateNumber;
        this.vhcId = vhcId;
    }

    public VehicleDetail() { }

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public boolean isHwMetered() {
        return hwMetered;
    }

    public void setHwMetered(boolean hwMetered) {
        this.hwMetered = hwMetered;
    }

    public String getType() {
        return vehicleType;
    }

    public void setType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }
}
