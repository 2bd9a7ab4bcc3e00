/*
 * Holds the suspended state of SharedFlowCollector.emit. When resumed, it stores the result, sets
 * label's sign bit and calls emit again with itself, so emit can pick up from the step it stopped
 * at.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class EmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final SharedFlowCollector collector;

    public EmitContinuation(SharedFlowCollector sharedFlowCollector, Continuation continuation) {
        super(continuation);
        this.collector = sharedFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // marks this continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
