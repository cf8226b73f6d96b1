package unnamed;

import java.io.Serializable;

/**
 * A change to a booking pushed by the server. Actions: 1 cancelled (object is the JSON text with
 * message, bookId, finish, isStarted), 2 destination changed (Location2), 3 incident and 5 wrong
 * passenger (message String), 4 booking edited (RideBooking), 6 no current booking after a
 * reconnect, -1 notification only. Serializable because it travels as an AppEvent model.
 */
public class BookingUpdateEvent implements Serializable {
    private Object object;
    private int action;

    public BookingUpdateEvent(int action) {
        this.action = action;
    }

    public BookingUpdateEvent(Object object, int action) {
        this.object = object;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }
}
