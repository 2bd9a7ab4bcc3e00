/*
 * Runs one of two storage tasks on the IO dispatcher for the activity's workspace and returns true
 * only if something threw.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs one of two tasks on the workspace storage on the IO dispatcher, selected by
 * [clearWorkspace], and reports whether it failed.
 */
class UnbindCleanup(
    private val clearWorkspace: Boolean,
    private val activity: BaseActivity,
) {

    suspend fun run(): Boolean {
        // Any exception, including one from storage(), is caught here and turns into a true result
        // instead of propagating.
        val result = runCatching {
            if (clearWorkspace) {
                val storage = activity.workspace.noteRepository()
                withContext(Dispatchers.IO) { storage.clearAllData() }
            } else {
                val storage = activity.workspace.noteRepository()
                withContext(Dispatchers.IO) { storage.noteDao.purge() }
            }
        }
        return result.isFailure
    }
}
