/*
 * Channel-backed flow over an upstream flow that collects the upstream straight into the given
 * collector. Context, capacity and overflow settings are held by the parent class.
 */
package unnamed;
import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlinx.coroutines.flow.internal.ChannelFlowOperator;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

public final class ProducerFlow extends ChannelFlowOperator {
    public ProducerFlow(Flow awaitableFlow, CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow, int defaults) {
        // The defaults bitmask overrides passed values: bit 2 sets DispatchGate.INSTANCE as
        // context, bit 4 sets capacity -3, and bit 8 sets SUSPEND. For example, 14 ignores all
        // three passed values.
        super(awaitableFlow, (defaults & 2) != 0 ? EmptyCoroutineContext.INSTANCE : coroutineContext, (defaults & 4) != 0 ? -3 : capacity, (defaults & 8) != 0 ? BufferOverflow.SUSPEND : bufferOverflow);
    }

    @Override
    public final ChannelFlow create(CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow) {
        // The copy keeps the same upstream and changes only the channel settings.
        return new ProducerFlow(this.flow, coroutineContext, capacity, bufferOverflow);
    }

    @Override
    public final Flow dropChannelOperators() {
        return this.flow;
    }

    @Override
    public final Object flowCollect(FlowCollector flowCollector, Continuation continuation) {
        Object result = this.flow.collect(flowCollector, continuation);
        // The suspension marker is passed on so the caller suspends; otherwise Unit is returned.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public ProducerFlow(Flow awaitableFlow, CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow) {
        super(awaitableFlow, coroutineContext, capacity, bufferOverflow);
    }
}
