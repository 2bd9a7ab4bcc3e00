/*
 * Adapts a SendChannel to FlowCollector by forwarding each emitted value to delegate.send.
 */
package unnamed;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

public final class FlowEmitterAdapter implements FlowCollector
{
    public final SendChannel delegate;

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        obj = delegate.send(obj, continuation);
        // The suspension marker is passed through so the caller suspends; any other result is
        // reported as completed with the Unit value.
        if (obj != CoroutineSingletons.COROUTINE_SUSPENDED) {
            return Unit.INSTANCE;
        } else {
            return obj;
        }
    }

    public FlowEmitterAdapter(SendChannel subscribable) {
        super();
        delegate = subscribable;
    }
}
