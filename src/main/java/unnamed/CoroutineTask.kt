/*
 * Each function here is a small suspend entry point that runs one asynchronous step. The steps
 * include timing out a constraint check, collecting flows for a PDF view, forwarding
 * remote-connection events, pruning the set of linked accounts, retrying a remote session, feeding
 * socket frames into channels and finishing a scanned-code login. Most functions keep no state of
 * their own and act on the connection, manager, controller or multiplexer passed in. Map changes
 * on a connection or link manager run through withContext on that object's dispatcher.
 */
package unnamed
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.impl.constraints.ConstraintsState

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.work.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope

import ai.brironex.MainActivity
import ai.brironex.ui.scan.ScanQRCodeActivity
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import androidx.pdf.view.PdfView
import androidx.pdf.viewer.fragment.PdfDocumentViewModel
import java.nio.ByteBuffer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * If the coroutine is cancelled during the one-second delay, delay throws CancellationException,
 * and neither the log line nor the send happens.
 */
suspend fun awaitConstraintTimeout(producer: ProducerScope<Any?>) {
    delay(1000L)
    Logger.get().debug(pf3.a, "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms")
    producer.trySend(ConstraintsState.ConstraintsNotMet(7))
}

suspend fun recognizeVoiceMemo(loader: us1, descriptor: ParcelFileDescriptor) {
    us1.a(loader, descriptor)
}

suspend fun searchDocument(model: PdfDocumentViewModel, uri: Uri) {
    model.g(uri, null)
}

suspend fun bindViewerFlow(binder: cv1, view: PdfView) {
    val flow = binder.h
    flow.collect(a22(view, 0))
}

suspend fun collectDesktopViewer(viewer: a43, view: PdfView) {
    // viewer.M is cast before collecting, so any other runtime type throws ClassCastException
    // here.
    val flow = viewer.M as is2
    flow.collect(a22(view, 6))
}

suspend fun awaitViewJob(job: Job?, view: PdfView) {
    if (job != null) {
        job.join()
    }
    val flow = view.J0
    flow.collect(a22(view, 7))
}

suspend fun startToolbarLifecycle(owner: LifecycleOwner, block: Function1<Any?, Any?>) {
    val state = Lifecycle.State.STARTED
    owner.repeatOnLifecycle(state, BlockCoroutine(1, block, null))
}

/**
 * The loop lasts as long as iterating connection.outbox yields pairs, and each pair carries the
 * listen id it was produced under.
 */
suspend fun listenRemoteEvents(connection: RemoteConnection) {
    // Only close events and events of the current listen request are forwarded.
    for ((listenId, event) in connection.outbox) {
        if (event.type == "closed" || listenId == connection.activeListenId) {
            connection.events.emit(event)
        }
    }
}

suspend fun requestRemoteListen(client: RpcClient, connection: RemoteConnection): Any? {
    val params = connection.buildListenParams()
    // The request gives up after 60000 ms (one minute), and the untyped result goes straight back
    // to the caller.
    return client.request("remoteWeb.listen", params, 60000L)
}

suspend fun unregisterActivity(connection: RemoteConnection, activity: MainActivity) {
    // detachActivity runs only when the activity was really present, so unregistering the same
    // activity twice does nothing the second time.
    if (connection.attachedActivities.remove(activity)) {
        connection.detachActivity(activity)
    }
}

suspend fun dispatchAccountSignal(connection: RemoteConnection, manager: DeviceLinkManager) {
    val state = connection.accountState
    val collector = ChannelSender(manager, 7, connection)
    state.collect(collector)
}

/**
 * After removing the key, manager.current is kept if any remaining snapshot is linked and is set
 * to null otherwise. For example, {A unlinked, B linked} returns at B with current kept, while {A
 * unlinked} or an empty map sets current to null.
 */
suspend fun refreshPendingAccounts(manager: DeviceLinkManager, key: Any) {
    manager.snapshots.remove(key)
    val connection = manager.connection
    if (connection != null) {
        withContext(connection.dispatcher, MultiStateSuspendTask(connection, key, null))
    }
    val collection = manager.snapshots.values
    if (!collection.isEmpty()) {
        val iterator = collection.iterator()
        // The loop stops at the first linked snapshot, and the cast assumes every map value is an
        // AccountSnapshot.
        do {
            if (!iterator.hasNext()) {
                manager.current = null
                return
            }
            val snapshot = iterator.next() as AccountSnapshot
        } while (!manager.isLinked(snapshot))
        return
    }
    manager.current = null
}

/**
 * The cleanup is the same as in refreshPendingAccounts, but it is keyed by the activity and runs
 * unregisterActivity on the connection dispatcher.
 */
suspend fun removeActivityAccount(activity: MainActivity, manager: DeviceLinkManager) {
    manager.snapshots.remove(activity)
    val connection = manager.connection
    if (connection != null) {
        withContext(connection.dispatcher) { unregisterActivity(connection, activity) }
    }
    val collection = manager.snapshots.values
    if (!collection.isEmpty()) {
        val iterator = collection.iterator()
        do {
            if (!iterator.hasNext()) {
                manager.current = null
                return
            }
            val snapshot = iterator.next() as AccountSnapshot
        } while (!manager.isLinked(snapshot))
        return
    }
    manager.current = null
}

suspend fun runReconnectSession(controller: ReconnectController) {
    try {
        val connect = controller.connect
        val session = connect.invoke()
        controller.onConnected(session)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // After stopped is set, a failure leaves failed, lastError and the retry state untouched.
        if (!controller.stopped) {
            controller.failed = true
            controller.lastError = e
            val serviceError = e as? ServiceException
            if (serviceError?.code == "remote_access_disabled") {
                controller.stopConnection()
                val pending = controller.pendingRequest
                if (pending != null) {
                    controller.onRejected.invoke(pending)
                }
                controller.pendingRequest = null
                // The disabled flag makes readySignal.n0 run only on the first
                // remote_access_disabled error.
                if (!controller.disabled) {
                    controller.disabled = true
                    controller.readySignal.n0(e)
                }
            } else {
                controller.scheduleRetry()
            }
        }
    }
    // The field is reached after success and after any handled failure, so a later connect can
    // start a new job.
    controller.connectJob = null
}

suspend fun startConnectionGroup(relayManager: RemoteAccess, activity: MainActivity) {
    val manager = relayManager.linkManager
    withContext(manager.dispatcher) { removeActivityAccount(activity, manager) }
}

suspend fun pollConnectionEvent(event: ConnectionEvent, registry: ConnectionRegistry) {
    // The wait runs until expiresAt by the registry's clock. For example, expiresAt 5000 with the
    // clock at 3000 waits 2000 ms, while a clock at 6000 gives -1000, which is clamped to 0 so the
    // event closes at once.
    val remaining = event.expiresAt - registry.clock.invoke()
    val wait = if (remaining < 0L) 0L else remaining
    delay(wait)
    registry.close(event.id, "expired")
}

suspend fun pumpSocketFrames(multiplexer: ChannelMultiplexer, scope: CoroutineScope) {
    try {
        // The loop ends when the scope stops being active or a receive or parse throws. Invalid
        // JSON or a too-short binary frame throws invalid_frame, which leads to shutdown.
        while (scope.isActive) {
            val frame = multiplexer.socket.incoming.receive()
            when (frame) {
                is StringEvent -> {
                    val json = try {
                        JSONObject(frame.text)
                    } catch (e: JSONException) {
                        throw ServiceException("invalid_frame", e)
                    }
                    multiplexer.handleMessage(json)
                }
                is BinaryFrame -> {
                    val data = frame.bytes
                    // The frame needs more than the four prefix bytes, so one holding only a
                    // channel id is rejected.
                    if (data.size <= 4) {
                        throw ServiceException("invalid_frame")
                    }
                    // A binary frame starts with the 4-byte unsigned id of its channel.
                    val channelId = ByteBuffer.wrap(data).int.toLong() and 0xffffffffL
                    val payload = data.copyOfRange(4, data.size)
                    // The channel map is read under multiplexer.lock, and a frame for an unknown
                    // id is dropped.
                    val channel = synchronized(multiplexer.lock) {
                        multiplexer.channels[channelId]
                    }
                    channel?.write(payload)
                }
            }
        }
    } catch (e: Exception) {
        multiplexer.shutdown(e)
    } finally {
        multiplexer.shutdown(ServiceException("closed"))
    }
}

suspend fun runTaskWithDefault(holder: CallbackHolder, name: String): Any? {
    val callback = holder.callback as DispatchingCallback
    return callback.invoke(name)
}

suspend fun forwardToAuth(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) {
    block.invoke(scope)
}

/**
 * A RemoteException from execute ends the call without an error, while any other exception
 * propagates.
 */
suspend fun listenRemoteStub(stub: RemoteStub, callback: RemoteCallback) {
    try {
        val adapter = CallbackAdapter(callback, 23)
        stub.execute(adapter)
    } catch (e: RemoteException) {
        return
    }
}

suspend fun attachScanLogin(activity: ScanQRCodeActivity, code: String) {
    val result = activity.authRepository.login(code)
    // The loading indicator is hidden before either outcome is handled.
    activity.showLoading(false)
    result.onSuccess {
        LoginFlow.onLoggedIn(activity, it, activity::resumeScanning, null)
    }
    if (result.exceptionOrNull() != null) {
        val error = result.exceptionOrNull()
        val errorMessage = error?.message
        AppLogger.instance.error(FormatHelper.concat("Login failed: ", errorMessage))
        val failure = result.exceptionOrNull()
        // If the failure has no message, a string resource is shown instead.
        val message = failure?.message ?: activity.getString(2131755713)
        ToastUtils.showToast(activity, null, message)
        activity.resumeScanning()
    }
}

suspend fun resolveAccountLogin(refresher: CredentialRefresher, session: RefreshCredentials): Any? {
    return refresher.refresh(session)
}

/**
 * onDone runs exactly once, whether loadEntries completes or throws, and a throwable is rethrown
 * only after onDone has run.
 */
suspend fun runCredentialSet(onDone: Function0<*>, loader: TextCharsets) {
    try {
        loader.loadEntries()
    } catch (th: Throwable) {
        onDone.invoke()
        throw th
    }
    onDone.invoke()
}

suspend fun emitAll(collector: FlowCollector<Any?>, value: Any?) {
    collector.emit(value)
}
