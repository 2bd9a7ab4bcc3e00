/*
 * The application context of one workspace, as InstanceCache hands it to the workspace's session:
 * it carries the workspace's SyncSettings, so work started with it knows its workspace, and its
 * files folder is the workspace's own (the legacy workspace keeps the app's, any other has one
 * under workspaces/), so what is kept per files folder (ChatHub.registry) is kept per workspace.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import java.io.File

class ActivityContext2(base: Context, @JvmField val settings: SyncSettings) : ContextWrapper(base) {
    override fun getFilesDir(): File =
        if (settings.legacyPaths) super.getFilesDir() else File(super.getFilesDir(), "workspaces/${settings.workspaceKey}").apply { mkdirs() }
}
