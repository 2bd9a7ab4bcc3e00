package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow over [source], whose kind is selected by [variant]:
 *  - 0: a [FlowAdapter] collected through [AudioNoteIdCollector] variant 0;
 *  - 1: a [Navigator] collected through [AudioNoteIdCollector] variant 1;
 *  - 2: a suspend block run with a [ContextPreservingCollector];
 *  - otherwise: an array of [Navigator] flows combined together.
 */
class FlowSource(
    val source: Any,
    val variant: Int,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (variant) {
            // A source of the wrong type throws ClassCastException.
            0 -> (source as FlowAdapter).collect(AudioNoteIdCollector(collector, variant = 0))
            1 -> (source as Flow<Any?>).collect(AudioNoteIdCollector(collector, variant = 1))
            2 -> {
                // Wraps the collector together with the caller's coroutine context.
                val captured = ContextPreservingCollector(collector, kotlin.coroutines.coroutineContext)
                try {
                    @Suppress("UNCHECKED_CAST")
                    val block = source as suspend (FlowCollector<Any?>) -> Unit
                    block(captured)
                } finally {
                    // Runs even when the block throws or is cancelled.
                    captured.releaseIntercepted()
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val arr = source as Array<Flow<Any?>>
                // The same count of 3 is passed to both the factory and the transform.
                DirectoryChecker.combineFlows(collector, FlowArrayFactory(arr, 3), CombineTransform(3, null), arr)
            }
        }
    }
}
