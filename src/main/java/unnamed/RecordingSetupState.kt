/*
 * What the recording setup sheet edits: the transcript language (and whether the user chose it),
 * the mode, and whether phone audio can be recorded here (API 29+). Starting locks the mode and
 * hands the chosen CaptureOptions to onConfirm, once.
 */
package unnamed

class RecordingSetupState(
    @JvmField var language: TranscriptLanguage,
    @JvmField val phoneAudioSupported: Boolean,
    @JvmField val onConfirm: (CaptureOptions) -> Unit,
) {
    @JvmField var mode: RecordingMode = RecordingMode.MEETING
    @JvmField var languageSelected = false
    @JvmField var modeLocked = false

    fun isModeAvailable(mode: RecordingMode): Boolean = mode != RecordingMode.PHONE_AUDIO || phoneAudioSupported
}
