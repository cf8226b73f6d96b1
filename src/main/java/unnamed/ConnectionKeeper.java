package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Keeps a serial (Bluetooth SPP) connection to the in-car hardware at the stored hardware
 * address: each "$DTXG,1," record goes to the listener as CarInfo, a lost or failed connection
 * as "txghw_not_c", and the connection is retried while it is kept. Listener calls arrive on the
 * main thread.
 */
public class ConnectionKeeper {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final long RETRY_DELAY = 5000L;

    private final Context context;
    private final CarListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile boolean kept;
    private volatile BluetoothSocket socket;
    private Boolean connected;
    private Thread worker;

    public ConnectionKeeper(Context context, CarListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startConnection() {
        kept = true;
        worker = new Thread(this::keepConnection, "ConnectionKeeper");
        worker.start();
    }

    /**
     * Retries at once instead of after the delay.
     */
    public void resumeConnection() {
        if (worker != null) {
            worker.interrupt();
        }
    }

    public void destroyConnection() {
        kept = false;
        close();
        resumeConnection();
    }

    private void keepConnection() {
        while (kept) {
            try {
                String address = AppPreferences.getInstance(context).getHWAddress();
                socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
                socket.connect();
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
                String line;
                while (kept && (line = reader.readLine()) != null) {
                    CarInfo carInfo = new CarInfo();
                    if (line.startsWith(carInfo.getDataPrefix()) && carInfo.updateData(line)) {
                        connected = true;
                        String hardwareData = line;
                        mainThread.post(() -> listener.onCarChanged(carInfo, hardwareData));
                    }
                }
            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
            }
            close();
            if (kept) {
                // reported once per loss, not on every retry
                if (connected == null || connected) {
                    connected = false;
                    mainThread.post(() -> listener.onCarChanged(null, "txghw_not_c"));
                }
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException ignored) {
                    // resumed
                }
            }
        }
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }
}
