/*
 * Tags every value collected from one source flow with that source's index, then forwards it to
 * the shared upstream as an IndexedValue.
 */
package unnamed

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

class FlowEmitterWrapper(
    private val upstream: SendChannel<Any?>,
    private val index: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        upstream.send(
            IndexedValue(
                this.index,
                value
            )
        )
        // Give the other collectors a chance to run between emissions
        yield()
    }
}
