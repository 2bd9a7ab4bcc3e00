/*
 * The app's launcher shortcuts: a new note, or a recording in one of the recording modes. Each
 * reaches LauncherShortcutActivity as the intent action ai.brironex.shortcut.<NAME>, which it hands
 * on to MainActivity; MainActivity keeps a pending one under its id (the name) in its saved state.
 */
package unnamed

enum class LauncherShortcut(val recordingMode: RecordingMode?) {
    NEW_NOTE(null),
    MEETING(RecordingMode.MEETING),
    VOICE_MEMO(RecordingMode.VOICE_MEMO),
    PHONE_AUDIO(RecordingMode.PHONE_AUDIO);

    val id: String get() = name

    companion object {
        /** The shortcut of this intent action, or null for any other action. */
        @JvmStatic
        fun fromAction(action: String?): LauncherShortcut? = entries.find { "ai.brironex.shortcut." + it.name == action }

        @JvmStatic
        fun fromName(name: String?): LauncherShortcut? = entries.find { it.name == name }
    }
}
