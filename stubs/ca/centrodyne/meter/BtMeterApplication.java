// Stand-in for the Centrodyne meter SDK's BtMeterApplication: the Centrodyne Bluetooth taxi meter is a device these machines lack, and its SDK is not served.
package ca.centrodyne.meter;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

/**
 * The application that owns the meter link. The stored meter (address, name) is kept in the
 * application's preferences. startMeterService() connects to the stored meter, and a local
 * "centrodyne.connect" broadcast (extra BluetoothDevice.EXTRA_DEVICE) to the given one; each change
 * of the link goes out as a local "centrodyne.connectionChanged" broadcast with the int extra
 * CONNECTION_STATE (0 none, 1 connecting, 2 connected). There is no radio: a connection to
 * a given address succeeds.
 */
public class BtMeterApplication extends Application {
    private static final int STATE_NONE = 0, STATE_CONNECTING = 1, STATE_CONNECTED = 2;
    private static BtMeterApplication appInstance;
    private int connectionState = STATE_NONE;
    /** The address of the link while there is one. */
    private String meterAddress;
    private boolean serviceStarted;

    public BtMeterApplication() {
        appInstance = this;
    }

    public static BtMeterApplication getAppInstance() {
        return appInstance;
    }

    public boolean isMeterConnected() {
        return connectionState == STATE_CONNECTED;
    }

    public String getStoredMeterAddress() {
        return getSharedPreferences("centrodyne.meter", MODE_PRIVATE).getString("address", null);
    }

    public void setStoredMeterAddress(String address) {
        getSharedPreferences("centrodyne.meter", MODE_PRIVATE).edit().putString("address", address).apply();
    }

    public void setStoredDeviceName(String name) {
        getSharedPreferences("centrodyne.meter", MODE_PRIVATE).edit().putString("name", name).apply();
    }

    public void startMeterService() {
        if (!serviceStarted) {
            serviceStarted = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    connect(device == null ? null : device.getAddress());
                }
            }, new IntentFilter("centrodyne.connect"));
        }
        connect(getStoredMeterAddress());
    }

    /** The outcome is broadcast from the main thread, after the caller has registered its receivers. */
    private void connect(String address) {
        if (TextUtils.isEmpty(address)) {
            new Handler(Looper.getMainLooper()).post(() -> sendConnectionState(STATE_NONE));
            return;
        }
        if (address.equals(meterAddress)) return;
        meterAddress = address;
        connectionState = STATE_CONNECTING;
        new Handler(Looper.getMainLooper()).post(() -> {
            sendConnectionState(STATE_CONNECTING);
            connectionState = STATE_CONNECTED;
            sendConnectionState(STATE_CONNECTED);
        });
    }

    private void sendConnectionState(int state) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("centrodyne.connectionChanged").putExtra("CONNECTION_STATE", state));
    }
}
