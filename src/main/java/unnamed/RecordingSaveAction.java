/*
 * A deferred action that, when invoked, marks a recording as finalizing through
 * RecordingServiceActions using the config's id and name and the stored duration. It then hands
 * the same config to onSaved and returns Unit.
 */
package unnamed;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ai.brironex.service.RecordingService;

public final class RecordingSaveAction implements Function0 {
    public final ActivityContext2 recording;
    public final AppConfig info;
    public final long durationMs;
    public final Function1 onSaved;

    public RecordingSaveAction(ActivityContext2 recording, AppConfig info, long durationMs, Function1 onSaved) {
        this.recording = recording;
        this.info = info;
        this.durationMs = durationMs;
        this.onSaved = onSaved;
    }

    @Override
    public final Object invoke() {
        RecordingService.Companion.getClass();
        // The final false is passed unchanged; its meaning lies in markFinalizing.
        RecordingServiceActions.markFinalizing(this.recording, this.info.sessionId, this.info.sessionName, this.durationMs, false);
        this.onSaved.invoke(this.info);
        return Unit.INSTANCE;
    }
}
