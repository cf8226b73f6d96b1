/*
 * Carries a socket status with either a string payload or an int action; fields a constructor does
 * not set stay null or 0.
 */
package unnamed;

public class SocketMessage {
    public String status;
    public String data;
    public int action;

    public SocketMessage(String status) {
        this.status = status;
    }

    public SocketMessage(String status, String data) {
        this.status = status;
        this.data = data;
    }

    public SocketMessage(String status, int action) {
        this.status = status;
        this.action = action;
    }

}
