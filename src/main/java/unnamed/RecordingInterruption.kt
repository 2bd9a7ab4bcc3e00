/*
 * A recording the recorder paused on its own, waiting to resume: the session, why, and a detail
 * for the log.
 */
package unnamed

class RecordingInterruption(@JvmField val sessionId: String, @JvmField val reason: String, @JvmField val detail: String?)
