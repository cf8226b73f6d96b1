/*
 * Serializable read-only holder of a currency's ISO code, symbol and zones, each zone with an id
 * and a name; neither class has setters.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class CurrencyInfo implements Serializable {

    private String iso;
    private String symbol;
    private List<CurrencyZone> zones;

    public String getIso() {
        return iso;
    }

    public String getSymbol() {
        return symbol;
    }

    public List<CurrencyZone> getZones() {
        return zones;
    }

    /**
     * Non-static inner class, so each zone keeps a reference to its enclosing CurrencyInfo, and
     * serializing a zone serializes that CurrencyInfo too.
     */
    public class CurrencyZone implements Serializable {

        private String id;
        private String zoneName;

        public String getId() {
            return id;
        }

        public String getZoneName() {
            return zoneName;
        }

    }

}
