/*
 * Wraps one call to the endpoint's callback as a two-argument suspend lambda; both modes do the
 * same work. invoke builds a fresh copy through create and runs it with Unit, and invokeSuspend
 * rethrows any failure passed in before the callback runs.
 */
package unnamed;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

public final class InvokeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final int mode;
	public final ServerEndpoint state;

	public InvokeCoroutine(ServerEndpoint endpoint, Continuation continuation, int i) {
		super(2, continuation);
		this.mode = i;
		this.state = endpoint;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		int i = this.mode;
		Unit unit = Unit.INSTANCE;
		switch (i) {
			case 0:
				((InvokeCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
				// Unit is returned whatever invokeSuspend yields.
				return unit;
			default:
				((InvokeCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
				return unit;
		}
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		int i = this.mode;
		ServerEndpoint serverEndpoint = this.state;
		Unit unit = Unit.INSTANCE;
		switch (i) {
			case 0:
				ResultUtils.throwOnFailure(obj);
				serverEndpoint.callback.invoke();
				return unit;
			default:
				ResultUtils.throwOnFailure(obj);
				serverEndpoint.callback.invoke();
				return unit;
		}
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation) {
		// Any mode other than 0 is copied as 1, which takes the same default branch.
		switch (this.mode) {
			case 0:
				return new InvokeCoroutine(this.state, continuation, 0);
			default:
				return new InvokeCoroutine(this.state, continuation, 1);
		}
	}
}
