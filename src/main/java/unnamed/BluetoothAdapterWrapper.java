/*
 * Implements BluetoothWrapper by passing each call straight to the BluetoothAdapter given at
 * construction. The factory builds it only with a non-null adapter, which the constructor asserts.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothAdapterWrapper implements BluetoothWrapper {
    /**
     * Final, so every call goes to the same adapter.
     */
    private final BluetoothAdapter adapter;

    public BluetoothAdapterWrapper(BluetoothAdapter adapter) {
        assert adapter != null;
        this.adapter = adapter;
    }

    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        return adapter.getBondedDevices();
    }

    @Override
    public void cancelDiscovery() {
        adapter.cancelDiscovery();
    }

    @Override
    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    @Override
    public void startDiscovery() {
        adapter.startDiscovery();
    }
}
