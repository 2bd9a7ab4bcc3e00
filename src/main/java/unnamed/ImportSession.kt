/*
 * One workspace's session as InstanceCache hands it out: the workspace's context (which carries
 * its SyncSettings) and, as a WorkspaceContainer, its database, note repository and scope. The
 * legacy workspace keeps the app's own files folder; any other has a folder of its own under
 * workspaces/.
 */
package unnamed

import java.io.File

class ImportSession(@JvmField val context: ActivityContext2) :
    WorkspaceContainer(context.baseContext, WorkspaceGraph.idOf(context.settings)) {
    val settings: SyncSettings get() = context.settings

    val directory: File
        get() = if (settings.legacyPaths) appContext.filesDir else File(appContext.filesDir, "workspaces/${settings.workspaceKey}")
}
