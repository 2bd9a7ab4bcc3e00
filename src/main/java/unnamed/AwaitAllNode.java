/*
 * Drives one waiting continuation from the completion of a group of deferred jobs, with each job
 * completion reported to its own node through onCompletion. A failure cause tries to resume the
 * shared continuation with a cancellation and, if that succeeds, disposes every node's handle
 * through the disposer. A normal completion decrements a counter shared through the node state,
 * and only the call that takes it to zero resumes. The disposer lives in a volatile field read and
 * written through Unsafe at an offset found once in the static initializer.
 */
package unnamed;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.DisposableHandle;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AwaitAllNode extends CancellableSupertype {

    private volatile Object _disposer$volatile;
    public final AwaitAllNodeState node;
    public final CancellableContinuationImpl continuation;

    @Override
    public final boolean isCancellable() {
        // Always reports non-cancellable.
        return false;
    }

    public static final AtomicReferenceFieldUpdater disposerUpdater =
            AtomicReferenceFieldUpdater.newUpdater(AwaitAllNode.class, Object.class, "_disposer$volatile");
    static {
        final java.lang.reflect.Field field;
        try {
            field = AwaitAllNode.class.getDeclaredField("_disposer$volatile");
        } catch (final Throwable thrown) {
            // Lets any reflective failure escape unchanged through the sneaky rethrow helper.
            throw rethrow(thrown);
        }
        disposerOffset = UnsafeHolder.UNSAFE.objectFieldOffset(field);
    }

    public DisposableHandle handle;
    public static final long disposerOffset;

    @Override
    public final void onCompletion(Throwable cause) {
        final CancellableContinuationImpl cont = continuation;
        NodeDisposer disposer;
        if (cause != null) {
            final OnCancelImpl cancel = new OnCancelImpl(cause, false);
            // A non-null token means this node won the race to resume the continuation; the other
            // failing nodes get null and do nothing further.
            final LiteralMatcher token = cont.tryResume(cancel, null);
            if (token != null) {
                cont.completeResume(token);
                disposer = getDisposer();
                if (disposer != null) {
                    // Once the continuation is resumed with the failure, the other nodes' handles
                    // are released; a node whose disposer is not yet set skips this step.
                    disposer.disposeAll();
                }
            }
        } else {
            final AwaitAllNodeState state = node;
            // Only the completion that brings the shared count to zero gathers the results, so the
            // continuation resumes at most once on this path.
            if (AwaitAllNodeState.countUpdater.decrementAndGet(state) == 0) {
                final DeferredJob[] handles = state.deferreds;
                // Results keep the order of the deferreds array, not the order in which they
                // completed.
                final ArrayList destination = new ArrayList(handles.length);
                for (DeferredJob handle : handles) {
                    destination.add(handle.getCompleted());
                }
                cont.resumeWith(destination);
            }
        }
    }

    public final NodeDisposer getDisposer() {
        disposerUpdater.getClass();
        return (NodeDisposer) UnsafeHolder.UNSAFE.getObjectVolatile(this, disposerOffset);
    }

    public final void setDisposer(final NodeDisposer disposer) {
        final AtomicReferenceFieldUpdater updater = disposerUpdater;
        updater.getClass();
        UnsafeHolder.UNSAFE.putObjectVolatile(this, disposerOffset, (Object) disposer);
    }

    public AwaitAllNode(final AwaitAllNodeState node, final CancellableContinuationImpl continuation) {
        super();
        this.node = node;
        this.continuation = continuation;
    }

    /**
     * The unchecked cast lets a checked Throwable be thrown without declaring it; the return type
     * exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
