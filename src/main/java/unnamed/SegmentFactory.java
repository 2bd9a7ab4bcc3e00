/*
 * Shared function object that makes a new PermitSegment from a numeric id and the preceding
 * segment.
 */
package unnamed;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function2;

public final class SegmentFactory extends FunctionReferenceImpl implements Function2 {
    public static final SegmentFactory INSTANCE = new SegmentFactory(2, Defaults.class, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The id arrives boxed as any Number and is converted to long; the second argument is the
        // preceding segment.
        long longValue = ((Number) obj).longValue();
        PermitSegment previous = (PermitSegment) obj2;
        int size = Defaults.SIZE;
        return new PermitSegment(longValue, previous, 0);
    }

    public SegmentFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
