/*
 * Forwards a ClientHello to connectWebSocket on the repository, using the relay manager's ioScope.
 */
package unnamed

class DelegateInvokeCoroutine(private val repository: TaggedHolder, private val request: RemoteAccess, private val branch: Int) {
    suspend fun invokeSuspend(input: ClientHello): Any? = repository.connectWebSocket(input, request.ioScope)
}
