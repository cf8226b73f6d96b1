package unnamed;

import com.google.gson.Gson;

/**
 * The top-up reply: returnCode 200 when the balance was charged, otherwise the server's message.
 */
public class ReturnStatus {
    private int returnCode;
    private String message;

    public static ReturnStatus get(Object object) {
        return new Gson().fromJson(object.toString(), ReturnStatus.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getMessage() {
        return message;
    }
}
