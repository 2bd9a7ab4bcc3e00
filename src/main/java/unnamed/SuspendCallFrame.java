package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Holds the spilled state of one suspend call between suspension and resumption.
 */
public final class SuspendCallFrame extends CoroutineContinuation {
    public Object result;
    public int stateBits;
    public ValueHolder flow;

    public SuspendCallFrame(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stored first so the resumed callee can read the value.
        this.result = result;
        // The high bit tells the callee that it is being resumed.
        this.stateBits |= Integer.MIN_VALUE;
        return CoroutineContexts.resumeCall(null, null, this);
    }
}
