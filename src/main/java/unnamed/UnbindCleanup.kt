/*
 * Runs one of two storage tasks on the IO dispatcher for the activity's workspace and returns true
 * only if something threw.
 */
package unnamed

import ai.brironex.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs one of two tasks on the workspace storage on the IO dispatcher, selected by
 * [clearWorkspace], and reports whether it failed.
 */
class UnbindCleanup(
    private val clearWorkspace: Boolean,
    private val activity: MainActivity,
) {

    suspend fun run(): Boolean {
        // Any exception, including one from storage(), is caught here and turns into a true result
        // instead of propagating.
        val result = runCatching {
            if (clearWorkspace) {
                val storage = activity.workspace.storage()
                withContext(Dispatchers.IO, NoteQueryCoroutine(storage, null, 4))
            } else {
                val storage = activity.workspace.storage()
                withContext(Dispatchers.IO, SuspendBlockTask(storage, null, 16))
            }
        }
        return result.isFailure
    }
}
