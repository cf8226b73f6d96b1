package unnamed;

/**
 * Asks the current-job screen to move on; action 1 shows the booking's next step (the receipt
 * after a drop-off).
 */
public class NavigationEvent {
    private int action;
    private RideBooking booking;

    public NavigationEvent(int action) {
        this.action = action;
    }

    public NavigationEvent(int action, RideBooking booking) {
        this.action = action;
        this.booking = booking;
    }

    public int getAction() {
        return action;
    }

    public RideBooking getBooking() {
        return booking;
    }
}
