/*
 * RxJava predicate that passes a SocketRequest only when it was in the given set, removing it
 * there, so each member passes once; any other item type throws ClassCastException.
 */
package unnamed;

import io.reactivex.functions.Predicate;

import java.util.Set;

public final class SetRemovalPredicate implements Predicate {

    private final Set items;

    private SetRemovalPredicate(final Set items) {
        this.items = items;
    }

    public static Predicate create(final Set items) {
        return new SetRemovalPredicate(items);
    }

    @Override
    public boolean test(final Object o) {
        final SocketRequest socketRequest = (SocketRequest) o;
        return this.items.remove(socketRequest);
    }
}
