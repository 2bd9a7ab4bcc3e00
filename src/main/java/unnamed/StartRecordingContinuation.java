/*
 * Coroutine body that resumes a paused recording on the RecordingController. Running it through
 * invoke and create, it adds the pause length to the total paused time, clears the paused flag,
 * publishes the RECORDING state, starts a new tick job in the controller's scope, and then calls
 * the playback callback if one is set.
 */
package unnamed;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

public final class StartRecordingContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RecordingController recording;
    public final long startTime;

    public StartRecordingContinuation(RecordingController recording, long startTime, Continuation continuation) {
        super(2, continuation);
        this.recording = recording;
        this.startTime = startTime;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StartRecordingContinuation(this.recording, this.startTime, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StartRecordingContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed result passed in is rethrown before any controller state changes.
        ResultUtils.throwOnFailure(obj);
        RecordingController controller = this.recording;
        // startTime is the moment of resuming; e.g. a pause that began at 10000 ms and resumed at
        // 13500 ms adds 3500 ms.
        controller.totalPausedMillis += this.startTime - controller.pauseStartMillis;
        controller.paused = false;
        AccountStore stateFlow = controller.recordingStateFlow;
        stateFlow.getClass();
        stateFlow.updateState(null, RecordingState.RECORDING);
        // tickJob is replaced by the newly launched job.
        controller.tickJob = CoroutineLauncher.launch(controller.scope, null, null, new SuspendTask4(controller, null, 3), 3);
        Function0 callback = controller.playbackJob;
        if (callback != null) {
            callback.invoke();
            return Unit.INSTANCE;
        }
        // Without a playback callback the body returns null instead of the unit value.
        return null;
    }
}
