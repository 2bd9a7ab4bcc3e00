/*
 * When a child job completes, looks for the next child of the owning job and attaches a new
 * handler to it. Once no further child accepts a handler, it finalizes the owner's state with the
 * stored value.
 */
package unnamed;
import kotlinx.coroutines.ChildHandle;

public final class ChildCompletionHandler extends CompletionNode {
    public final RenderJob owner;
    public final FinishingState node;
    public final ChildHandle parent;
    public final Object value;

    public ChildCompletionHandler(RenderJob renderJob, FinishingState finishingState, ChildHandle childHandle, Object obj) {
        this.owner = renderJob;
        this.node = finishingState;
        this.parent = childHandle;
        this.value = obj;
    }

    @Override
    public final void onCompleted(Throwable th) {
        ChildHandle next = RenderJob.nextChild(this.parent);
        RenderJob renderJob = this.owner;
        FinishingState finishingState = this.node;
        Object obj = this.value;
        if (next != null) {
            // Waits on the next child that is still running before finishing the job.
            do {
                // Any handle other than DisposableHandles.NONE means the handler was attached, so
                // this call stops and that handler continues the chain.
                if (JobHandles.invokeOnCompletion(next.childJob, false, new ChildCompletionHandler(renderJob, finishingState, next, obj), 1) != DisposableHandles.NONE) {
                    return;
                }
                next = RenderJob.nextChild(next);
            } while (next != null);
        }
        renderJob.afterCompletion(renderJob.finalizeState(finishingState, obj));
    }
}
