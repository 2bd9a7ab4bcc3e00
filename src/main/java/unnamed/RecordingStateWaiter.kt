/*
 * Builds a deferred action that first stores the new duration for an existing recording and then
 * runs the restart handler. It returns the handler's result only if the active recording id still
 * equals expectedState afterwards.
 */
package unnamed

import ai.brironex.service.RecordingService

internal fun restartIfStillActive(
    session: ActivityContext2,
    existingRecord: ScoreResultHolder,
    newDuration: Long,
    restartHandler: suspend () -> RecordingAction,
    expectedState: String
): suspend () -> RecordingAction = {
    RecordingService.updateRecordState(
        session,
        existingRecord.recordId,
        existingRecord.audioDocumentId,
        newDuration,
        true
    )
    val result = restartHandler()
    // Skip when another recording became active in the meantime.
    if (RecordingRegistry.activeRecordingId.value == expectedState) result else RecordingAction.SKIP
}
