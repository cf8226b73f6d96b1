package unnamed;

import com.google.gson.Gson;

/**
 * The reply to a cancel or no-show: returnCode 1 cancelled, 2 deleted (as if by the customer), 3
 * too late to cancel; onShift false when the server booked the driver off, so it stays true when
 * the reply does not say.
 */
public class CancelResponse {
    private int returnCode;
    private String bookId;
    private boolean onShift = true;

    public static CancelResponse get(Object object) {
        return new Gson().fromJson(object.toString(), CancelResponse.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getBookId() {
        return bookId;
    }

    public boolean isOnShift() {
        return onShift;
    }
}
