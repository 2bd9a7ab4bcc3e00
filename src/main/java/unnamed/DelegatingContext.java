/*
 * A CoroutineContext that forwards all four operations unchanged to the delegate; the stored cause has no
 * effect on any result.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
public final class DelegatingContext implements CoroutineContext {
    public final CoroutineContext delegate;
    public final Throwable cause;
    public DelegatingContext(CoroutineContext delegate, Throwable cause) { this.delegate = delegate; this.cause = cause; }
    @Override public CoroutineContext minusKey(CoroutineContext.Key key) { return delegate.minusKey(key); }
    @Override public Object fold(Object initial, Function2 operation) { return delegate.fold(initial, operation); }
    @Override public CoroutineContext plus(CoroutineContext context) { return delegate.plus(context); }
    @Override public CoroutineContext.Element get(CoroutineContext.Key key) { return delegate.get(key); }
}
