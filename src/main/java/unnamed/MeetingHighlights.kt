/*
 * The process-wide store of meeting highlight captures (BrironexApp.meetingHighlights), made on
 * first use. Only its construction is reached from the parts in the build; its members come with
 * the recording part.
 */
package unnamed

import android.app.Application

class MeetingHighlights(val app: Application)
