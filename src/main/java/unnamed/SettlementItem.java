package unnamed;

import java.io.Serializable;

/**
 * One settlement paid to the driver: the amount, when it was settled and the period it covers.
 */
public class SettlementItem implements Serializable {
    private double paidAmount;
    private String settledDate;
    private String rangeFrom;
    private String rangeTo;

    public double getPaidAmount() {
        return paidAmount;
    }

    public String getSettledDate() {
        return settledDate;
    }

    public String getRangeFrom() {
        return rangeFrom;
    }

    public String getRangeTo() {
        return rangeTo;
    }
}
