/*
 * Runs setup for one request, with setupMutex letting only one call proceed at a time; it returns
 * true only after the plan has been built, run and marked finished.
 */
package unnamed

import android.app.Application
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SetupTask(
    private val application: Application,
    private val request: SetupRequest,
    private val enabled: () -> Boolean
) {
    // 返回是否执行了本次设置
    suspend fun run(): Boolean = setupMutex.withLock {
        val context: Context = application
        val available = withContext(Dispatchers.IO) { canRunSetup(context) }
        if (!available) {
            return false
        }
        // Checking enabled, the current registry entry and tryStart under one lock keeps two
        // callers from both claiming a start.
        val started = synchronized(SetupRegistry.lock) {
            enabled() && SetupRegistry.current() == null && SetupRegistry.state().tryStart(request.id)
        }
        if (!started) {
            return false
        }
        try {
            val plan = SetupPlanFactory.create(context, request)
            runSetup(context, plan)
        } finally {
            SetupRegistry.state().finish(request.id)
        }
        true
    }
}
