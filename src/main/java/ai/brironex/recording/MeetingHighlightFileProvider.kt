/*
 * The FileProvider that shares meeting highlight files (files/recordings/meeting-highlights, the
 * authority the manifest gives it); toContentUri names a file's uri with the name it is shown by.
 */
package ai.brironex.recording

import ai.brironex.BrironexApp
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

class MeetingHighlightFileProvider : FileProvider() {
    companion object {
        /** Throws IllegalArgumentException for a file outside the highlights folder. */
        fun toContentUri(file: File, displayName: String): Uri =
            getUriForFile(BrironexApp.instance, "ai.brironex.meetinghighlights", file, displayName)
    }
}
