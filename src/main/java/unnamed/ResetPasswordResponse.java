package unnamed;

/**
 * The REST resetPassword reply: returnCode 1 the new password was sent, -1 the number is unknown,
 * 0 the server failed.
 */
public class ResetPasswordResponse {
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }
}
