/*
 * Re-collects the upstream into the same collector after each failure the predicate accepts; a
 * rejected failure is rethrown and normal completion ends the loop.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun <T> Flow<T>.retryWhenMessage(predicate: suspend FlowCollector<T>.(Throwable, Long) -> Boolean): Flow<T> {
    val upstream = this
    return object : Flow<T> {
        override suspend fun collect(collector: FlowCollector<T>) {
            var attempt = 0L
            var shallRetry: Boolean
            do {
                shallRetry = false
                // null once the upstream has completed normally
                val cause = upstream.catchUpstream(collector)
                if (cause != null) {
                    // The attempt count is 0 for the first failure and rises by one per accepted
                    // retry, so a predicate of attempt < 3 allows three re-collections.
                    if (collector.predicate(cause, attempt)) {
                        shallRetry = true
                        attempt++
                    } else {
                        throw cause
                    }
                }
            } while (shallRetry)
        }
    }
}
