/*
 * Mutable serializable tally for one day: transaction and dispatch counts as ints and the summed
 * amount as a double, each with a plain getter and setter.
 */
package unnamed;

import java.io.Serializable;

public class DailySummary implements Serializable {

    private int totalTransaction;
    private int totalDispatch;
    /**
     * Held as binary floating point, so a sum of decimal amounts may carry small rounding error.
     */
    private double totalAmount;

    public int getTotalTransaction() {
        return totalTransaction;
    }

    public void setTotalTransaction(int totalTransaction) {
        this.totalTransaction = totalTransaction;
    }

    public int getTotalDispatch() {
        return totalDispatch;
    }

    public void setTotalDispatch(int totalDispatch) {
        this.totalDispatch = totalDispatch;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

}
