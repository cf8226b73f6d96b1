/*
 * Gson model for one item of a report reply. get() turns its argument into text with toString and
 * parses that text as a JSON array of these items. Gson fills each field from the key with the
 * same name, except otherFee and driveDeduction, whose keys are set by annotations. Keys missing
 * from the reply leave their fields at 0, false or null. The class has getters only, so every
 * value comes from parsing.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One completed booking of the earnings report: its charges, what the passenger paid and what the
 * driver earned from it. The keys are those of the report totals (RideReceipt).
 */
public class ReportItem {
    private String bookId;
    private String completedTime;
    private String currencyISO;
    private String paidBy;
    private double fare;
    private double tip;
    private double tax;
    private double partnerCommission;
    private double rushHour;
    private double heavyTraffic;
    private double airportSurcharge;
    private double promoAmount;
    private double meetDriverFee;
    private double tollFee;
    private double serviceFee;
    private double techFee;
    /**
     * Gson reads either "otherFees" or "otherFee" into this field; when both keys appear, the one
     * that comes later in the item wins. For example, {"otherFee": 2.5} gives getOtherFee() ==
     * 2.5.
     */
    @SerializedName(value = "otherFees", alternate = {"otherFee"})
    private double otherFee;
    private double subTotal;
    private double total;
    private double netEarning;
    private double ridePayment;
    private double grossEarning;
    private double transactionFee;
    /**
     * The reply's key "driverDeduction" is stored in the field named driveDeduction and returned
     * by getDriveDeduction().
     */
    @SerializedName("driverDeduction")
    private double driveDeduction;
    private boolean techFeeActive;

    /**
     * Parses the "ticket" array of a report reply, given as a JSONArray or its text.
     */
    public static List<ReportItem> get(Object object) {
        // For a JSONArray, toString gives its JSON text, and a String is passed through unchanged.
        // A null argument throws NullPointerException, and text that is not a JSON array makes
        // Gson throw JsonSyntaxException.
        return new Gson().fromJson(object.toString(), new TypeToken<List<ReportItem>>() {
        }.getType());
    }

    public String getBookId() {
        return bookId;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public double getFare() {
        return fare;
    }

    public double getTip() {
        return tip;
    }

    public double getTax() {
        return tax;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getRushHour() {
        return rushHour;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public double getTollFee() {
        return tollFee;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public double getTechFee() {
        return techFee;
    }

    public double getOtherFee() {
        return otherFee;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotal() {
        return total;
    }

    public double getNetEarning() {
        return netEarning;
    }

    public double getRidePayment() {
        return ridePayment;
    }

    public double getGrossEarning() {
        return grossEarning;
    }

    public double getTransactionFee() {
        return transactionFee;
    }

    public double getDriveDeduction() {
        return driveDeduction;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }
}
