/*
 * Saves the state of a suspended TlsPinning.performPinnedHandshake call. On resume, invokeSuspend
 * stores the result, sets the resumed bit and calls the handshake again with null arguments and
 * itself. The handshake therefore restores its inputs from this object.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class SourceStateMachine extends ContinuationImpl {
    public Object value;
    public ByteChannel store;
    public int stateBits;
    public final TlsPinning source;

    public SourceStateMachine(TlsPinning challengeValidator, Continuation continuationBase) {
        super(continuationBase);
        this.source = challengeValidator;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // High bit marks a resumed call.
        this.stateBits |= Integer.MIN_VALUE;
        return this.source.performPinnedHandshake(null, null, null, null, this);
    }
}
