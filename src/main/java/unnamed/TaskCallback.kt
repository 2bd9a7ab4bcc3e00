/*
 * Runs a task after a delay on DesktopPdfFragment's main handler and gives back the disposer that
 * takes it off again (the embed bridge's ready wait). Written from its callers.
 */
package unnamed

class TaskCallback(@JvmField val target: Any?, @JvmField val kind: Int) : (Long, Runnable) -> () -> Unit {
    override fun invoke(delayMs: Long, task: Runnable): () -> Unit {
        val handler = (target as DesktopPdfFragment).mainHandler
        handler.postDelayed(task, delayMs)
        return { handler.removeCallbacks(task) }
    }
}
