/*
 * Asks a desktop whether it supports meeting highlights, then starts a highlights session for one
 * recording and returns the meeting id. The desktop key captured at construction must stay the
 * current desktop. It is checked before the remote call and after the reply, and it is also given
 * as a predicate to the cache transfer and the coordinator.
 */
package unnamed

import java.util.Objects

class MeetingHighlightsRequest(
    private val desktopKey: DesktopKey,
    private val highlights: MeetingHighlights,
    private val record: MeetingRecord,
    private val source: MeetingHighlightsSource,
    private val payload: Any?
) {
    suspend fun run(client: DesktopRemoteClient, originDesktopId: String): String {
        // The caller's target id must equal the captured key's id, and that key must still be
        // current.
        if (desktopKey != highlights.currentDesktop() || originDesktopId != desktopKey.desktopId) {
            throw IllegalStateException("Meeting highlights desktop changed")
        }
        val response = client.invokeRemoteWeb(originDesktopId, "mainAPI.getMeetingHighlightsCapability")

        // The active desktop may have changed while waiting for the reply
        if (desktopKey != highlights.currentDesktop()) {
            throw IllegalStateException("Meeting highlights desktop changed")
        }
        if (!StringUtils2.supportsMeetingHighlights(response)) {
            throw IllegalStateException("Desktop does not support meeting highlights")
        }
        // Files are staged in the app cache dir, and each delivered item is passed on to
        // highlights together with payload.
        val transfer = CacheFileTransfer(
            Objects.requireNonNull(highlights.context.cacheDir),
            { highlights.currentDesktop() == desktopKey },
            { desktopId, file, name, mimeType, times -> highlights.deliver(payload, desktopId, file, name, mimeType, times) }
        )
        val coordinator = highlights.coordinator
        // The coordinator uploads through the transfer and sends its calls to the same
        // originDesktopId.
        val meetingId = coordinator.importMeetingHighlights(
            record,
            source,
            { desktopKey == highlights.currentDesktop() },
            { file, name, mimeType, times -> transfer.upload(originDesktopId, file, name, mimeType, times) },
            { channel, args -> client.invokeRemoteWeb(originDesktopId, channel, args) }
        )
        Logger2.i("Desktop accepted meeting highlights recordingId=%s meetingId=%s", record.id, meetingId)
        return meetingId
    }
}
