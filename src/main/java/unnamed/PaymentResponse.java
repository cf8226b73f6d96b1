package unnamed;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The "completeResult" push: returnCode 200 or 425 paid, 450 and 451 the prepaid balance is short;
 * bookId, the server's message, and onShift false when the driver was booked off (true when
 * absent).
 */
public class PaymentResponse {
    private int returnCode;
    private String bookId;
    private boolean onShift = true;
    private String message;

    public static PaymentResponse get(JSONObject object) {
        return new Gson().fromJson(object.toString(), PaymentResponse.class);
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

    public String getMessage() {
        return message;
    }
}
