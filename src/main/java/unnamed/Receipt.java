/*
 * Carries a booking's receipt data as Gson and Java serialization fill it, and works out a pending
 * receipt's money on the receipt screen. getSubTotal(...) adds the fare, the rush-hour charge and
 * the fee amounts the caller passes; getTotal(double) then adds tip, tax, tech fee and booking fee
 * to that subtotal and takes off the promotion, each part from its own helper. Values the driver
 * typed (tipEdit, taxEdit, rushHourEdit) replace the computed tip, tax and rush-hour charge once
 * set. The stored subTotal field is the base for getTaxValueBaseOnSubTotal and
 * getPromoValueBaseOnSubTotal, whereas getTotal(double) uses the subtotal it is given.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The receipt of a booking. A pending receipt ("drop", "ticketDetail", "getFleetFareForHW") holds
 * the fare and the fleet's rates, and the receipt screen works the totals out from them while the
 * driver edits; a settled receipt ("listTicketsByUserAndStatus") carries the amounts that were
 * charged (subTotal, tax, techFee, partnerCommission, promoAmount, tip, total).
 * <p>
 * Rates and amounts of a pending receipt: tip and taxValue are percentages (of the fare and of
 * the subtotal); surchargeFee is a percentage of the fare when surchargeType is "percent",
 * otherwise rushHour is the rush-hour amount; couponValue is a percentage of the subtotal when
 * couponType is "percent", otherwise promoAmount is the promotion; techFeeValue,
 * partnerCommissionValue (the booking fee), airportSurcharge, heavyTraffic, meetDriverFee,
 * otherFees and tollFee are amounts. The properties named like the columns of the Receipt table
 * keep a pending receipt on the device; the *Edit values hold what the driver typed and are not
 * stored.
 */
public class Receipt implements Serializable {
    private String bookId;
    private String completedTime;
    private double total;
    private double distanceTour;
    private double fare;
    private double tip;
    private double taxValue;
    private String techFeeType;
    private double techFeeValue;
    private double airportSurcharge;
    private double rushHour;
    private double heavyTraffic;
    private String partnerCommissionType;
    private double partnerCommissionValue;
    private String promoCode;
    private String couponType;
    private double promoAmount;
    private double couponValue;
    private String paidBy;
    private String bookFrom;
    private String createdTime;
    private String customerName;
    private String receiptComment;
    private String token;
    private String pickup;
    private String destination;
    private String currencyISO;
    private int paymentType;
    private boolean airportActive;
    private boolean taxActive;
    private boolean bookingFeeActive;
    private boolean heavyTrafficActive;
    private boolean travellerSignature;
    private boolean rating;
    private boolean trackingLog;
    private boolean editBasicFare;
    private boolean editTip;
    private boolean editOtherFees;
    private int pricingType;
    private boolean otherFeeActive;
    /**
     * Gson reads this from either otherFees or otherFee in the JSON and writes it back as
     * otherFees.
     */
    @SerializedName(value = "otherFees", alternate = {"otherFee"})
    private double otherFees;
    private boolean rushHourActive;
    private double minimum;
    private String psgEmail;
    private String approvalCode;
    private boolean techFeeActive;
    private boolean meetDriverActive;
    private double meetDriverFee;
    private boolean tipActive;
    private double bookingFee;
    private double taxFee;
    private double tipFee;
    private int actualFare;
    private double surchargeFee;
    private String surchargeType;
    private boolean editTax;
    private boolean addNote;
    private boolean tollFeeActive;
    private double tollFee;
    private String qrImage;
    private String qrName;
    /**
     * The subtotal as charged on a settled receipt, otherwise whatever setSubTotal stored; the tax
     * and promotion getters without arguments use it as their base.
     */
    private double subTotal;
    private double tax;
    private double techFee;
    private double partnerCommission;
    private double serviceFee;
    private boolean serviceActive;
    private int isMinimum;
    private List<Service> services;
    /**
     * Null until the driver types a tip; while it is null, getTipValue computes the tip from the
     * fare. taxEdit and rushHourEdit below work the same way for the tax and the rush-hour charge.
     */
    private Double tipEdit;
    private Double taxEdit;
    private Double rushHourEdit;

    // ---- amounts worked out on the receipt screen

    /**
     * The subtotal of a pending receipt: fare, rush hour, other fees, the airport surcharge and
     * heavy traffic when they apply, the meet-driver fee when active, toll and services.
     */
    public double getSubTotal(boolean airport, boolean heavyTraffic, double other, double toll, double service) {
        // airport, heavyTraffic, other, toll and service come from the caller, so the
        // airportActive, heavyTrafficActive, otherFees and tollFee fields are not read here; only
        // the meet-driver fee is gated by a field of its own. Example: fare 20, rush hour active
        // at 10 percent of the fare (2), other 5, airport true with airportSurcharge 3, no heavy
        // traffic, meet-driver off, toll 1.5, service 0 gives 20 + 2 + 5 + 3 + 1.5 = 31.5.
        return fare
                + getRushHourEditValue()
                + other
                + (airport ? airportSurcharge : 0)
                + (heavyTraffic ? this.heavyTraffic : 0)
                + (meetDriverActive ? meetDriverFee : 0)
                + toll
                + service;
    }

    /**
     * What the passenger pays on the given subtotal: the tip, the tax, the tech fee and the
     * booking fee where they apply, less the promotion.
     */
    public double getTotal(double subTotal) {
        // The tip comes from the fare, not from subTotal, and promoOn caps the promotion at
        // subTotal. Example: subtotal 31.5, tip 15 percent of fare 20 (3), tax 10 percent active
        // (3.15), tech fee 1 active, booking fee 2 charged, 20 percent coupon (6.3) gives 31.5 + 3
        // + 3.15 + 1 + 2 - 6.3 = 34.35, give or take floating-point error.
        return subTotal
                + getTipValue()
                + (taxActive ? taxOn(subTotal) : 0)
                + (techFeeActive ? getTechFeeValue() : 0)
                + (isBookingFeeCharged() ? getCommissionValue() : 0)
                - promoOn(subTotal);
    }

    /**
     * The booking fee shows, and is charged, when it is active or the booking came from a
     * partner or a dispatcher.
     */
    private boolean isBookingFeeCharged() {
        // The literals are on the left, so a null bookFrom yields false instead of throwing; a
        // partner or dispatcher booking is charged the fee even while bookingFeeActive is false.
        return bookingFeeActive || "Partner".equalsIgnoreCase(bookFrom) || "mDispatcher".equalsIgnoreCase(bookFrom);
    }

    /**
     * The tip the driver typed, else the tip percentage of the fare when tips are active.
     */
    public double getTipValue() {
        // A typed tip wins even when tipActive is false or the fare changes afterwards.
        if (tipEdit != null) {
            return tipEdit;
        }
        // Example: fare 20 and tip 15 give 3.0; fare 2.5 and tip 15 give 0.375, which round2 turns
        // into 0.38.
        return tipActive ? round2(fare * tip / 100) : 0;
    }

    /**
     * The tax the driver typed, else the tax percentage of the stored subtotal.
     */
    public double getTaxValueBaseOnSubTotal() {
        // Uses the stored subTotal field, so a new subtotal must be stored with setSubTotal before
        // this reflects it; getTotal(double) instead passes its own argument to taxOn.
        return taxOn(subTotal);
    }

    private double taxOn(double base) {
        // A typed tax is returned for any base; getTotal still adds it only while taxActive is
        // true.
        if (taxEdit != null) {
            return taxEdit;
        }
        // Example: base 31.5 at taxValue 10 gives 3.15.
        return round2(base * taxValue / 100);
    }

    /**
     * The promotion on the stored subtotal: a percentage of it for a percent coupon, else the
     * promotion amount; never more than the subtotal.
     */
    public double getPromoValueBaseOnSubTotal() {
        // Based on the stored subTotal field, like getTaxValueBaseOnSubTotal.
        return promoOn(subTotal);
    }

    private double promoOn(double base) {
        // Only couponType "percent" (any case) makes couponValue a percentage; null or any other
        // type uses promoAmount as a fixed amount. Example: base 31.5 with a 20 percent coupon
        // gives 6.3.
        double promo = "percent".equalsIgnoreCase(couponType) ? round2(base * couponValue / 100) : promoAmount;
        // The cap keeps the promotion from exceeding the base, and a base below zero caps it at 0.
        // Example: a fixed promoAmount of 10 on a base of 6 gives 6.
        return Math.min(promo, Math.max(base, 0));
    }

    /**
     * The rush-hour charge the driver set, else the surcharge when rush hour is active: a
     * percentage of the fare for a percent surcharge, otherwise the rush-hour amount.
     */
    public double getRushHourEditValue() {
        // The checks run in this order: a set rushHourEdit wins even while rushHourActive is
        // false, and an inactive rush hour gives 0 before the surcharge type is looked at.
        if (rushHourEdit != null) {
            return rushHourEdit;
        }
        if (!rushHourActive) {
            return 0;
        }
        // Example: surchargeFee 10 on fare 20 gives 2.0; a null or non-percent surchargeType uses
        // the fixed rushHour amount instead.
        if ("percent".equalsIgnoreCase(surchargeType)) {
            return round2(surchargeFee * fare / 100);
        }
        return rushHour;
    }

    /**
     * The booking fee (partner commission) of a pending receipt.
     */
    public double getCommissionValue() {
        // Returns partnerCommissionValue as an amount; partnerCommissionType is not consulted, and
        // getTotal decides through isBookingFeeCharged whether it is added.
        return partnerCommissionValue;
    }

    private static double round2(double value) {
        // Rounds to cents half up through Math.round: 0.375 becomes 37.5, rounds to 38 and gives
        // 0.38. Negative halves round toward positive infinity, so -0.375 gives -0.37.
        return Math.round(value * 100) / 100.0;
    }

    /**
     * After this, getTipValue returns the typed tip no matter what tipActive, tip or fare say.
     */
    public void setTipEdit(double tipEdit) {
        this.tipEdit = tipEdit;
    }

    /**
     * After this, taxOn returns the typed tax for every base, including the stored subTotal.
     */
    public void setTaxEdit(double taxEdit) {
        this.taxEdit = taxEdit;
    }

    /**
     * After this, getRushHourEditValue returns the typed charge even while rushHourActive is
     * false, which also changes getSubTotal(...).
     */
    public void setRushHourEdit(double rushHourEdit) {
        this.rushHourEdit = rushHourEdit;
    }

    // ---- values of a settled receipt

    public double getSubTotal() {
        // The stored value, not the sum that getSubTotal(...) with arguments computes.
        return subTotal;
    }

    /**
     * Changes the base of getTaxValueBaseOnSubTotal and getPromoValueBaseOnSubTotal;
     * getTotal(double) does not read it.
     */
    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getTax() {
        return tax;
    }

    public double getTechFee() {
        return techFee;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public boolean isServiceActive() {
        return serviceActive;
    }

    /**
     * 1 when the minimum fare was charged.
     */
    public int getIsMinimum() {
        return isMinimum;
    }

    public List<Service> getServices() {
        return services;
    }

    /**
     * Returns the same paidBy field as getPaidBy.
     */
    public String getPaiByString() {
        return paidBy;
    }

    // ---- the stored properties

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    /**
     * The stored total; getTotal(double) computes a pending receipt's total instead.
     */
    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    /**
     * A percentage of the fare, not an amount; getTipValue turns it into one.
     */
    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    /**
     * A percentage of the subtotal; taxOn turns it into an amount.
     */
    public double getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(double taxValue) {
        this.taxValue = taxValue;
    }

    public String getTechFeeType() {
        return techFeeType;
    }

    public void setTechFeeType(String techFeeType) {
        this.techFeeType = techFeeType;
    }

    /**
     * Added by getTotal as a plain amount while techFeeActive is true; techFeeType is not read
     * there.
     */
    public double getTechFeeValue() {
        return techFeeValue;
    }

    public void setTechFeeValue(double techFeeValue) {
        this.techFeeValue = techFeeValue;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public void setAirportSurcharge(double airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    /**
     * The fixed rush-hour amount, which getRushHourEditValue uses only when no charge was typed,
     * rush hour is active and surchargeType is not percent.
     */
    public double getRushHour() {
        return rushHour;
    }

    public void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public void setHeavyTraffic(double heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    public String getPartnerCommissionType() {
        return partnerCommissionType;
    }

    public void setPartnerCommissionType(String partnerCommissionType) {
        this.partnerCommissionType = partnerCommissionType;
    }

    /**
     * The same field that getCommissionValue returns.
     */
    public double getPartnerCommissionValue() {
        return partnerCommissionValue;
    }

    public void setPartnerCommissionValue(double partnerCommissionValue) {
        this.partnerCommissionValue = partnerCommissionValue;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    /**
     * promoOn compares it ignoring case with "percent"; any other value, or null, makes the
     * promotion the fixed promoAmount.
     */
    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    /**
     * promoOn uses it only for percent coupons, as a percentage of the base.
     */
    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    /**
     * "Partner" or "mDispatcher", in any case, makes isBookingFeeCharged true whatever
     * bookingFeeActive says.
     */
    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getReceiptComment() {
        return receiptComment;
    }

    public void setReceiptComment(String receiptComment) {
        this.receiptComment = receiptComment;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public void setAirportActive(boolean airportActive) {
        this.airportActive = airportActive;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public void setTaxActive(boolean taxActive) {
        this.taxActive = taxActive;
    }

    public boolean isBookingFeeActive() {
        return bookingFeeActive;
    }

    public void setBookingFeeActive(boolean bookingFeeActive) {
        this.bookingFeeActive = bookingFeeActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public void setHeavyTrafficActive(boolean heavyTrafficActive) {
        this.heavyTrafficActive = heavyTrafficActive;
    }

    public boolean isTravellerSignature() {
        return travellerSignature;
    }

    public void setTravellerSignature(boolean travellerSignature) {
        this.travellerSignature = travellerSignature;
    }

    public boolean isRating() {
        return rating;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public boolean isTrackingLog() {
        return trackingLog;
    }

    public void setTrackingLog(boolean trackingLog) {
        this.trackingLog = trackingLog;
    }

    public boolean isEditBasicFare() {
        return editBasicFare;
    }

    public void setEditBasicFare(boolean editBasicFare) {
        this.editBasicFare = editBasicFare;
    }

    public boolean isEditTip() {
        return editTip;
    }

    public void setEditTip(boolean editTip) {
        this.editTip = editTip;
    }

    public boolean isEditOtherFees() {
        return editOtherFees;
    }

    public void setEditOtherFees(boolean editOtherFees) {
        this.editOtherFees = editOtherFees;
    }

    public int getPricingType() {
        return pricingType;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public void setOtherFeeActive(boolean otherFeeActive) {
        this.otherFeeActive = otherFeeActive;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public void setOtherFees(double otherFees) {
        this.otherFees = otherFees;
    }

    /**
     * Gates getRushHourEditValue, but only when no rush-hour charge was typed.
     */
    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public void setRushHourActive(boolean rushHourActive) {
        this.rushHourActive = rushHourActive;
    }

    public double getMinimum() {
        return minimum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public String getPsgEmail() {
        return psgEmail;
    }

    public void setPsgEmail(String psgEmail) {
        this.psgEmail = psgEmail;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    /**
     * The only fee flag getSubTotal(...) reads directly from the receipt; the other add-ons come
     * in as arguments.
     */
    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public void setMeetDriverActive(boolean meetDriverActive) {
        this.meetDriverActive = meetDriverActive;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public void setMeetDriverFee(double meetDriverFee) {
        this.meetDriverFee = meetDriverFee;
    }

    /**
     * Gates the computed tip only; a typed tip is used either way.
     */
    public boolean isTipActive() {
        return tipActive;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    public double getBookingFee() {
        return bookingFee;
    }

    public void setBookingFee(double bookingFee) {
        this.bookingFee = bookingFee;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public double getTipFee() {
        return tipFee;
    }

    public void setTipFee(double tipFee) {
        this.tipFee = tipFee;
    }

    public int getActualFare() {
        return actualFare;
    }

    public void setActualFare(int actualFare) {
        this.actualFare = actualFare;
    }

    /**
     * A percentage of the fare when surchargeType is percent; getRushHourEditValue ignores it
     * otherwise.
     */
    public double getSurchargeFee() {
        return surchargeFee;
    }

    public void setSurchargeFee(double surchargeFee) {
        this.surchargeFee = surchargeFee;
    }

    /**
     * Null or any value other than percent (any case) makes getRushHourEditValue fall back to
     * rushHour.
     */
    public String getSurchargeType() {
        return surchargeType;
    }

    public void setSurchargeType(String surchargeType) {
        this.surchargeType = surchargeType;
    }

    public boolean isEditTax() {
        return editTax;
    }

    public void setEditTax(boolean editTax) {
        this.editTax = editTax;
    }

    public boolean isAddNote() {
        return addNote;
    }

    public void setAddNote(boolean addNote) {
        this.addNote = addNote;
    }

    public boolean isTollFeeActive() {
        return tollFeeActive;
    }

    public void setTollFeeActive(boolean tollFeeActive) {
        this.tollFeeActive = tollFeeActive;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public String getQrImage() {
        return qrImage;
    }

    public void setQrImage(String qrImage) {
        this.qrImage = qrImage;
    }

    public String getQrName() {
        return qrName;
    }

    public void setQrName(String qrName) {
        this.qrName = qrName;
    }
}
