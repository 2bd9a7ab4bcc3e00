/*
 * Accepts a result at most once using an atomic decision flag, where 0 means undecided and 1 means
 * the caller has already suspended. When undecided, resuming only swaps the flag from 0 to 2.
 * resumeIntercepted simply delegates to resumeDirect.
 */
package unnamed;
import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.Continuation;

public final class OnceResumeContinuation extends ContinuationWrapper {
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(OnceResumeContinuation.class, "_decision$volatile");
    private volatile int _decision$volatile;

    @Override
    public final void resumeIntercepted(Object obj) {
        resumeDirect(obj);
    }

    @Override
    public final void resumeDirect(Object obj) {
        AtomicIntegerFieldUpdater updater;
        do {
            updater = decisionUpdater;
            // The loop retries only if the flag changed between this read and the compare-and-set.
            // Any value other than 0 or 1 logs Already resumed and drops the result.
            int decision = updater.get(this);
            if (decision != 0) {
                // Already suspended: the result goes to the caller's continuation.
                if (decision == 1) {
                    Continuation resultContinuation = ResultUtils.toResultContinuation(this.uCont);
                    QrCodeHelper.resumeWithDispatch(ColumnIndex.wrap(obj), resultContinuation);
                    return;
                }
                Logger2.warn("Already resumed");
                return;
            }
        } while (!updater.compareAndSet(this, 0, 2));
    }

    public OnceResumeContinuation(CoroutineContext coroutineContext, Continuation continuation) {
        super(coroutineContext, continuation);
    }
}
