/*
 * Runs one of four suspending jobs against a RemoteAccess, chosen by variant. It can collect
 * the configuration's status flow, wait for a relay request's listener to resume it, or run a
 * RelayConnectionTask on the connection's dispatcher.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class SuspendTask3(
    @JvmField val relayManager: RemoteAccess,
    @JvmField val variant: Int,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is unused. Each branch keeps the caller suspended until its own work
     * ends.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            // Collects the status flow for as long as the scope lives; this never returns normally.
            0 -> SecureStorage.getConfig().status.statusFlow.collect(
                StateCollector(relayManager, 6),
            )

            // Suspends until the registered listener resumes the continuation.
            1 -> suspendCancellableCoroutine<Any?> { continuation ->
                RelayApi.instance.request(relayManager.endpoint).addListener(ResumeListener(continuation, 3))
            }

            // Variant 2 and every other value differ only in the number handed to
            // RelayConnectionTask. Both switch to the connection's dispatcher, so the task runs
            // there and the caller resumes in its own context afterwards.
            2 -> {
                val connection = relayManager.connection
                withContext(connection.dispatcher, RelayConnectionTask(connection, 0))
            }

            else -> {
                val connection = relayManager.connection
                withContext(connection.dispatcher, RelayConnectionTask(connection, 1))
            }
        }
    }
}
