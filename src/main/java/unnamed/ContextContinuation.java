/*
 * Wraps a continuation so that it reports a fixed coroutine context, while resumeWith passes every
 * result straight to the wrapped continuation.
 */
package unnamed;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

import kotlin.coroutines.Continuation;

public final class ContextContinuation implements Continuation, CoroutineStackFrame {
    public final CoroutineContext context;
    private final Continuation<Object> uCont;

    public ContextContinuation(CoroutineContext context, Continuation uCont) {
        this.uCont = uCont;
        this.context = context;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        // The wrapped continuation serves as the caller frame only if it is itself a stack frame;
        // otherwise the frame chain ends with null.
        Continuation<Object> continuation = this.uCont;
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object obj) {
        this.uCont.resumeWith(obj);
    }
}
