package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivitra.rider.driver.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDriverActivity;
import unnamed.BluetoothWrapper;
import unnamed.BluetoothWrapperFactory;
import unnamed.SocketResponse;

/**
 * Lists the paired Bluetooth devices so the driver can pick the taxi meter. A tap ends the screen
 * with RESULT_OK and the device's address under EXTRA_DEVICE_ADDRESS; Up or Back cancels.
 */
public class DeviceListActivity extends BaseDriverActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final BluetoothWrapper bluetooth = BluetoothWrapperFactory.getBluetoothAdapterWrapper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.hw_select_device);

        final List<String> addresses = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        for (BluetoothDevice device : bluetooth.getBondedDevices()) {
            addresses.add(device.getAddress());
            rows.add(device.getName() + "\n" + device.getAddress());
        }

        ListView lvDevices = findById(R.id.lvDevices);
        lvDevices.setEmptyView(findById(R.id.tvNoDevice));
        lvDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lvDevices.setOnItemClickListener((parent, view, position, id) -> {
            if (bluetooth.isDiscovering()) {
                bluetooth.cancelDiscovery();
            }
            Intent result = new Intent();
            result.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
            setResult(RESULT_OK, result);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_device_list;
    }

    @Override
    public void onSocketResponse(String methodName, SocketResponse socketResponse) {

    }
}
