/*
 * Describes one socket call: an action name, an optional payload, a listener for the reply, a mode
 * and a retry counter. getObject lazily builds the JSON payload and stamps it with a request id
 * that stays the same across calls and retries. Retry helpers track attempts and give a random
 * back-off delay. As a socket.io Ack, call reports an acknowledgement error carrying that same id.
 * Equality depends only on the action.
 */
package unnamed;

import io.socket.client.Ack;

import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketRequest implements Ack {

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Defaults to 0 unless set through the three-argument constructor or setMode.
     */
    private int mode = 0;

    private Object payload;
    private String action;
    private SocketResponseListener listener;
    private String requestId;
    /**
     * Raised only by setRetry; hasRetry and isOverRetry read it.
     */
    private int retryCount;

    public SocketRequest(Object object, String action, SocketResponseListener listener) {
        this.payload = object;
        this.action = action;
        this.listener = listener;
    }

    public SocketRequest(String action, SocketResponseListener listener) {
        this.action = action;
        this.listener = listener;
    }

    public SocketRequest(String action, int mode, SocketResponseListener listener) {
        this.action = action;
        this.mode = mode;
        this.listener = listener;
    }

    public String getAction() {
        return action;
    }

    /**
     * Adds the payload key in place, so a JSONObject passed to the constructor is modified. Any
     * other payload type fails the cast; the error is swallowed and the payload is returned
     * without an id.
     */
    public Object getObject() {
        if(payload == null){
            payload = new JSONObject();
        }
        try {
            if(TextUtils.isEmpty(requestId)){
                requestId = UUID.randomUUID().toString();
            }
            ((JSONObject) payload).put("x-request-id", requestId);
        } catch (Throwable ignored) {

        }

        return payload;
    }

    public void setRetry() {
        retryCount++;
    }

    public SocketResponseListener getListener() {
        return listener;
    }

    /**
     * Two requests with the same action are equal whatever their payload, listener or mode;
     * hashCode matches this rule.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof SocketRequest && action.equals(((SocketRequest) obj).getAction());
    }

    @Override
    public int hashCode() {
        return action.hashCode();
    }

    /**
     * True only when the count is exactly 2; a third setRetry makes it false again.
     */
    public boolean isOverRetry() {
        return retryCount == 2;
    }

    public boolean hasRetry() {
        return retryCount > 0;
    }

    /**
     * Math.random() lies in [0,1), so the sum lies in [3,8) and truncates to 3–7, giving 3000–7000
     * ms. For example, 0.9 gives 7.5, which becomes 7000.
     */
    public long getTimeRetry() {
        return ((int) ((3 + (Math.random() * 5)))) * 1000L;
    }

    /**
     * Ignores the ack arguments and builds an error object with the request id from getObject and
     * a fixed message. The id is null if getObject was never called.
     */
    @Override
    public void call(Object... args) {

        JSONObject object = new JSONObject();
        try {
            object.put("id", requestId);
            object.put("error", "Socket ack");
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
        SocketResponse.error(action, object);

    }
}
