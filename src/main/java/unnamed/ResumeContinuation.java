/*
 * Suspension state for NoteRepository.getNoteItemById. On resumption it stores the result, sets
 * the sign bit of label to mark the resumption, and re-enters that method with itself.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationBase {
    public final NoteRepository owner;
    public int label;
    public Object result;

    public ResumeContinuation(NoteRepository noteRepository, ContinuationBase continuation) {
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
