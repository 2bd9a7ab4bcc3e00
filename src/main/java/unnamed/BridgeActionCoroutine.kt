/*
 * Runs the coroutine work behind native-bridge requests and the suspend helpers those requests
 * rely on. The class methods each take a request from the web page or from the screen's state, do
 * the I/O or repository work, and report exactly once through `bridge.callback`, a host method or
 * a client callback. They share the bridge's activity, note repository and cached WeChat
 * controller. Before replying, several of them check that the account, page or callback that
 * started the work is still current. The top-level functions supervise a delegated worker, switch
 * accounts, fetch and cache office files, and re-run a block while a lifecycle stays at or above a
 * state.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.model.NoteItem
import ai.brironex.ui.editor.NativeBridge

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.ValueCallback

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.work.ListenableWorker
import androidx.work.impl.model.WorkSpec

import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

/** Coroutine work started from the native bridge. */
internal class BridgeActionCoroutine(
    private val bridge: NativeBridge,
) {
    // openOfficeLink, downloadAttachment, saveNote, loadWechatDesktops and runRecordingAction, the
    // bridge's own work, stand in NativeBridge.BridgeActionCoroutine (moved there, lines kept).

    /** True while the chooser callback is still current for the signed-in account of a live page. */
    fun isCurrentCallback(owner: NoteEditorHost, callback: ValueCallback<*>?, accountId: String): Boolean {
        // Every term must hold: the page is alive, the owner still holds this exact callback
        // instance, the resolved account equals `accountId`, and the workspace is active.
        return !owner.isDestroyedOrFinishing && owner.fileCallback === callback && AccountSession.resolveAccount() == accountId && owner.isWorkspaceActive()
    }

    /**
     * Imports the chosen URIs and hands them to the editor only if the chooser callback is still
     * current. Otherwise it deletes any imported files and answers the callback with empty data.
     */
    internal suspend fun syncFileUploads(
        owner: NoteEditorHost,
        uris: List<Uri>,
        accountId: String,
        importKey: String,
        callback: ValueCallback<Array<Uri>>?,
        pageUids: List<String>,
    ) {
                // The importer is passed the same currency check as a predicate, so it can test
                // whether the result is still wanted while it works.
                val jobs: Map<String, FileUploadJob>? = FileImporter(owner)
                    .importFiles(uris, accountId, importKey) { isCurrentCallback(owner, callback, accountId) }
                // A null result and a stale callback are handled the same way.
                if (jobs == null || !isCurrentCallback(owner, callback, accountId)) {
                    // Files from a stale import are deleted here because nothing else will take
                    // ownership of them.
                    jobs?.values?.forEach { it.file.delete() }
                    // The callback is answered only while the owner still holds this instance. A
                    // newer chooser is left untouched.
                    if (owner.fileCallback === callback) {
                        owner.showNoteEditor(callback, emptyList(), emptyMap())
                    }
                    return
                }
                // The files are registered with the owner as temp files before the editor receives
                // them, which makes the owner responsible for their cleanup.
                owner.tempFiles.addAll(jobs.values.map { it.file })
                owner.showNoteEditor(callback, pageUids, jobs)
    
    }

    /**
     * Asks the remote client to connect to a device and reports one result map. Each outcome
     * writes `result` and may add `request_id` and `error_code`.
     */
    internal suspend fun submitDeviceRequest(
        connectionId: String,
        deviceId: String,
        client: DesktopRemoteClient,
        accountKey: String,
    ) {
        // A linked map keeps its keys in insertion order: connection_id, device_id, result,
        // request_id, error_code.
        val result = linkedMapOf<String, String?>("connection_id" to connectionId, "device_id" to deviceId)
        try {
            // A reply that takes longer than 5 seconds ends in `TimeoutCancellationException`.
            val response: String = withTimeout(5000L) { client.connect(deviceId) }
            // An unparsable response gives null data, so the request counts as not accepted and
            // `error_code` stays null.
            val data = runCatching { JSONObject(response) }.getOrNull()
            val accepted = data?.optString("status") == "success"
            result["result"] = if (accepted) "queued" else "failed"
            // A missing or empty `request_id` is stored as null. For example,
            // `{"status":"error","code":42}` yields result "failed", request_id null and
            // error_code "42".
            result["request_id"] = data?.optJSONObject("data")?.optString("request_id")?.takeIf { it.isNotEmpty() }
            if (!accepted) {
                result["error_code"] = data?.opt("code")?.toString()
            }
        } catch (e: CancellationException) {
            // A timeout is a subclass of `CancellationException`. Only the timeout is turned into
            // a result, and real cancellation is rethrown.
            if (e !is TimeoutCancellationException) throw e
            result["result"] = "failed"
            result["error_code"] = "timeout"
        } catch (e: Exception) {
            result["result"] = "failed"
            // A `ServiceException` supplies its own code. Any other error maps to
            // "remote_connection_failed".
            result["error_code"] = (e as? ServiceException)?.code ?: "remote_connection_failed"
        }
        // Only report while this coroutine is alive and the same account is still signed in.
        if (currentCoroutineContext().isActive && client.currentAccount() == accountKey) {
            client.onResult(result)
        }
    }

}

/**
 * Starts the delegate's work and, in parallel, watches its constraints. If they become unmet, the
 * stop reason is recorded and the future is cancelled. That path surfaces as
 * `WorkerStoppedException`, while other cancellations and errors are rethrown unchanged.
 */
internal suspend fun CoroutineScope.runDelegatedWork(
    delegate: ListenableWorker,
    constraints: ConstraintWatcher,
    workSpec: WorkSpec,
): ListenableWorker.Result {
    // -256 marks that no stop reason has been recorded.
    val stopReason = AtomicInteger(-256)
    val future = delegate.startWork()
    val watcher = launch {
        stopReason.set(constraints.awaitUnmet(workSpec))
        future.cancel(true)
    }
    try {
        return awaitFuture(future)
    } catch (e: CancellationException) {
        WorkLogger.get().debug(DelegatedWork.TAG, "Delegated worker ${delegate.javaClass} was cancelled", e)
        // The sentinel still in place means cancellation came from elsewhere, such as the
        // enclosing scope, and not from the watcher.
        val stopped = stopReason.get() != -256
        if (future.isCancelled && stopped) {
            throw WorkerStoppedException(stopReason.get())
        }
        throw e
    } catch (e: Throwable) {
        WorkLogger.get().debug(DelegatedWork.TAG, "Delegated worker ${delegate.javaClass} threw exception in startWork.", e)
        throw e
    } finally {
        // The watcher is cancelled on every exit, so it never outlives the work it guards.
        watcher.cancel()
    }
}

/** Returns true when clearing local data failed. */
internal suspend fun applyAccountSwitch(
    expected: AccountInfo,
    login: LoginResult?,
    options: SwitchOptions,
    session: SessionContext,
    policy: DataPolicy,
): Boolean {
    val store = AccountSession.store()
    // Precondition: the stored account must still equal `expected`. Otherwise this throws
    // `IllegalStateException` before anything changes.
    check(expected == store.current())
    // A null login signs out. A restored login is saved without the lock check.
    if (login == null) {
        AccountSession.signOut(false)
    } else if (options.restored) {
        AccountSession.store().save(login.accountId(), login.credentials.token)
    } else {
        val lockedStore = AccountSession.store()
        val accountId = login.accountId()
        val token = login.credentials.token
        // The lock test and the save happen under the store's monitor, so they stay atomic with
        // respect to other code that synchronizes on the same store.
        synchronized(lockedStore) {
            if (lockedStore.isLocked()) {
                throw AccountLockedException()
            }
            lockedStore.save(accountId, token)
        }
    }
    AccountSession.notifyChanged()
    AccountEvents.publish(session.accountKey)
    if (login != null && !options.restored) {
        // Only fresh logins are refreshed. The refresh runs in the session scope and is not
        // awaited.
        session.scope.launch { AccountSession.refresh(login) }
    }
    if (policy != DataPolicy.CLEAR) {
        return false
    }
    // Local data is cleared on the IO dispatcher, and any thrown failure is turned into a true
    // return value.
    return runCatching {
        withContext(Dispatchers.IO) { session.clearLocalData() }
    }.isFailure
}

internal suspend fun downloadOfficeFile(
    dir: File,
    store: OfficeFileStore,
    url: String,
    fileName: String,
    target: File,
    payload: JSONObject,
) {
    if (!dir.mkdirs() && !dir.isDirectory) {
        error("Cannot create download directory")
    }
    // A key that is present passes its string, even an empty one. An absent key passes null, which
    // `optString` alone could not tell apart from "".
    val boundDesktop = payload.optString("bound_desktop_id")
    val desktopId = if (payload.has("bound_desktop_id")) boundDesktop else null
    store.download(url, fileName, target, desktopId)
}

internal suspend fun downloadForDesktop(
    dir: File,
    store: OfficeFileStore,
    url: String,
    fileName: String,
    target: File,
    desktopId: String,
) {
    // A directory that is missing and cannot be created throws `IllegalStateException` before any download starts.
    check(dir.mkdirs() || dir.isDirectory)
    store.download(url, fileName, target, desktopId)
}

/**
 * Saves a downloaded office file to the store only after the user confirms. It returns null with
 * no target or store, or when the user declines.
 */
internal suspend fun cacheOfficeFile(
    file: File,
    target: OfficeLinkTarget?,
    store: OfficeFileStore?,
    fileName: String,
    info: OfficeFileInfo,
    confirm: suspend () -> Boolean,
): Any? {
    if (target == null || store == null) {
        return null
    }
    // The confirmation runs on the Main dispatcher, so it can show UI.
    val confirmed = withContext(Dispatchers.Main) { confirm() }
    if (!confirmed) {
        return null
    }
    return store.save(target, fileName, info.metadata, file)
}

/**
 * Suspends until cancelled or until the observer resumes the continuation. Meanwhile
 * `RepeatingObserver` receives the launch and cancel events for `state`, along with the scope and
 * block. On exit, the launched job is cancelled and the observer removed.
 */
internal suspend fun repeatWhileAtLeast(
    lifecycle: Lifecycle,
    state: Lifecycle.State,
    scope: CoroutineScope,
    block: suspend CoroutineScope.() -> Unit,
) {
    // A destroyed lifecycle will never move up again, so the function returns at once.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
        return
    }
    // Ref holders let the `finally` block reach the job and observer that are created inside the
    // suspending lambda.
    val launchedJob = Ref.ObjectRef<Job?>()
    val observer = Ref.ObjectRef<LifecycleObserver?>()
    try {
        suspendCancellableCoroutine<Unit> { continuation ->
            val startEvent = Lifecycle.Event.upTo(state)
            val cancelEvent = Lifecycle.Event.downFrom(state)
            val mutex = Mutex()
            val stateObserver = RepeatingObserver(startEvent, launchedJob, scope, cancelEvent, continuation, mutex, block)
            observer.element = stateObserver
            lifecycle.addObserver(stateObserver)
        }
    } finally {
        // This cleanup runs both on normal resumption and on cancellation of the caller.
        launchedJob.element?.cancel()
        observer.element?.let { lifecycle.removeObserver(it) }
    }
}
