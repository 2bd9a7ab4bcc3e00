/*
 * Runs a pinned TLS handshake on the channel for the given name within the scope.
 */
package unnamed

internal class SessionFinalizeCoroutine(
    private val channel: ChannelHandle,
    private val name: String,
    private val scope: ExecutionScope,
) {
    suspend fun run(): Any? {
        return TlsPinning.ALTERNATE_INSTANCE.performPinnedHandshake(channel, name, scope, null)
    }
}
