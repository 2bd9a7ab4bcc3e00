/*
 * An s20 that forwards all four operations unchanged to the delegate; the stored cause has no
 * effect on any result.
 */
package unnamed;

public final class DelegatingContext implements s20 {
    public final s20 delegate;
    public final Throwable cause;
    public DelegatingContext(s20 delegate, Throwable cause) { this.delegate = delegate; this.cause = cause; }
    @Override public s20 G(r20 key) { return delegate.G(key); }
    @Override public Object c0(Object initial, or0 operation) { return delegate.c0(initial, operation); }
    @Override public s20 d0(s20 context) { return delegate.d0(context); }
    @Override public q20 f0(r20 key) { return delegate.f0(key); }
}
