package unnamed;

/**
 * A swiped card: the raw tracks and what was read from them; fields a track did not carry are
 * null.
 */
public class CardData {
    private final String track1;
    private final String track2;
    private final String cardNumber;
    private final String cardHolder;
    /** As on the stripe: YYMM. */
    private final String expiry;

    CardData(String track1, String track2, String cardNumber, String cardHolder, String expiry) {
        this.track1 = track1;
        this.track2 = track2;
        this.cardNumber = cardNumber;
        this.cardHolder = cardHolder;
        this.expiry = expiry;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public String getExpiry() {
        return expiry;
    }

    public boolean isValid() {
        return cardNumber != null;
    }
}
