package unnamed;

/**
 * The REST checkFleetCode reply: returnCode 200 when the fleet code exists, whether the fleet is
 * active, how drivers sign in (regBy 1 = user name) and whether a password and SMS verification
 * are required.
 */
public class FleetCodeResponse {
    private int returnCode;
    private boolean active;
    private boolean password;
    private boolean smsVerifyDriver;
    private int regBy;

    public int getReturnCode() {
        return returnCode;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isSmsVerifyDriver() {
        return smsVerifyDriver;
    }

    public int getRegBy() {
        return regBy;
    }
}
