/*
 * Base task that resumes a continuation when a scheduler runs it. run takes the subclass's state,
 * splits it into an exception or a value, checks for a cancelled job in modes 1 and 2, and resumes
 * the delegate continuation. The resume happens inside the thread context saved in the
 * ContinuationHolder. Subclasses supply the continuation and the state, and may override
 * exceptionOf, successfulResult and onCancelled. Any throwable escaping run goes to
 * handleFatalException instead of propagating.
 */
package unnamed;
import kotlinx.coroutines.CompletedExceptionally;
import kotlin.Result.Failure;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.Job;
import kotlin.coroutines.CoroutineContext;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;

public abstract class CoroutineDispatchTask extends ScheduledTask {
    /**
     * Only values 1 and 2 make run consult the job in the context before resuming.
     */
    public int resumeMode;

    public CoroutineDispatchTask(int resumeMode) {
        super(0L, false);
        this.resumeMode = resumeMode;
    }

    public abstract Continuation getContinuation();

    public void onCancelled(CancellationException cancellationException) {
    }

    public Throwable exceptionOf(Object obj) {
        // A state of type CompletedExceptionally carries a failure whose cause is the exception; any other state means
        // success.
        CompletedExceptionally completedExceptionally = obj instanceof CompletedExceptionally ? (CompletedExceptionally) obj : null;
        if (completedExceptionally != null) {
            return completedExceptionally.cause;
        }
        return null;
    }

    public Object successfulResult(Object obj) {
        return obj;
    }

    public abstract Object takeState();

    public final void run() {
        CoroutineContext context;
        ThreadContextScope scope;
        Object element = null;
        try {
            Continuation<Object> continuation = getContinuation();
            // getContinuation must return a ContinuationHolder; otherwise the cast throws and the
            // error reaches handleFatalException.
            continuation.getClass();
            ContinuationHolder continuationHolder = (ContinuationHolder) continuation;
            Continuation<Object> delegate = continuationHolder.continuation;
            Object holderState = continuationHolder.state;
            CoroutineContext continuationContext = delegate.getContext();
            // Installs the holder's thread state; undefinedMarker means nothing was installed, so
            // no scope is entered.
            Object threadState = ActiveChecks.updateThreadContext(continuationContext, holderState);
            if (threadState != ActiveChecks.undefinedMarker) {
                context = continuationContext;
                scope = ImageStats.enterThreadScope(delegate, continuationContext, threadState);
            } else {
                context = continuationContext;
                scope = null;
            }
            try {
                CoroutineContext currentContext = delegate.getContext();
                Object state = takeState();
                Throwable exception = exceptionOf(state);
                if (exception == null) {
                    int i = this.resumeMode;
                    boolean z = true;
                    if (i != 1 && i != 2) {
                        z = false;
                    }
                    if (z) {
                        element = currentContext.get(Job.Key);
                    }
                }
                // element stays null when there is an exception or the mode is not 1 or 2, so the
                // job check is skipped.
                Job job = (Job) element;
                // A job that is no longer active takes priority: onCancelled runs, then the
                // continuation resumes with the job's cancellation exception and the state is
                // dropped.
                if (job != null && !job.isActive()) {
                    CancellationException cancellationException = job.getCancellationException();
                    onCancelled(cancellationException);
                    delegate.resumeWith(ResultUtils.failure(cancellationException));
                } else if (exception != null) {
                    delegate.resumeWith(new Failure(exception));
                } else {
                    delegate.resumeWith(successfulResult(state));
                }
            } catch (Throwable error) {
                // The thread context is restored on both the failing and the normal path, but only
                // when no scope was entered or the scope asks for it.
                if (scope == null || scope.needsRestore()) {
                    ActiveChecks.restoreThreadContext(context, threadState);
                }
                throw error;
            }
            if (scope == null || scope.needsRestore()) {
                ActiveChecks.restoreThreadContext(context, threadState);
            }
        } catch (Throwable fatal) {
            handleFatalException(fatal);
        }
    }

    public final void handleFatalException(Throwable th) {
        // Wraps the error with this task's description and reports it through the continuation
        // context's exception handler.
        UnsupportedOperation unsupportedOperation = new UnsupportedOperation("Fatal exception in coroutines machinery for " + this + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers", th);
        CoroutineExceptionHandlerKt.handleCoroutineException(getContinuation().getContext(), unsupportedOperation);
    }
}
