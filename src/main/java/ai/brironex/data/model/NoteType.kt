/*
 * Maps each note kind to the string the backend uses for it, and reads such a string back into a
 * kind.
 */
package ai.brironex.data.model

enum class NoteType(val value: String) {
    NormalNote("Note"),
    Collection("Collection"),
    ParsedContent("ParsedContent"),
    Folder("Folder"),
    File("File"),
    Slack("Slack"),
    Meeting("Meeting"),
    Podcast("Podcast"),
    Mail("Mail"),
    AIChat("AIChat"),
    ChatMessage("Chat"),
    Page("Page"),
    Highlights("Highlights");

    companion object {
        /**
         * Matching is exact on value, not on the enum name. So "Chat" yields ChatMessage, but
         * "ChatMessage" or any unknown string yields NormalNote.
         */
        fun fromValue(s: String): NoteType = entries.find { it.value == s } ?: NormalNote
    }
}
