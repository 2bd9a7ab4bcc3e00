/*
 * Runs a suspending block and shapes its result by variant: the raw value, Unit, or a BlockResult
 * wrapper.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal class BlockCoroutine<R>(
    private val variant: Int,
    private val block: suspend () -> R,
) {

    // The scope is accepted but not passed on to the block.
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return when (variant) {
            0 -> block.invoke()
            1 -> { block.invoke(); Unit }
            else -> BlockResult(block.invoke())
        }
    }
}
