package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Carries the messages of a BluetoothMeterConnection to the service's hardware handler on the
 * main thread: 11 connecting and 12 connected (obj: device name), 13 failed, 14 lost, 22 bytes
 * written. The bytes read from the meter (21) are cut into replies at each CR or LF, and every
 * reply goes on as a String.
 */
public class MeterHandler extends Handler {
    private final Handler hardwareHandler;
    private final StringBuilder reply = new StringBuilder();

    public MeterHandler(Handler hardwareHandler) {
        super(Looper.getMainLooper());
        this.hardwareHandler = hardwareHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 21) {
            hardwareHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
            return;
        }
        for (byte b : (byte[]) msg.obj) {
            if (b == '\r' || b == '\n') {
                if (reply.length() > 0) {
                    hardwareHandler.obtainMessage(21, reply.toString()).sendToTarget();
                    reply.setLength(0);
                }
            } else {
                reply.append((char) b);
            }
        }
    }
}
