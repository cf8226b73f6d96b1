/*
 * Wraps one integer action value, set at construction and only read afterwards.
 */
package unnamed;

public class ActionCode {
    private int action;
    public ActionCode(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
