/*
 * A reactive predicate that lets an item through only if it is in the shared set, removing it in
 * the same step, so each stored request passes once.
 */
package unnamed;

import io.reactivex.functions.Predicate;

import java.util.Set;

final class RemovePredicate implements Predicate {
    private final Set<SocketRequest> items;

    private RemovePredicate(Set<SocketRequest> items) {
        this.items = items;
    }

    static Predicate create(Set<SocketRequest> items) {
        return new RemovePredicate(items);
    }

    @Override
    public boolean test(Object item) {
        return items.remove(item);
    }

}
