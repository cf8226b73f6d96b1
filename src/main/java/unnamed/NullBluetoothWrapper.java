package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Collections;
import java.util.Set;

/**
 * BluetoothWrapper for a device without Bluetooth: nothing is bonded and discovery never runs.
 */
public class NullBluetoothWrapper implements BluetoothWrapper {

    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        return Collections.emptySet();
    }

    @Override
    public void cancelDiscovery() {
    }

    @Override
    public void startDiscovery() {
    }

    @Override
    public boolean isDiscovering() {
        return false;
    }
}
