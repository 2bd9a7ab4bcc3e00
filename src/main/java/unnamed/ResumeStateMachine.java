/*
 * Holds what the owner's emit needs between resumptions. result receives the value passed to
 * invokeSuspend, and label is ORed with Integer.MIN_VALUE, which sets its sign bit and leaves the
 * lower 31 bits unchanged. The value that emit returns is ignored.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

// Continuation that re-enters the owner's emit with itself and reports suspension.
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
        this.owner.emit(null, this);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
