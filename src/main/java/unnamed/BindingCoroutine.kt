/*
 * Runs one of two suspend bodies, picked by the constructor used: finishing a recording and
 * applying a guarded key/value update (kind 1, switching to or signing into an account, stands in
 * RecoveryDialogs.bindAccount; kind 2, completing a QR-code binding, in ConfirmAddCallback). Each secondary constructor stores only the fields its own body reads and
 * passes a fixed kind to the private constructor, so the lateinit fields of the other kinds stay
 * unset and must never be touched. Work hops between the caller's scope and the Main and IO
 * dispatchers through step objects handed to withContext. State shared with other code lives in
 * SecureStorage and is changed inside synchronized blocks on the store or its lock. On failure
 * each body shows an error and calls its done or cancel callback.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Holds one of two coroutine bodies; [kind] selects which one runs when invoked.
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
     * Only the two constructors set kind, so the else branch is reached only for kind 3.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> finalizeRecording()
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
