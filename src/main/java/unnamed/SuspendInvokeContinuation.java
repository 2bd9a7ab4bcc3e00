/*
 * Resume point for ImportCoroutine.invokeImport. When resumed, it stores the result, sets the top
 * bit of stateBits, and calls invokeImport again with itself and its owner.
 */
package unnamed;

public final class SuspendInvokeContinuation extends ContinuationBase {
    public PrefsStore savedState;
    public Object result;
    public int stateBits;
    public ImportCoroutine coroutine;
    public final ImportCoroutine owner;

    public SuspendInvokeContinuation(ImportCoroutine theirs, ContinuationBase mine) {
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
