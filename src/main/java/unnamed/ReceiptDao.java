/*
 * Copies Receipt objects to and from the Receipt table of a database the caller supplies, with one
 * row per bookId. Writing goes through toContentValues and reading through readReceipt, so the two
 * must use the same column names. Boolean flags are written as 1 or 0 and read back as true when
 * the stored value is above 0. addReceipt deletes before it inserts, which keeps one row per
 * booking, and getReceipt returns the first match or null. Nothing here opens, closes or wraps the
 * database in a transaction; that is left to the caller.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

/**
 * Pending receipts (fare and the fleet's rates of a dropped-off booking) kept until they are
 * paid, one Receipt row per booking. Flags are stored as 1/0 integers, like FleetDao's payment
 * methods.
 */
class ReceiptDao {

    /**
     * Returns null when no receipt is stored for the booking.
     */
    static Receipt getReceipt(SQLiteDatabase db, String bookId) {
        Receipt receipt = null;
        // String.valueOf turns a null bookId into the text "null", so the query binds that text
        // instead of a null argument.
        Cursor c = db.rawQuery("SELECT * FROM Receipt WHERE bookId = ?", new String[]{String.valueOf(bookId)});
        // Only the first matching row is read; addReceipt's delete-then-insert normally leaves at
        // most one row.
        if (c.moveToFirst()) {
            receipt = readReceipt(c);
        }
        c.close();
        return receipt;
    }

    /**
     * Replaces the receipt stored for the same booking.
     */
    static void addReceipt(SQLiteDatabase db, Receipt receipt) {
        // Removing the old row first keeps the insert from adding a second receipt for the
        // booking. SQLiteDatabase.insert signals failure by returning -1 instead of throwing, and
        // by then the earlier receipt is already gone, so the booking would have no stored
        // receipt.
        deleteReceipt(db, receipt.getBookId());
        db.insert("Receipt", null, toContentValues(receipt));
    }

    static void deleteReceipt(SQLiteDatabase db, String bookId) {
        // Deletes every row of the booking; when nothing matches, the call changes nothing.
        db.delete("Receipt", "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    static void clearReceipt(SQLiteDatabase db) {
        // The where clause "1" is true for every row, so this empties the whole table.
        db.delete("Receipt", "1", null);
    }

    @NonNull
    private static ContentValues toContentValues(Receipt r) {
        // Each key must match the column name that readReceipt looks up, or the value is lost when
        // it is read back.
        ContentValues cv = new ContentValues();
        cv.put("bookId", r.getBookId());
        cv.put("completedTime", r.getCompletedTime());
        cv.put("total", r.getTotal());
        cv.put("distanceTour", r.getDistanceTour());
        cv.put("fare", r.getFare());
        cv.put("tip", r.getTip());
        cv.put("taxValue", r.getTaxValue());
        cv.put("techFeeType", r.getTechFeeType());
        cv.put("techFeeValue", r.getTechFeeValue());
        cv.put("airportSurcharge", r.getAirportSurcharge());
        cv.put("rushHour", r.getRushHour());
        cv.put("heavyTraffic", r.getHeavyTraffic());
        cv.put("partnerCommissionType", r.getPartnerCommissionType());
        cv.put("partnerCommissionValue", r.getPartnerCommissionValue());
        cv.put("promoCode", r.getPromoCode());
        cv.put("couponType", r.getCouponType());
        cv.put("promoAmount", r.getPromoAmount());
        cv.put("couponValue", r.getCouponValue());
        cv.put("paidBy", r.getPaidBy());
        cv.put("bookFrom", r.getBookFrom());
        cv.put("createdTime", r.getCreatedTime());
        cv.put("customerName", r.getCustomerName());
        cv.put("receiptComment", r.getReceiptComment());
        cv.put("token", r.getToken());
        cv.put("pickup", r.getPickup());
        cv.put("destination", r.getDestination());
        cv.put("currencyISO", r.getCurrencyISO());
        // paymentType and pricingType are kept as plain integers; readReceipt reads them back with
        // getInt.
        cv.put("paymentType", r.getPaymentType());
        // Flags are stored as 1 for true and 0 for false; readReceipt turns any value above 0 back
        // into true.
        cv.put("airportActive", r.isAirportActive() ? 1 : 0);
        cv.put("taxActive", r.isTaxActive() ? 1 : 0);
        cv.put("bookingFeeActive", r.isBookingFeeActive() ? 1 : 0);
        cv.put("heavyTrafficActive", r.isHeavyTrafficActive() ? 1 : 0);
        cv.put("travellerSignature", r.isTravellerSignature() ? 1 : 0);
        cv.put("rating", r.isRating() ? 1 : 0);
        cv.put("trackingLog", r.isTrackingLog() ? 1 : 0);
        cv.put("editBasicFare", r.isEditBasicFare() ? 1 : 0);
        cv.put("editTip", r.isEditTip() ? 1 : 0);
        cv.put("editOtherFees", r.isEditOtherFees() ? 1 : 0);
        cv.put("pricingType", r.getPricingType());
        cv.put("otherFeeActive", r.isOtherFeeActive() ? 1 : 0);
        // The column is named "otherFee" while the getter is getOtherFees; readReceipt reads the
        // same "otherFee" column.
        cv.put("otherFee", r.getOtherFees());
        cv.put("rushHourActive", r.isRushHourActive() ? 1 : 0);
        cv.put("minimum", r.getMinimum());
        cv.put("psgEmail", r.getPsgEmail());
        cv.put("approvalCode", r.getApprovalCode());
        cv.put("techFeeActive", r.isTechFeeActive() ? 1 : 0);
        cv.put("meetDriverActive", r.isMeetDriverActive() ? 1 : 0);
        cv.put("meetDriverFee", r.getMeetDriverFee());
        cv.put("tipActive", r.isTipActive() ? 1 : 0);
        cv.put("bookingFee", r.getBookingFee());
        cv.put("taxFee", r.getTaxFee());
        cv.put("tipFee", r.getTipFee());
        // actualFare is read back by readReceipt with getInt, so the value returns as an int.
        cv.put("actualFare", r.getActualFare());
        cv.put("surchargeFee", r.getSurchargeFee());
        cv.put("surchargeType", r.getSurchargeType());
        cv.put("editTax", r.isEditTax() ? 1 : 0);
        cv.put("addNote", r.isAddNote() ? 1 : 0);
        cv.put("tollFeeActive", r.isTollFeeActive() ? 1 : 0);
        cv.put("tollFee", r.getTollFee());
        cv.put("qrImage", r.getQrImage());
        cv.put("qrName", r.getQrName());
        return cv;
    }

    @NonNull
    private static Receipt readReceipt(Cursor c) {
        // Fills a new Receipt from the cursor's current row. The cursor must already be positioned
        // on a row, as getReceipt ensures with moveToFirst. Every column is found by its name, so
        // these names must stay in step with the table and with toContentValues.
        Receipt r = new Receipt();
        r.setBookId(c.getString(c.getColumnIndex("bookId")));
        r.setCompletedTime(c.getString(c.getColumnIndex("completedTime")));
        r.setTotal(c.getDouble(c.getColumnIndex("total")));
        r.setDistanceTour(c.getDouble(c.getColumnIndex("distanceTour")));
        r.setFare(c.getDouble(c.getColumnIndex("fare")));
        r.setTip(c.getDouble(c.getColumnIndex("tip")));
        r.setTaxValue(c.getDouble(c.getColumnIndex("taxValue")));
        r.setTechFeeType(c.getString(c.getColumnIndex("techFeeType")));
        r.setTechFeeValue(c.getDouble(c.getColumnIndex("techFeeValue")));
        r.setAirportSurcharge(c.getDouble(c.getColumnIndex("airportSurcharge")));
        r.setRushHour(c.getDouble(c.getColumnIndex("rushHour")));
        r.setHeavyTraffic(c.getDouble(c.getColumnIndex("heavyTraffic")));
        r.setPartnerCommissionType(c.getString(c.getColumnIndex("partnerCommissionType")));
        r.setPartnerCommissionValue(c.getDouble(c.getColumnIndex("partnerCommissionValue")));
        r.setPromoCode(c.getString(c.getColumnIndex("promoCode")));
        r.setCouponType(c.getString(c.getColumnIndex("couponType")));
        r.setPromoAmount(c.getDouble(c.getColumnIndex("promoAmount")));
        r.setCouponValue(c.getDouble(c.getColumnIndex("couponValue")));
        r.setPaidBy(c.getString(c.getColumnIndex("paidBy")));
        r.setBookFrom(c.getString(c.getColumnIndex("bookFrom")));
        r.setCreatedTime(c.getString(c.getColumnIndex("createdTime")));
        r.setCustomerName(c.getString(c.getColumnIndex("customerName")));
        r.setReceiptComment(c.getString(c.getColumnIndex("receiptComment")));
        r.setToken(c.getString(c.getColumnIndex("token")));
        r.setPickup(c.getString(c.getColumnIndex("pickup")));
        r.setDestination(c.getString(c.getColumnIndex("destination")));
        r.setCurrencyISO(c.getString(c.getColumnIndex("currencyISO")));
        r.setPaymentType(c.getInt(c.getColumnIndex("paymentType")));
        // The > 0 test turns a stored 1 into true and a stored 0 into false.
        r.setAirportActive(c.getInt(c.getColumnIndex("airportActive")) > 0);
        r.setTaxActive(c.getInt(c.getColumnIndex("taxActive")) > 0);
        r.setBookingFeeActive(c.getInt(c.getColumnIndex("bookingFeeActive")) > 0);
        r.setHeavyTrafficActive(c.getInt(c.getColumnIndex("heavyTrafficActive")) > 0);
        r.setTravellerSignature(c.getInt(c.getColumnIndex("travellerSignature")) > 0);
        r.setRating(c.getInt(c.getColumnIndex("rating")) > 0);
        r.setTrackingLog(c.getInt(c.getColumnIndex("trackingLog")) > 0);
        r.setEditBasicFare(c.getInt(c.getColumnIndex("editBasicFare")) > 0);
        r.setEditTip(c.getInt(c.getColumnIndex("editTip")) > 0);
        r.setEditOtherFees(c.getInt(c.getColumnIndex("editOtherFees")) > 0);
        r.setPricingType(c.getInt(c.getColumnIndex("pricingType")));
        r.setOtherFeeActive(c.getInt(c.getColumnIndex("otherFeeActive")) > 0);
        r.setOtherFees(c.getDouble(c.getColumnIndex("otherFee")));
        r.setRushHourActive(c.getInt(c.getColumnIndex("rushHourActive")) > 0);
        r.setMinimum(c.getDouble(c.getColumnIndex("minimum")));
        r.setPsgEmail(c.getString(c.getColumnIndex("psgEmail")));
        r.setApprovalCode(c.getString(c.getColumnIndex("approvalCode")));
        r.setTechFeeActive(c.getInt(c.getColumnIndex("techFeeActive")) > 0);
        r.setMeetDriverActive(c.getInt(c.getColumnIndex("meetDriverActive")) > 0);
        r.setMeetDriverFee(c.getDouble(c.getColumnIndex("meetDriverFee")));
        r.setTipActive(c.getInt(c.getColumnIndex("tipActive")) > 0);
        r.setBookingFee(c.getDouble(c.getColumnIndex("bookingFee")));
        r.setTaxFee(c.getDouble(c.getColumnIndex("taxFee")));
        r.setTipFee(c.getDouble(c.getColumnIndex("tipFee")));
        // The int read here matches the column that toContentValues fills from getActualFare.
        r.setActualFare(c.getInt(c.getColumnIndex("actualFare")));
        r.setSurchargeFee(c.getDouble(c.getColumnIndex("surchargeFee")));
        r.setSurchargeType(c.getString(c.getColumnIndex("surchargeType")));
        r.setEditTax(c.getInt(c.getColumnIndex("editTax")) > 0);
        r.setAddNote(c.getInt(c.getColumnIndex("addNote")) > 0);
        r.setTollFeeActive(c.getInt(c.getColumnIndex("tollFeeActive")) > 0);
        r.setTollFee(c.getDouble(c.getColumnIndex("tollFee")));
        r.setQrImage(c.getString(c.getColumnIndex("qrImage")));
        r.setQrName(c.getString(c.getColumnIndex("qrName")));
        return r;
    }
}
