package unnamed;

import com.google.gson.Gson;

/**
 * The "getFleetInfo" reply: whether the driver may edit the destination and whether the passenger-
 * on-board timer shows.
 */
public class FleetInfoResponse {
    private boolean editDestination;
    private boolean pobTimer;

    public static FleetInfoResponse get(Object object) {
        return new Gson().fromJson(object.toString(), FleetInfoResponse.class);
    }

    public boolean isEditDestination() {
        return editDestination;
    }

    public boolean isPobTimer() {
        return pobTimer;
    }
}
