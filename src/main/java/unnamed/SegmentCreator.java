/*
 * Function reference that builds the next PermitSegment in a chain from a segment id and the
 * previous segment. invoke unboxes the id from any Number and always passes 0 as the third
 * constructor argument.
 */
package unnamed;
import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.jvm.functions.Function2;
public final class SegmentCreator extends FunctionReferenceImpl implements Function2 {
    public static final SegmentCreator CREATOR = new SegmentCreator(2, Defaults.class,
            "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SegmentCreator(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        long longValue = ((Number) obj).longValue();
        PermitSegment previous = (PermitSegment) obj2;
        // The value read here is not used to build the segment.
        int segmentSize = Defaults.segmentSize;
        return new PermitSegment(longValue, previous, 0);
    }
}
