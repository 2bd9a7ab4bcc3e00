/*
 * Abstract channel-backed flow whose subclasses supply collectInternal. When capacity is -3,
 * collect tries to skip the channel. If the merged context equals the caller's, collectInternal
 * runs in place. If only non-dispatcher elements differ, it runs undispatched in the merged
 * context. Otherwise collection goes through the superclass's buffered path. collectChannel feeds
 * collectInternal into a channel through a CollectorAdapter.
 */
package unnamed;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

public abstract class TransformingFlow extends BufferedChannelFlow {
    public final Flow transformer;

    public TransformingFlow(Flow transformer, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        this.transformer = transformer;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        if (this.capacity == -3) {
            CoroutineContext currentContext = continuation.getContext();

            // If folding the flow's context with ElementFolder.DEFAULT gives false, a plain plus
            // is enough. Otherwise the two contexts go through ContextMerging.
            CoroutineContext plus = !((Boolean) this.context.fold(false, ElementFolder.DEFAULT)).booleanValue()
                    ? currentContext.plus(this.context)
                    : ContextMerging.mergeContexts(currentContext, this.context, false);

            // Nothing changes, so collect directly with no context switch.
            if (DirectoryChecker.areEqual(plus, currentContext)) {
                Object collectInternal = this.collectInternal(collector, continuation);
                return collectInternal == CoroutineSingletons.COROUTINE_SUSPENDED
                        ? collectInternal
                        : Unit.INSTANCE;
            }

            // The dispatcher is unchanged, so the work runs in the merged context without
            // re-dispatching.
            if (DirectoryChecker.areEqual(plus.get(DispatcherKey.KEY), currentContext.get(DispatcherKey.KEY))) {
                CoroutineContext context = continuation.getContext();

                // Collectors that already send into a channel are used as they are. Others are
                // wrapped in an OperatorCollector bound to the caller's context.
                FlowCollector collector2 = collector instanceof CollectorAdapter ||
                        collector instanceof PassThroughCollector
                        ? collector
                        : new OperatorCollector(collector, context);

                SuspendTaskContinuation processingTask = new SuspendTaskContinuation(this, null, 4);

                Object result = CoroutineContexts.withContextUndispatched(
                        plus,
                        collector2,
                        CoroutineScopes.threadContextElements(plus),
                        processingTask,
                        continuation);

                return result == CoroutineSingletons.COROUTINE_SUSPENDED
                        ? result
                        : Unit.INSTANCE;
            }
        }

        // Reached for any other capacity, or when the dispatcher differs.
        Object result = super.collect(collector, continuation);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED
                ? result
                : Unit.INSTANCE;
    }

    @Override
    public final Object collectChannel(ChannelPipe channel, Continuation continuation) {
        Object result = this.collectInternal(new CollectorAdapter(channel), continuation);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED
                ? result
                : Unit.INSTANCE;
    }

    public abstract Object collectInternal(FlowCollector collector, Continuation continuation);

    @Override
    public final String toString() {
        // Shows the transformer, then the superclass's description, joined by " -> ".
        return this.transformer + " -> " + super.toString();
    }
}
