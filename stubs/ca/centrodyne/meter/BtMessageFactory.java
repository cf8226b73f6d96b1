// Stand-in for the Centrodyne meter SDK's BtMessageFactory: the Centrodyne Bluetooth taxi meter is a device these machines lack, and its SDK is not served.
package ca.centrodyne.meter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ca.centrodyne.meter.enums.MeterState;

/**
 * Commands to the connected meter. The meter answers a status request with a local
 * "centrodyne.receivedMeterStatus" broadcast (extra ENABLED) and a "centrodyne.receivedMeterState"
 * broadcast with its int extras ACTIVE_STATE, TOTAL_FARE, RATE, FARE and EXTRAS (money in cents).
 * This meter stands vacant with no fare: a trip's state comes from the meter's own keys.
 */
public final class BtMessageFactory {
    private static Context context;
    private static boolean enabled;

    private BtMessageFactory() {
    }

    public static void init(Context context) {
        BtMessageFactory.context = context.getApplicationContext();
    }

    public static void enableMeter() {
        enabled = true;
    }

    public static void disableMeter() {
        enabled = false;
    }

    /** Nothing answers while no meter is connected. */
    public static void getMeterStatus() {
        if (context == null || !BtMeterApplication.getAppInstance().isMeterConnected()) return;
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.sendBroadcast(new Intent("centrodyne.receivedMeterStatus").putExtra("ENABLED", enabled));
        broadcasts.sendBroadcast(new Intent("centrodyne.receivedMeterState")
                .putExtra("ACTIVE_STATE", MeterState.VACANT.getValue())
                .putExtra("TOTAL_FARE", 0).putExtra("RATE", 0).putExtra("FARE", 0).putExtra("EXTRAS", 0));
    }
}
