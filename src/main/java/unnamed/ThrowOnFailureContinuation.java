/*
 * Continuation whose resume step passes the incoming result to ResultUtils.throwOnFailure and then
 * returns that same object unchanged.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class ThrowOnFailureContinuation extends ContinuationImpl {
    @Override
    public Object invokeSuspend(Object obj) {
        ResultUtils.throwOnFailure(obj);
        return obj;
    }

    public ThrowOnFailureContinuation(SuspendOwner owner, Continuation continuation) {
        super(owner, continuation);
    }
}
