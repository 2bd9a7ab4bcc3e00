/*
 * Runs a SendAction for the given name and index through the transport's awaitIo.
 */
package unnamed

class FileSendCoroutine(private val transport: SocketTransport, private val name: String, private val index: Int) {
    suspend operator fun invoke() {
        transport.awaitIo(SendAction(transport, name, index))
    }
}
