/*
 * Callback that receives a socket function name and its response.
 */
package unnamed;

public interface SocketResponseListener {
    void onSocketAbstractResponse(String function, SocketResponse status);
}
