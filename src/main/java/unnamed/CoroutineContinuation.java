/*
 * Base for suspend-function frames that keeps the caller's coroutine context and lazily wraps
 * itself in a dispatcher-aware continuation. intercepted() builds and caches that wrapper once.
 * releaseIntercepted() cleans up the cached wrapper and leaves a completed marker in the cache.
 */
package unnamed;
import kotlin.coroutines.ContinuationInterceptor;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.Continuation;

public abstract class CoroutineContinuation extends ContinuationImpl {
    private final CoroutineContext _context;
    /**
     * Null until intercepted() runs; afterwards it is this object, a wrapper, or the completed
     * marker.
     */
    private transient Continuation<Object> intercepted;

    public CoroutineContinuation(Continuation continuation) {
        // Takes the context from the parent continuation; a null parent leaves the context null,
        // and getContext then throws.
        this(continuation != null ? continuation.getContext() : null, continuation);
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext coroutineContext = this._context;
        coroutineContext.getClass();
        return coroutineContext;
    }

    public final Continuation<Object> intercepted() {
        Continuation<Object> continuation = this.intercepted;
        if (continuation == null) {
            // The cast throws if the context's interceptor is not a CoroutineDispatcher; with no
            // interceptor the frame is its own intercepted form.
            CoroutineDispatcher dispatcher = (CoroutineDispatcher) getContext().get(ContinuationInterceptor.Key);
            if (dispatcher != null) {
                continuation = new InterceptedContinuation(dispatcher, this);
            } else {
                continuation = this;
            }
            this.intercepted = continuation;
        }
        return continuation;
    }

    @Override
    public void releaseIntercepted() {
        Continuation<?> continuation = this.intercepted;
        // Nothing to release when no wrapper was built or the frame intercepted to itself.
        if (!(continuation == null || continuation == this)) {
            // Throws on getClass if the interceptor has gone from the context, since a wrapper
            // exists only when one was found.
            ContextElement element = getContext().get(ContinuationInterceptor.Key);
            element.getClass();
            CoroutineDispatcher dispatcher = (CoroutineDispatcher) element;
            InterceptedContinuation interceptedContinuation = (InterceptedContinuation) continuation;
            interceptedContinuation.awaitReusability();
            ReusableContinuation reusable = interceptedContinuation.getReusableContinuation();
            if (reusable != null) {
                reusable.detachChild();
            }
        }
        this.intercepted = CompletedContinuation.INSTANCE;
    }

    public CoroutineContinuation(CoroutineContext _context, Continuation continuation) {
        super(continuation);
        this._context = _context;
    }
}
