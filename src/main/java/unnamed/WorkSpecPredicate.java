/*
 * Base class for constraint checks. A work spec matches when it carries the constraint and the
 * tracker's current state passes the subclass's matchesValue test.
 */
package unnamed;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.coroutines.EmptyCoroutineContext;

import androidx.work.impl.model.WorkSpec;

public abstract class WorkSpecPredicate implements ConstraintCheck {
    public final StateTracker criteria;

    public abstract int getExpectedValue();

    public abstract boolean matchesValue(Object value);

    public WorkSpecPredicate(StateTracker criteria) {
        super();
        criteria.getClass();
        this.criteria = criteria;
    }

    @Override
    public final CallbackFlowSource createFlow(WorkConstraints constraints) {
        constraints.getClass();
        // Wraps a task bound to this predicate in a callback-based flow that suspends senders when
        // its buffer is full.
        return new CallbackFlowSource(new SuspendTaskContinuation(this, null, 2), EmptyCoroutineContext.INSTANCE, -2, BufferOverflow.SUSPEND);
    }

    @Override
    public final boolean matches(WorkSpec workSpec) {
        // hasConstraint is checked first, so the tracker state is read only for specs that have
        // the constraint.
        return this.hasConstraint(workSpec) && matchesValue(criteria.readState());
    }

}
