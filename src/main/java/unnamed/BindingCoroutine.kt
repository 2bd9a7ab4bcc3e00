/*
 * Runs one of three suspend bodies, picked by the constructor used: finishing a recording,
 * completing a QR-code binding, and applying a guarded key/value update (kind 1, switching to or
 * signing into an account, stands in RecoveryDialogs.bindAccount). Each secondary constructor stores only the fields its own body reads and
 * passes a fixed kind to the private constructor, so the lateinit fields of the other kinds stay
 * unset and must never be touched. Work hops between the caller's scope and the Main and IO
 * dispatchers through step objects handed to withContext. State shared with other code lives in
 * SecureStorage and is changed inside synchronized blocks on the store or its lock. On failure
 * each body shows an error and calls its done or cancel callback.
 */
package unnamed

import ai.brironex.ui.scan.ScanQRCodeActivity
import android.os.Build
import java.net.URI
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Holds one of three coroutine bodies; [kind] selects which one runs when invoked.
 */
class BindingCoroutine private constructor(private val kind: Int) : suspend (CoroutineScope) -> Unit {

    /**
     * Set only by the kind-0 constructor, as are the fields down to recordingCallback, and read
     * only by finalizeRecording.
     */
    private lateinit var recorder: Recorder

    private lateinit var sessionId: String

    private lateinit var recordingInput: RecordingInput

    private lateinit var saveTracker: SaveTracker

    private lateinit var resultHandler: ResultHandler

    private lateinit var resultAction: AppAction

    private lateinit var recordingCallback: RecordingCallback

    /**
     * Set by the kind-2 constructor; its body checks that this account's session is still active
     * before and after each suspension.
     */
    private lateinit var account: Account

    /**
     * Compared with a saved pending entry's server to decide whether that entry can be reused.
     */
    private lateinit var server: ServerInfo

    private lateinit var qrPayload: QrPayload

    private lateinit var serverClient: ServerClient

    private lateinit var setLoading: (Boolean) -> Unit

    /**
     * Null means a fresh binding is committed; otherwise the bound account must have this
     * account's id.
     */
    private var existingAccount: StoredAccount? = null

    private lateinit var scanActivity: ScanQRCodeActivity

    private lateinit var onDone: ScanAction

    /**
     * Its mutex serializes all applyUpdate runs on the same owner.
     */
    private lateinit var updater: LockedUpdater

    /**
     * Evaluated inside the lock and cast to Boolean; false skips the update.
     */
    private lateinit var condition: AppAction

    private var key: String? = null

    private var value: String? = null

    private lateinit var updateTarget: UpdateTarget

    constructor(
        recorder: Recorder,
        sessionId: String,
        recordingInput: RecordingInput,
        saveTracker: SaveTracker,
        resultHandler: ResultHandler,
        resultAction: AppAction,
        recordingCallback: RecordingCallback,
        continuation: Continuation<*>?
    ) : this(0) {
        this.recorder = recorder
        this.sessionId = sessionId
        this.recordingInput = recordingInput
        this.saveTracker = saveTracker
        this.resultHandler = resultHandler
        this.resultAction = resultAction
        this.recordingCallback = recordingCallback
    }

    constructor(
        server: ServerInfo,
        qrPayload: QrPayload,
        account: Account,
        serverClient: ServerClient,
        setLoading: (Boolean) -> Unit,
        existingAccount: StoredAccount?,
        scanActivity: ScanQRCodeActivity,
        onDone: ScanAction,
        continuation: Continuation<*>?
    ) : this(2) {
        this.server = server
        this.qrPayload = qrPayload
        this.account = account
        this.serverClient = serverClient
        this.setLoading = setLoading
        this.existingAccount = existingAccount
        this.scanActivity = scanActivity
        this.onDone = onDone
    }

    constructor(
        updater: LockedUpdater,
        condition: AppAction,
        key: String?,
        value: String?,
        updateTarget: UpdateTarget,
        continuation: Continuation<*>?
    ) : this(3) {
        this.updater = updater
        this.condition = condition
        this.key = key
        this.value = value
        this.updateTarget = updateTarget
    }

    /**
     * Only the three constructors set kind, so the else branch is reached only for kind 3.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> finalizeRecording()
            2 -> resumeBinding(scope)
            else -> applyUpdate()
        }
    }

    private suspend fun finalizeRecording() {
        // Set by the save step once the recording has been stored.
        val saved = Ref.BooleanRef()
        try {
            // A null collection means no summary is built later.
            val collected: CollectedRecording? =
                coroutineScope(CollectRecordingStep(recorder, recordingInput, null))
            // Metadata is read before the save step runs, and it is what gets attached to the
            // summary.
            val metadata = recorder.state.value?.metadata
            withContext(Dispatchers.Main, SaveRecordingStep(recorder, sessionId, saved, collected, saveTracker, null))
            val summary = if (collected == null) {
                null
            } else {
                Recorder.buildSummary(recorder, collected)?.let { RecordingSummary.withMetadata(it, metadata) }
            }
            // A null summary, from either a null collection or a null buildSummary, clears the
            // session here, yet ShowResultStep still runs and receives null.
            if (summary == null) {
                Recorder.clearSession(recorder, sessionId)
            }
            withContext(
                Dispatchers.Main,
                ShowResultStep(resultHandler, resultAction, recordingCallback, summary, null, 0)
            )
            // Returning here skips the clear-and-fail steps at the end, which only the catch path
            // reaches.
            return
        } catch (exception: Exception) {
            AppLogger.e(exception, "Failed to finalize recording, sessionId=$sessionId")
            // Teardown runs only if the save step never flagged success; each call is wrapped in
            // runCatching so that one failing call does not stop the later ones.
            if (!saved.element) {
                runCatching { Recorder.stopCapture(recorder) }
                runCatching { recorder.stopEncoder() }
                runCatching { recorder.release() }
                runCatching { recorder.writer?.finish() }
                withContext(Dispatchers.Main, DiscardRecordingStep(recorder, sessionId, null, 4))
            }
        }
        // Reached only after an exception: the session is cleared whether or not the recording was
        // saved, then FailureStep reports on Main.
        Recorder.clearSession(recorder, sessionId)
        withContext(Dispatchers.Main, FailureStep(recorder, recordingCallback, null, 1))
    }

    private suspend fun resumeBinding(scope: CoroutineScope) {
        try {
            val secureStorage = SecureStorage.accountStore()
            // Reads the pending entry under the store's monitor; an empty or absent "pending"
            // string counts as no entry.
            val savedAccountEntry: AccountEntry? = synchronized(secureStorage) {
                val optString = secureStorage.readJson().optString("pending", "")
                if (optString.isNotEmpty()) {
                    ColumnOrders.parsePending(optString)
                } else {
                    null
                }
            }
            var updatedEntry: AccountEntry? = savedAccountEntry
            // A saved entry for another server or another binding code is dropped, so only a
            // rescan of the same code resumes the earlier attempt.
            if (savedAccountEntry != null && (savedAccountEntry.server != server
                        || JSONObject(savedAccountEntry.payload).optString("binding_code") != qrPayload.bindingCode)
            ) {
                updatedEntry = null
            }
            // Device strings are capped at 128 characters, so manufacturer plus a space plus model
            // is cut at 128 even if longer.
            val entry = updatedEntry ?: ColumnOrders.createPending(
                server,
                qrPayload,
                SecureStorage.deviceId(),
                (Build.MANUFACTURER + " " + Build.MODEL).take(128),
                Build.VERSION.RELEASE.take(128)
            )
            // check throws IllegalStateException when the account is no longer active; the catch
            // turns that into the error toast.
            check(SecureStorage.sessions().isActive(account))
            synchronized(secureStorage) {
                // The entry is persisted before the network call, so an interrupted binding leaves
                // it under "pending" for the next attempt.
                val json: JSONObject = secureStorage.readJson().put("pending", entry.toJson())
                secureStorage.writeJson(json)
            }
            val boundAccount = serverClient.completeBinding(entry)
            // Throws CancellationException if the scope was cancelled during the call; the catch
            // clears loading and rethrows it.
            scope.ensureActive()
            check(SecureStorage.sessions().isActive(account))
            setLoading(false)
            val existing = existingAccount
            if (existing == null) {
                // Committing must succeed, or check throws and the generic error path runs.
                check(secureStorage.commitPending(entry, boundAccount, null))
                // host is null when the server URL has no host part.
                val host: String? = URI(boundAccount.server.url).host
                val message = scanActivity.getString(
                    2131755393,
                    boundAccount.displayName,
                    boundAccount.server.name,
                    host
                )
                ConfirmationProvider.show(
                    scanActivity,
                    message,
                    onDone,
                    2131755405,
                    AppAction(scanActivity, boundAccount, onDone, 8)
                )
                return
            }
            // A different account id means the code bound an account other than the one being
            // replaced.
            if (boundAccount.id() != existing.id()) {
                synchronized(secureStorage) {
                    val json: JSONObject = secureStorage.readJson()
                    // The pending entry is removed only if it still equals the JSON written by
                    // this run, so a newer pending entry is left alone.
                    if (json.optString("pending") == entry.toJson()) {
                        json.remove("pending")
                        secureStorage.writeJson(json)
                    }
                }
                ToastUtils.showErrorToast(scanActivity, scanActivity.getString(2131755681))
                onDone.invoke()
                return
            }
            ConfirmationProvider.show(
                scanActivity,
                boundAccount.displayName,
                onDone,
                2131755680,
                ReplaceAccountAction(scanActivity, account, existing, entry, boundAccount, onDone)
            )
        } catch (exception: Exception) {
            // Loading is cleared before the rethrow, so the indicator also stops on cancellation.
            setLoading(false)
            if (exception is CancellationException) throw exception
            ToastUtils.showErrorToast(scanActivity, scanActivity.getString(2131755409))
            onDone.invoke()
        }
    }

    private suspend fun applyUpdate() {
        val owner = updater
        // The condition and the update run under one lock, so no other holder can change state
        // between the check and the write.
        owner.mutex.withLock {
            if (condition.invoke() as Boolean) {
                LockedUpdater.update(owner, key, value, updateTarget)
            }
        }
    }
}
