/*
 * Starts in onCreate, which either lists the devices at once or asks for the Bluetooth permission
 * and waits for onRequestPermissionsResult. That callback either resumes the same listing or
 * cancels. showDevices fills the address list and the row list in one loop, and the tap handler
 * uses the row position to return the matching address. HardwareMeterFragment opens this screen
 * with startActivityForResult and reads the address from the result.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
 * with RESULT_OK and the device's address under EXTRA_DEVICE_ADDRESS; Up, Back or a refused
 * Bluetooth permission cancels.
 */
public class DeviceListActivity extends BaseDriverActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Request code for the permission dialog; onRequestPermissionsResult ignores any other code.
     */
    private static final int REQUEST_BLUETOOTH = 1;

    /**
     * The adapter wrapper is fetched once per activity instance and is shared by the listing and
     * the tap handler.
     */
    private final BluetoothWrapper bluetooth = BluetoothWrapperFactory.getBluetoothAdapterWrapper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.hw_select_device);
        // From Android 12 the paired devices are read only with the "nearby devices" permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // The list is not built here; it is built only after onRequestPermissionsResult
            // reports a grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH);
        } else {
            showDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_BLUETOOTH) {
            // An empty grantResults array, as with an interrupted request, counts as a refusal, so
            // the screen closes with RESULT_CANCELED.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDevices();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void showDevices() {
        // addresses holds only the address for each row, in the same order as rows, so the tapped
        // position maps straight to the address without parsing the two-line row text.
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
            // A discovery that is still running is stopped before the result is returned, so it
            // does not go on after this screen closes.
            if (bluetooth.isDiscovering()) {
                bluetooth.cancelDiscovery();
            }
            Intent result = new Intent();
            // The position is valid for addresses because both lists were filled in the same loop.
            result.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
            setResult(RESULT_OK, result);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up sets RESULT_CANCELED explicitly; Back leaves the default result, which Android
            // also reports as RESULT_CANCELED.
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
