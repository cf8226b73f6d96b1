// Stand-in for the Centrodyne meter SDK's MeterState: the Centrodyne Bluetooth taxi meter is a device these machines lack, and its SDK is not served.
package ca.centrodyne.meter.enums;

/** The meter's active state as its broadcasts carry it (extra ACTIVE_STATE). */
public enum MeterState {
    VACANT(1), HIRED(2), TIME_OFF(3);

    private final int value;

    MeterState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
