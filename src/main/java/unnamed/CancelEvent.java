package unnamed;

/**
 * The reply to the driver's own cancel request; the object is the server's return code (1
 * cancelled, 2 deleted as by the customer, 3 too late to cancel).
 */
public class CancelEvent {
    private Object object;

    public CancelEvent(int returnCode) {
        this.object = returnCode;
    }

    public Object getObject() {
        return object;
    }
}
