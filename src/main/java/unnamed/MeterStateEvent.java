package unnamed;

/**
 * A state change of the hardware meter link, with the codes of the meter handler: 11 connecting,
 * 12 connected, 13 disconnected. deviceName is the meter's name where known.
 */
public class MeterStateEvent {
    private int action;
    private String deviceName;

    public MeterStateEvent(int action) {
        this.action = action;
    }

    public MeterStateEvent(int action, String deviceName) {
        this.action = action;
        this.deviceName = deviceName;
    }

    public int getAction() {
        return action;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
