/*
 * Continuation for AudioTrackHolder.process. It keeps three strings, a Boolean and a long across a
 * suspension. On resume it saves the result, sets the sign bit of label, and calls process again
 * with nulls and zero for the regular arguments and itself as the continuation.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class EndpointContinuation extends ContinuationImpl {
    public final AudioTrackHolder owner;
    public String firstString;
    public String secondString;
    public String thirdString;
    public Boolean savedFlag;
    public long savedLong;
    public int label;
    public Object result;

    public EndpointContinuation(final AudioTrackHolder owner, final Continuation continuationBase) {
        super(continuationBase);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(null, null, 0L, null, null, this);
    }
}
