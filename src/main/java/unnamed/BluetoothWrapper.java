package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * Wrapper for Bluetooth adapter
 */
public interface BluetoothWrapper {

    /**
     * Delegate getBondedDevices
     * @return A set of BluetoothDevice
     */
    Set<BluetoothDevice> getBondedDevices();

    /**
     * Delegate cancelDiscovery
     */
    void cancelDiscovery();

    /**
     * Delegate startDiscovery
     */
    void startDiscovery();

    /**
     * Delegate isDiscovering
     * @return true if discovering
     */
    boolean isDiscovering();
}
