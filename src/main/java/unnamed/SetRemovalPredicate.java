package unnamed;

import java.util.Set;

/**
 * Removes each item from the shared set as it is tested, so an item matches only once.
 */
public final class SetRemovalPredicate implements ItemFilter {

    private final Set items;

    private SetRemovalPredicate(final Set items) {
        this.items = items;
    }

    public static ItemFilter create(final Set items) {
        return new SetRemovalPredicate(items);
    }

    @Override
    public boolean test(final Object o) {
        // Fails with ClassCastException for anything that is not a SocketRequest.
        final SocketRequest socketRequest = (SocketRequest) o;
        return this.items.remove(socketRequest);
    }
}
