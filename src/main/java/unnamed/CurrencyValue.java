/*
 * Pairs a currency ISO code with a numeric value; get parses the argument's toString as a JSON
 * array into a list.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class CurrencyValue implements Serializable {

    @Expose
    @SerializedName("currencyISO")
    private String currencyISO;

    @Expose
    @SerializedName("value")
    private double value;

    public static List<CurrencyValue> get(Object o) {
        // The anonymous TypeToken subclass keeps the List element type, which a plain class
        // literal would lose to erasure.
        return new Gson().fromJson(o.toString(), new TypeToken<List<CurrencyValue>>(){}.getType());
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getValue() {
        return value;
    }
}
