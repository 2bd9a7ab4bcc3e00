/*
 * A voice memo's transcript as the bottom bar sends it to its page: the recognizer's status, the
 * recognized text and the partial text of the phrase being spoken.
 */
package unnamed

data class TranscriptSnapshot(
    @JvmField val status: RecognizerState,
    @JvmField val rawText: String?,
    @JvmField val partialText: String?,
)
