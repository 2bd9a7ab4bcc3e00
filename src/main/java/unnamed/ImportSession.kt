/*
 * One workspace's session as InstanceCache hands it out: the workspace's context (which carries
 * its SyncSettings) and, as a WorkspaceContainer, its database, note repository and scope. The
 * legacy workspace keeps the app's own files folder; any other has a folder of its own under
 * workspaces/.
 */
package unnamed

import ai.brironex.data.db.entity.NoteEntity
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class ImportSession(@JvmField val context: ActivityContext2) :
    WorkspaceContainer(context.baseContext, WorkspaceGraph.idOf(context.settings)) {
    val settings: SyncSettings get() = context.settings

    val directory: File
        get() = context.filesDir

    private val focusedNoteIds = ConcurrentHashMap<String, String>()

    /** What this workspace keeps per account: the note its pages last focused (nothing reads it yet). */
    fun accountScope(): ImportSession = this

    fun setFocusedNoteId(account: String, noteId: String) {
        focusedNoteIds[account] = noteId
    }

    /** The phone's own copy of a capture's media file, while it is still there. */
    fun cachedMediaFile(capture: NoteEntity, @Suppress("UNUSED_PARAMETER") captureId: String): File? =
        capture.absolutePath.takeIf { it.isNotBlank() }?.let(::File)?.takeIf { it.isFile }
}
