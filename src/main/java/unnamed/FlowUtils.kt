/*
 * Flow and channel calls that coroutine bodies make, each handed on to kotlinx.coroutines: the
 * first item of a flow, every item of a channel into a collector (consume cancels the channel when
 * the collector stops), and whether a coroutine scope is still active.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.isActive

object FlowUtils {
    @JvmStatic
    suspend fun awaitItem(flow: Flow<*>): Any? = flow.first()

    @JvmStatic
    suspend fun <T> emitAllFrom(collector: FlowCollector<T>, channel: ReceiveChannel<T>, consume: Boolean) =
        collector.emitAll(if (consume) channel.consumeAsFlow() else channel.receiveAsFlow())

    @JvmStatic
    fun isActive(scope: Any?): Boolean = (scope as CoroutineScope).isActive
}
