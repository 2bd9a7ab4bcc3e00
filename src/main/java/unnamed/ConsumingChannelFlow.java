/*
 * Flow that takes its elements from a single ChannelSource. When capacity is -3, as the
 * one-argument constructor sets it, collect and collectTo read the channel directly through
 * collectAndClose, and produceImpl returns the channel itself. Any other capacity defers to the
 * ChannelFlow base class. create and dropChannelOperators rebuild the flow around the same
 * channel, with new or default settings.
 */
package unnamed;
import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.ChannelFlow;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.Continuation;

public final class ConsumingChannelFlow extends ChannelFlow {
    public final ChannelSource channel;
    private volatile int consumed$volatile;

    static {
        AtomicIntegerFieldUpdater.newUpdater(ConsumingChannelFlow.class, "consumed$volatile");
    }

    public ConsumingChannelFlow(ChannelSource channelSource) {
        // The defaults are the DispatchGate.INSTANCE context, capacity -3 and SUSPEND overflow.
        this(channelSource, EmptyCoroutineContext.INSTANCE, -3, BufferOverflow.SUSPEND);
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        int i = this.capacity;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        if (i == -3) {
            Object objCollectAndClose = AndroidUtils.collectAndClose(flowCollector, this.channel, false, continuation);
            // Any result other than COROUTINE_SUSPENDED is replaced by Unit.INSTANCE, so
            // callers see either the suspension marker or unit.
            return objCollectAndClose == coroutineSingletons ? objCollectAndClose : Unit.INSTANCE;
        }
        // For any capacity other than -3, collection goes through the base class, which presumably
        // adds its own buffering.
        Object objA = super.collect(flowCollector, continuation);
        return objA == coroutineSingletons ? objA : Unit.INSTANCE;
    }

    @Override // unnamed.ChannelFlow
    public final String additionalToStringProps() {
        return "channel=" + this.channel;
    }

    @Override // unnamed.ChannelFlow
    public final Object collectTo(SendChannel sendChannel, Continuation continuation) {
        // The send channel is wrapped in FlowEmitterAdapter so collectAndClose can emit into it as
        // if it were a collector. Unlike collect, this path reads the channel directly whatever
        // the capacity is.
        Object objCollectAndClose = AndroidUtils.collectAndClose(new FlowEmitterAdapter(sendChannel), this.channel, false, continuation);
        return objCollectAndClose == CoroutineSingletons.COROUTINE_SUSPENDED ? objCollectAndClose : Unit.INSTANCE;
    }

    @Override // unnamed.ChannelFlow
    public final ChannelFlow create(CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        return new ConsumingChannelFlow(this.channel, coroutineContext, i, bufferOverflow);
    }

    @Override // unnamed.ChannelFlow
    public final Flow dropChannelOperators() {
        // Returns a flow with default settings over the same channel, dropping the context,
        // capacity and overflow set on this one.
        return new ConsumingChannelFlow(this.channel);
    }

    @Override // unnamed.ChannelFlow
    public final ChannelSource produceImpl(CoroutineScope coroutineScope) {
        // With capacity -3, the channel is handed out as it is, with no extra producer created.
        return this.capacity == -3 ? this.channel : super.produceImpl(coroutineScope);
    }

    public ConsumingChannelFlow(ChannelSource channelSource, CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        super(coroutineContext, i, bufferOverflow);
        this.channel = channelSource;
        this.consumed$volatile = 0;
    }
}
