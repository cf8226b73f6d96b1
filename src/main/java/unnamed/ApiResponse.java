package unnamed;

import java.io.Serializable;

/**
 * Base of the map and place replies. status carries the provider's status text ("OK",
 * "ZERO_RESULTS", "REQUEST_DENIED", ...). Serializable because SearchDetailResult travels in an
 * Intent.
 */
public class ApiResponse implements Serializable {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
