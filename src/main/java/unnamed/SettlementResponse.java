package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The "settlementHistory" reply: returnCode 200 (405 when nothing matched) and response.ticket,
 * the settlements. Serializable, as it is handed to the settlement screen.
 */
public class SettlementResponse implements Serializable {
    private int returnCode;
    private Result response;

    public static SettlementResponse get(Object object) {
        return new Gson().fromJson(object.toString(), SettlementResponse.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public List<SettlementItem> getTicket() {
        return response != null ? response.ticket : null;
    }

    public static class Result implements Serializable {
        private List<SettlementItem> ticket;
    }
}
