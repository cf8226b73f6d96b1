package unnamed;

import com.google.gson.Gson;

/**
 * The "editProfile" reply: returnCode 200 with the stored avatar path.
 */
public class AvatarResult {
    private int returnCode;
    private String avatar;

    public static AvatarResult get(Object object) {
        return new Gson().fromJson(object.toString(), AvatarResult.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getAvatar() {
        return avatar;
    }
}
