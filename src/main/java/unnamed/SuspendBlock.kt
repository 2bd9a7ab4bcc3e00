/*
 * Packs fourteen suspend lambda bodies into one Function2 class, and kind picks the body in both
 * create and invokeSuspend. A caller invokes it with a receiver and a continuation. invoke builds
 * a fresh copy through create, which copies second and third and either keeps first or replaces it
 * with the receiver, then runs invokeSuspend with Unit. Each body is a state machine keyed on
 * label. State 0 runs up to the first suspending call, stores the next label and returns
 * COROUTINE_SUSPENDED if the callee suspended. A later resume re-enters with that label and the
 * callee's result. first also holds values that must survive a suspension.
 */
package unnamed
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import ai.brironex.MainActivity
import ai.brironex.data.db.dao.FavoriteDao
import ai.brironex.data.db.dao.NoteDao
import ai.brironex.data.db.entity.FavoriteEntity
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteItem
import ai.brironex.databinding.ItemNoteCardBinding
import ai.brironex.ui.main.BottomBarFragment
import ai.brironex.ui.main.MainViewModel

import android.graphics.Bitmap
import android.net.NetworkRequest
import android.os.Build

import androidx.work.impl.model.WorkSpec

import java.util.concurrent.CancellationException

import kotlin.coroutines.Continuation

/**
 * Several suspend lambdas sharing one class; [kind] selects which body runs.
 * [first], [second] and [third] hold the captured values of the selected lambda.
 */
class SuspendBlock : SuspendLambdaBase, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine: 0 before the first run, then the number stored just
     * before each suspending call. A value that no branch expects makes invokeSuspend call
     * illegalState and return null.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed at construction. create passes it unchanged to the copy, except that any value outside
     * 0 to 12 becomes 13, which still lands in the else body.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable because, depending on kind, it holds a captured value, the receiver passed to
     * create, or a local saved across a suspension. Examples are the ValueHolder in kind 2, the
     * FavoriteEntity in kind 10 and the DeferredJob in kind 11.
     */
    @JvmField
    var first: Any? = null

    /**
     * Captured value whose type depends on kind and is cast where it is used; create copies it
     * into every new instance, as it does third.
     */
    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    constructor(first: Any?, second: Any?, third: Any?, continuation: Continuation<Any?>?, kind: Int) : super(2, continuation) {
        // Copies all three captured values; create uses this form for kinds that keep first from
        // the template instance.
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Leaves first null. create uses this form when first is to be filled with the receiver or
     * serves only as scratch space during the run.
     */
    constructor(second: Any?, third: Any?, continuation: Continuation<Any?>?, kind: Int) : super(2, continuation) {
        this.kind = kind
        this.second = second
        this.third = third
    }

    /**
     * Builds the instance that actually runs, so the template's label stays 0 and the template can
     * be invoked again. For kinds 1, 3, 4, 8 and 11 the receiver value becomes first; kinds 2 and
     * 10 start with first null; the rest copy first. For example, a kind 4 template invoked with a
     * query string yields a copy whose first is that string.
     */
    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        val kind = this.kind
        val third = this.third
        val second = this.second
        when (kind) {
            0 -> return SuspendBlock(first, second, third, completion, 0)
            1 -> {
                val block = SuspendBlock(second, third, completion, 1)
                block.first = value
                return block
            }
            2 -> return SuspendBlock(second, third, completion, 2)
            3 -> {
                val block = SuspendBlock(second, third, completion, 3)
                block.first = value
                return block
            }
            4 -> {
                val block = SuspendBlock(second, third, completion, 4)
                block.first = value
                return block
            }
            5 -> return SuspendBlock(first, second, third, completion, 5)
            6 -> return SuspendBlock(first, second, third, completion, 6)
            7 -> return SuspendBlock(first, second, third, completion, 7)
            8 -> {
                val block = SuspendBlock(second, third, completion, 8)
                block.first = value
                return block
            }
            9 -> return SuspendBlock(first, second, third, completion, 9)
            10 -> return SuspendBlock(second, third, completion, 10)
            11 -> {
                val block = SuspendBlock(second, third, completion, 11)
                block.first = value
                return block
            }
            12 -> return SuspendBlock(first, second, third, completion, 12)
            else -> return SuspendBlock(first, second, third, completion, 13)
        }
    }

    /**
     * Runs a fresh copy from create with Unit as the initial result, so two calls on one template
     * never share label or first. The cast of p2 requires the caller to pass a Continuation.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<Any?>) as SuspendBlock).invokeSuspend(Unit)
    }

    /**
     * Dispatches on kind. Each branch passes result through throwOnFailure, so a failed resume
     * rethrows. Each branch returns either COROUTINE_SUSPENDED, after which the same instance is
     * resumed later, or its final value.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        when (kind) {
            // Hands a CollectBlock, built from the two ObservableState values and the fragment, to
            // repeatOnLifecycle with the view lifecycle owner and STARTED. On resume, state 1 only
            // checks the result and returns Unit.
            0 -> {
                val fragment = first as BottomBarFragment
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        // Any label other than those this branch sets means the instance was
                        // resumed without being started through invoke; illegalState is called and
                        // null returned.
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val viewLifecycleOwner = fragment.viewLifecycleOwner
                    val block = CollectBlock(second as ObservableState, fragment, third as ObservableState, null)
                    // Set before the call so that a resume after suspension takes the state 1
                    // path.
                    label = 1
                    if (LifecycleHelpers.repeatOnLifecycle(viewLifecycleOwner, LifecycleStateKind.STARTED, block, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Produces the ChannelFlowBase into a channel through a ProducerJob started in the
            // receiver scope. It then emits everything from that job into the collector.
            1 -> {
                val unit = Unit
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = first as Scope
                    val collector = second as Collector
                    val flow = third as ChannelFlowBase
                    val context = flow.context
                    val flowCapacity = flow.capacity
                    // A capacity of -3 is passed on as -2; any other capacity, such as 64, is used
                    // unchanged.
                    val capacity = if (flowCapacity == -3) -2 else flowCapacity
                    val overflow = flow.onBufferOverflow
                    val start = StartMode.ATOMIC
                    val producer = ScopedBlock(flow, null, 3)
                    val channel = FlowInternals.channel(capacity, 4, overflow)
                    val newContext = FlowInternals.newCoroutineContext(scope, context)
                    val job = ProducerJob(newContext, channel)
                    // The producer is started with ATOMIC before emitAll begins reading from the
                    // job.
                    job.start(start, job, producer)
                    label = 1
                    val emitted = FlowInternals.emitAll(collector, job, true, this)
                    // Any non-suspended result from emitAll is mapped to Unit, so this branch
                    // finishes with Unit on either path.
                    if ((if (emitted !== suspended) unit else emitted) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            // Stores the result of a SuspendSupplier into a ValueHolder. The holder is saved in
            // first so that the state 1 resume still has it after the locals are gone.
            2 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val value: Any?
                val holder: ValueHolder
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    holder = first as ValueHolder
                    ResultChecks.throwOnFailure(result)
                    value = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    holder = second as ValueHolder
                    val supplier = third as SuspendSupplier
                    first = holder
                    label = 1
                    value = supplier.get(this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // Reached on both paths: at once when get did not suspend, or after resume with
                // the delivered value.
                holder.value = value
                return Unit
            }
            // Runs a suspend block in the receiver scope and reports its outcome to a Completer.
            // Success delivers the value, a CancellationException cancels the Completer's future,
            // and any other throwable is set as an exception.
            3 -> {
                val completer = third as Completer
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                }
                // The try covers both the first run and the resume. An exception rethrown by
                // throwOnFailure on resume therefore goes to the Completer instead of out of
                // invokeSuspend.
                try {
                    val value: Any?
                    if (state != 0) {
                        ResultChecks.throwOnFailure(result)
                        value = result
                    } else {
                        val scope = first as Scope
                        val block = second as Function2<Any?, Any?, Any?>
                        label = 1
                        value = block.invoke(scope, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    completer.set(value)
                } catch (e: CancellationException) {
                    // attemptedSetting is marked even when there is no future or the cancel fails.
                    // The Completer's tag and future references are cleared only when the future's
                    // delegate accepts the cancel.
                    completer.attemptedSetting = true
                    val future = completer.future
                    if (future != null && future.delegate.cancel(true)) {
                        completer.tag = null
                        completer.future = null
                        completer.cancellationFuture = null
                    }
                } catch (e: Throwable) {
                    // Any other throwable, including one rethrown on resume, is delivered to the
                    // Completer as an exceptional result.
                    completer.setException(e)
                }
                return Unit
            }
            // Runs RepositoryQueryBlock on Dispatchers.IO with the DataSource, key and receiver
            // query, and returns whatever withContext returns. A COROUTINE_SUSPENDED result is
            // returned as is, which signals suspension to the caller.
            4 -> {
                val query = first as String
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val value: Any?
                if (state != 0) {
                    if (state == 1) {
                        ResultChecks.throwOnFailure(result)
                        value = result
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val source = second as DataSource
                    val key = third as String
                    // The query is already held in a local and passed to the block, so first is
                    // cleared before suspending.
                    first = null
                    label = 1
                    value = CoroutineLauncher.withContext(Dispatchers.IO, RepositoryQueryBlock(source, key, query, null), this)
                }
                return value
            }
            // Submits feedback through FeedbackSubmitBlock on Dispatchers.IO. On resume it updates
            // the MainActivity and the FeedbackDialog from the ResultBox outcome.
            5 -> {
                val activity = first as MainActivity
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val value: Any?
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    value = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val io = Dispatchers.IO
                    val block = FeedbackSubmitBlock(activity, second as String, null, 1)
                    label = 1
                    value = CoroutineLauncher.withContext(io, block, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // The ResultBox value is either a success or a failure; exceptionOrNull extracts
                // the failure's error.
                val outcome = (value as ResultBox).value
                // Cleared on both outcomes, before the dialog is touched.
                activity.isSubmittingFeedback = false
                val dialog = third as FeedbackDialog
                val error = ResultUtils.exceptionOrNull(outcome)
                // On success the dialog is dismissed and a success toast is shown. On failure the
                // dialog stays open with submitting turned off, and an inline error is shown along
                // with an error toast.
                if (error == null) {
                    dialog.dialog.dismiss()
                    val string = activity.getString(2131755156)
                    ToastUtils.showSuccessToast(activity, string)
                } else {
                    dialog.setSubmitting(false)
                    // Falls back to a string resource when the error has no message; the toast
                    // below follows the same fallback pattern with another resource.
                    var message = error.message
                    if (message == null) {
                        message = activity.getString(2131755154)
                    }
                    dialog.showError(message)
                    Logging.forest.w(error, "Feedback submission failed from user menu")
                    var detail = error.message
                    if (detail == null) {
                        detail = activity.getString(2131755460)
                    }
                    val string = activity.getString(2131755155, detail)
                    ToastUtils.showErrorToast(activity, string)
                }
                return Unit
            }
            // Deletes a note through DeleteNoteBlock on Dispatchers.IO, drops it from the model's
            // noteItems and reports true to the callback. Any non-cancellation exception at any
            // step is logged with the note id and reported as false.
            6 -> {
                val unit = Unit
                val callback = third as ResultCallback
                val model = first as MainViewModel
                val noteId = second as String
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultChecks.throwOnFailure(result)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Logging.forest.e(e, "Failed to delete note %s", noteId)
                        callback.invoke(false)
                        return unit
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    try {
                        val repository = model.noteRepository
                        label = 1
                        val deleted = CoroutineLauncher.withContext(Dispatchers.IO, DeleteNoteBlock(repository, noteId, null), this)
                        if ((if (deleted !== suspended) unit else deleted) === suspended) {
                            return suspended
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Logging.forest.e(e, "Failed to delete note %s", noteId)
                        callback.invoke(false)
                        return unit
                    }
                }
                // Runs after a delete that finished either on the first pass or on resume.
                try {
                    val notes = model.noteItems
                    val current = notes.currentValue() as Iterable<*>
                    val list = ArrayList<Any?>()
                    for (item in current) {
                        val entry = item as NoteListEntry
                        // An entry is removed when either its sourceId or its id equals noteId.
                        // For example, with noteId "a", an entry with id "a" and one with sourceId
                        // "a" are both dropped.
                        if (!Intrinsics.areEqual(entry.sourceId, noteId) && !Intrinsics.areEqual(entry.id, noteId)) {
                            list.add(item)
                        }
                    }
                    // A newly built filtered list is handed to updateState.
                    notes.updateState(null, list)
                    callback.invoke(true)
                    return unit
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logging.forest.e(e, "Failed to delete note %s", noteId)
                    callback.invoke(false)
                    return unit
                }
            }
            // Runs a kind 10 SuspendBlock on Dispatchers.IO to toggle the note's favorite state,
            // then passes the Boolean it returns to the callback.
            7 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val value: Any?
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    value = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val repository = (first as MainViewModel).noteRepository
                    val noteId = second as String
                    label = 1
                    // Uses the three-argument constructor, so in that kind 10 instance second is
                    // the repository and third is the note id.
                    value = CoroutineLauncher.withContext(Dispatchers.IO, SuspendBlock(repository, noteId, null, 10), this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // A note that was not found also yields false here, because kind 10 returns false
                // for it.
                val toggled = value as Boolean
                (third as ResultCallback).invoke(toggled)
                return Unit
            }
            // Feeds a network constraint into a producer stream. With no NetworkRequest the
            // channel is closed at once. Otherwise it launches a ScopedBlock for the controller,
            // registers a network callback that reports to ConstraintStateCallback, and suspends
            // in awaitClose with a DisposeHandler wrapping the matching unregister.
            8 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = first as ProducerJob
                    val request: NetworkRequest? = (second as ConstraintsInfo).networkRequest()
                    if (request == null) {
                        // Closing with a null cause ends the stream without emitting any state.
                        scope.channel.close(null, false)
                        return Unit
                    }
                    val job = CoroutineLauncher.launch(scope, null, null, ScopedBlock(third as NetworkConstraintController, scope, null, 12), 3)
                    val onState = ConstraintStateCallback(job, 1, scope)
                    val unregister: NetworkCallbackUnregister
                    // From API level 30, all requests share one default-network callback through a
                    // map guarded by SharedNetworkCallback.lock. Below that, each request
                    // registers its own callback.
                    if (Build.VERSION.SDK_INT >= 30) {
                        val sharedCallback = SharedNetworkCallback.INSTANCE
                        val connectivityManager = (third as NetworkConstraintController).connectivityManager
                        synchronized(SharedNetworkCallback.lock) {
                            val requests = SharedNetworkCallback.requests
                            val empty = requests.isEmpty()
                            requests.put(request, onState)
                            // The shared default-network callback is registered only once, for the first request
                            if (empty) {
                                WorkLogger.get().debug(NetworkConstraintsSupport.TAG, "NetworkRequestConstraintController register shared callback")
                                connectivityManager.registerDefaultNetworkCallback(sharedCallback)
                            }
                        }
                        unregister = NetworkCallbackUnregister(request, connectivityManager, sharedCallback, 2)
                    } else {
                        val connectivityManager = (third as NetworkConstraintController).connectivityManager
                        val callback = IndividualNetworkCallback(onState)
                        // Passed to the unregister object together with the callback; it stays
                        // false when registration threw.
                        val registered = BooleanHolder()
                        try {
                            WorkLogger.get().debug(NetworkConstraintsSupport.TAG, "NetworkRequestConstraintController register callback")
                            connectivityManager.registerNetworkCallback(request, callback)
                            registered.value = true
                        } catch (e: RuntimeException) {
                            // Only an exception whose class name ends with
                            // TooManyRequestsException is absorbed: it is logged and reported as a
                            // not-met state. Any other RuntimeException propagates.
                            if (!StringUtils.endsWith(e.javaClass.name, "TooManyRequestsException", false)) {
                                throw e
                            }
                            WorkLogger.get().debugWithCause(NetworkConstraintsSupport.TAG, "NetworkRequestConstraintController couldn't register callback", e)
                            onState.invoke(ConstraintsNotMetState(7))
                        }
                        unregister = NetworkCallbackUnregister(registered, connectivityManager, callback, 0)
                    }
                    val handler = DisposeHandler(1, unregister)
                    label = 1
                    if (ProducerHelpers.awaitClose(scope, handler, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Loads the note's preview bitmap from localPath on Dispatchers.IO through
            // BitmapLoadBlock. On resume it either shows the bitmap in the card binding, switching
            // the visibility of the preview and the document icon, or falls back to the holder's
            // placeholder icon when the load gives null.
            9 -> {
                val item = first as NoteItem
                val binding = second as ItemNoteCardBinding
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val value: Any?
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    value = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val localPath = item.localPath
                    label = 1
                    value = CoroutineLauncher.withContext(Dispatchers.IO, BitmapLoadBlock(localPath, null, 1), this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                val bitmap = value as Bitmap?
                if (bitmap != null) {
                    binding.ivDocumentPreview.setImageBitmap(bitmap)
                    binding.ivDocumentPreview.visibility = 0
                    binding.ivDocumentIcon.visibility = 8
                } else {
                    (third as NoteCardHolder).showPlaceholderIcon(item)
                }
                return Unit
            }
            10 -> {
                // Toggles the favorite state of a note; returns whether it is now a favorite
                val noteId = third as String
                // States: 1 after getNoteById, 2 after inserting a favorite, 3 after setFavorite,
                // 4 after deleteByNoteId and 5 after clearFavorite. States 3 and 5 only check the
                // result and return the final Boolean.
                val repository = second as NoteRepository
                val suspended = COROUTINE_SUSPENDED
                val state = label
                // Set on the insert path or restored from first in state 2, and read only when
                // clearNote is false.
                lateinit var entity: FavoriteEntity
                var clearNote = false
                when (state) {
                    0, 1 -> {
                        val found: Any?
                        if (state == 1) {
                            ResultChecks.throwOnFailure(result)
                            found = result
                        } else {
                            ResultChecks.throwOnFailure(result)
                            val noteDao: NoteDao = repository.noteDao
                            label = 1
                            found = noteDao.getNoteById(noteId, this)
                            if (found === suspended) {
                                return suspended
                            }
                        }
                        // A missing note ends the toggle with false and writes to no table.
                        val note = found as NoteEntity?
                        if (note == null) {
                            return false
                        }
                        val favoriteId = note.favoriteId
                        // A null or blank favoriteId counts as not a favorite, so a new
                        // FavoriteEntity for noteId is inserted. Otherwise the favorite row for
                        // noteId is deleted.
                        if (favoriteId == null || TextChecks.isBlank(favoriteId)) {
                            entity = FavoriteEntity(noteId = noteId)
                            val favoriteDao: FavoriteDao = repository.favoriteDao
                            // Saved in first because state 2 needs this entity, whose favoriteId
                            // is written to the note next.
                            first = entity
                            label = 2
                            if (favoriteDao.insert(entity, this) === suspended) {
                                return suspended
                            }
                        } else {
                            val favoriteDao: FavoriteDao = repository.favoriteDao
                            label = 4
                            if (favoriteDao.deleteByNoteId(noteId, this) === suspended) {
                                return suspended
                            }
                            clearNote = true
                        }
                    }
                    2 -> {
                        entity = first as FavoriteEntity
                        ResultChecks.throwOnFailure(result)
                    }
                    3 -> {
                        ResultChecks.throwOnFailure(result)
                        return true
                    }
                    4 -> {
                        ResultChecks.throwOnFailure(result)
                        clearNote = true
                    }
                    5 -> {
                        ResultChecks.throwOnFailure(result)
                        return false
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Removal path: clearing the note's favorite reference ends with false, whether it
                // completes now or through state 5.
                if (clearNote) {
                    val noteDao: NoteDao = repository.noteDao
                    label = 5
                    if (noteDao.clearFavorite(noteId, this) !== suspended) {
                        return false
                    }
                    return suspended
                }
                val noteDao: NoteDao = repository.noteDao
                // The note is linked using the favoriteId of the entity built here, not a value
                // returned by insert.
                val favoriteId = entity.favoriteId
                // first is cleared before suspending because state 3 needs nothing from it.
                first = null
                label = 3
                if (noteDao.setFavorite(noteId, favoriteId, this) === suspended) {
                    return suspended
                }
                return true
            }
            // Runs a block in the receiver scope and completes the DeferredJob with the outcome. A
            // thrown or resumed failure becomes a ResultFailure and is then passed on as
            // CompletedWithError.
            11 -> {
                val retry = JobSymbols.COMPLETING_RETRY
                val waitingChildren = JobSymbols.COMPLETING_WAITING_CHILDREN
                val already = JobSymbols.COMPLETING_ALREADY
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val outcome: Any?
                val job: JobStateMachine
                if (state == 0) {
                    ResultChecks.throwOnFailure(result)
                    val scope = first as Scope
                    job = second as DeferredJob
                    val block = third as Function2<Any?, Any?, Any?>
                    // The try covers the call itself, so a synchronous throw becomes a
                    // ResultFailure instead of escaping.
                    outcome = try {
                        // The job is kept in first before suspending because the resume path reads
                        // it back from there.
                        first = job
                        label = 1
                        block.invoke(scope, this)
                    } catch (e: Throwable) {
                        ResultFailure(e)
                    }
                    if (outcome === suspended) {
                        return suspended
                    }
                } else {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    job = first as DeferredJob
                    outcome = try {
                        ResultChecks.throwOnFailure(result)
                        result
                    } catch (e: Throwable) {
                        ResultFailure(e)
                    }
                }
                // exceptionOrNull separates a ResultFailure from a plain value: a success
                // completes the job with the raw outcome, a failure with the wrapped error.
                val error = ResultUtils.exceptionOrNull(outcome)
                if (error == null) {
                    var completion: Any?
                    do {
                        // tryMakeCompleting is retried with a freshly read state only while it
                        // returns COMPLETING_RETRY; any other value, including COMPLETING_ALREADY
                        // and COMPLETING_WAITING_CHILDREN, ends the loop.
                        completion = job.tryMakeCompleting(job.currentState(), outcome)
                    } while (completion !== already && completion !== waitingChildren && completion === retry)
                } else {
                    val failure = CompletedWithError(error, false)
                    var completion: Any?
                    do {
                        completion = job.tryMakeCompleting(job.currentState(), failure)
                    } while (completion !== already && (completion !== waitingChildren && completion === retry))
                }
                return Unit
            }
            // Collects the constraint flow that the WorkConstraintsTracker returns for the
            // WorkSpec and forwards it to the ConstraintsListener through a ConstraintsCollector.
            // The branch returns Unit only after collect finishes, either at once or on the state
            // 1 resume.
            12 -> {
                val spec = second as WorkSpec
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val flow = (first as WorkConstraintsTracker).track(spec)
                    val collector = ConstraintsCollector(third as ConstraintsListener, 4, spec)
                    label = 1
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            else -> {
                // Starts a worker for the WorkRunner's WorkSpec. Expedited work below API level 31
                // first runs ForegroundBlock on the main-thread executor, then startWork is called
                // and awaited. State 1 resumes after the foreground step, and state 2 returns the
                // awaited outcome.
                val worker = second as WorkerInstance
                val wrapper = first as WorkRunner
                val workSpec = wrapper.workSpec
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            ResultChecks.throwOnFailure(result)
                            return result
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val context = wrapper.appContext
                    val updater = third as ForegroundUpdaterRef
                    val taskExecutor = wrapper.taskExecutor
                    // Set before the optional foreground step. If that step is skipped or finishes
                    // without suspending, execution falls through to startWork in the same pass.
                    label = 1
                    var foreground: Any? = Unit
                    // Expedited work on older platforms has to be moved to the foreground first
                    if (workSpec.expedited && Build.VERSION.SDK_INT < 31) {
                        val executor = taskExecutor.mainThreadExecutor as ExecutorRef
                        // Only a suspended result is kept; a finished foreground step's value is
                        // discarded and foreground stays Unit.
                        val outcome = CoroutineLauncher.withContext(ExecutorDispatchers.asDispatcher(executor), ForegroundBlock(worker, workSpec, updater, context, null, 12), this)
                        if (outcome === suspended) {
                            foreground = outcome
                        }
                    }
                    if (foreground === suspended) {
                        return suspended
                    }
                }
                val tag = WorkRunnerSupport.TAG
                WorkLogger.get().debug(tag, "Starting work for " + workSpec.workerClassName)
                val future = worker.startWork()
                // Set before awaiting so that the resume returns the outcome through the state 2
                // path.
                label = 2
                val outcome = WorkRunnerSupport.awaitWork(future, worker, this)
                if (outcome !== suspended) {
                    return outcome
                }
                return suspended
            }
        }
    }
}
