package unnamed;

import com.google.gson.Gson;

/**
 * The "drop" and "ticketDetail" reply: returnCode 200 with the receipt to settle in response; 404
 * and 500 when there is no ticket.
 */
public class DropResponse {
    private int returnCode;
    private Receipt response;

    public static DropResponse get(Object object) {
        return new Gson().fromJson(object.toString(), DropResponse.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public Receipt getResponse() {
        return response;
    }
}
