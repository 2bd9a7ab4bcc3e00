/*
 * A tick for RecordingService that reschedules itself. Each run adds one second to the elapsed
 * time, refreshes the foreground notification and posts itself again on the service's main handler
 * after 1000 ms.
 */
package unnamed;

import ai.brironex.service.RecordingService;

public final class RecordingTicker implements Runnable {
    public final RecordingService service;

    public RecordingTicker(RecordingService recordingService) {
        this.service = recordingService;
    }

    // Advances the elapsed time once a second while a recording is active.
    @Override // java.lang.Runnable
    public final void run() {
        // When the service is not running, paused or saving, the task is not reposted, so the
        // chain stops until something posts it again.
        if (RecordingService.isRunning) {
            RecordingService recordingService = this.service;
            if (!recordingService.isPaused) {
                if (!recordingService.isSaving) {
                    // Elapsed time is counted in ticks rather than measured, so any handler delay
                    // adds to the gap from wall-clock time.
                    recordingService.recordingElapsedMs += 1000;
                    // Calling startForeground again with id 1001 replaces the notification shown
                    // under that id.
                    recordingService.startForeground(1001, recordingService.createNotification());
                    recordingService.mainHandler.postDelayed(this, 1000L);
                    return;
                }
                return;
            }
        }
    }
}
