/*
 * Holds the resume state of a suspended fetch call: when resumed it stores the result, sets the
 * sign bit of label, and calls ResultFetcher.fetch again with itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class SuspendResultContinuation2 extends ContinuationImpl {
    public final ResultFetcher fetcher;
    public Object result;
    public int label;

    public SuspendResultContinuation2(ResultFetcher resultFetcher, Continuation continuation) {
        super(continuation);
        this.fetcher = resultFetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.fetcher.fetch(null, this);
    }
}
