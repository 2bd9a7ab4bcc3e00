/*
 * Continuation for StatusFlowCollector.emit. On resume it stores the result and sets the sign bit
 * of suspendFlags to mark a resumed call. It then calls emit again with itself, so emit can
 * continue from the state saved here.
 */
package unnamed;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class EmitContinuation5 extends ContinuationImpl {
    public FlowCollector collector;
    public Object result;
    public final StatusFlowCollector flow;
    public int suspendFlags;

    public EmitContinuation5(StatusFlowCollector statusFlowCollector, Continuation continuation) {
        super(continuation);
        this.flow = statusFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
