/*
 * Carries RecordingSessionStore.advance across suspension, keeping the pending and result lists
 * and the step context between steps.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import java.util.List;

/**
 * Continuation state for {@link RecordingSessionStore#advance}.
 */
public final class WorkerContinuation extends ContinuationImpl {
    public List pendingItems;
    public List resultItems;
    public Object result;
    public int label;
    public BoundsProvider stepContext;
    public final RecordingSessionStore store;

    public WorkerContinuation(RecordingSessionStore g, Continuation continuation) {
        super(continuation);
        this.store = g;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        result = object;
        // Saves the resumed value, sets label's top bit as a resume marker, and calls advance
        // again with this continuation.
        label |= Integer.MIN_VALUE;
        return store.advance(null, this);
    }
}
