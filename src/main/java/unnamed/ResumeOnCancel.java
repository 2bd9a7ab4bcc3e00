/*
 * Completion handler that resumes a waiting continuation with the job's final state. A failed job
 * resumes it with a failure result carrying the job's cause. Any other state resumes it with the
 * unwrapped state value. It reports that it cannot retry.
 */
package unnamed;

public final class ResumeOnCancel extends CancellableSupertype {
    public final ResumableContinuation continuation;

    public ResumeOnCancel(ResumableContinuation resumableContinuation) {
        this.continuation = resumableContinuation;
    }

    @Override
    public final boolean canRetry() {
        return false;
    }

    @Override
    public final void resumeWithCause(Throwable cause) {
        Object state = getJob().currentState();
        if (state instanceof FailedState) {
            this.continuation.resumeWith(ResultUtils.failureOf(((FailedState) state).cause));
        } else {
            this.continuation.resumeWith(ColumnIndex.unwrapState(state));
        }
    }
}
