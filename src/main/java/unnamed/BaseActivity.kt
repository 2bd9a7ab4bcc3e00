/*
 * The base of the screens that work inside a workspace (the main screen, the note editor, the
 * video player). A screen belongs to the workspace that was current when it was created; after
 * the account switches to another workspace, isWorkspaceCurrent() is false and the screen's
 * actions stop instead of writing into the other workspace.
 */
package unnamed

open class BaseActivity : HostActivity() {
    private val workspaceSettings: SyncSettings = WorkspaceGraph.currentSettings()

    /** The session (database, notes, scope) of this screen's workspace. */
    val workspace: ImportSession by lazy { InstanceCache.getOrCreate(this, workspaceSettings) }

    fun isWorkspaceCurrent(): Boolean = workspaceSettings == WorkspaceGraph.currentSettings()
}
