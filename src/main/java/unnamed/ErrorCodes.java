package unnamed;

import android.support.annotation.StringRes;

import com.mivitra.rider.driver.R;

/**
 * Maps the return codes of the payment and top-up replies that the screens do not handle
 * themselves to a message.
 */
public class ErrorCodes {

    @StringRes
    public static int getErrorCode(int returnCode) {
        switch (returnCode) {
            case 0:
            case 500:
            case 503:
                return R.string.server_unavailable;
            case 450:
            case 451:
                return R.string.pre_paid_not_enough;
            default:
                return R.string.error_request_failed;
        }
    }
}
