/*
 * The process-wide store of meeting highlight captures (BrironexApp.meetingHighlights), made on
 * first use. notifyChanged is how the code tells it that what it shows changed (a saved highlight,
 * a recording's WAV rewritten as M4A): changes counts up, and whatever shows highlights reloads on
 * it. Its other members come with the meeting-highlights part.
 */
package unnamed

import android.app.Application
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class MeetingHighlights(val app: Application) {
    val changes = MutableStateFlow(0)

    companion object {
        @JvmStatic
        fun notifyChanged(highlights: MeetingHighlights) {
            highlights.changes.update { it + 1 }
        }
    }
}
