package unnamed;

/**
 * What a socket request hands back to its listener: either the server's reply (the first argument
 * of the same-named event, a JSONObject, JSONArray, number or string) or a failure with its
 * reason. A failed response has no model.
 */
public class SocketResponse {
    private final boolean success;
    private final Object model;
    private final String action;
    private final Object error;

    private SocketResponse(boolean success, Object model, String action, Object error) {
        this.success = success;
        this.model = model;
        this.action = action;
        this.error = error;
    }

    public static SocketResponse success(Object model) {
        return new SocketResponse(true, model, null, null);
    }

    /**
     * error is the reason: a message, the error object the socket gave, or a Throwable.
     */
    public static SocketResponse error(String action, Object error) {
        return new SocketResponse(false, null, action, error);
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getModel() {
        return model;
    }

    @Override
    public String toString() {
        return success ? "SocketResponse{model=" + model + "}"
                : "SocketResponse{action=" + action + ", error=" + error + "}";
    }
}
