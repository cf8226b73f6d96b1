package unnamed;

import com.google.gson.Gson;

/**
 * The "getFleetFareForHW" reply for meter trips: returnCode 1 with the receipt in data.
 */
public class FareResponse {
    private int returnCode;
    private Receipt data;

    public static FareResponse get(Object object) {
        return new Gson().fromJson(object.toString(), FareResponse.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public Receipt getData() {
        return data;
    }
}
