/*
 * Opens remote-desktop sessions to a device on request and keeps at most one live session per
 * session id, tearing sessions down when the account changes, a request is replaced, or everything
 * is cancelled. requestSession resolves the credential, records it, and runs connect in the
 * registry's own supervised scope, tracking the run in pendingJobs so a later request for the same
 * id can cancel it. connect moves through directory lookup, route, authentication, open and tunnel
 * steps, rechecking generation and credential between them so cancelAll or an account switch stops
 * work in flight. Finished sessions stay in sessions until closeSession, the single teardown path.
 */
package unnamed

import android.os.Build
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.CancellationException

class ConnectionRegistry(
    parentScope: CoroutineScope,
    coroutineDispatcher: CoroutineDispatcher,
    val deviceListFetcher: suspend () -> List<*>,
    val openCall: suspend (String) -> ClientHello,
    val routeCall: suspend (ClientHello) -> ClientFactory,
    val credentialStore: Function3<Any?, Any?, Any?, Any?>,
    val authenticator: (suspend () -> DeviceInfoResponse?)?,
    val credentialProvider: () -> String?,
    val isClosedProvider: () -> Boolean,
    val tunnelStarter: (Any) -> TunnelServer,
    hostScope: CoroutineScope
) {
    val timeoutProvider: () -> Long = { System.currentTimeMillis() }
    // The stream's pinned TLS handshake (SessionFinalizeCoroutine over TlsPinning) is not in the
    // build: a tunnel stream is the relay channel itself.
    val dispatcher: Function4<*, *, *, *, *>? = null
    /**
     * A SupervisorJob whose parent is the parent scope's Job: one failed child does not cancel its
     * siblings, while cancelling the parent still cancels every job launched here.
     */
    val exceptionHandler = SupervisorJob(parentScope.coroutineContext[Job])
    val coroutineScope = CoroutineScope(
      parentScope.coroutineContext + exceptionHandler + coroutineDispatcher)
    val hostScope: CoroutineScope = hostScope
    /**
     * Keyed by the id from the open response's ExpiryTimer, not by requestId. Iteration follows
     * insertion order.
     */
    val sessions = LinkedHashMap<String, ResourceHolder>()
    val pendingJobs = ArrayList<PendingCall>()
    /**
     * Empty means no credential has been recorded yet, so requestSession treats only a change from
     * a non-empty value as an account switch.
     */
    var lastCredential = ""
    @Volatile
    var generation = 0
    @Volatile
    var statusListener: ((String, String) -> Unit)? = null

    suspend fun connect(requestId: String, credential: String, requestGeneration: Int): ConnectedSession {
        // Records how far the connection got, so the catch block can log the step that failed.
        var stage: String = "directory"
        var tunnel: TunnelServer? = null
        var client: RpcClient? = null
        try {
            val directory = openCall.invoke(requestId)
            // Each suspending step is followed by a checkState, because cancelAll or a credential
            // change may have happened while this coroutine was suspended.
            checkState(requestGeneration, credential)
            if (!directory.online) throw ServiceException("desktop_offline")
            stage = "route"
            val route = routeCall.invoke(directory)
            val rpcClient = RpcClient(route.endpoint, coroutineScope)
            client = rpcClient
            checkState(requestGeneration, credential)
            stage = "authentication"
            val credentials = authenticator?.invoke()
            checkState(requestGeneration, credential)
            authenticate(rpcClient, credentials)
            stage = "open"
            val opened = try {
                rpcClient.call("remoteDesktop.open", JSONObject(), 30000)
            } catch (error: ServiceException) {
                // Translate the remote agent's messages into error codes
                val code = when (error.code) {
                    "Remote desktop returned an invalid session" -> "invalid_desktop_session"
                    "remote CLI authentication required" -> "authentication_failed"
                    "This device does not allow remote desktop" -> "remote_desktop_disabled"
                    "The remote desktop agent is offline" -> "desktop_offline"
                    else -> error.code
                }
                // Messages not in the table pass through unchanged as the code. The original
                // exception is kept as the cause.
                throw ServiceException(code, error)
            }
            stage = "share"
            val expiration = ExpiryTimer.fromResponse(
              timeoutProvider.invoke(), opened)
            checkState(requestGeneration, credential)
            stage = "tunnel"
            val activeTunnel = tunnelStarter.invoke(
              // For each local connection: a new channel to the desktop, opened with the session's
              // stream line.
              suspend {
                  if (rpcClient.isFailed()) throw ServiceException("remote_connection_closed")
                  val stream = route.openChannel?.invoke() ?: routeCall.invoke(directory).endpoint
                  stream.write((expiration.message + "\n").toByteArray(Charsets.UTF_8))
                  stream
              }
            )
            tunnel = activeTunnel
            val port = activeTunnel.listen()
            checkState(requestGeneration, credential)
            // The client is checked once more after the tunnel is listening, so a session whose
            // client has already failed is never registered.
            if (rpcClient.isFailed()) throw ServiceException("remote_connection_closed")
            // A session already stored under the same id is torn down before the new holder
            // replaces it, so its jobs, tunnel and client are released.
            sessions[expiration.id]?.let { closeSession(expiration.id, it) }
            val holder = ResourceHolder(rpcClient, activeTunnel, expiration, requestId)
            sessions[expiration.id] = holder
            rpcClient.closeHandler = { _ -> coroutineScope.launch { closeWithStatus(expiration.id, "remote_connection_closed") } }
            // The session ends when the desktop's share expires (pollConnectionEvent).
            holder.primary = coroutineScope.launch {
                delay(expiration.expiresAt - timeoutProvider.invoke())
                closeWithStatus(expiration.id, "expired")
            }
            // An expiry timer is scheduled only when the authenticator supplied credentials.
            if (credentials != null) scheduleExpiry(expiration.id, credentials)
            Logger4.track("remote_desktop_connected")
            return ConnectedSession(expiration.id, expiration.expiresAt, requestId, directory.name, "http://127.0.0.1:$port${expiration.path}")
        } catch (error: Throwable) {
            // On any failure, cancellation included, the tunnel and client created so far are
            // released before the error is rethrown.
            Logger5.logFailure(stage, error)
            tunnel?.close()
            client?.let { RpcClient.onConnectionClosed(it) }
            throw error
        }
    }

    /**
     * Sends fresh credentials to the client of an existing session. It returns quietly if the
     * session is unknown, there is no authenticator, or no credentials come back. If the account
     * differs from lastCredential, every session is cleared. The identity checks ensure the
     * session was not closed or replaced during the suspension.
     */
    suspend fun reauthenticate(sessionId: String) {
        val holder = sessions[sessionId] ?: return
        try {
            val fetch = authenticator ?: return
            val credentials = fetch.invoke() ?: return
            if (credentials.accountId != lastCredential) return clearCredentials()
            authenticate(holder.store, credentials)
            if (sessions[sessionId] === holder) scheduleExpiry(sessionId, credentials)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (sessions[sessionId] === holder) closeWithStatus(sessionId, "authentication_failed")
        }
    }

    /**
     * With null credentials an empty object is sent. Any response that is not a JSONObject with ok
     * set to true throws "authentication_failed".
     */
    suspend fun authenticate(client: RpcClient, credentials: DeviceInfoResponse?) {
        val response = client.call("cli.authenticate", if (credentials == null) {
            JSONObject()
        } else {
            JSONObject().put("auid", credentials.auid).put("accessToken", credentials.accessToken)
              .put("deviceId", credentials.deviceId).put("deviceName", Build.MODEL)
        }, 10000)
        if ((response as? JSONObject)?.optBoolean("ok") != true) {
            throw ServiceException("authentication_failed")
        }
    }

    /**
     * A stale generation or a changed credential is reported as "cancelled" before the closed
     * state is checked.
     */
    fun checkState(requestGeneration: Int, credential: String) {
        if (generation != requestGeneration || credentialProvider.invoke() != credential) {
            throw ServiceException("cancelled")
        }
        if (isClosedProvider.invoke()) {
            throw ServiceException("remote_connection_closed")
        }
    }

    /**
     * generation is incremented first so that connects still running fail at their next check.
     * Both loops iterate over copies, because closeSession removes entries from sessions.
     */
    fun cancelAll() {
        generation++
        for (pending in pendingJobs.toList()) {
            pending.job.cancel()
        }
        for ((key, holder) in sessions.entries.toList()) {
            closeSession(key, holder)
        }
    }

    /**
     * The token is read before the fetch. If the credential changes during the fetch, the list is
     * discarded and an error is thrown.
     */
    suspend fun fetchDevices(): List<*> {
        val token = fetchToken()
        val devices = deviceListFetcher.invoke()
        if (credentialProvider.invoke() != token) throw ServiceException("authentication_failed")
        return devices
    }

    fun closeSession(sessionId: String, holder: ResourceHolder) {
        // The identity check makes a repeated call, or a call with a stale holder, do nothing.
        if (sessions[sessionId] !== holder) return
        sessions.remove(sessionId)
        holder.primary?.cancel()
        holder.secondary?.cancel()
        holder.handler.close()
        // The close handler is cleared before the client is closed, so closing it does not call
        // back into this holder.
        holder.store.closeHandler = null
        RpcClient.onConnectionClosed(holder.store)
        Logger4.track("remote_desktop_closed")
    }

    fun closeWithStatus(sessionId: String, status: String) {
        val holder = sessions[sessionId] ?: return
        closeSession(sessionId, holder)
        // The listener is called only when a session was actually closed.
        statusListener?.invoke(sessionId, status)
    }

    fun clearCredentials() {
        // The ids are captured before cancelAll empties sessions, so the listener is told about
        // every session that was closed.
        val ids = sessions.keys.toList()
        cancelAll()
        lastCredential = ""
        for (id in ids) statusListener?.invoke(id, "authentication_failed")
    }

    suspend fun requestSession(requestId: String): ConnectedSession {
        if (requestId.length == 0) throw ServiceException("invalid_remote_request")
        if (isClosedProvider.invoke()) throw ServiceException("remote_connection_closed")
        // generation is read before the suspending token fetch, and checkState then verifies that
        // no cancelAll happened during the fetch.
        val requestGeneration = generation
        val credential = try {
            fetchToken().also { checkState(requestGeneration, it) }
        } catch (error: Exception) {
            Logger5.logFailure("credential", error)
            throw error
        }
        if (lastCredential.length > 0 && lastCredential != credential) clearCredentials()
        lastCredential = credential
        // generation is read again because clearCredentials may have incremented it just above.
        val currentGeneration = generation
        val pending = PendingCall(requestId)
        // connect runs in the registry scope, not the caller's. The catch below handles caller
        // cancellation explicitly.
        val deferred = coroutineScope.async { connect(requestId, credential, currentGeneration) }
        pending.job = deferred
        // A newer request for the same id replaces any earlier one still running
        for (previous in pendingJobs.filter { it.requestId == requestId }) {
            previous.superseded = true
            previous.job.cancel()
        }
        // The new call is added only after the loop, so the loop never cancels the call it belongs
        // to.
        pendingJobs.add(pending)
        try {
            return deferred.await()
        } catch (error: CancellationException) {
            deferred.cancel()
            // If the caller is still active, the cancellation came from supersession or cancelAll
            // and becomes a ServiceException. If the caller itself was cancelled, the cancellation
            // is rethrown.
            if (currentCoroutineContext().isActive) {
                throw ServiceException(if (pending.superseded) "superseded" else "cancelled", error)
            }
            throw error
        } finally {
            pendingJobs.remove(pending)
        }
    }

    /**
     * Any earlier expiry job is cancelled first. Credentials without expiresAt leave the session
     * with no timer.
     */
    fun scheduleExpiry(sessionId: String, credentials: DeviceInfoResponse) {
        val holder = sessions[sessionId] ?: return
        holder.secondary?.cancel()
        val expiry = credentials.expiresAt ?: return
        // Wakes one minute before the credentials expire, but waits at least one second.
        holder.secondary = coroutineScope.launch {
            delay(maxOf(1000L, expiry - timeoutProvider.invoke() - 60000L))
            reauthenticate(sessionId)
        }
    }

    /**
     * The authenticator's accountId takes precedence. credentialProvider is used only when the
     * authenticator is absent or returns nothing.
     */
    suspend fun fetchToken(): String =
        authenticator?.invoke()?.accountId ?: credentialProvider.invoke() ?: throw ServiceException("authentication_failed")
}
