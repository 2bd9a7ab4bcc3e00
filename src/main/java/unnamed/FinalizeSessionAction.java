/*
 * Coroutine step that finishes or discards a recording session, then releases its lock. When
 * finalizeSession is set, it reads the in-progress manifest and either deletes the session or
 * marks it completed, then deletes the assembled output. The controller's session lock is freed at
 * the end whatever happens in between.
 */
package unnamed;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

public final class FinalizeSessionAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean finalizeSession;
    public final RecordingController controller;
    public final String sessionId;
    public final boolean discardFiles;

    public FinalizeSessionAction(boolean finalizeSession, RecordingController recordingController, String sessionId, boolean discardFiles, Continuation continuation) {
        super(2, continuation);
        this.finalizeSession = finalizeSession;
        this.controller = recordingController;
        this.sessionId = sessionId;
        this.discardFiles = discardFiles;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // A fresh instance copies all four captured values, so each run works on its own
        // continuation.
        return new FinalizeSessionAction(this.finalizeSession, this.controller, this.sessionId, this.discardFiles, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // invokeSuspend is called straight away and unit is returned, so the step never suspends.
        FinalizeSessionAction action = (FinalizeSessionAction) create((CoroutineScope) scope, (Continuation) continuation);
        kotlin.Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String sessionId = this.sessionId;
        RecordingController recordingController = this.controller;
        RecordingSessionStore sessionStore = recordingController.sessionStore;
        // A failed result passed in throws here, before any store work.
        ResultUtils.throwOnFailure(result);
        // The session lock is released on every path, including failures.
        try {
            if (this.finalizeSession) {
                RecordingSession manifest = sessionStore.readInProgressManifest(sessionId);
                boolean discardFiles = this.discardFiles;
                // A missing manifest skips both the delete and the status update, while the later
                // file and output cleanup still run.
                if (manifest != null && discardFiles) {
                    sessionStore.deleteSession(manifest);
                } else if (manifest != null) {
                    sessionStore.updateStatus(manifest, RecordingSessionState.COMPLETED);
                }
                if (!discardFiles && !sessionStore.removeSessionFiles(sessionId)) {
                    RecordingLog.logger.warn("Failed to delete finalized recording session, sessionId=".concat(sessionId));
                }
                if (!recordingController.chunkAssembler.deleteOutput(sessionId)) {
                    // Cleanup failures are only logged, so the step still completes and the lock
                    // is still released.
                    RecordingLog.logger.warn("Failed to delete finalized recording output, sessionId=".concat(sessionId));
                }
            }
        } finally {
            RecordingController.releaseSessionLock(recordingController, sessionId);
        }
        return Unit.INSTANCE;
    }
}
