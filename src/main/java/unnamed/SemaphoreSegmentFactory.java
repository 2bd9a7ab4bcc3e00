/*
 * Acts as a two-argument function reference to SemaphoreSegments.createSegment, building a new
 * SemaphoreSegment from an id and the previous segment.
 */
package unnamed;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class SemaphoreSegmentFactory extends FunctionReferenceImpl implements Function2 {
    public static final SemaphoreSegmentFactory INSTANCE = new SemaphoreSegmentFactory(2, SemaphoreSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SemaphoreSegmentFactory(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override // unnamed.Function2
    public final Object invoke(Object o, Object o1) {
        // The id arrives boxed as any Number and is read as a long. The new segment links to prev
        // and receives 0 as its third argument.
        long id = ((Number) o).longValue();
        SemaphoreSegment prev = (SemaphoreSegment) o1;
        int segmentSize = SemaphoreSegments.SEGMENT_SIZE;
        return new SemaphoreSegment(id, prev, 0);
    }
}
