/*
 * Walks the actions in array order and, by each action's ordinal, runs the importer's step or
 * alternate step with the shared handle and that action's position.
 */
package unnamed

internal class StepBatchCoroutine(
    private val actions: Array<ObserverAction>,
    private val importer: ImportCoroutine,
    private val handle: ObserverHandle,
) {
    suspend fun run() {
        var index = 0
        for (action in actions) {
            val nextIndex = index + 1
            // Each action is applied with its position in the batch; the first kind needs no work.
            when (action.ordinal) {
                0 -> {}
                1 -> ImportCoroutine.applyStep(importer, handle, index)
                2 -> ImportCoroutine.applyAlternateStep(importer, handle, index)
                else -> throw NoWhenBranchMatchedException()
            }
            index = nextIndex
        }
    }
}
