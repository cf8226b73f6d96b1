package unnamed;

import java.util.ArrayList;

/**
 * Adds each consumed value to the list; values must be Country, or the cast throws
 * ClassCastException.
 */
public final class ListAddConsumer implements ItemConsumer {
    private final ArrayList list;

    private ListAddConsumer(ArrayList list) {
        this.list = list;
    }

    public static ItemConsumer of(ArrayList list) {
        return new ListAddConsumer(list);
    }

    @Override
    public void accept(Object value) {
        list.add((Country) value);
    }
}
