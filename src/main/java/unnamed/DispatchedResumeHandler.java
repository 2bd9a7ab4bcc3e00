/*
 * Resumes a ContinuationRunner through a Lifecycle, switching to the dispatcher only when
 * the dispatcher requires it.
 */
package unnamed;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineDispatcher;
import androidx.lifecycle.Lifecycle;
import kotlin.jvm.internal.Lambda;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.functions.Function1;
public final class DispatchedResumeHandler extends Lambda implements Function1 {
    public final CoroutineDispatcher dispatcher;
    public final Lifecycle lifecycleSource;
    public final ContinuationRunner runner;

    public DispatchedResumeHandler(ContinuationHost continuationHost, Lifecycle lifecycleSource, ContinuationRunner continuation) {
        super(1);
        this.dispatcher = continuationHost;
        this.lifecycleSource = lifecycleSource;
        this.runner = continuation;
    }

    @Override
    public final Object invoke(Object obj) {
        CoroutineDispatcher dispatcher = this.dispatcher;
        EmptyCoroutineContext dispatchGate = EmptyCoroutineContext.INSTANCE;
        // If a dispatch is needed, the resume is posted as a ResumeRunnable. Otherwise it runs at
        // once on the calling thread, which avoids an extra hop.
        boolean dispatchNeeded = dispatcher.isDispatchNeeded(dispatchGate);
        ContinuationRunner continuationRunner = this.runner;
        Lifecycle lifecycleSource = this.lifecycleSource;
        if (dispatchNeeded) {
            dispatcher.dispatch(dispatchGate, new ResumeRunnable(lifecycleSource, continuationRunner, 1));
        } else {
            lifecycleSource.resume(continuationRunner);
        }
        return Unit.INSTANCE;
    }
}
