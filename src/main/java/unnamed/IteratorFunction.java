/*
 * Function-reference object for Sequence.iterator(): INSTANCE carries the owner
 * class, name and JVM signature. invoke null-checks and casts its one argument and returns its
 * iterator, the same work as kind 24 in NoteDatabaseFunction.
 */
package unnamed;
import kotlin.sequences.Sequence;
import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.jvm.functions.Function1;
public final class IteratorFunction extends FunctionReferenceImpl implements Function1 {
    public static final IteratorFunction INSTANCE = new IteratorFunction(1, Sequence.class, "iterator", "iterator()Ljava/util/Iterator;", 0);

    public IteratorFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(final Object p0) {
        Sequence iterable = (Sequence) p0;
        iterable.getClass();
        return iterable.iterator();
    }
}
