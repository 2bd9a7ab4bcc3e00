/*
 * Keeps a remote connection alive by running numbered session jobs in a shared scope and
 * suspending the caller until one close signal fires. connect starts a session for the initial
 * target, launches the connection loop and waits, while applyUpdate reacts to each new target
 * state by dropping, keeping or adding sessions. The signal is only ever completed exceptionally:
 * with the stored failure once updates have started and no session is left, or with a cancellation
 * from disconnect. So connect always ends by throwing.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import java.util.LinkedHashMap

class ReconnectController(
    @JvmField val scope: AsyncScope,
    @JvmField val target: RemoteAccessState?,
    @JvmField val sessionFactory: RemoteAccessCoroutine2,
    @JvmField val stateListener: DesktopConnector,
    @JvmField val disposer: ResultCallback,
) {
    @JvmField var nextId = 0
    @JvmField var lastTarget: RemoteAccessState? = target
    /**
     * Id of the session started for the latest target; applyUpdate cancels that session when the
     * host changes.
     */
    @JvmField var currentId: Int? = null
    @JvmField var reconnectJob: Job? = null
    @JvmField var started = false
    @JvmField var completed = false
    @JvmField var cancelled = false
    @JvmField var pendingHandle: Any? = null
    /**
     * applyUpdate disposes the handle on a host change only when this flag is set, but disconnect
     * disposes any non-null handle.
     */
    @JvmField var hasPendingHandle = false
    @JvmField val closeSignal = CompletableDeferred<Unit>()
    /**
     * Keyed by ids taken from nextId, which only counts up.
     */
    @JvmField val sessions = LinkedHashMap<Int, Job>()
    @JvmField var failure: Exception = DesktopException("remote_connection_failed")

    suspend fun connect() {
        if (cancelled) throw CancellationException("Reconnect cancelled")
        try {
            // currentId stays null when there is no initial target.
            target?.let { currentId = startSession(it, allowCredentialRetry = true) }
            reconnectJob = scope.launch(
                block = ConnectionLoop(this@ReconnectController, null, 13) as suspend CoroutineScope.() -> Unit,
            )
            closeSignal.await()
        } catch (e: CancellationException) {
            disconnect()
            throw e
        }
    }

    fun startSession(state: RemoteAccessState, allowCredentialRetry: Boolean): Int {
        val id = nextId++
        val coroutine = SessionCoroutine(this, state, id, allowCredentialRetry, null)
        val job = scope.launch(block = coroutine as suspend CoroutineScope.() -> Unit)
        sessions[id] = job
        return id
    }

    fun closeIfIdle() {
        // started is set only by applyUpdate, so an empty map does not close the controller before
        // the first update.
        if (started && sessions.isEmpty()) close(failure)
    }

    private fun close(error: Exception) {
        // Guards the deferred so only the first error is delivered.
        if (completed) return
        completed = true
        closeSignal.completeExceptionally(error)
    }

    fun disconnect() {
        if (cancelled) return
        cancelled = true
        reconnectJob?.cancel()
        reconnectJob = null
        cancelSessions()
        pendingHandle?.let(disposer::invoke)
        pendingHandle = null
        close(CancellationException("Reconnect cancelled"))
    }

    fun cancelSessions() {
        // The map is snapshotted and cleared before any job is cancelled, so it is already empty
        // while cancellation runs.
        val jobs = sessions.values.toList()
        sessions.clear()
        jobs.forEach { it.cancel() }
    }

    companion object {
        // A target for another host drops the current session; an unchanged target only re-checks idleness.
        @JvmStatic
        fun applyUpdate(controller: ReconnectController, latest: RemoteAccessState) {
            val previous = controller.lastTarget
            if (controller.cancelled) return
            controller.lastTarget = latest
            controller.started = true
            if (previous != null && previous.hostId != latest.hostId) {
                controller.currentId?.let { controller.sessions.remove(it)?.cancel() }
                if (controller.hasPendingHandle) {
                    controller.pendingHandle?.let(controller.disposer::invoke)
                    controller.pendingHandle = null
                }
            }
            // A completed controller still drops the old host's session above but starts nothing
            // new.
            if (controller.completed) return
            // All three fields must match. Example: previous hostId "a", latest hostId "a" with a
            // new endpoint: the current session is kept and a second session is started beside it.
            // A null previous target always starts a session.
            val shouldPreserveCurrentSession = previous != null &&
                previous.hostId == latest.hostId &&
                previous.endpoint == latest.endpoint &&
                previous.credentials == latest.credentials
            if (shouldPreserveCurrentSession) {
                controller.closeIfIdle()
            } else {
                controller.currentId = controller.startSession(latest, allowCredentialRetry = false)
            }
        }
    }
}
