/*
 * Runs one of two deferred actions as a zero-argument Kotlin function, chosen by kind. Kind 0
 * removes a constraint listener from a tracker's listener set under the tracker's lock, and calls
 * onEmpty when that removal leaves the set empty. Any other kind runs a TaskRunnable with code 13
 * for a work UUID inside a database transaction, then propagates the work specs through
 * WorkPropagator. Both paths return Unit, so callers see no result value. The caller must build it
 * with target and argument types matching the kind.
 */
package unnamed;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import androidx.work.impl.constraints.ConstraintListener;
import kotlin.Unit;

import java.util.LinkedHashSet;
import java.util.UUID;

public final class DeferredAction extends Lambda implements Function0 {
    public final int kind;

    public final Object target;
    public final Object argument;

    public DeferredAction(Object target, int kind, Object argument) {
        super(0);
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // Only 0 is matched; every other value, negative ones included, takes the transaction
        // path.
        switch (kind) {
            case 0: return removeListener();
            default: return runAndPropagate();
        }
    }

    private Object removeListener() {
        Node tracker = ((WorkSpecPredicate) target).criteria;
        ConstraintListener listener = (ConstraintListener) argument;

        // The remove and the emptiness check share one critical section, so another thread cannot
        // add a listener between them.
        synchronized (tracker.lock) {
            // remove returns false for a listener that is absent, so onEmpty runs only when this
            // call removed the last listener, not on duplicate removals.
            if (((LinkedHashSet) tracker.listeners).remove(listener) && ((LinkedHashSet) tracker.listeners).isEmpty()) {
                tracker.onEmpty();
            }
        }
        return Unit.INSTANCE;
    }

    private Object runAndPropagate() {
        WorkChain callback = (WorkChain) target;
        TransactionHelper helper = callback.transactor;
        TaskRunnable task = new TaskRunnable(callback, 13, (UUID) argument);
        // The transaction is marked successful only after run returns. If run throws,
        // endTransaction still closes it, the exception reaches the caller and propagation is
        // skipped.
        helper.beginTransaction();
        try {
            task.run();
            helper.setTransactionSuccessful();
        } finally {
        helper.endTransaction();
        }
        // Runs after endTransaction, so the propagation reads data from the closed transaction.
        WorkPropagator.propagate(callback.workSpecs, callback.transactor, callback.executor);
        return Unit.INSTANCE;
    }
}
