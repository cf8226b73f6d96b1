package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

/**
 * One movement of the driver's credit balance. type: 0 top-up by card, 1 balance edited by the
 * fleet, 2 deducted for a booking (reason is then the booking id).
 */
public class TransactionRecord {
    private double amount;
    private String currency;
    /**
     * Sent as an ISO 8601 time stamp, e.g. "2026-12-18T09:30:00.000Z".
     */
    private Date dateAndTime;
    private int type;
    private String reason;

    /**
     * Parses a JSON array, given as its text or as a JSONArray.
     */
    public static List<TransactionRecord> get(Object object) {
        return new Gson().fromJson(object.toString(), new TypeToken<List<TransactionRecord>>() {
        }.getType());
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public Date getDateAndTime() {
        return dateAndTime;
    }

    public int getType() {
        return type;
    }

    public String getReason() {
        return reason;
    }
}
