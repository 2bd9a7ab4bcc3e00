/*
 * Resume point for ImportCoroutine.invokeImport. When resumed, it stores the result, sets the top
 * bit of stateBits, and calls invokeImport again with itself and its owner.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class SuspendInvokeContinuation extends ContinuationImpl {
    public PrefsStore savedState;
    public Object result;
    public int stateBits;
    public ImportCoroutine coroutine;
    public final ImportCoroutine owner;

    public SuspendInvokeContinuation(ImportCoroutine theirs, Continuation mine) {
        super(mine);
        this.owner = theirs;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return ImportCoroutine.invokeImport(this.owner, this);
    }
}
