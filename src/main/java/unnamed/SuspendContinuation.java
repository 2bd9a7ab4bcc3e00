/*
 * Continuation for RecordingSessionStore.awaitSilence. On resume it saves the result, sets the
 * sign bit of label, and calls awaitSilence again with itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class SuspendContinuation extends ContinuationImpl {
    public final RecordingSessionStore owner;
    public int label;
    public Object result;

    public SuspendContinuation(final RecordingSessionStore owner, final Continuation continuationBase) {
        super(continuationBase);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The high bit lets awaitSilence tell a resumed call from a fresh one.
        this.label |= Integer.MIN_VALUE;
        return this.owner.awaitSilence(this);
    }
}
