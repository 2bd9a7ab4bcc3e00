/*
 * A Flow over an untyped source whose collect uses mode to decide how to read it. Modes 0 and 1
 * wrap the downstream collector in SyncedAudioIdMapper, passing the mode on. Mode 2 runs source as
 * a suspend block. Any other mode treats source as an array of flows.
 */
package unnamed

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FlowOperator(
    private val source: Any,
    private val mode: Int,
) : Flow<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (mode) {
            0 -> (source as ThrowingFlowOperator).collect(SyncedAudioIdMapper(collector, 0))
            1 -> (source as Flow<Any?>).collect(SyncedAudioIdMapper(collector, 1))
            2 -> {
                val safeCollector = SafeCollector(collector, currentCoroutineContext())
                try {
                    (source as suspend (FlowCollector<Any?>) -> Unit)(safeCollector)
                } finally {
                    // The finally releases the SafeCollector even when the block throws.
                    safeCollector.releaseIntercepted()
                }
            }
            else -> {
                val flows = source as Array<Flow<Any?>>
                ActiveChecks.k(
                    collector,
                    ZipEntryScanner(flows, 4),
                    TranscriptionLanguageTask(3, null, 1),
                    flows
                )
            }
        }
    }
}
