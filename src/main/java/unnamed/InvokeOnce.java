/*
 * Cancellation handler that passes the cancellation cause to its ReceiverDispatcher at most once.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class InvokeOnce extends CancellableSupertype {
    /**
     * The updater finds the field by its name string, so renaming the field alone breaks class
     * loading.
     */
    public static final AtomicIntegerFieldUpdater INVOKED = AtomicIntegerFieldUpdater.newUpdater(InvokeOnce.class, "_invoked$volatile");
    public final ReceiverDispatcher handler;
    private volatile int _invoked$volatile;

    public InvokeOnce(ReceiverDispatcher handler) {
        this.handler = handler;
        this._invoked$volatile = 0;
    }

    @Override
    public final boolean isSingleUse() {
        return true;
    }

    @Override
    public final void handleCancellation(Throwable x) {
        // Only the caller that flips the flag from 0 to 1 runs the handler. Repeated or concurrent
        // cancellations do nothing.
        if (INVOKED.compareAndSet(this, 0, 1)) {
            handler.invoke(x);
        }
    }
}
