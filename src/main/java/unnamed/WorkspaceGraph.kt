/*
 * The app's object graph, one container per workspace: the personal space and each enterprise
 * workspace keep their own database and coroutine scope. Containers are made on first use and
 * kept for the life of the process; appGraph is the container of the workspace that is current,
 * which follows the account store.
 */
package unnamed

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

object WorkspaceGraph {
    const val PERSONAL_WORKSPACE = "personal"

    private val containers = ConcurrentHashMap<String, WorkspaceContainer>()

    /**
     * "enterprise:<id>" while an enterprise account is active, else the personal space; also the
     * personal space while the account store cannot be read.
     */
    @JvmStatic
    fun currentWorkspace(): String =
        runCatching { SecureStorage.getConfig().currentAccount.activeAccountId }.getOrNull()
            ?.let { "enterprise:$it" } ?: PERSONAL_WORKSPACE

    /** The workspace's container; one made for an earlier Application instance is not reused. */
    @JvmStatic
    fun workspace(context: Context, workspaceId: String): WorkspaceContainer {
        val app = context.applicationContext
        return containers.compute(workspaceId) { id, existing ->
            if (existing != null && existing.appContext === app) existing else WorkspaceContainer(app, id)
        }!!
    }

    @JvmStatic
    fun appGraph(context: Context): WorkspaceContainer = workspace(context, currentWorkspace())
}
