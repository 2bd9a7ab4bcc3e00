/*
 * Holds the state of a suspended FlowOperator.collect call: the resume label, the latest result
 * and a collector state. When resumed, it re-enters collect with itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class SuspendContinuation2 extends ContinuationImpl {
    public CollectorState state;
    public int label;
    public Object result;
    public final FlowOperator owner;

    public SuspendContinuation2(FlowOperator value, Continuation completion) {
        super(completion);
        this.owner = value;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Setting the sign bit flags the label as a resume while the lower bits keep the
        // suspension point.
        this.label |= Integer.MIN_VALUE;
        return owner.collect(null, this);
    }
}
