/*
 * Suspension state for getVoiceMemoItem. When resumed, it records the result and calls that
 * repository method again, passing itself as the continuation.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class ContinuationState extends ContinuationImpl {
    public Object result;
    public int flags;
    public final NoteRepository repository;

    public ContinuationState(NoteRepository repository, Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks this continuation as being resumed
        this.flags |= Integer.MIN_VALUE;
        return repository.getVoiceMemoItem(null, this);
    }
}
