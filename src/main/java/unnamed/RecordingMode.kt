/*
 * The kinds of recording: a meeting, a voice memo or the phone's own audio.
 */
package unnamed

enum class RecordingMode {
    MEETING,
    VOICE_MEMO,
    PHONE_AUDIO;

    companion object {
        /** The mode with this exact name, or null for null or an unknown name. */
        @JvmStatic
        fun fromName(name: String?): RecordingMode? = entries.find { it.name == name }
    }
}
