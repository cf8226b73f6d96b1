/*
 * Describes a stored payment card together with the action requested on it, and defines the card
 * type and action codes. isCrossZone decides whether equals and hashCode use crossToken or
 * localToken, so these three methods must stay in step. The remaining members are plain getters
 * and setters.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

public class PaymentCard implements Serializable {
    private String cardHolder;
    private String cardMask;
    private String expiredDate;
    private String postalCode;

    /**
     * Card type codes held in type. They are plain ints, so setType accepts any value, including
     * ones outside 0 to 5.
     */
    public static final int CASH = 2;
    public static final int CORPORATE = 1;
    public static final int PERSONAL = 0;
    public static final int DIRECT_BILLING = 3;
    public static final int FLEET_CARD = 4;
    public static final int PRE_PAID = 5;


    /**
     * Action codes held in action. Because ACTION_ADD is 0, a card made with the no-argument
     * constructor reports ACTION_ADD until setAction runs.
     */
    public static final int ACTION_ADD = 0;
    public static final int ACTION_UPDATE = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_DEFAULT = 3;
    public static final int ACTION_CANCEL = -1;

    private boolean isDefaultCard;
    private boolean isCrossZone;
    private String crossToken;
    private String localFleetId;
    private String localToken;
    private String qrcodeImageUrl;
    private String cardType;
    private String privateKeys;
    private String gateway;

    private String clientId;
    private String chargeCode;
    private String cvv;
    private int action;
    private int type = PERSONAL;
    /**
     * Exposed as getId and setId, while any field-based JSON mapping uses the key _id.
     */
    private String _id;

    public PaymentCard() {
    }

    /**
     * Stores the card mask and the action to perform on the card.
     */
    public PaymentCard(String cardMask, int action){
        this.cardMask = cardMask;
        this.action = action;
    }

    public boolean isDefault() {
        return isDefaultCard;
    }

    /**
     * isDefaultCard plays no part in equals, so a default card and a non-default card with the
     * same token are equal.
     */
    public void setDefault(boolean aDefault) {
        isDefaultCard = aDefault;
    }

    /**
     * True when the flag is set or crossToken is non-empty, and TextUtils.isEmpty treats null and
     * "" alike. A false flag with crossToken "t1" gives true; a false flag with a null crossToken
     * gives false.
     */
    public boolean isCrossZone() {
        return isCrossZone || !TextUtils.isEmpty(crossToken);
    }

    public void setCrossZone(boolean crossZone) {
        isCrossZone = crossZone;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getQrcodeImageUrl() {
        return qrcodeImageUrl;
    }

    public void setQrcodeImageUrl(String qrcodeImageUrl) {
        this.qrcodeImageUrl = qrcodeImageUrl;
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public String getCrossToken() {
        return crossToken;
    }

    /**
     * Changing crossToken can flip isCrossZone and so change the token that equals and hashCode
     * use; don't change tokens on a card held in a hash-based collection.
     */
    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public String getLocalFleetId() {
        return localFleetId;
    }

    public void setLocalFleetId(String localFleetId) {
        this.localFleetId = localFleetId;
    }

    public String getLocalToken() {
        return localToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPrivateKeys() {
        return privateKeys;
    }

    public void setPrivateKeys(String privateKeys) {
        this.privateKeys = privateKeys;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares localToken for local cards and crossToken for cross-zone cards; cards of
        // different modes are never equal. Null tokens are handled, and hashCode matches.
        if (obj instanceof PaymentCard) {
            if (this.isCrossZone() != ((PaymentCard) obj).isCrossZone()) {
                return false;
            }
            if (!this.isCrossZone()) {
                return TextUtils.equals(this.localToken, ((PaymentCard) obj).getLocalToken());
            } else {
                return TextUtils.equals(this.crossToken, ((PaymentCard) obj).getCrossToken());
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Chooses the token through isCrossZone exactly as equals does, and a card whose chosen
        // token is null hashes to 0.
        String token = isCrossZone() ? crossToken : localToken;
        return token == null ? 0 : token.hashCode();
    }


}
