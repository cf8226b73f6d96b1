/*
 * Holds configuration values parsed from JSON by the static get, where Gson fills fields by their
 * names and does not call the setters. Most members are plain getters and setters over those
 * fields. setDriverDeposit and setTransactionFee instead pull one boolean out of a nested
 * JsonObject. The nested Passenger and About classes carry sub-objects, and About holds one
 * AboutLink. A few boolean flags start true, so they stay true unless the data sets them.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class Config implements Serializable {
    private String name;
    private Limit arrive;
    private String fleetId;
    private String phone;
    private int googleAddress;
    private List<Currency> currencies;
    private String unitDistance;
    private boolean licensePlate;
    /**
     * Config has a no-argument constructor, so Gson runs these initializers. A JSON object that
     * omits carHailing, standInQueue or editAvatar therefore leaves that flag true, while every
     * other boolean field starts false.
     */
    private boolean carHailing = true;
    private String maskedPhoneNumber;
    private boolean standInQueue = true;
    private boolean hardwareMeter;
    private boolean editAvatar = true;
    private int multipleOptions;
    private boolean showPromo;
    private boolean driverSettlement;
    private boolean driverDeposit;
    private boolean format24Hour;
    private boolean showEnterCard;
    private boolean documentMenu;
    private double driverAppAlert;
    private boolean enableTransactionFee;
    private boolean switchMap;
    private List<PaymentMethod> paymentClearanceHouses;
    private boolean multiGateway;
    private String publicKey;
    private String publicKeyQUp;
    private About about;
    private Passenger passenger;

    public boolean isDocumentMenu() {
        return documentMenu;
    }

    public void setDocumentMenu(boolean documentMenu) {
        this.documentMenu = documentMenu;
    }

    public Passenger getPassenger() {
        return passenger;
    }

    public void setPassenger(Passenger passenger) {
        this.passenger = passenger;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing Config; its one integer is
     * read from the drvRating key.
     */
    public class Passenger implements Serializable {
        int drvRating;

        public int getDrvRating() {
            return drvRating;
        }

        public void setDrvRating(int drvRating) {
            this.drvRating = drvRating;
        }
    }

    public class About implements Serializable {
        public AboutLink drvApp;

        public AboutLink getDrvApp() {
            return drvApp;
        }

        public void setDrvApp(AboutLink drvApp) {
            this.drvApp = drvApp;
        }

        /**
         * Gson fills these fields from keys that match the field names exactly, so the flag comes
         * from the key isDefaultContent, not defaultContent.
         */
        public class AboutLink implements Serializable {
            private String url;
            private boolean isDefaultContent;

            public boolean isDefaultContent() {
                return isDefaultContent;
            }

            public String getUrl() {
                return url;
            }

            public void setDefaultContent(boolean defaultContent) {
                isDefaultContent = defaultContent;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

    public About getAbout() {
        return about;
    }

    /**
     * Parses sData with a fresh default Gson. Null or empty input gives null, and malformed JSON
     * throws JsonSyntaxException.
     */
    public static Config get(String sData) {
        return new Gson().fromJson(sData, Config.class);
    }

    public boolean isShowPromo() {
        return showPromo;
    }

    public void setShowPromo(boolean showPromo) {
        this.showPromo = showPromo;
    }

    public boolean isDriverDeposit() {
        return driverDeposit;
    }

    /**
     * Reads only the enable member, so {"enable":true} sets the flag. The object must contain
     * enable; otherwise json.get returns null and getAsBoolean throws NullPointerException.
     */
    public void setDriverDeposit(JsonObject json) {
        this.driverDeposit = json.get("enable").getAsBoolean();
    }

    public boolean isEnableTransactionFee() {
        return enableTransactionFee;
    }

    public boolean isDriverSettlement() {
        return driverSettlement;
    }

    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }
    public int getGoogleAddress() {
        return googleAddress;
    }

    public Limit getArrive() {
        return arrive;
    }

    public boolean isLicensePlate() {
        return licensePlate;
    }

    /**
     * Gson fills this list from the currencies key, because it matches field names and not this
     * getter's name.
     */
    public List<Currency> getCurrency() {
        return currencies;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnitDistance() {
        return unitDistance;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getDriverAppAlert() {
        return driverAppAlert;
    }

    public String getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(String maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    public boolean isCarHailing() {
        return carHailing;
    }

    public boolean isStandInQueue() {
        return standInQueue;
    }

    public boolean isHardwareMeter() {
        return hardwareMeter;
    }

    public boolean isEditAvatar() {
        return editAvatar;
    }

    public int getMultipleOptions() {
        return multipleOptions;
    }

    public boolean isFormat24Hour() {
        return format24Hour;
    }

    public boolean isShowEnterCard() {
        return showEnterCard;
    }

    /**
     * The flag is false when json has no transactionFee key; otherwise the nested enable value
     * decides. So {"transactionFee":{"enable":true}} gives true and {} gives false, while a
     * transactionFee object without enable throws NullPointerException.
     */
    public void setTransactionFee(JsonObject json) {
        this.enableTransactionFee = json.has("transactionFee") && json.getAsJsonObject("transactionFee").get("enable").getAsBoolean();
    }

    public boolean isSwitchMap() {
        return switchMap;
    }

    public void setSwitchMap(boolean switchMap) {
        this.switchMap = switchMap;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPublicKeyQUp() {
        return publicKeyQUp;
    }

    public void setPublicKeyQUp(String publicKeyQUp) {
        this.publicKeyQUp = publicKeyQUp;
    }

    public boolean isMultiGateway() {
        return multiGateway;
    }
}
