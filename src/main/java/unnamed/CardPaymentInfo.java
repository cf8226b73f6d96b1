package unnamed;

import java.io.Serializable;

/**
 * Where a new card is registered when the fleet has several gateways: the gateway, its Stripe key
 * and the zone. Serializable, as it is handed to the card input screen.
 */
public class CardPaymentInfo implements Serializable {
    private String gateway;
    private String stripe;
    private String zoneId;

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getStripe() {
        return stripe;
    }

    public void setStripe(String stripe) {
        this.stripe = stripe;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
