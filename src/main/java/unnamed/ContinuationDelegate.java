/*
 * Continuation for TokenManager.recoverToken: on resume it stores the result, sets the sign bit of
 * state, and re-enters recoverToken with null and itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class ContinuationDelegate extends ContinuationImpl {
	public Object result;
	public int state;
	public final TokenManager owner;

	public ContinuationDelegate(TokenManager tokenManager, Continuation continuation) {
		super(continuation);
		this.owner = tokenManager;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		this.state |= Integer.MIN_VALUE;
		return this.owner.recoverToken(null, this);
	}
}
