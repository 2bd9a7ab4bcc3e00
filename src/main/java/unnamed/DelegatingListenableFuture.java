/*
 * Forwards every future method, including listener registration through a, to a single delegate
 * fixed at construction.
 */
package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import kotlin.io.TextStreamsKt;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Implements {@link z61} by delegating all methods to a wrapped {@link z61}.
 */
public class DelegatingListenableFuture implements ListenableFuture {

    /**
     * An object that is already a DelegatingListenableFuture is returned as it is, so repeated
     * wrapping never nests delegates.
     */
    public static DelegatingListenableFuture wrap(ListenableFuture delegate) {
        if (delegate instanceof DelegatingListenableFuture) {
            return (DelegatingListenableFuture) delegate;
        }
        return new DelegatingListenableFuture(delegate);
    }

    public final ListenableFuture delegate;

    public DelegatingListenableFuture() {
        // The delegate comes from lt1.l, given an al2 that holds this instance while it is still
        // being constructed.
        this.delegate = CallbackToFutureAdapter.getFuture(new al2(this, 28));
    }

    /** Accepts an arbitrary future */
    public DelegatingListenableFuture(ListenableFuture delegate) {
        // A null delegate fails here with NullPointerException rather than on the first forwarded
        // call.
        Objects.requireNonNull(delegate);
        this.delegate = delegate;
    }

    @Override
    public final void addListener(Runnable listener, Executor executor) {
        delegate.addListener(listener, executor);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // cancel and both get methods are not final, so a subclass may change them. a, isCancelled
        // and isDone are final and always forward.
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return delegate.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }

    @Override
    public final boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public final boolean isDone() {
        return delegate.isDone();
    }

    public CallbackToFutureAdapter.Completer completer;
}
