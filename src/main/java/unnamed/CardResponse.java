package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The "getGateway" reply: returnCode 1 when a card can be entered, and the gateway that takes it.
 * Serializable, as it is handed to the card input screen.
 */
public class CardResponse implements Serializable {
    private int returnCode;
    private String gateway;

    public static CardResponse get(Object object) {
        return new Gson().fromJson(object.toString(), CardResponse.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getGateway() {
        return gateway;
    }
}
