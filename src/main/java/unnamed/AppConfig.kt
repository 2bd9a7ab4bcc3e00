/*
 * The active recording session as the screens see it: its id and name, the recording mode and
 * the note text typed for it.
 */
package unnamed

class AppConfig(
    @JvmField val sessionId: String,
    @JvmField val sessionName: String?,
    @JvmField val mode: RecordingMode?,
    @JvmField val noteText: String?
)
