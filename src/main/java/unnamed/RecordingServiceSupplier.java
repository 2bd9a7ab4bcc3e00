/*
 * Defers a call into RecordingService. Type 0 runs onWorkspaceReady and any other type runs
 * createWorkspace, each with the captured service, and returns that call's result.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import ai.brironex.service.RecordingService;

public final class RecordingServiceSupplier implements Function0 {
    public final int type;
    public final RecordingService service;

    public RecordingServiceSupplier(RecordingService service, int type) {
        this.type = type;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return RecordingService.onWorkspaceReady(this.service);
            default:
                return RecordingService.createWorkspace(this.service);
        }
    }
}
