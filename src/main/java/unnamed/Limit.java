/*
 * Pairs an integer value with an isLimited flag; the no-argument constructor leaves them at 0 and
 * false until a setter or deserialization fills them.
 */
package unnamed;

import java.io.Serializable;

public class Limit implements Serializable {
    private int value;
    private boolean isLimited;

    public Limit(int value, boolean isLimited) {
        this.value = value;
        this.isLimited = isLimited;
    }

    public Limit() {
        super();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isLimited() {
        return isLimited;
    }

    public void setIsLimited(boolean limited) {
        isLimited = limited;
    }
}
