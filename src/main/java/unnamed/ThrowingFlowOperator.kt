/*
 * Wraps a source flow in one of two behaviours, chosen by constructor argument order. Mode 0 runs
 * transform against a checked collector, then collects the source directly. Mode 1 collects the
 * source through a CaptureUploadCollector that carries transform.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.coroutineContext

class ThrowingFlowOperator : Flow<Any?> {
    val mode: Int
    val transform: suspend (Any?) -> Any?
    val source: Flow<Any?>

    constructor(source: Flow<Any?>, transform: suspend (Any?) -> Any?) {
        mode = 1
        this.source = source
        this.transform = transform
    }

    constructor(transform: suspend (Any?) -> Any?, source: UpstreamFlow) {
        mode = 0
        this.transform = transform
        this.source = source
    }

    override suspend fun collect(collector: FlowCollector) {
        when (mode) {
            0 -> {
                // Runs the action on a checked collector before the source is collected
                val checkedCollector = CheckedCollector(collector, coroutineContext)
                try {
                    transform(checkedCollector)
                } finally {
                    // This release runs even when the action throws, so the checked collector is
                    // released first, and the source is then never collected.
                    checkedCollector.releaseIntercepted()
                }
                source.collect(collector)
            }
            else -> {
                val throwingCollector = CaptureUploadCollector(collector, 3, transform)
                source.collect(throwingCollector)
            }
        }
    }
}
