/*
 * Wraps a caller's continuation so that finishing this coroutine resumes that continuation, either
 * through its dispatcher or directly. getCallerFrame returns uCont as the parent frame when it is
 * one, so stack-frame walking can continue past this wrapper.
 */
package unnamed;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

import kotlin.coroutines.Continuation;

public class ContinuationWrapper extends CoroutineBase implements CoroutineStackFrame {
    public final Continuation<Object> uCont;

    public ContinuationWrapper(CoroutineContext coroutineContext, Continuation continuation) {
        super(coroutineContext, true);
        this.uCont = continuation;
    }

    @Override
    public final boolean shouldIntercept() {
        return true;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation continuation = this.uCont;
        return continuation instanceof CoroutineStackFrame ? (CoroutineStackFrame) continuation : null;
    }

    @Override
    public void resumeIntercepted(Object obj) {
        // Resumes through the intercepted continuation with cancellable semantics, so the result
        // is dispatched rather than run on the current thread.
        Continuation intercepted = ResultUtils.intercepted(this.uCont);
        QrCodeHelper.resumeCancellableWith(ColumnIndex.recoverResult(obj), intercepted);
    }

    @Override
    public void resumeDirect(Object obj) {
        // Resumes uCont in place on the current thread, without dispatching.
        this.uCont.resumeWith(ColumnIndex.recoverResult(obj));
    }
}
