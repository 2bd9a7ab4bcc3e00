/*
 * Combines several flows into snapshots of their latest values, calling action once every source
 * has produced at least one. Each source is collected in its own coroutine on the given scope and
 * sends index-tagged values into one shared channel, which whichever collector ends last closes;
 * one loop applies them to the results array round by round.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ParallelLoader(
    private val owner: FlowCollector<Any?>,
    private val checker: () -> Array<Any?>?,
    private val action: suspend FlowCollector<Any?>.(Array<Any?>) -> Unit,
    private val sources: Array<Flow<Any?>>
) {
    suspend fun combineLatest(
        scope: CoroutineScope
    ) {
        // Reused as the number of slots still awaiting a first value; nothing is emitted until it
        // reaches zero.
        var count = sources.size
        if (count == 0) return

        val results = arrayOfNulls<Any?>(count)
        // unset 标记尚未收到值的位置
        val unset = Any()
        results.fill(unset, 0, count)

        // 创建一个容量为 count 的 Channel
        val channel = Channel<IndexedValue<Any?>>(count)
        val loadedCount = AtomicInteger(count)

        for (i in 0 until count) {

            scope.launch {
                try {
                    sources[i].collect { value -> channel.send(IndexedValue(i, value)) }
                } finally {
                    // 所有来源结束后关闭 Channel
                    if (loadedCount.decrementAndGet() == 0) channel.close()
                }
            }
        }

        val indices = ByteArray(count)
        var epoch: Byte = 0

        while (true) {
            epoch++
            // Channel 关闭后结束
            var element = channel.receiveCatching().getOrNull() ?: break
            while (true) {
                val index = element.index
                val previous = results[index]
                results[index] = element.value
                if (previous === unset) {
                    count--
                }
                // 同一轮内同一来源再次出现时先发出当前结果
                if (indices[index] == epoch) {
                    break
                }
                indices[index] = epoch
                // Takes further ready values without suspending, so with two sources sending a
                // then b before the loop wakes, both slots fill and action runs once with [a, b].
                element = channel.tryReceive().getOrNull() ?: break
            }
            if (count == 0) {
                val target = checker()
                if (target == null) {
                    owner.action(results)
                } else {
                    results.copyInto(target)
                    owner.action(target)
                }
            }
        }
    }
}
