/*
 * Holds one payment method's settings for Gson to fill and for Java serialization; it carries no
 * logic, only getters and setters over the fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment method of the fleet (type "credit", "cash", "fleetCard", "B2BTerminal", "QRCode" or
 * "ApplePay") and what the card form asks for with it.
 */
public class PaymentMethod implements Serializable {
    private String type;
    private String gateway;
    /**
     * Gson maps this field to the JSON key isActive instead of its field name, active.
     */
    @SerializedName("isActive")
    private boolean active;
    /**
     * Flags the JSON leaves out keep Java's default of false.
     */
    private boolean requireEmail;
    private boolean requireName;
    private boolean zipCodeShow;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRequireEmail() {
        return requireEmail;
    }

    public void setRequireEmail(boolean requireEmail) {
        this.requireEmail = requireEmail;
    }

    public boolean isRequireName() {
        return requireName;
    }

    public void setRequireName(boolean requireName) {
        this.requireName = requireName;
    }

    public boolean isZipCodeShow() {
        return zipCodeShow;
    }

    /**
     * Writes zipCodeShow despite its shorter name; it is the setter that pairs with isZipCodeShow.
     */
    public void setZipCode(boolean zipCodeShow) {
        this.zipCodeShow = zipCodeShow;
    }
}
