package unnamed;

import android.util.Log;

/**
 * Logs caught errors. It only writes to the log; it is also handed to Rx as an error consumer
 * (ErrorLogger::printStackTrace).
 */
public class ErrorLogger {
    private static final String TAG = "QUpDriver";

    public static void printStackTrace(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
