/*
 * Base continuation for coroutines with restricted suspension, whose context is always
 * EmptyCoroutineContext. The constructor accepts a null completion but rejects one that has any
 * other context.
 */
package unnamed;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.Continuation;

public abstract class RestrictedSuspendContinuation extends ContinuationImpl {

    public RestrictedSuspendContinuation(Continuation continuation) {
        super(continuation);

        if (continuation != null) {
            Object context = continuation.getContext();

            Object empty = EmptyCoroutineContext.INSTANCE;
            // An identity comparison with the singleton, so any context other than
            // EmptyCoroutineContext.INSTANCE is rejected.
            if (context != empty) {
                String message = "Coroutines with restricted suspension must have EmptyCoroutineContext";
                Errors.illegalArgument(message);
                throw null;
            }
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
