package unnamed;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Adds each consumed value to the list; values must be Country, or the cast throws
 * ClassCastException.
 */
public final class ListAddConsumer implements Consumer {
    private final ArrayList list;

    private ListAddConsumer(ArrayList list) {
        this.list = list;
    }

    public static Consumer of(ArrayList list) {
        return new ListAddConsumer(list);
    }

    @Override
    public void accept(Object value) {
        list.add((Country) value);
    }
}
