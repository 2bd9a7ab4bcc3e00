/*
 * Continuation that resumes RecordingPlayer.handleAction: invokeSuspend stores the delivered
 * result and calls handleAction again with itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import ai.brironex.data.model.NoteItem;


public final class NoteSyncContinuation extends ContinuationImpl {
    public final RecordingPlayer repository;
    public Object result;
    public int label;
    public String action;
    public NoteItem item;
    public long position;

    public NoteSyncContinuation(RecordingPlayer recordingPlayer, Continuation continuationBase) {
        super(continuationBase);
        this.repository = recordingPlayer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label while keeping its lower bits, before re-entering
        // handleAction.
        this.label |= Integer.MIN_VALUE;
        return this.repository.handleAction(null, 0L, this);
    }
}
