/*
 * Mutable, serializable pair of a display name and a fleet id; the constructor sets both and
 * setters can replace them, with no checks on null or empty values.
 */
package unnamed;

import java.io.Serializable;

public class FleetItem implements Serializable{
    private String showName;
    private String fleetId;

    public FleetItem(String showName, String fleetId){
        this.showName = showName;
        this.fleetId = fleetId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }
}
