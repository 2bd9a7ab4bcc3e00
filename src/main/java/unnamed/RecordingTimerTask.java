/*
 * Recording clock tick that is posted on the service's main handler and posts itself again for as
 * long as recording should count. It reads and writes the service's elapsed time and flags
 * directly.
 */
package unnamed;

import ai.brironex.service.RecordingService;

public final class RecordingTimerTask implements Runnable {
    public final RecordingService service;

    public RecordingTimerTask(RecordingService recordingService) {
        this.service = recordingService;
    }

    // Advances the elapsed time once per second while recording is active.
    @Override
    public final void run() {
        // Once the service is stopped, paused or finalizing, the task does not post itself again,
        // so counting resumes only when it is posted anew.
        if (RecordingService.isRunning && !this.service.isPaused && !this.service.isFinalizing) {
            RecordingService recordingService = this.service;
            // Time grows by a fixed 1000 ms per tick rather than by measured time, so any handler
            // delay is not counted.
            recordingService.recordingElapsedMs = recordingService.recordingElapsedMs + 1000;
            this.service.publishRecordingNotification();
            this.service.mainHandler.postDelayed(this, 1000L);
        }
    }
}
