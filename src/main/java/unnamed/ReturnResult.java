package unnamed;

import com.google.gson.Gson;

/**
 * The reply to accepting an offer: returnCode 1 accepted, 2 the job changed or another driver took
 * it, 3 and 4 the offer timed out; start tells whether an accepted reservation starts at once.
 */
public class ReturnResult {
    private int returnCode;
    private boolean start;

    public static ReturnResult get(Object object) {
        return new Gson().fromJson(object.toString(), ReturnResult.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public boolean isStart() {
        return start;
    }
}
