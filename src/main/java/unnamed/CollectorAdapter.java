/*
 * Adapts a flow collector onto a channel. Each emitted value is sent to the producer's channel,
 * and emit suspends whenever that send suspends.
 */
package unnamed;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

public final class CollectorAdapter implements FlowCollector {
    public final SendChannel channel;

    public CollectorAdapter(ProducerScope channel) {
        this.channel = channel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Object result = this.channel.send(value, continuation);
        // COROUTINE_SUSPENDED passes through so the caller suspends too. Any completed send is
        // reported as Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED
                ? result
                : Unit.INSTANCE;
    }
}
