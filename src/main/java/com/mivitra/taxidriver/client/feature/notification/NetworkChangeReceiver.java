package com.mivitra.taxidriver.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.mivitra.rider.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.ErrorLogger;
import unnamed.Update3GNetworkEvent;

/**
 * Follows the connectivity broadcasts each screen registers it for. It keeps the network row of
 * the status strip in BaseDriverActivity (current3GStatus, a string id, and current3GSignal, a
 * level from 0 to 4 or -1 when unknown) and posts Update3GNetworkEvent on the screen's bus so the
 * strip is redrawn.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * The kind of the active network: TYPE_WIFI, TYPE_MOBILE or TYPE_NOT_CONNECTED. Another
     * connected kind (ethernet, VPN) counts as mobile data.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return TYPE_WIFI;
                }
                return TYPE_MOBILE;
            }
        }
        return TYPE_NOT_CONNECTED;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = getConnectivityStatus(context);
        switch (status) {
            case TYPE_WIFI:
                BaseDriverActivity.current3GStatus = R.string.three_g_wifi;
                break;
            case TYPE_MOBILE:
                BaseDriverActivity.current3GStatus = R.string.three_g_mobile;
                break;
            default:
                BaseDriverActivity.current3GStatus = R.string.three_g_disconnect;
                break;
        }
        BaseDriverActivity.current3GSignal = getSignalLevel(context, status);

        // Registered by each screen on itself, so the context is that screen.
        if (context instanceof BaseDriverActivity) {
            BaseDriverActivity activity = (BaseDriverActivity) context;
            if (activity.bus != null) {
                activity.bus.post(new Update3GNetworkEvent());
            }
        }
    }

    /**
     * 0 (none) to 4 (full) for the network in use, or -1 when it can't be read.
     */
    private static int getSignalLevel(Context context, int status) {
        try {
            if (status == TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if (info != null) {
                        return WifiManager.calculateSignalLevel(info.getRssi(), 5);
                    }
                }
            } else if (status == TYPE_MOBILE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    SignalStrength signalStrength = telephonyManager.getSignalStrength();
                    if (signalStrength != null) {
                        return signalStrength.getLevel();
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
        return -1;
    }
}
