/*
 * Iterable whose kind c picks the source: 0 walks an array, 1 invokes a function on every
 * iterator() call and wraps the iterator it returns, and any other kind delegates to a Sequence.
 */
package unnamed;
import kotlin.sequences.Sequence;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.ArrayIteratorKt;

import kotlin.jvm.functions.Function0;
import java.util.Iterator;

public final class qa implements Iterable, KMappedMarker {
    public final int c;
    public final Object A;
    public qa(Object source, int kind) { this.c = kind; this.A = source; }
    @Override public Iterator iterator() {
        switch (c) {
            case 0: return ArrayIteratorKt.iterator((Object[]) A);
            case 1: return new lc0((Iterator) ((Function0) A).invoke());
            default: return ((Sequence) A).iterator();
        }
    }
}
