/*
 * Holds the driver's account data with no logic of its own. Each field has a getter and a setter
 * except agreement, which has only a getter, so nothing in this class can change it once the
 * object exists. Until set, the string and object fields are null and agreement is false.
 */
package unnamed;

/**
 * The signed-in driver, as the "register" and "getDriverInfo" replies give it and as the User
 * table keeps it.
 */
public class UserInfo {
    /**
     * Getters return these values as stored, null included, so callers must check them.
     */
    private String userId;
    private String firstName;
    private String lastName;
    private String userName;
    private String email;
    private String password;
    private String avatar;
    private String deviceToken;
    private String fleetId;
    /**
     * Getters return the same nested instance, not a copy, so changing it through a getter changes
     * this UserInfo as well.
     */
    private PhoneFormat phoneFormat;
    private DriverProfile driverInfo;
    /**
     * An unset value reads as false, the same as not accepted.
     */
    private boolean agreement;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public PhoneFormat getPhoneFormat() {
        return phoneFormat;
    }

    public void setPhoneFormat(PhoneFormat phoneFormat) {
        this.phoneFormat = phoneFormat;
    }

    public DriverProfile getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(DriverProfile driverInfo) {
        this.driverInfo = driverInfo;
    }

    /**
     * Whether the driver has accepted the licence agreement.
     */
    public boolean isAgreement() {
        return agreement;
    }
}
