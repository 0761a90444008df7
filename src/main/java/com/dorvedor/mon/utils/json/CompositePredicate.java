/*
 * Combines several predicates into one that holds only when each of them holds, testing them in
 * the order given and stopping at the first that fails; with no predicates, test always returns
 * true.
 */
package com.dorvedor.mon.utils.json;

import java.util.Arrays;
import java.util.function.Predicate;

public final class CompositePredicate<T> implements Predicate<T> {

    private final Iterable<? extends Predicate<? super T>> predicates;

    @SafeVarargs
    public CompositePredicate(Predicate<? super T>... predicates) {
        this(Arrays.asList(predicates));
    }

    private CompositePredicate(final Iterable<? extends Predicate<? super T>> predicates) {
        this.predicates = predicates;
    }

    @Override
    public boolean test(T t) {
        for (final Predicate<? super T> predicate : predicates) {
            if (!predicate.test(t)) {
                return false;
            }
        }
        return true;
    }
}
