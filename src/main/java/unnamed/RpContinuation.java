/*
 * Keeps the suspended state of NoteRepository.setFlag, holding isFirstCall and name across
 * suspension.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
/**
 * Continuation state for {@link NoteRepository#setFlag}.
 */
public final class RpContinuation extends ContinuationImpl {
    public boolean isFirstCall;
    public Object result;
    public int label;
    public String name;
    public final NoteRepository repository;

    public RpContinuation(NoteRepository rp, Continuation continuation) {
        super(continuation);
        this.repository = rp;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Stores the resumed value, sets label's top bit as a resume marker, and re-enters setFlag
        // with this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.repository.setFlag(null, false, this);
    }
}
