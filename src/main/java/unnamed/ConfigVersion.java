/*
 * Holds a version string, several integer counters and a list of per-fleet FleetFareInfo entries,
 * and reports through isChanged whether another snapshot differs. isChanged hands the per-fleet
 * check to isFleetInfoChanged.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class ConfigVersion implements Serializable {
    /**
     * Default kept when nothing sets the version. isChanged compares it with equals called on the
     * other object's version, so that version must not be null.
     */
    private String version = "4.6.2100";
    private int userInfo;
    private int operation;
    private int inbox;
    private List<FleetFareInfo> fleetInfo;
    private int maskedPhoneNumber;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(int userInfo) {
        this.userInfo = userInfo;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getInbox() {
        return inbox;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public List<FleetFareInfo> getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(List<FleetFareInfo> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(int maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    /**
     * Pairs fleets by fleetId with a nested loop over both lists and returns true at the first
     * pair whose six integer fields are not all equal. A fleet id present in only one list is
     * never paired, so adding or removing a fleet alone yields false. Example: lists [A, B] and
     * [A] where A's fareFlat is 3 on one side and 4 on the other give true.
     */
    private boolean isFleetInfoChanged(List<FleetFareInfo> afleetInfo) {
        for (FleetFareInfo fleet1 : fleetInfo) {
            for (FleetFareInfo fleet2 : afleetInfo) {
                if (fleet1.getFleetId().equals(fleet2.getFleetId())) {
                    if (fleet1.getFleetInfo() != fleet2.getFleetInfo()
                            || fleet1.getFareFlat() != fleet2.getFareFlat()
                            || fleet1.getFareLocation() != fleet2.getFareLocation()
                            || fleet1.getFareNormal() != fleet2.getFareNormal()
                            || fleet1.getFleetFare() != fleet2.getFleetFare()
                            || fleet1.getVehicleType() != fleet2.getVehicleType()) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * The inbox count is not compared, so a change there alone returns false. All five comparisons
     * run before the result is combined; a null fleetInfo on either side counts as no fleet
     * change.
     */
    public boolean isChanged(ConfigVersion obj) {
        boolean uic = obj.userInfo != userInfo;
        boolean vc = !obj.version.equals(version);
        // Runs on obj and iterates obj's fleetInfo against this one's; skipped when either list
        // is null.
        boolean fic = obj.fleetInfo != null && fleetInfo != null && obj.isFleetInfoChanged(fleetInfo);
        boolean op = obj.operation != operation;
        boolean mpn = obj.maskedPhoneNumber != maskedPhoneNumber;

        return (uic || vc || fic || op || mpn);
    }
}
