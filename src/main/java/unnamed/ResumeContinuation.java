/*
 * Suspension state for NoteRepository.getNoteItemById. On resumption it stores the result, sets
 * the sign bit of label to mark the resumption, and re-enters that method with itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class ResumeContinuation extends ContinuationImpl {
    public final NoteRepository owner;
    public int label;
    public Object result;

    public ResumeContinuation(NoteRepository noteRepository, Continuation continuation) {
        super(continuation);
        this.owner = noteRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getNoteItemById(null, this);
    }
}
