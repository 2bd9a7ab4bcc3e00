package unnamed;

import kotlin.coroutines.Continuation;

public final class CancellationFilter extends ScopedCoroutine {
    @Override
    public final boolean childCancelled(Throwable cause) {
        if (cause instanceof ChildCancellation) {
            return true;
        }
        return cancelImpl(cause);
    }

    public CancellationFilter(TaskContext context, Continuation continuation) {
        super(context, continuation);
    }
}
