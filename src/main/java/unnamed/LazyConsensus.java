/*
 * Lets racing threads agree on one value. The consensus field starts as UNDECIDED, and the first
 * compare-and-swap that replaces it wins, after which every caller sees that winner. Subclasses
 * supply createOperation, which builds the decision for a proposal, and complete, which is told
 * the agreed value for each proposal passed to await.
 */
package unnamed;

import kotlinx.coroutines.DebugStringsKt;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class LazyConsensus {
    public static final AtomicReferenceFieldUpdater UPDATER;
    // Looked up by name for the updater and the Unsafe field offset
    private volatile Object _consensus$volatile;
    public static final long CONSENSUS_OFFSET;

    public final Object decide(Object decision) {
        Object current = UnsafeAccess.UNSAFE.getObjectVolatile(this, LazyConsensus.CONSENSUS_OFFSET);
        if (current != ConsensusMarkers.UNDECIDED) {
            return current;
        }
        // A failed swap re-reads the field. If it is now decided, the stored value is returned
        // instead of decision; otherwise the swap is retried.
        while (!UnsafeAccess.UNSAFE.compareAndSwapObject(this, LazyConsensus.CONSENSUS_OFFSET,
                ConsensusMarkers.UNDECIDED, decision)) {
            current = UnsafeAccess.UNSAFE.getObjectVolatile(this, LazyConsensus.CONSENSUS_OFFSET);
            if (current != ConsensusMarkers.UNDECIDED) {
                return UnsafeAccess.UNSAFE.getObjectVolatile(this, LazyConsensus.CONSENSUS_OFFSET);
            }
        }
        return decision;
    }

    public final Object await(Object proposal) {
        Object current = UnsafeAccess.UNSAFE.getObjectVolatile(this, LazyConsensus.CONSENSUS_OFFSET);
        if (current == ConsensusMarkers.UNDECIDED) {
            // createOperation runs only while the field is undecided, and its result may still
            // lose to another thread's, so current is whatever decide settled on.
            current = this.decide(this.createOperation(proposal));
        }

        // complete is called on every path, including when another call decided the value earlier.
        this.complete(proposal, current);
        return current;
    }

    public abstract MarkerSymbol createOperation(Object arg);

    public abstract void complete(Object arg, Object result);

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + '@' + DebugStringsKt.getHexAddress(this);
    }

    public LazyConsensus() {
        super();
        this._consensus$volatile = ConsensusMarkers.UNDECIDED;
    }

    static {
        AtomicReferenceFieldUpdater atomicRef =
                AtomicReferenceFieldUpdater.newUpdater(LazyConsensus.class, Object.class, "_consensus$volatile");
        UPDATER = atomicRef;
        try {
            CONSENSUS_OFFSET =
                    UnsafeAccess.UNSAFE.objectFieldOffset(LazyConsensus.class.getDeclaredField("_consensus$volatile"));
        } catch (Throwable e) {
            // rethrow lets the checked NoSuchFieldException leave the static initializer without a
            // declared throws clause.
            throw rethrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
