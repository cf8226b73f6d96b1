/*
 * A driver record whose constructor sets all four fields and whose only methods are getters, so
 * changing a value means building a new DriverProfile; the constructor takes driverType first,
 * unlike the field order.
 */
package unnamed;

import java.io.Serializable;

public class DriverProfile implements Serializable {
    private String driverLicenseNumber;
    private Company company;
    private boolean forceMeter;
    private String driverType;

    public DriverProfile(String driverType, String driverLicenseNumber, Company company, boolean forceMeter) {
        this.driverLicenseNumber = driverLicenseNumber;
        this.company = company;
        this.forceMeter = forceMeter;
        this.driverType = driverType;
    }

    public String getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    public Company getCompany() {
        return company;
    }

    public boolean isForceMeter() {
        return forceMeter;
    }

    public String getDriverType() {
        return driverType;
    }
}
