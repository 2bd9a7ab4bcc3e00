/*
 * Runs a pinned TLS handshake on the channel for the given name within the scope.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal class SessionFinalizeCoroutine(
    private val channel: ByteChannel,
    private val name: String,
    private val scope: CoroutineScope,
) {
    suspend fun run(): Any? {
        return TlsPinning.ALTERNATE_INSTANCE.performPinnedHandshake(channel, name, scope, null)
    }
}
