/*
 * Tags each collected value with this collector's fixed index, sends the pair into a shared
 * channel, and yields after each send.
 */
package unnamed

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

class IndexedEmitter(private val downstream: SendChannel<Any?>, private val index: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.send(IndexedValue(index, value))
        yield()
    }
}
