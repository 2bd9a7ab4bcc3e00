/*
 * Final step of the Application's start: makes the graph of the current workspace, so the
 * database, repository and scope the app reaches through BrironexApp are ready to be used.
 */
package unnamed

import android.app.Application

object AppSetup {
    @JvmStatic
    fun configure(app: Application) {
        WorkspaceGraph.appGraph(app)
    }
}
