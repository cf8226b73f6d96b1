package unnamed;

import com.google.gson.Gson;

import java.util.List;

/**
 * A page of the "listTicketsReport" reply: returnCode 200 (405 when nothing matched) and
 * response.ticket, the report rows.
 */
public class TicketsResponse {
    private int returnCode;
    private Result response;

    public static TicketsResponse get(Object object) {
        return new Gson().fromJson(object.toString(), TicketsResponse.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public List<ReportItem> getTicket() {
        return response != null ? response.ticket : null;
    }

    public static class Result {
        private List<ReportItem> ticket;
    }
}
