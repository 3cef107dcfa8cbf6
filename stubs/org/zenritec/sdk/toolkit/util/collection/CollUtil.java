// Stand-in for the maker's collection helper (not served by any registry).
package org.zenritec.sdk.toolkit.util.collection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public final class CollUtil {

    private CollUtil() {
    }

    public static <K, V> ConcurrentHashMap<K, V> concurrentMap() {
        return new ConcurrentHashMap<>();
    }

    public static <K, V> ConcurrentHashMap<K, V> concurrentMap(int initialCapacity) {
        return new ConcurrentHashMap<>(initialCapacity);
    }

    public static <E> Set<E> set() {
        return new HashSet<>();
    }

    public static <E> Set<E> linkedSet() {
        return new LinkedHashSet<>();
    }

    public static <E> Set<E> concurrentSkipSet() {
        return new ConcurrentSkipListSet<>();
    }

    public static <E> Set<E> unmodifiableSet(Collection<? extends E> collection) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(collection));
    }

    public static boolean isEmptyColl(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
