/*
 * Holds one class that runs many unrelated suspend bodies, each chosen by a fixed switchId. Each
 * body keeps its inputs in firstCapture and secondCapture and its progress in resumeLabel. A call
 * to invoke never runs the receiver itself: create builds a fresh copy with the invoke argument
 * placed in the slot that body expects, and invokeSuspend then runs that copy. Every body returns
 * COROUTINE_SUSPENDED when a nested call suspends, and is re-entered later with the resumed value
 * and the label it saved. Bodies range from note loading and recording timers to work-constraint
 * tracking, login handling, transactions and flow emission.
 */
package unnamed
import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.flow.FlowCollector
import ai.brironex.R
import ai.brironex.BrironexApp
import ai.brironex.ui.main.MainViewModel
import ai.brironex.ui.scan.ScanQRCodeActivity
import ai.brironex.ui.viewer.ImageViewerActivity
import android.content.Intent
import android.graphics.Bitmap
import com.tencent.mmkv.MMKV
import kotlin.coroutines.Continuation

// Coroutine state machine shared by several suspend lambdas; switchId selects the body.
class SuspendTaskContinuation : SuspendBlock, Function2<Any?, Any?, Any?> {

    /**
     * Step to resume at. Each body sets it before a call that may suspend, so re-entry can tell
     * which call just finished; 0 means first entry, and any label a body does not expect raises
     * the illegal-state error.
     */
    var resumeLabel: Int = 0
    /**
     * Chooses the body in invokeSuspend and the capture layout in create; values outside 0..18 all
     * run the flow-emit body at the end of invokeSuspend.
     */
    val switchId: Int
    /**
     * First input of the body; bodies 1 and 16 also overwrite it while running, so a copy must be
     * made per run.
     */
    var firstCapture: Any? = null
    /**
     * Second input of the body; body 1 stores its scope here again before each sleep.
     */
    var secondCapture: Any? = null

    /**
     * General constructor that copies both captures unchanged, used by create for bodies that take
     * no invoke argument.
     */
    constructor(firstCapture: Any?, secondCapture: Any?, continuation: Continuation<Any?>?, switchId: Int) : super(2, continuation) {
        this.switchId = switchId
        this.firstCapture = firstCapture
        this.secondCapture = secondCapture
    }

    /**
     * Builds the recording-timer body (switchId 1) with only the session; create fills
     * secondCapture with the scope afterwards.
     */
    constructor(session: RecordingSession, continuation: Continuation<Any?>?) : super(2, continuation) {
        this.switchId = 1
        this.firstCapture = session
    }

    /**
     * Leaves firstCapture null so create can put the invoke argument there.
     */
    constructor(secondCapture: Any?, continuation: Continuation<Any?>?, switchId: Int) : super(2, continuation) {
        this.switchId = switchId
        this.secondCapture = secondCapture
    }

    /**
     * Returns a new instance for each run, so two concurrent invocations never share resumeLabel
     * or captures. Which slot receives value depends on the body: body 1 puts it in secondCapture,
     * bodies 2, 3, 4, 15 and 16 and any id above 18 put it in firstCapture, and the rest ignore
     * it.
     */
    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        return when (switchId) {
            1 -> {
                // The session stays in firstCapture; the scope passed to invoke becomes
                // secondCapture.
                val task = SuspendTaskContinuation(firstCapture as RecordingSession, completion)
                task.secondCapture = value
                task
            }

            // These bodies take the invoke argument as their first capture.
            2, 3, 4, 15, 16 -> {
                // Keeps the captured second input and takes the invoke argument (channel,
                // collector or scope) as the first.
                val task = SuspendTaskContinuation(secondCapture, completion, switchId)
                task.firstCapture = value
                task
            }

            in 0..18 -> SuspendTaskContinuation(firstCapture, secondCapture, completion, switchId)

            else -> {
                // Every id outside 0..18 is rebuilt as 19, which still reaches the shared emit
                // body below.
                val task = SuspendTaskContinuation(secondCapture, completion, 19)
                task.firstCapture = value
                task
            }
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p2 is the caller's continuation; invokeSuspend starts with Unit and resumeLabel 0 on the
        // fresh copy.
        return (create(p1, p2 as Continuation<Any?>) as SuspendTaskContinuation).invokeSuspend(Unit)
    }

    /**
     * switchVal is the result delivered on resume; each body first checks it with throwOnFailure
     * so a failed nested call rethrows here instead of being used as a value.
     */
    override fun invokeSuspend(switchVal: Any?): Any? {
        when(switchId) {
            0 -> {
                // Body 0: waits for any earlier job on the session, loads the requested note, then
                // runs a follow-up step on the main dispatcher.
                val session: RecordingSession = firstCapture as RecordingSession
                val request: NoteRequest = secondCapture as NoteRequest
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // When there is no pending job, resumeLabel stays 0 and the code falls
                        // through to loading the note at once.
                        session.pendingJob?.let { pendingJob ->
                            resumeLabel = 1
                            if (pendingJob.join(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        }
                    }

                    // Resumed after the join; falls through to clear the job and load the note.
                    1 -> ResultChecks.throwOnFailure(switchVal)
                    // Resumed after the load; the check below skips the load and goes to the
                    // main-thread step.
                    2 -> ResultChecks.throwOnFailure(switchVal)
                    // Resumed after the main-thread step, so the body is done.
                    3 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        return Unit
                    }

                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                // Resuming after the note load skips straight to the main-thread step.
                if (resumeLabel != 2) {
                    // Drop the previous job once it has finished.
                    session.pendingJob = null

                    // The load is started only after the previous job has joined, so two note
                    // loads on the same session do not overlap.
                    val newNoteId = request.noteId
                    resumeLabel = 2
                    if (session.loadNote(newNoteId, LoadOption(2), this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }

                // Marks the last step; if withContext completes without suspending, the body
                // returns Unit directly below.
                resumeLabel = 3
                if (CoroutineLauncher.withContext(MainDispatcherHolder.dispatcher, SuspendTaskBlock(session, request, null, 1), this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

                return Unit
            }

            1 -> {
                // Body 1: polls the session about every 100 ms while the scope is active and the
                // state is not IDLE, publishing elapsed recording time.
                val session: RecordingSession = firstCapture as RecordingSession
                val recordingState = session.recordingState
                val scope: CoroutineScope3 = secondCapture as CoroutineScope3
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    // Label 0 is the first entry and label 1 a return from sleep; both simply
                    // re-enter the loop, which re-reads all state.
                    0, 1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                // States other than RECORDING and IDLE keep the loop alive but do not update the
                // time, so paused periods are not counted.
                while (FlowUtils.isActive(scope) && recordingState.currentValue() != PlaybackState.IDLE) {
                    if (recordingState.currentValue() == PlaybackState.RECORDING) {
                        // Paused time is subtracted from wall time; e.g. start 1,000, now 61,000
                        // and paused 10,000 give 50,000 ms.
                        val elapsedMs = System.currentTimeMillis() - session.startTimeMs - session.pausedDurationMs
                        session.elapsedTime.updateState(null, elapsedMs)

                        // 10800000 ms is three hours; reaching it fires the optional callback and
                        // ends the loop for good.
                        if (elapsedMs >= 10800000L) {
                            session.onMaxDurationReached?.invoke()
                            break
                        }
                    }

                    // Stores the scope again before suspending, since it is read back from
                    // secondCapture on re-entry.
                    secondCapture = scope
                    resumeLabel = 1
                    if (CoroutineWaits.sleep(100L, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }

                return Unit
            }

            2 -> {
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 2: registers a callback with the constraint tracker for this
                        // predicate and channel, sends the current status, then suspends until the
                        // channel closes.
                        val channel: ChannelPipe = firstCapture as ChannelPipe
                        val predicate: WorkSpecPredicate = secondCapture as WorkSpecPredicate
                        val callback = WorkSpecCallback(predicate, channel)
                        val tracker = predicate.tracker

                        // Listener changes and the first state read happen under the tracker lock
                        // so they stay consistent with other registrations.
                        synchronized(tracker.lock) {
                            // A callback already in the set returns false, so no status is sent
                            // for it again.
                            if (tracker.listeners.add(callback)) {
                                // Only the first listener reads the initial state and starts
                                // tracking; later listeners reuse tracker.state.
                                if (tracker.listeners.size == 1) {
                                    tracker.state = tracker.readState()
                                    WorkLogger.get().debug(ConstraintTag.TAG, tracker.javaClass.simpleName + ": initial state = " + tracker.state)
                                    tracker.startTracking()
                                }

                                // Unmet carries the predicate's reason; otherwise the shared
                                // satisfied instance is sent.
                                val event: ConstraintStatus = if (predicate.isConstrained(tracker.state)) ConstraintsUnmet(predicate.reason()) else ConstraintsSatisfied.INSTANCE
                                channel.offer(event)
                            }
                        }

                        resumeLabel = 1
                        // The DeferredAction is built from the same predicate and callback that
                        // were registered above, so it can act on them once the channel is done.
                        if (CoroutineWaits.awaitClose(channel, DeferredAction(secondCapture as WorkSpecPredicate, 0, callback), this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                return Unit
            }

            3 -> {
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 3: lets the producer fill the channel passed to invoke and finishes
                        // when it returns.
                        val channel: ChannelPipe = firstCapture as ChannelPipe
                        val producer: ChannelProducer = secondCapture as ChannelProducer
                        resumeLabel = 1
                        if (producer.produceInto(channel, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                return Unit
            }

            4 -> {
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 4: collects the transforming flow into the collector passed to
                        // invoke.
                        val collector: FlowCollector<Any?> = firstCapture as FlowCollector<Any?>
                        val flow: TransformingFlow = secondCapture as TransformingFlow
                        resumeLabel = 1
                        if (flow.collect(collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                return Unit
            }

            5 -> {
                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 5 returns the block's own result, so a non-suspending block ends
                        // the body at once; on resume the delivered value is returned as is.
                        val block: Function2<Any?, Any?, Any?> = firstCapture as Function2<Any?, Any?, Any?>
                        resumeLabel = 1
                        return block.invoke(secondCapture, this)
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                return switchVal
            }

            6 -> {
                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 6 is like body 5 but passes the value held in the ValueHolder
                        // instead of the capture itself.
                        val block: Function2<Any?, Any?, Any?> = firstCapture as Function2<Any?, Any?, Any?>
                        val holder: ValueHolder = secondCapture as ValueHolder
                        resumeLabel = 1
                        return block.invoke(holder.value, this)
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                return switchVal
            }

            7 -> {
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                // Starts as the resumed value, so on label 1 it already holds the bitmap.
                var outcome = switchVal

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 7: loads the image at this path on the IO dispatcher and shows it
                        // in the viewer.
                        val imagePath: String = firstCapture as String
                        resumeLabel = 1
                        outcome = CoroutineLauncher.withContext(Dispatchers.IO, ImageLoaderTask(imagePath, null, 0), this)
                        if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                // A null result leaves the viewer unchanged, with no error shown.
                val bitmap = outcome as Bitmap?
                if (bitmap != null) {
                    val viewer: ImageViewerActivity = secondCapture as ImageViewerActivity
                    viewer.binding.photoView.setImageBitmap(bitmap)
                }
                return Unit
            }

            8 -> {
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                var outcome = switchVal

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 8: creates a note with empty content through the repository and
                        // hands the returned String? to the callback.
                        val viewModel: MainViewModel = firstCapture as MainViewModel
                        resumeLabel = 1
                        outcome = viewModel.noteRepository.createNote(null, "", null, this)
                        if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                (secondCapture as StringCallback).invoke(outcome as String?)
                return Unit
            }

            9 -> {
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 9: runs the refresh task on the IO dispatcher, then calls the
                        // callback; the callback is skipped if the task fails, because
                        // throwOnFailure rethrows first.
                        val viewModel: MainViewModel = firstCapture as MainViewModel
                        resumeLabel = 1
                        if (CoroutineLauncher.withContext(Dispatchers.IO, RefreshNotesTask(viewModel.noteRepository, null), this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                val callback = secondCapture as () -> Unit
                callback.invoke()
                return Unit
            }

            10 -> {
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 10 has the same shape as body 9 but runs a different repository
                        // task.
                        val viewModel: MainViewModel = firstCapture as MainViewModel
                        resumeLabel = 1
                        if (CoroutineLauncher.withContext(Dispatchers.IO, NotesCoroutine(viewModel.noteRepository, null, 6), this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                val refresh = secondCapture as () -> Unit
                refresh.invoke()
                return Unit
            }

            11 -> {
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 11: sends the device id and the current time in milliseconds to the
                        // auth API; the call's result is not used.
                        val viewModel: MainViewModel = firstCapture as MainViewModel
                        val newDeviceId: String = secondCapture as String
                        val targetDeviceId = newDeviceId
                        val updateTimestamp = System.currentTimeMillis()
                        resumeLabel = 1
                        if (viewModel.noteRepository.authApi.update(targetDeviceId, updateTimestamp, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                return Unit
            }

            12 -> {
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 12: waits 1000 ms, then logs and sends an unmet status to the
                        // channel.
                        resumeLabel = 1
                        if (CoroutineWaits.sleep(1000L, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                WorkLogger.get().debug(NetworkConstraintTag.TAG, "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms")
                val request: ChannelPipe = secondCapture as ChannelPipe
                request.offer(ConstraintsUnmet(7))
                return Unit
            }

            13 -> {
                // Body 13 returns the loader's execute result directly, like body 5; on resume the
                // delivered value is the result.
                val loader: ImageLoader = firstCapture as ImageLoader

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        val cropContext = secondCapture as CropContext
                        resumeLabel = 1
                        return ImageLoader.execute(loader, cropContext, this)
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                return switchVal
            }

            14 -> {
                // Body 14: inserts the localized welcome note and then records in MMKV that it was
                // inserted.
                val app: BrironexApp = firstCapture as BrironexApp
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)

                        // Any exception while reading strings or creating the note is logged and
                        // ends the body with Unit, so the flag below is not written.
                        try {
                            val localizedContext = AndroidUtils.createLocalizedContext(app)
                            val noteTitle = localizedContext.getString(R.string.welcome_note_title)
                            val noteContent = localizedContext.getString(R.string.welcome_note_content)
                            val repository = app.noteRepository
                            // Gives the welcome note a single tag.
                            val tags = ExecutorHolder.singletonList("sync")

                            resumeLabel = 1
                            if (repository.createNote(noteTitle, noteContent, tags, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } catch (e: Exception) {
                            AppLogger.log.w(e, "Failed to insert welcome note")
                            return Unit
                        }
                    }

                    1 -> {
                        try {
                            // A failed note creation arrives here on resume and is logged the same
                            // way as a synchronous failure.
                            ResultChecks.throwOnFailure(switchVal)
                        } catch (e: Exception) {
                            AppLogger.log.w(e, "Failed to insert welcome note")
                            return Unit
                        }
                    }

                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                // The flag is written only after the note was created; a failure while writing it
                // is logged and not rethrown.
                return try {
                    (secondCapture as MMKV).encode("welcome_note_inserted", true)
                    AppLogger.log.d("Welcome note inserted (locale-aware)")
                    Unit
                } catch (e: Exception) {
                    AppLogger.log.w(e, "Failed to insert welcome note")
                    Unit
                }
            }

            15 -> {
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // Body 15: runs the captured block with the invoke argument as its scope
                        // and returns Unit whatever the block yields.
                        val receiver: CoroutineScope3 = firstCapture as CoroutineScope3
                        val block: Function2<Any?, Any?, Any?> = secondCapture as Function2<Any?, Any?, Any?>
                        resumeLabel = 1
                        if (block.invoke(receiver, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }

                    1 -> ResultChecks.throwOnFailure(switchVal)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                return Unit
            }

            16 -> {
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                // Body 16: runs a block inside the transaction element found in the caller's
                // context, holding one reference for the duration of the call.
                val activeTransaction: TransactionElement
                var outcome: Any?

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        val receiver = firstCapture as CoroutineScope3
                        // The element must be present in the context; the cast fails otherwise.
                        activeTransaction = receiver.context().get(TransactionElement.KEY) as TransactionElement
                        // Each run adds one reference here and removes it on every exit path
                        // below, whether success or failure.
                        activeTransaction.referenceCount.incrementAndGet()

                        try {
                            val block: SuspendLambda0 = secondCapture as SuspendLambda0
                            // firstCapture is reused to keep the transaction across suspension,
                            // since the scope is no longer needed.
                            firstCapture = activeTransaction
                            resumeLabel = 1
                            outcome = block.invoke(this)
                        } catch (throwable: Throwable) {
                            // On failure the reference is released; a count that stays at 0 or
                            // more rethrows the original error, while a negative count means an
                            // unbalanced release and raises the illegal-state error instead.
                            if (activeTransaction.referenceCount.decrementAndGet() >= 0) {
                                throw throwable
                            }
                            Errors.illegalState("Transaction was never started or was already released.")
                            return null
                        }
                        if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }

                    1 -> {
                        // Restores the transaction saved before the block suspended.
                        activeTransaction = firstCapture as TransactionElement
                        try {
                            ResultChecks.throwOnFailure(switchVal)
                        } catch (throwable: Throwable) {
                            if (activeTransaction.referenceCount.decrementAndGet() >= 0) {
                                throw throwable
                            }
                            Errors.illegalState("Transaction was never started or was already released.")
                            return null
                        }
                        outcome = switchVal
                    }

                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                // Success path: releases the reference and returns the block's result; e.g. a
                // count going from 1 to 0 is valid, while 0 to -1 raises the error.
                if (activeTransaction.referenceCount.decrementAndGet() >= 0) {
                    return outcome
                }
                Errors.illegalState("Transaction was never started or was already released.")
                return null
            }

            17 -> {
                // Body 17: logs in with the scanned token and either finishes the activity or
                // shows the error and allows scanning again.
                val activity: ScanQRCodeActivity = firstCapture as ScanQRCodeActivity
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val loginResult: Any?

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        val token = secondCapture as String
                        resumeLabel = 1
                        loginResult = activity.authRepository.loginWithToken(token, this)
                        if (loginResult === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }

                    1 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        // The resumed value comes wrapped, so its inner value is read before
                        // checking for failure.
                        loginResult = (switchVal as WrappedResult).value
                    }

                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                if (loginResult !is ResultFailure) {
                    AppLogger.log.d("Login successful")
                    val resultIntent = Intent()
                    resultIntent.putExtra("extra_login_success", true)
                    // -1 is Activity.RESULT_OK, returned together with the success extra to the
                    // caller of this activity.
                    activity.setResult(-1, resultIntent)
                    activity.finish()
                } else {
                    val exception = ResultUtils.exceptionOrNull(loginResult)
                    AppLogger.log.e("Login failed: ${exception?.message}")
                    activity.showLoading(false)
                    // Falls back to the generic unknown-error string when the failure has no
                    // message.
                    val errorMsg = ResultUtils.exceptionOrNull(loginResult)?.message ?: activity.getString(R.string.error_unknown)
                    TipPopup.show(activity, errorMsg)

                    // Let the analyzer scan again after a failed login.
                    activity.qrCodeAnalyzer?.scanEnabled = true
                }
                return Unit
            }

            18 -> {
                // Body 18: runs the reconciler and calls onDone exactly once on each path, success
                // or failure.
                val onDone: Function0<Any?> = secondCapture as Function0<Any?>
                val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

                when (resumeLabel) {
                    0 -> {
                        ResultChecks.throwOnFailure(switchVal)
                        try {
                            val reconciler: WorkReconciler = firstCapture as WorkReconciler
                            resumeLabel = 1

                            if (WorkReconciler.reconcile(reconciler, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } catch (throwable: Throwable) {
                            // onDone runs before the failure is rethrown, so the caller is told
                            // the work ended even when it failed.
                            onDone.invoke()
                            throw throwable
                        }
                    }
                    1 -> {
                        try {
                            ResultChecks.throwOnFailure(switchVal)
                        } catch (throwable: Throwable) {
                            onDone.invoke()
                            throw throwable
                        }
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                // Success path: onDone runs after the reconcile has finished, including after a
                // resume.
                onDone.invoke()
                return Unit
            }

            else -> {}
        }

        // Shared body for switchId 19, which create uses for any id above 18: emits firstCapture
        // to the collector in secondCapture and finishes.
        val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

        when (resumeLabel) {
            0 -> {
                ResultChecks.throwOnFailure(switchVal)
                val value = firstCapture
                val collector = secondCapture as FlowCollector<Any?>
                resumeLabel = 1
                if (collector.emit(value, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }

            1 -> ResultChecks.throwOnFailure(switchVal)
            else -> {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        return Unit
    }
}
