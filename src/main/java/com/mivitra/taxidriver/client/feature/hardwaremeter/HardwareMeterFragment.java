/*
 * Sets up the screen in onViewCreated: the meter kind comes from preferences or the "is_pulsar"
 * argument, the address comes from preferences, and the first state line comes from
 * BaseDriverActivity.currentHWStatus. The buttons lead to connect, disconnect and sendCommand,
 * which each build a SocketRequest and pass it to callSocket. The address field is shared by the
 * picker result, the connect button and the state text. The @Subscribe handlers rewrite the state
 * and reply text as Otto events arrive, so these views must exist before any event is delivered.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.rider.driver.R;
import com.squareup.otto.Subscribe;

import ca.centrodyne.meter.BtMeterApplication;

import unnamed.AppPreferences;
import unnamed.BaseDriverActivity;
import unnamed.MeterCommandEvent;
import unnamed.MeterConnectionEvent;
import unnamed.MeterStateEvent;
import unnamed.SocketFragment;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

/**
 * The drawer's Hardware meter entry: the driver picks the Bluetooth taxi meter (DeviceListActivity),
 * its kind (Pulsar, or Centrodyne), connects and disconnects it and checks it. Everything goes
 * through QUPService's meter modes: 13 connects (payload Boolean isPulsar, action the device
 * address), 14 disconnects, 15 sends a meter command (payload the command). The screen shows the
 * link's state (MeterStateEvent 11 connecting, 12 connected, 13 failed; MeterConnectionEvent lost)
 * and the meter's replies (MeterCommandEvent). Argument "is_pulsar" presets the kind (reconnecting
 * after a lost link); without it the kind last connected is used.
 */
public class HardwareMeterFragment extends SocketFragment {

    /**
     * Request code for DeviceListActivity, checked again in onActivityResult.
     */
    private static final int REQUEST_DEVICE = 1;

    /**
     * The meter's Bluetooth address. An empty value means none has been chosen; in that case the
     * connect button opens the picker instead of connecting.
     */
    private String address;
    private TextView tvMeterDevice;
    private TextView tvMeterState;
    private TextView tvMeterReply;
    private RadioButton rbPulsar;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hardware_meter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.hardware_meter);

        tvMeterDevice = (TextView) view.findViewById(R.id.tvMeterDevice);
        tvMeterState = (TextView) view.findViewById(R.id.tvMeterState);
        tvMeterReply = (TextView) view.findViewById(R.id.tvMeterReply);
        rbPulsar = (RadioButton) view.findViewById(R.id.rbPulsar);
        RadioButton rbCentrodyne = (RadioButton) view.findViewById(R.id.rbCentrodyne);

        AppPreferences preferences = AppPreferences.getInstance(getActivity());
        boolean isPulsar = preferences.isHWPulsar();
        // containsKey separates a missing argument from an explicit false, so only a supplied
        // value overrides the stored kind.
        if (getArguments() != null && getArguments().containsKey("is_pulsar")) {
            isPulsar = getArguments().getBoolean("is_pulsar");
        }
        rbPulsar.setChecked(isPulsar);
        rbCentrodyne.setChecked(!isPulsar);

        address = preferences.getHWAddress();
        showDevice();

        // currentHWStatus is a static flag shared across screens. When it is set and the device
        // has no name, the Centrodyne label is shown instead.
        if (BaseDriverActivity.currentHWStatus) {
            String name = getHardwareName();
            tvMeterState.setText(getString(R.string.hw_connected, !TextUtils.isEmpty(name) ? name : getString(R.string.hw_centrodyne)));
        } else {
            tvMeterState.setText(R.string.hw_disconnected);
        }

        view.findViewById(R.id.btnSelectMeter).setOnClickListener(v -> selectDevice());
        // With no address, the picker opens first, and its result then connects by itself through
        // onActivityResult.
        view.findViewById(R.id.btnConnectMeter).setOnClickListener(v -> {
            if (TextUtils.isEmpty(address)) {
                selectDevice();
            } else {
                connect();
            }
        });
        view.findViewById(R.id.btnDisconnectMeter).setOnClickListener(v -> disconnect());
        // The check command goes out through sendCommand, and any reply appears in tvMeterReply
        // through onMeterCommand.
        view.findViewById(R.id.btnCheckMeter).setOnClickListener(v -> sendCommand("|CE"));
    }

    private void showDevice() {
        tvMeterDevice.setText(TextUtils.isEmpty(address) ? getString(R.string.hw_no_device) : address);
    }

    private void selectDevice() {
        startActivityForResult(new Intent(getActivity(), DeviceListActivity.class), REQUEST_DEVICE);
    }

    private void connect() {
        // The kind is read from the radio button when connect runs, so a change made before
        // tapping Connect takes effect.
        SocketRequest request = new SocketRequest(rbPulsar.isChecked(), address, null);
        request.setMode(13);
        callSocket(request);
    }

    private void disconnect() {
        // Here the mode is passed to the constructor; connect and sendCommand set it afterwards
        // with setMode.
        callSocket(new SocketRequest("disconnectHardware", 14, null));
        // the service closes only the Pulsar link, so a Centrodyne meter stays connected
        tvMeterState.setText(BtMeterApplication.getAppInstance().isMeterConnected()
                ? getString(R.string.hw_connected, getString(R.string.hw_centrodyne)) : getString(R.string.hw_disconnected));
    }

    private void sendCommand(String command) {
        SocketRequest request = new SocketRequest(command, "meterCommand", null);
        request.setMode(15);
        callSocket(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the previous address in place.
        if (requestCode == REQUEST_DEVICE && resultCode == Activity.RESULT_OK && data != null) {
            address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
            // If the view is not created yet, the new address is kept but nothing is shown and no
            // connection is attempted.
            if (tvMeterDevice != null) {
                showDevice();
                connect();
            }
        }
    }

    @Subscribe
    public void onMeterState(MeterStateEvent event) {
        // When the event has no device name, the chosen address is used in the text instead.
        String name = !TextUtils.isEmpty(event.getDeviceName()) ? event.getDeviceName() : address;
        // Action codes other than 11, 12 and 13 leave the state text unchanged.
        switch (event.getAction()) {
            case 11:
                tvMeterState.setText(getString(R.string.hw_connecting, name));
                break;
            case 12:
                tvMeterState.setText(getString(R.string.hw_connected, name));
                break;
            case 13:
                tvMeterState.setText(R.string.hw_connect_failed);
                break;
        }
    }

    @Subscribe
    public void onMeterConnectionLost(MeterConnectionEvent event) {
        // Any lost-link event shows the disconnected state, whichever meter kind was connected.
        tvMeterState.setText(R.string.hw_disconnected);
    }

    @Subscribe
    public void onMeterCommand(MeterCommandEvent event) {
        // Shows the command text carried by the event in the hw_reply string.
        tvMeterReply.setText(getString(R.string.hw_reply, event.getCommand()));
    }

    @Override
    public void onSocketResponse(String action, SocketResponse response) {

    }
}
