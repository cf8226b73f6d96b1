/*
 * Chooses a BluetoothWrapper: a NullBluetoothWrapper when the device reports no default Bluetooth
 * adapter, otherwise one wrapping that adapter.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

public class BluetoothWrapperFactory {

    private BluetoothWrapperFactory() {
    }

    public static BluetoothWrapper getBluetoothAdapterWrapper() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return new NullBluetoothWrapper();
        } else {
            return new BluetoothAdapterWrapper(adapter);
        }
    }
}
