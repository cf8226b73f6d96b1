/*
 * Serializable record of one ride's fare breakdown and the driver's earnings from it. Most
 * optional charges pair an amount with a boolean flag saying whether it applies. The class keeps
 * the two independent, so an amount may be nonzero while its flag is false. Only a handful of
 * fields have setters; the rest are read-only here.
 */
package unnamed;

import java.io.Serializable;

public class RideReceipt implements Serializable {

    /**
     * All money and distance values are doubles, so sums of decimal amounts may carry small
     * rounding error.
     */
    private double distanceTour;
    private double fare;
    private double totalFare;
    private double total;
    private double subTotal;

    /**
     * Flag for the amount just above; the class sets neither from the other.
     */
    private double tip;
    private boolean tipActive;

    private double tax;
    private boolean taxActive;

    private double airportSurcharge;
    private boolean airportActive;

    private double otherFees;
    private boolean otherFeeActive;

    private double rushHour;
    private boolean rushHourActive;

    private double heavyTraffic;
    private boolean heavyTrafficActive;

    private double techFee;
    private boolean techFeeActive;

    /**
     * A count, not money, unlike the fields around it.
     */
    private int totalReceipts;

    private double tollFee;
    private boolean tollFeeActive;

    /**
     * The transaction fee, the earnings fields and the commission fields carry no flag.
     */
    private double transactionFee;

    /**
     * The earning side of the receipt, held apart from the rider-facing fare fields above.
     */
    private double grossEarning;
    private double netEarning;
    private double deductions;
    private double promoAmount;

    private double partnerCommission;
    private double comm;

    private double ridePayment;

    private double driverDeduction;

    /**
     * Service fee and its flag are read-only here, unlike the meet-driver pair below, which has
     * setters.
     */
    private double serviceFee;
    private boolean serviceActive;

    private double meetDriverFee;
    private boolean meetDriverActive;

    public boolean isServiceActive() {
        return serviceActive;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    /**
     * The accessors spell the property DriveDeduction while the field is driverDeduction; callers
     * must use the accessor names.
     */
    public double getDriveDeduction() {
        return driverDeduction;
    }

    public void setDriveDeduction(double driverDeduction) {
        this.driverDeduction = driverDeduction;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public boolean isTollFeeActive() {
        return tollFeeActive;
    }

    public void setTollFeeActive(boolean tollFeeActive) {
        this.tollFeeActive = tollFeeActive;
    }

    public double getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(double transactionFee) {
        this.transactionFee = transactionFee;
    }

    public double getGrossEarning() {
        return grossEarning;
    }

    public void setGrossEarning(double grossEarning) {
        this.grossEarning = grossEarning;
    }

    public double getRidePayment() {
        return ridePayment;
    }

    public void setRidePayment(double ridePayment) {
        this.ridePayment = ridePayment;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public void setMeetDriverFee(double meetDriverFee) {
        this.meetDriverFee = meetDriverFee;
    }

    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public void setMeetDriverActive(boolean meetDriverActive) {
        this.meetDriverActive = meetDriverActive;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    /**
     * This flag's getter uses the get prefix, unlike the is prefix of the other flags.
     */
    public boolean getTechFeeActive() {
        return techFeeActive;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public int getTotalReceipts() {
        return totalReceipts;
    }

    /**
     * total, subTotal and totalFare are separate stored values; no method here derives one from
     * another or from the components.
     */
    public double getTotal() {
        return total;
    }


    public double getComm() {
        return comm;
    }

    public double getTechFee() {
        return techFee;
    }

    public double getRushHour() {
        return rushHour;
    }

    public double getDeductions() {
        return deductions;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public double getFare() {
        return fare;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public double getTip() {
        return tip;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getTotalFare() {
        return totalFare;
    }

    public double getTax() {
        return tax;
    }

    /**
     * netEarning is returned as stored; the class does not compute it from grossEarning and
     * deductions.
     */
    public double getNetEarning() {
        return netEarning;
    }


}
