/*
 * What a recording starts with: the transcript language and the recording mode chosen in the
 * recording setup (or the defaults when it starts without one).
 */
package unnamed

data class CaptureOptions(@JvmField val language: TranscriptLanguage, @JvmField val mode: RecordingMode)
