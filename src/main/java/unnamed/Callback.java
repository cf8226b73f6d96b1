/*
 * Parameterless callback; SocketFragment.runAsync invokes it once per scheduled run.
 */
package unnamed;

public interface Callback {
    void call();
}
