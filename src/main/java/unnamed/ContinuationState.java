/*
 * Suspension state for getVoiceMemoItem. When resumed, it records the result and calls that
 * repository method again, passing itself as the continuation.
 */
package unnamed;

public final class ContinuationState extends ContinuationBase {
    public Object result;
    public int flags;
    public final NoteRepository repository;

    public ContinuationState(NoteRepository repository, ContinuationBase continuation) {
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
