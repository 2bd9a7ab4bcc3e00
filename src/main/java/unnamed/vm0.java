/*
 * Continuation wrapper for a coroutine scope. Any exception other than ChildCancellation goes to
 * cancelWithCause, and the result of that call says whether the exception was handled.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;

public final class vm0 extends ContinuationWrapper {
    public vm0(CoroutineContext context, Continuation continuation) {
        super(context, continuation);
    }

    // A child's own cancellation counts as handled and does not cancel this scope.
    @Override
    public final boolean handleException(Throwable cause) {
        return cause instanceof ChildCancellation ? true : cancelWithCause(cause);
    }
}
