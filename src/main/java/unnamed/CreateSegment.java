/*
 * Two-argument function reference to ChannelSegments.createSegment: invoke turns a numeric id and
 * a previous segment into a new ChannelSegment linked to that previous one.
 */
package unnamed;
import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.jvm.functions.Function2;
import java.util.Objects;

public final class CreateSegment
        extends FunctionReferenceImpl implements Function2 {

    public static final CreateSegment CREATE_SEGMENT
            = new CreateSegment(
            2,
            ChannelSegments.class,
            "createSegment",
            "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)"
                    + "Lkotlinx/coroutines/channels/ChannelSegment;",
            1
    );

    public CreateSegment(
            int arity,
            Class<?> ownerClass,
            String functionName,
            String signature,
            int referenceKind
    ) {
        super(
                arity,
                ownerClass,
                functionName,
                signature,
                referenceKind
        );
    }

    @Override
    public final Object invoke(Object id, Object previous) {
        // The id arrives boxed and is unboxed as a long, so any Number subclass is accepted.
        long segmentId = ((Number) id).longValue();
        ChannelSegment prev = (ChannelSegment) previous;
        ChannelSegment nullSegment = ChannelSegments.NULL_SEGMENT;

        return new ChannelSegment(
                segmentId,
                prev,
                Objects.requireNonNull(prev.channel),
                0
        );
    }
}
