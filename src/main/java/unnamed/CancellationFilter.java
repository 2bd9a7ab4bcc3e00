/*
 * A scope coroutine whose childCancelled treats a ChildCancelledException as already handled and
 * stays running; any other cause cancels this coroutine through cancelImpl.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.internal.ChildCancelledException;
import kotlinx.coroutines.internal.ScopeCoroutine;

public final class CancellationFilter extends ScopeCoroutine {
    @Override
    public final boolean childCancelled(Throwable cause) {
        if (cause instanceof ChildCancelledException) {
            return true;
        }
        return cancelImpl$kotlinx_coroutines_core(cause);
    }

    public CancellationFilter(CoroutineContext context, Continuation continuation) {
        super(context, continuation);
    }
}
