/*
 * Holds what the owner's emit needs between resumptions. result receives the value passed to
 * invokeSuspend, and label is ORed with Integer.MIN_VALUE, which sets its sign bit and leaves the
 * lower 31 bits unchanged. The value that emit returns is handed back to the caller.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

// Continuation that re-enters the owner's emit with itself and returns what emit returns.
public final class ResumeStateMachine extends ContinuationImpl {
    public int label;
    public Object result;
    public final ReusableWrapper owner;

    public ResumeStateMachine(ReusableWrapper reusableWrapper, Continuation continuationBase) {
        super(continuationBase);
        this.owner = reusableWrapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
