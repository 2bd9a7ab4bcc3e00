/*
 * Gathers standalone suspend functions that each work only on the objects passed to them, with no
 * state shared between them. The largest one, recordingLoop, reads audio into a caller's buffer,
 * writes it through the session's chunk writer, and then either finalizes the chunk or hands a
 * failure to RecordingManager. The others cover several jobs: WorkManager constraint and
 * foreground steps, picking a StateFlow sharing strategy, answering a native bridge with a cached
 * snapshot, holding a mutex, running on the main thread, building a transaction context and
 * counting table observers under a lock.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.ui.editor.NativeBridge
import android.content.Context
import android.media.AudioRecord
import android.util.Base64
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.Serializable
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.internal.NO_VALUE
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Loops until the scope is cancelled, flushRequested is set or audioRecord becomes null. Each read
 * either ends the loop with a failure, backs off, or writes the bytes, and the code after the loop
 * decides between interrupting and finalizing.
 */
suspend fun recordingLoop(session: RecordingManager, buffer: ByteArray, scope: CoroutineScope) {
    val stopRequested: AtomicBoolean = session.flushRequested
    var failure: RecorderFailureInfo? = null

    try {
        while (scope.isActive && !stopRequested.get()) {
            // A null recorder ends the loop without a failure, so the chunk is still finalized
            // below.
            val input = session.audioRecord ?: break
            val readBytes = input.read(buffer, 0, buffer.size)
            val readAtMs = System.currentTimeMillis()

            when {
                readBytes == AudioRecord.ERROR_DEAD_OBJECT -> {
                    failure =
                        session.createIssue(
                            RecorderFailure.AudioInputDied,
                            "AudioRecord read returned ERROR_DEAD_OBJECT"
                        )
                    break
                }
                // Zero or other negative results are not fatal by themselves. checkWriteStall
                // judges them from readAtMs, and the 20 ms delay keeps a failing recorder from
                // spinning the loop.
                readBytes <= 0 -> {
                    AppLogger.w("AudioRecord read returned $readBytes")
                    failure = RecordingManager.checkWriteStall(session, readAtMs)
                    if (failure != null) break
                    delay(20L)
                }
                // Bytes are written only in RECORDING; in any other state the read data is dropped
                // and the loop reads again.
                session.state.value() == PlaybackState.RECORDING -> {
                    try {
                        val writer =
                            session.chunkWriter ?: error("activeWriter is null while recording")
                        writer.write(readBytes, buffer)
                        // The read time counts as the last successful write time, and it is set
                        // only after write returns without throwing.
                        session.writeHealth?.lastWriteMs = readAtMs
                        RecordingManager.rotateChunk(session)
                    } catch (throwable: Throwable) {
                        failure = session.createIssue(RecorderFailure.WriteFailed, throwable.message)
                        AppLogger.w(throwable, "Recording write failed")
                        break
                    }
                }
            }
        }
    } catch (throwable: Throwable) {
        failure = session.createIssue(RecorderFailure.WriteFailed, throwable.message)
        AppLogger.w(throwable, "Recording loop failed")
    }

    // A failure while no stop is requested goes to interruptRecording and skips finalization. Once
    // a stop is requested, any failure is dropped and the chunk is finalized normally.
    if (failure != null && !stopRequested.get()) {
        RecordingManager.interruptRecording(session, failure)
        return
    }

    try {
        session.finalizeChunk(System.currentTimeMillis())
    } catch (throwable: Throwable) {
        val finalFailure = session.createIssue(RecorderFailure.WriteFailed, throwable.message)
        // The finalization error is rethrown to the caller when a stop was requested or
        // createIssue returned null.
        if (finalFailure != null && !stopRequested.get()) {
            AppLogger.w(throwable, "Recording chunk finalization failed")
            RecordingManager.interruptRecording(session, finalFailure)
        } else {
            throw throwable
        }
    }
}

/**
 * Waits for awaitConstraintsUnmet, publishes its result as an Int through out, and only then
 * cancels the future with interruption, so readers of out see the value before the cancellation.
 */
internal suspend fun constraintCheckToFlag(
    tracker: ConstraintsTracker,
    spec: WorkSpec,
    out: AtomicInteger,
    future: CancellableFuture,
) {
    val result: Int = awaitConstraintsUnmet(tracker, spec).toInt()
    out.set(result)
    future.cancel(true)
}

suspend fun constraintTrackingRun(
    worker: ConstraintTrackingWorker,
    delegate: WorkerBase,
    tracker: ConstraintsTracker,
    spec: WorkSpec
): Any? {
    return worker.runWorker(delegate, tracker, spec)
}

/**
 * Handles one sharing command. collectLatest in collectWithFallback cancels the running START
 * collection when the next command arrives, which is why STOP needs no work here.
 */
internal suspend fun collectStateChanges(
    command: SharingCommand,
    upstream: Flow<Any?>,
    shared: MutableStateFlow<Any?>,
    initialValue: Serializable
) {
    when (command) {
        SharingCommand.START -> upstream.collect(shared)
        SharingCommand.STOP -> {}
        SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
            // A missing initial value means the cache is reset instead of re-emitted
            if ((initialValue as Any) === NO_VALUE) {
                shared.resetReplayCache()
            } else {
                shared.tryEmit(initialValue)
            }
        }
    }
}

/**
 * Eagerly collects at once. Lazily waits for the first subscriber and then never stops. Any other
 * strategy follows its command flow, where distinctUntilChanged keeps a repeated START from
 * restarting the upstream collection.
 */
suspend fun collectWithFallback(
    started: SharingStarted,
    upstream: Flow<Any?>,
    shared: MutableStateFlow<Any?>,
    initialValue: Serializable
) {
    when {
        started === SharingStarted.Eagerly -> upstream.collect(shared)
        started === SharingStarted.Lazily -> {
            shared.subscriptionCount.first { it > 0 }
            upstream.collect(shared)
        }
        else -> {
            started.command(shared.subscriptionCount)
                .distinctUntilChanged()
                .collectLatest { command ->
                    collectStateChanges(command, upstream, shared, initialValue)
                }
        }
    }
}

suspend fun collectPickedUris(
    picker: UriPicker,
    activity: MainActivity,
    mimeType: String,
    uris: List<*>
) {
    picker.handlePicked(uris, PickedUrisCallback(activity, mimeType, 1))
}

/**
 * The snapshot is read on the IO dispatcher before the account check. A stored auid that differs
 * from auidArg answers with a 401 failure, and a null snapshot still succeeds, with data holding
 * null snapshot and updated_at.
 */
suspend fun readSecureSnapshot(bridge: NativeBridge, callbackKey: String, auidArg: String, ridArg: String) {
    val cache = bridge.recordingCache
    // An uninitialized SecureStorage throws here instead of sending a callback.
    val snapshot = withContext(Dispatchers.IO) { cache.readSnapshot(auidArg, ridArg) } as JSONObject?
    val ss: MMKV = SecureStorage.mmkv
        ?: error("SecureStorage not initialized. Call init() first.")
    val currentAuid = ss.decodeString("auid")
    if (currentAuid != auidArg) {
        bridge.callback(callbackKey, bridge.failed("Account changed", 401))
        return
    }
    val outBody = JSONObject()
    outBody.put("code", 200)
    outBody.put("status", "success")
    val dataObj = if (snapshot != null) {
        snapshot
    } else {
        JSONObject().apply {
            put("snapshot", JSONObject.NULL)
            put("updated_at", JSONObject.NULL)
        }
    }
    outBody.put("data", dataObj)
    bridge.callback(callbackKey, outBody.toString())
}

/**
 * kotlinx Mutex is not reentrant, so calling this again on the same mutex inside block suspends
 * forever. coroutineScope waits for children launched in block before the finally unlocks, and the
 * unlock also runs on exceptions and cancellation.
 */
suspend fun Mutex.runWithLock(block: suspend CoroutineScope.() -> Unit) {
    lock()
    try {
        coroutineScope { block() }
    } finally {
        unlock()
    }
}

public suspend fun launchOnMain(
    registry: ChildRegistry,
    state: LifecycleState,
    scope: CoroutineScope,
    block: suspend CoroutineScope.() -> Unit
) {
    // Main.immediate skips the redispatch when the caller is already on the main thread.
    withContext(Dispatchers.Main.immediate) {
        runWhileInState(registry, state, scope, block)
    }
}

public suspend fun withThreadLocalSession(
    database: TransactionDatabase,
    scope: CoroutineScope,
    continuation: Continuation<Any?>,
    block: suspend CoroutineScope.() -> Any?
) {
    // The cast fails unless the scope's interceptor is a CoroutineDispatcher. The block then runs
    // on that same dispatcher.
    val dispatcher = scope.coroutineContext[ContinuationInterceptor] as CoroutineDispatcher
    val transactionElement = TransactionContextElement(dispatcher)
    val identityHash = System.identityHashCode(transactionElement)
    // Inside the block, the thread-local holds the identity hash of this transaction element, so
    // code running on that thread can tell which transaction it belongs to.
    val idElement = database.transactionIdLocal.asContextElement(identityHash)
    val ctx = dispatcher + transactionElement + idElement
    val result = withContext(ctx, block)
    // The block's result is handed to the given continuation rather than returned.
    continuation.resumeWith(Result.success(result))
}

public suspend fun runLockedCounts(
    tracker: ChangeHolder,
    indexes: IntArray,
    tableNames: Array<String>,
    collector: FlowCollector<*>
) {
    // Keeps a reference count per table index. Only a 0 to 1 change asks for a sync: counts[idx] 0
    // becomes 1 and sets needsSync, while 2 becoming 3 changes nothing else.
    val states = tracker.observedCounts
    val lock = states.lock as ReentrantLock
    lock.lock()
    var any = false
    try {
        // Start observing each table; the first observer marks a sync as needed
        for (idx in indexes) {
            val arr = states.counts as LongArray
            val c = arr[idx]
            arr[idx] = c + 1
            if (c == 0L) {
                states.needsSync = true
                any = true
            }
        }
    } finally {
        lock.unlock()
    }
    // The sync runs after the lock is released, in the context resolveQueryContext gives for the
    // database.
    if (any) {
        val context = resolveQueryContext(tracker.database, false)
        withContext(context) { tracker.syncObservedTables() }
    }

    // The counts are lowered again only when collect throws, cancellation included. A count going
    // from 1 to 0 sets needsSync, but no sync is started here.
    try {
        tracker.invalidatedTables.collect(TableChangeCollector(ValueHolder(), collector, tableNames, indexes))
    } catch (throwable: Throwable) {
        // Stop observing the tables again before rethrowing
        lock.lock()
        try {
            for (idx in indexes) {
                val arr = states.counts as LongArray
                val c = arr[idx]
                arr[idx] = c - 1
                if (c == 1L) {
                    states.needsSync = true
                }
            }
        } finally {
            lock.unlock()
        }
        throw throwable
    }
}

/**
 * A worker that yields null ForegroundInfo fails with an error naming its class. Otherwise the
 * notification update is queued on the serial task executor, and the call suspends until that
 * future completes.
 */
suspend fun runWorkerForeground(worker: WorkerBase, spec: WorkSpec, updater: ForegroundUpdater, context: Context): Any? {
    val workerClassName = spec.workerClassName
    val ForegroundInfo = awaitForegroundInfo(worker.foregroundInfoFuture(), worker)
        ?: error("Worker was marked important ($workerClassName) but did not provide ForegroundInfo")
    val tag = WorkForegroundTag.TAG
    WorkLogger.get().debug(tag, "Updating notification for $workerClassName")
    val id: UUID = worker.parameters.id
    val executor = updater.taskExecutor.serialExecutor as SerialTaskExecutor
    val task = ForegroundUpdateTask(updater, id, ForegroundInfo, context, 1)
    val future = futureFrom(FutureResolver(executor, 3, task))
    return awaitFuture(future)
}
