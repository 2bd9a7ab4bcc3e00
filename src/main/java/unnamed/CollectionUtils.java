/*
 * Collection helpers the app calls from Java and Kotlin: reading elements, copying, joining,
 * combining and sorting lists and sets. They hand on to the Kotlin standard library; several
 * names stand for one operation, as the callers spell them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> T first(Iterable<? extends T> items) {
        return CollectionsKt.first(items);
    }

    public static <T> T firstOf(Iterable<? extends T> items) {
        return first(items);
    }

    public static <T> T firstElement(Iterable<? extends T> items) {
        return first(items);
    }

    public static <T> T firstOrNull(Iterable<? extends T> items) {
        return CollectionsKt.firstOrNull(items);
    }

    public static <T> T last(Iterable<? extends T> items) {
        return CollectionsKt.last(items);
    }

    public static <T> T lastOf(List<? extends T> items) {
        return CollectionsKt.last(items);
    }

    public static <T> T getOrNull(int index, List<? extends T> items) {
        return CollectionsKt.getOrNull(items, index);
    }

    public static <T> T elementAt(int index, Iterable<? extends T> items) {
        return CollectionsKt.elementAt(items, index);
    }

    public static boolean contains(Iterable<?> items, Object element) {
        return CollectionsKt.contains((Iterable<Object>) items, element);
    }

    /** The size of a collection, or 10 for an iterable of unknown size (a starting capacity). */
    public static int collectionSizeOrDefault(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }

    public static int collectionSizeOf(Iterable<?> items) {
        return collectionSizeOrDefault(items);
    }

    /** The position in the underlying list of a list iterator that starts at index of the reversed list. */
    public static int reverseIteratorIndex(int index, List<?> reversed) {
        int size = reversed.size();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Position index " + index + " must be in range [0, " + size + "].");
        }
        return size - index;
    }

    public static <T> List<T> toList(Iterable<? extends T> items) {
        return CollectionsKt.toList(items);
    }

    public static <T> List<T> toSnapshotList(Iterable<? extends T> items) {
        return toList(items);
    }

    public static <T> List<T> snapshot(Iterable<? extends T> items) {
        return toList(items);
    }

    public static <T> List<T> copyOf(Iterable<? extends T> items) {
        return toList(items);
    }

    public static <T> List<T> listOf(T[] items) {
        return ArraysKt.asList(items);
    }

    public static <T> List<T> asList(T[] items) {
        return ArraysKt.asList(items);
    }

    public static <T> List<T> take(int count, Iterable<? extends T> items) {
        return CollectionsKt.take(items, count);
    }

    public static <T> List<T> drop(int count, Iterable<? extends T> items) {
        return CollectionsKt.drop(items, count);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> items) {
        return CollectionsKt.toSet(items);
    }

    public static <T> Set<T> toMutableSet(Iterable<? extends T> items) {
        return CollectionsKt.toMutableSet(items);
    }

    public static <T> Set<T> copyToSet(Iterable<? extends T> items) {
        return new LinkedHashSet<>(CollectionsKt.toList(items));
    }

    public static int[] toIntArray(Collection<Integer> items) {
        return CollectionsKt.toIntArray(items);
    }

    public static <T> ArrayList<T> plus(Collection<? extends T> items, Iterable<? extends T> more) {
        ArrayList<T> result = new ArrayList<>(items);
        CollectionsKt.addAll(result, more);
        return result;
    }

    public static <T> ArrayList<T> plus(Collection<? extends T> items, T element) {
        ArrayList<T> result = new ArrayList<>(items.size() + 1);
        result.addAll(items);
        result.add(element);
        return result;
    }

    public static <T> ArrayList<T> plusAll(Collection<? extends T> items, Iterable<? extends T> more) {
        return plus(items, more);
    }

    /** The first list followed by the items of the second that it does not already hold. */
    public static <T> ArrayList<T> mergeDistinct(Collection<? extends T> items, Iterable<? extends T> more) {
        ArrayList<T> result = new ArrayList<>(items);
        for (T item : more) {
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static <T, R> ArrayList<Pair<T, R>> zip(Iterable<? extends T> first, Iterable<? extends R> second) {
        return new ArrayList<>(CollectionsKt.zip(first, second));
    }

    public static <T> List<T> sortedWith(Iterable<? extends T> items, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    /** Joins the items; a null separator, prefix or postfix stands for ", ", "" and "". */
    public static <T> String joinToString(Iterable<? extends T> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ? extends CharSequence> transform, int defaults) {
        return CollectionsKt.joinToString(items, separator != null ? separator : ", ", prefix != null ? prefix : "",
                postfix != null ? postfix : "", -1, "...", transform);
    }

    public static <T> String join(Iterable<? extends T> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ? extends CharSequence> transform, int defaults) {
        return joinToString(items, separator, prefix, postfix, transform, defaults);
    }
}
