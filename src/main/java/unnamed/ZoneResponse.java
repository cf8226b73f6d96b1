package unnamed;

import com.google.gson.Gson;

import java.util.List;

/**
 * The "getCurrenciesWithZone" reply: returnCode 1 with the fleet's currencies and the zones of
 * each.
 */
public class ZoneResponse {
    private int returnCode;
    private List<CurrencyInfo> currencies;

    public static ZoneResponse get(Object object) {
        return new Gson().fromJson(object.toString(), ZoneResponse.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    /**
     * The zones of the currency with that ISO code, or null when the fleet has none for it.
     */
    public List<CurrencyInfo.CurrencyZone> getZones(String currencyIso) {
        if (currencies != null) {
            for (CurrencyInfo currency : currencies) {
                if (currency.getIso() != null && currency.getIso().equalsIgnoreCase(currencyIso)) {
                    return currency.getZones();
                }
            }
        }
        return null;
    }
}
