package unnamed;

import com.google.gson.Gson;

/**
 * The "pickup" reply: returnCode 1 when the passenger is on board, for bookId.
 */
public class PickUpResult {
    private int returnCode;
    private String bookId;

    public static PickUpResult get(Object object) {
        return new Gson().fromJson(object.toString(), PickUpResult.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getBookId() {
        return bookId;
    }
}
