package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * A serial (RFCOMM) link to the Pulsar meter at one Bluetooth address. It connects and then reads
 * on its own thread, and reports through the MeterHandler: 11 connecting, 12 connected, 13 failed,
 * 14 ended, 21 bytes read, 22 bytes written. Commands are ASCII, each ended by a CR.
 */
public class BluetoothMeterConnection {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int STATE_NONE = 0, STATE_CONNECTING = 2, STATE_CONNECTED = 3;

    private final MeterHandler handler;
    private final String address;
    private volatile int state = STATE_NONE;
    private String name;
    private BluetoothSocket socket;
    private OutputStream output;
    private Thread worker;

    public BluetoothMeterConnection(MeterHandler handler, String address) {
        this.handler = handler;
        this.address = address;
    }

    public synchronized void connect() {
        if (state != STATE_NONE) return;
        state = STATE_CONNECTING;
        worker = new Thread(this::run, "meter " + address);
        worker.start();
    }

    private void run() {
        String deviceName;
        InputStream input;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(address);
            deviceName = device.getName();
            handler.obtainMessage(11, deviceName).sendToTarget();
            adapter.cancelDiscovery();
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            synchronized (this) {
                if (worker != Thread.currentThread()) {
                    s.close();
                    return;
                }
                socket = s;
            }
            s.connect();
            input = s.getInputStream();
            synchronized (this) {
                if (worker != Thread.currentThread()) {
                    s.close();
                    return;
                }
                output = s.getOutputStream();
                state = STATE_CONNECTED;
                handler.obtainMessage(12, deviceName).sendToTarget();
            }
        } catch (Exception e) {
            if (closeIfCurrent()) handler.obtainMessage(13).sendToTarget();
            return;
        }

        byte[] buffer = new byte[1024];
        try {
            int count;
            while ((count = input.read(buffer)) > 0) {
                handler.obtainMessage(21, Arrays.copyOf(buffer, count)).sendToTarget();
            }
        } catch (IOException e) {
            // the link is gone
        }
        // After disconnect() this thread is no longer the worker, and that close() has reported the end.
        closeIfCurrent();
    }

    private synchronized boolean closeIfCurrent() {
        if (worker != Thread.currentThread()) return false;
        close();
        return true;
    }

    public void disconnect() {
        close();
    }

    /** Ends the link; the end of a connected link is reported as 14, whichever side ended it. */
    private synchronized void close() {
        if (state == STATE_CONNECTED) {
            handler.obtainMessage(14).sendToTarget();
        }
        state = STATE_NONE;
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            ErrorLogger.printStackTrace(e);
        }
        socket = null;
        output = null;
        worker = null;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Written only while connected; a failed write ends the link, which the reading thread then
     * reports as lost.
     */
    public synchronized void sendAsciiMessage(String message) {
        if (state != STATE_CONNECTED || output == null) return;
        byte[] bytes = (message + "\r").getBytes(StandardCharsets.US_ASCII);
        try {
            output.write(bytes);
            handler.obtainMessage(22, bytes).sendToTarget();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
