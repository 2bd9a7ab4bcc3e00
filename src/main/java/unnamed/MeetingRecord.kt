/*
 * The stored meeting of a recording (meeting.json in MeetingHighlightStore): the desktop its
 * highlights go to, the highlights, and, once the recording is saved, its title, time, language
 * and smart-correction choice; meetingId is the desktop's id once it took the meeting.
 */
package unnamed

data class MeetingRecord(
    @JvmField val id: String,
    @JvmField val desktop: DesktopKey,
    @JvmField val items: List<HighlightItem>,
    @JvmField val title: String?,
    @JvmField val recordedAt: Long?,
    @JvmField val language: String?,
    @JvmField val meetingId: String?,
    @JvmField val smartCorrection: Boolean?,
)
