/*
 * Continuation frame for ImportCoroutine.resume. Its fields keep locals alive across suspensions,
 * and invokeSuspend stores the resumed value and re-enters resume with this frame.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class SuspendStateHolder extends ContinuationImpl {
    public PendingCall pending;
    public String str;
    public String[] parts;
    public int i;
    public int index;
    public int count;
    public Object result;
    public int flags;
    public ImportCoroutine owner;
    public final ImportCoroutine receiver;

    public SuspendStateHolder(ImportCoroutine importCoroutine, Continuation continuationBase) {
        super(continuationBase);
        this.receiver = importCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of flags before handing this frame back to resume.
        this.flags |= 0x80000000;

        return ImportCoroutine.resume(this.receiver, null, 0, this);
    }
}
