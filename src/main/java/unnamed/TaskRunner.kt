/*
 * Runs one step of recording work on its own thread, named by its tag, and waits at most
 * timeoutMs for it: the value it returns (TaskSuccess), what it threw (TaskFailure), TaskCancelled
 * when the time ran out or the wait was interrupted (the step's thread is interrupted), or
 * TaskSkipped when no time was left to start it.
 */
package unnamed

import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

sealed interface TaskResult

class TaskSuccess(@JvmField val value: Any?) : TaskResult

class TaskFailure(@JvmField val error: Throwable) : TaskResult

object TaskCancelled : TaskResult

object TaskSkipped : TaskResult

object TaskRunner {
    @JvmStatic
    fun run(tag: String, timeoutMs: Long, task: () -> Any?): TaskResult {
        if (timeoutMs <= 0L) return TaskSkipped
        val future = FutureTask<Any?> { task() }
        Thread(future, tag).apply { isDaemon = true }.start()
        return try {
            TaskSuccess(future.get(timeoutMs, TimeUnit.MILLISECONDS))
        } catch (e: ExecutionException) {
            TaskFailure(e.cause ?: e)
        } catch (e: TimeoutException) {
            future.cancel(true)
            TaskCancelled
        } catch (e: InterruptedException) {
            future.cancel(true)
            Thread.currentThread().interrupt()
            TaskCancelled
        }
    }
}
