/*
 * Callback that receives one string of incoming data per call.
 */
package unnamed;

public interface DataReceiver {
    void onReceiveData(String data);
}
