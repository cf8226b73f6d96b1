package unnamed;

import com.google.gson.Gson;

import java.util.List;

/**
 * The "getListCard" reply: the driver's stored cards and, for fleets with several gateways, the
 * gateway (payment), the Stripe key and the zone a new card is added for.
 */
public class CardListResponse {
    private List<PaymentCard> cards;
    private String payment;
    private String stripe;
    private String zoneId;

    public static CardListResponse get(Object object) {
        return new Gson().fromJson(object.toString(), CardListResponse.class);
    }

    public List<PaymentCard> getCards() {
        return cards;
    }

    public String getPayment() {
        return payment;
    }

    public String getStripe() {
        return stripe;
    }

    public String getZoneId() {
        return zoneId;
    }
}
