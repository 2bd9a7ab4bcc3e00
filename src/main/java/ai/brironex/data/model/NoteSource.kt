/*
 * Lists where a note came from, with each constant carrying the exact string stored for it, and
 * turns stored strings back into constants. fromValue is the inverse of value for every constant
 * and falls back to Manual for anything else, so NoteItem.fromEntity always gets a non-null
 * source. NoteItem combines several of these sources with a NoteType to classify notes.
 */
package ai.brironex.data.model

/**
 * Note 来源类型
 */
enum class NoteSource(val value: String) {
    /**
     * Manual is also the fallback that fromValue returns for null or unknown strings.
     */
    Manual("Manual"),
    Page("Page"),
    Journal("Journal"),
    /**
     * Word and PPT are the two sources that NoteItem.isOtherDocumentFile accepts for File notes.
     */
    Word("Word"),
    PPT("PPT"),
    /**
     * Together with NoteType.File this makes NoteItem.isPdfFile true.
     */
    PDF("PDF"),
    Excel("Excel"),
    Image("Image"),
    /**
     * Text counts as a document in NoteItem.isDocumentFile but not in isOtherDocumentFile.
     */
    Text("Text"),
    Code("Code"),
    /**
     * Audio with NoteType.File marks an audio file note, distinct from a MeetingRecording.
     */
    Audio("Audio"),
    Video("Video"),
    PreDefinedPrompt("PreDefinedPrompt"),
    PreDefinedMeetingMinutesTemplate("PreDefinedMeetingMinutesTemplate"),
    PPL("PPL"),
    SlackWorkspace("SlackWorkspace"),
    SlackChannel("SlackChannel"),
    SlackMessage("SlackMessage"),
    Organization("Organization"),
    /**
     * Only this source combined with NoteType.Meeting makes NoteItem.isRecordingNote true.
     */
    MeetingRecording("MeetingRecording"),
    MeetingTranscript("MeetingTranscript"),
    MeetingOverview("MeetingOverview"),
    Podcast("Podcast"),
    PodcastTranscript("PodcastTranscript"),
    PodcastOverview("PodcastOverview"),
    LocalAudioTranscript("LocalAudioTranscript"),
    LocalAudioOverview("LocalAudioOverview"),
    MailMessage("MailMessage"),
    MailSession("MailSession"),
    BrironexChat("BrironexChat"),
    ChatGPT("ChatGPT"),
    Gemini("Gemini"),
    Grok("Grok"),
    DeepSeek("DeepSeek");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "pdf", an empty string and null all become
         * Manual. A constant added above must also be added here, or it will read back as Manual.
         */
        fun fromValue(value: String?): NoteSource = when (value) {
            "Manual" -> Manual
            "Page" -> Page
            "Journal" -> Journal
            "Word" -> Word
            "PPT" -> PPT
            "PDF" -> PDF
            "Excel" -> Excel
            "Image" -> Image
            "Text" -> Text
            "Code" -> Code
            "Audio" -> Audio
            "Video" -> Video
            "PreDefinedPrompt" -> PreDefinedPrompt
            "PreDefinedMeetingMinutesTemplate" -> PreDefinedMeetingMinutesTemplate
            "PPL" -> PPL
            "SlackWorkspace" -> SlackWorkspace
            "SlackChannel" -> SlackChannel
            "SlackMessage" -> SlackMessage
            "Organization" -> Organization
            "MeetingRecording" -> MeetingRecording
            "MeetingTranscript" -> MeetingTranscript
            "MeetingOverview" -> MeetingOverview
            "Podcast" -> Podcast
            "PodcastTranscript" -> PodcastTranscript
            "PodcastOverview" -> PodcastOverview
            "LocalAudioTranscript" -> LocalAudioTranscript
            "LocalAudioOverview" -> LocalAudioOverview
            "MailMessage" -> MailMessage
            "MailSession" -> MailSession
            "BrironexChat" -> BrironexChat
            "ChatGPT" -> ChatGPT
            "Gemini" -> Gemini
            "Grok" -> Grok
            "DeepSeek" -> DeepSeek
            else -> Manual
        }
    }
}
