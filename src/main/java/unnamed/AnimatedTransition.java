/*
 * Flow stage that applies a transition to an upstream flow, named by from, whose collection may
 * switch coroutine contexts. collect picks the cheapest route: when capacity is -3 and the merged
 * context equals the collector's context, it runs startTransition directly. When only the dispatcher
 * matches, it runs startTransition under the merged context through ContextSwitch. Otherwise it
 * falls back to the buffered path in BufferedFlow. collectTo feeds a channel producer through
 * startTransition, and subclasses supply startTransition.
 */
package unnamed;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;

public abstract class AnimatedTransition extends BufferedFlow {

    public final Flow from;

    public AnimatedTransition(Flow from, ExecutionContext context, int capacity, BufferOverflow onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        this.from = from;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object m;
        FlowCollector flowEmitter;
        if (this.capacity == -3) {
            ExecutionContext context = continuation.getContext();
            ExecutionContext ownContext = this.flowContext;
            ExecutionContext newContext;
            // The fold result decides how the flow's own context merges with the caller's: plain
            // plus when it is false, ContextMerger.combine otherwise.
            if (!(Boolean) ownContext.fold(Boolean.FALSE, new FoldOperation(4))) {
                newContext = context.plus(ownContext);
            } else {
                newContext = ContextMerger.combine(context, ownContext, false);
            }
            // An unchanged context needs no dispatch or buffering, so values go straight to the
            // collector.
            if (Intrinsics.areEqual(newContext, context)) {
                m = startTransition(flowCollector, continuation);
                if (m == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return m;
                }
                return Unit.INSTANCE;
            }
            ContinuationInterceptor.Key key = ContinuationInterceptor.Key;
            // With the same dispatcher no dispatch is needed. The collector is wrapped in a
            // StatusFlowCollector unless it is already an adapter or a checked collector.
            if (Intrinsics.areEqual(newContext.get(key), context.get(key))) {
                if ((flowCollector instanceof FlowEmitterAdapter) || (flowCollector instanceof CheckedCollector)) {
                    flowEmitter = flowCollector;
                } else {
                    flowEmitter = new StatusFlowCollector(flowCollector, continuation.getContext());
                }
                m = ContextSwitch.run(newContext, flowEmitter, ActiveChecks.threadState(newContext), new ReconnectTask(this, null, 8), continuation);
                if (m == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return m;
                }
                return Unit.INSTANCE;
            }
        }
        // Reached when capacity is not -3, or when the dispatcher would change.
        m = super.collect(flowCollector, continuation);
        if (m == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return m;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object collectTo(ChannelProducer channelOrTrackerFlow, Continuation continuation) {
        Object emit = startTransition(new FlowEmitterAdapter(channelOrTrackerFlow), continuation);
        if (emit == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return emit;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final String toString() {
        // Renders as the upstream flow, an arrow, then the buffer description from the superclass.
        StringBuilder sb = new StringBuilder();
        sb.append(this.from);
        sb.append(" -> ");
        sb.append(super.toString());
        return sb.toString();
    }

    public abstract Object startTransition(FlowCollector collector, Continuation continuation);
}
