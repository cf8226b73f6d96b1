package unnamed;

import java.io.Serializable;

/**
 * Asks the main screen to show a section; the action picks it and the model, when given, is what
 * it opens: 1 current job or home, 2 an inbox message, 3 a booking, 4 my trips, 5 hailing, 6 pickup
 * with the meter, 7 drop-off with the meter (CarInfo or HardwareMeterEndData), 8 meter screen, 9
 * report with a BookingUpdateEvent, 10 credit. Serializable because it also travels as the
 * "event" extra of an Intent, so the model must be Serializable too.
 */
public class AppEvent implements Serializable {
    private int action;
    private Object model;

    public AppEvent() {
    }

    public AppEvent(int action) {
        this.action = action;
    }

    public AppEvent(int action, Object model) {
        this.action = action;
        this.model = model;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Object getModel() {
        return model;
    }
}
