/*
 * A single suspendable task object that stores a case number, up to three captured values and a
 * generation counter, and runs one of many unrelated jobs when invoked. Each constructor fixes
 * caseId and fills the captures, and invoke casts those captures back to the types the selected
 * case expects, so a caller must pair a caseId with captures of the matching types in the matching
 * slots. The jobs include update checks, account saves, note deletion and favouriting,
 * meeting-highlight loading and thumbnails, hub socket message handling, remote-desktop requests
 * and network-request observation. Many cases run blocking work through CoroutineLauncher.runOn on
 * IoDispatcher and then update UI or shared state with the result. Case 17 builds a second task
 * with caseId 29, which falls into the else branch and toggles a favourite on the IO dispatcher.
 */
package unnamed
import kotlinx.coroutines.Dispatchers

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.flow.FlowCollector
import ai.brironex.MainActivity
import ai.brironex.data.db.dao.FavoriteDao
import ai.brironex.data.db.dao.NoteDao
import ai.brironex.data.db.entity.FavoriteEntity
import ai.brironex.data.model.NoteItem
import ai.brironex.databinding.ItemNoteCardBinding
import ai.brironex.ui.editor.NativeBridge
import ai.brironex.ui.main.BottomBarFragment
import ai.brironex.ui.main.MainViewModel

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.util.Base64
import android.view.View

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.coroutines.Continuation

import org.json.JSONArray
import org.json.JSONObject

/**
 * Behaves as a suspend lambda from one argument to a result; the argument arrives as receiver in
 * invoke and is used only by the cases that read it, such as 3, 4, 7, 9, 11, 12 and 27.
 */
class ContinuationTask : suspend (Any?) -> Any? {

    /**
     * Selects the branch of invoke; it is fixed at construction, so one instance always performs
     * the same job.
     */
    val caseId: Int
    /**
     * The meaning of the three capture slots differs per case, so invoke reads each one with the
     * cast that its case needs, and a wrong type fails with ClassCastException only when the task
     * runs.
     */
    var capture1: Any? = null
    val capture2: Any?
    var capture3: Any? = null
    /**
     * Read only by cases 22 and 23, where it is compared with the client's generation so that
     * events from an older socket are ignored.
     */
    var generation: Int = 0

    /**
     * Builds a case 7 task that pumps chunks from the pump's source into its events channel;
     * capture1 and capture3 stay null.
     */
    constructor(pump: ByteStreamPump, continuation: Continuation<*>?) {
        caseId = 7
        capture2 = pump
    }

    /**
     * General constructor in which the caller chooses caseId and all three capture slots.
     */
    constructor(first: Any?, second: Any?, third: Any?, continuation: Continuation<*>?, caseId: Int) {
        this.caseId = caseId
        capture1 = first
        capture2 = second
        capture3 = third
    }

    /**
     * Leaves capture1 null, so it suits only cases that read nothing but capture2 and capture3.
     */
    constructor(second: Any?, third: Any?, continuation: Continuation<*>?, caseId: Int) {
        this.caseId = caseId
        capture2 = second
        capture3 = third
    }

    /**
     * Case 19: loads highlights for the account id in capture2 and the scope in capture3 on the IO
     * dispatcher, then publishes them only if nothing has changed meanwhile.
     */
    private suspend fun handleMeetingHighlights(): Any {
        try {
            val captured = capture1 as MeetingHighlightsController
            val items = CoroutineLauncher.runOn(
                Dispatchers.IO,
                LoadTask(captured, capture2 as String, capture3 as HighlightScope, null, 2)
            ) as List<*>
            val session = captured.accounts.current()

            // The account and scope are checked again after the load because either can change
            // while the IO work runs; a stale result is dropped without updating the count or the
            // bridge.
            if (session?.id == capture2 as String && captured.highlights.currentScope() == capture3 as HighlightScope) {
                captured.highlightCount.updateState(null, items.size)

                val meeting = captured.currentMeeting
                if (meeting != null && captured.isShowing(meeting)) {
                    // The page receives a JSON object of the form {"items":[...]} under the event
                    // name meeting-highlights-state, and only while that meeting is on screen and
                    // a bridge exists.
                    captured.webBridge?.let { storage ->
                        val toSave = JSONObject()
                            .put("items", JSONArray(items.map { item -> (item as Highlight).toJson() }))
                            .toString()

                        storage.emit("meeting-highlights-state", toSave)
                    }
                }
            }
        } catch (ex: CancellationException) {
            // Cancellation is rethrown so the calling coroutine stops; every other failure is only
            // logged, and the task still returns Unit.
            throw ex
        } catch (ex: Exception) {
            Logger.tree.w(ex, "Unable to read meeting highlights")
        }
        return Unit
    }

    /**
     * Case 20: returns a Base64 JPEG thumbnail of one attachment of the meeting, or an empty
     * string whenever any step cannot go on.
     */
    private suspend fun buildHighlightThumbnail(): String {
        val captured = capture2 as MeetingRef
        val captured2 = capture1 as MeetingHighlightsController
        val context = captured2.activity
        val highlights = captured2.highlights
        var encodedThumbnail = ""

        if (!captured2.isShowing(captured)) return ""

        val stored = highlights.store.load(captured.id) ?: return ""
        val albumAttachments = stored.attachments ?: return ""
        val attachmentId = capture3 as String

        val attachment = albumAttachments.firstOrNull { item -> item.id == attachmentId } ?: return ""

        // An attachment with a non-image MIME type is still accepted when its file extension is in
        // the known image list; for example, "photo.JPG" gives "jpg" after lowercasing.
        if (!attachment.mimeType.startsWith("image/")) {
            val ext = attachment.fileName.substringAfterLast('.', "")
            if (!MimeTypes.imageExtensions.contains(ext.lowercase(Locale.ROOT).removePrefix("."))) {
                return ""
            }
        }

        val file = highlights.store.fileFor(captured.id, attachment)
        try {
            val builder = ImageRequestBuilder(context)

            builder.data = file
            // The image is requested at a 320 by 320 target size, and hardware bitmaps are turned
            // off so that the bitmap's pixels can be read by compress.
            builder.sizeResolver = ResizeBox(ImageSize(Dimension(320), Dimension(320)))
            builder.resolvedLifecycle = null
            builder.resolvedSizeResolver = null
            builder.resolvedScale = null
            builder.allowHardware = false
            val request = builder.build()
            val result = ImageLoaderHolder.get(context).execute(request)
            val drawable = (result as? SuccessResult)?.drawable as? BitmapDrawable ?: return ""
            val bitmap = drawable.bitmap ?: return ""

            // use is inline, so the return inside the lambda leaves the whole method with an empty
            // string, and the stream is closed in both paths.
            val encoded = ByteArrayOutputStream().use { output ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)) {
                    return ""
                }
                // NO_WRAP keeps the Base64 text on one line with no line breaks.
                Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
            }
            encodedThumbnail = encoded
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // On a load or encode failure the warning is logged and the method returns the value
            // encodedThumbnail still holds, which is the empty string it started with.
            Logger.tree.w(e, "Unable to prepare meeting highlight thumbnail")
        }
        return encodedThumbnail
    }

    /**
     * Case 27: watches a network request for the producer channel until the channel closes; the
     * constraints and monitor come from capture2 and capture3.
     */
    private suspend fun observeNetworkRequests(channel: ProducerChannel): Any {
        val request: NetworkRequest = (capture2 as NetworkConstraints).networkRequest() ?: run {
            // With no network request there is nothing to watch, so the channel is closed at once
            // and the method returns.
            channel.close(null)
            return Unit
        }
        val monitor = capture3 as NetworkMonitor
        val networkJob = CoroutineLauncher.launch(channel, null, null, NetworkWatchTask(monitor, channel, null, 0), 3)
        val networkCallback = CallbackHolder(networkJob, 0, channel)
        val tracker = if (Build.VERSION.SDK_INT >= 30) {
            val trackTracker = NetworkRequestTracker.instance
            val connectivityManager: ConnectivityManager = monitor.connectivityManager

            // On API 30 and above, one shared default-network callback serves all requests; it is
            // registered only when the registry goes from empty to its first entry, and entries
            // are keyed by request.
            synchronized(NetworkRequestTracker.lock) {
                val reg = NetworkRequestTracker.callbacks
                val wasEmpty = reg.isEmpty()

                reg[request] = networkCallback
                if (wasEmpty) {
                    WorkLogger.get().debug(ContextChecker.tag, "NetworkRequestConstraintController register shared callback")
                    connectivityManager.registerDefaultNetworkCallback(trackTracker)
                }
            }
            // The unregistrar that awaitClose runs at the end removes this request from the shared
            // registry.
            CallbackUnregistrar(request, connectivityManager, trackTracker, 3)
        } else {
            val connectivityManager: ConnectivityManager = monitor.connectivityManager
            val callback = NetworkCallbackAdapter(networkCallback)
            val addedFirst = BooleanHolder()

            try {
                WorkLogger.get().debug(ContextChecker.tag, "NetworkRequestConstraintController register callback")
                connectivityManager.registerNetworkCallback(request, callback)
                // The value is set only after registration succeeds, so the unregistrar can tell
                // whether there is a callback to remove.
                addedFirst.value = true
            } catch (ex: RuntimeException) {
                // The exception class is matched by name; any RuntimeException that is not a
                // TooManyRequestsException is rethrown, and that one is logged and reported to the
                // callback instead.
                if (!ex.javaClass.name.endsWith("TooManyRequestsException")) {
                    throw ex
                }
                WorkLogger.get().error(ContextChecker.tag, "NetworkRequestConstraintController couldn't register callback", ex)
                networkCallback.invoke(ResultSuccess(7))
            }

            CallbackUnregistrar(addedFirst, connectivityManager, callback, 1)
        }

        // Suspends until the channel is closed and then runs the unregistrar held in tracker.
        ArrayUtils.awaitClose(channel, EventTask(1, tracker))
        return Unit
    }

    override suspend fun invoke(receiver: Any?): Any? {
        // Dispatches on caseId; most cases return Unit, while cases 1, 4, 8, 12, 13, 17, 18, 25
        // and the else branch return a value computed by the case.
        return when (caseId) {
            0 -> {
                val result = try {
                    // A null URL fails the !! check; that error is caught below like any other and
                    // sent as a failure.
                    val latestUrl = (capture2 as ApiUrl).resolve("releases/android/latest")!!
                    Result.success(UpdateService.fetchLatestRelease(capture1 as UpdateService, latestUrl))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
                (capture3 as EventChannel).send(result)
                Unit
            }
            1 -> {
                val allowed = CoroutineLauncher.runOn(
                    Dispatchers.Main,
                    ScopedTask(capture1 as UiHost, null, 3)
                ) as Boolean?
                if (allowed != null) {
                    val account = capture3 as AccountRecord
                    val store = (capture2 as AccountRepository).store
                    // The lookup and save run under the store lock so that another writer cannot
                    // update the record in between; checkNotNull throws if the account no longer
                    // exists.
                    synchronized(store.lock) {
                        val current = checkNotNull(store.find(account.id))
                        store.save(AccountRecord.copyOf(current, store.clock(), null, null, null, null, allowed, 2039))
                    }
                    Unit
                } else {
                    null
                }
            }
            2 -> {
                val first = capture1 as ObservableState
                val second = capture2 as ObservableState
                val step = CombineStep(3, null, 0)
                val collector = CollectorTask(capture3 as BottomBarFragment, first, second, 0)
                // Combines the two observable states and hands each combined value to the bottom
                // bar fragment's collector.
                FlowCombiner.combine(collector, NullArrayFactory.instance, FlowTask(step, null, 4), arrayOf(first, second))
                Unit
            }
            3 -> {
                // Emits every value from the channel opened with the receiver into the collector.
                FlowUtils.emitAllFrom(capture2 as FlowCollector<Any?>, (capture3 as ChannelSource).openChannel(receiver), true)
                Unit
            }
            4 -> {
                val exporter = receiver as RecordingExporter
                val recordingId = capture3 as String
                val config = capture2 as DatabaseConfig
                val dao: NoteDao = DatabaseRegistry.instance.open(config.context, config.name).database().noteDao()
                // A missing recording stops the export with a 404 ApiException; otherwise the case
                // returns whatever the exporter returns.
                val entity = dao.getNote(recordingId) ?: throw ApiException(404, "RECORDING_NOT_FOUND")
                exporter.export(recordingId, entity.title)
            }
            5 -> {
                val holder = capture2 as ObjectHolder
                holder.value = (capture3 as ValueLoader).load()
                Unit
            }
            6 -> {
                try {
                    EmbeddedConversation.reconnect(
                        capture1 as EmbeddedConversation,
                        capture2 as String,
                        capture3 as ConversationTarget
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Failures are reduced to a short reason for the log; remote_access_disabled
                    // is reported as desktop_unsupported, and other remote access codes are logged
                    // as they are.
                    val reason = when (e) {
                        is WebViewUnsupportedException -> "webview_unsupported"
                        is RemoteAccessException ->
                            if (e.code == "remote_access_disabled") "desktop_unsupported" else e.code
                        else -> "remote_desktop_failed"
                    }
                    Logger.tree.w("Embedded conversation reconnect failed: %s", reason)
                }
                Unit
            }
            7 -> {
                val pump = capture2 as ByteStreamPump
                val events = pump.events
                try {
                    // Reads chunks while the receiver is active and forwards each one as a
                    // ByteChunkEvent.
                    while (FlowUtils.isActive(receiver)) {
                        val chunk = pump.source.read()
                        events.send(ByteChunkEvent(chunk))
                    }
                } catch (e: Exception) {
                    // An error is forwarded as a StreamErrorEvent only while the receiver is still
                    // active.
                    if (FlowUtils.isActive(receiver)) {
                        try {
                            events.send(StreamErrorEvent(e))
                        } catch (ignored: Exception) {
                            // a failure while reporting the error is dropped
                        }
                    }
                }
                Unit
            }
            8 -> {
                val relay = capture1 as EnterpriseRelay
                // Waits until the relay is ready before reserving a channel.
                relay.readyJob.join()
                val requestId = capture3 as String
                val channel = capture2 as RelayChannel
                synchronized(relay.lock) {
                    // Pending and open channels together count against maxChannels; for example,
                    // with a limit of 4, three pending and one open channel make the request
                    // throw.
                    if (!relay.isOpen() || relay.pendingChannels.size + relay.openChannels.size >= relay.maxChannels) {
                        throw IllegalStateException("Enterprise relay channel unavailable")
                    }
                    // The channel is registered as pending before the open frame is sent, so a
                    // reply to that frame can find it by request_id.
                    relay.pendingChannels[requestId] = channel
                    val frame = JSONObject().put("type", "open").put("request_id", requestId)
                        .put("target_device_id", relay.targetDeviceId)
                    relay.sendFrame(frame)
                }
                // Suspends until the relay channel itself completes.
                channel.join()
            }
            9 -> {
                val completer = capture3 as CallbackToFutureAdapter.Completer<Any?>
                try {
                    @Suppress("UNCHECKED_CAST")
                    val result = (capture2 as suspend (Any?) -> Any?).invoke(receiver)
                    completer.complete(result)
                } catch (e: CancellationException) {
                    completer.cancelRequested = true
                    val future = completer.future
                    // The completer's references are cleared only when the inner future accepts
                    // the cancellation.
                    if (future != null && future.inner.cancel(true)) {
                        completer.tag = null
                        completer.future = null
                        completer.resultFuture = null
                    }
                } catch (e: Throwable) {
                    completer.fail(e)
                }
                Unit
            }
            10 -> {
                val preview = capture2 as LocalAudioPreview
                try {
                    val decoded = AudioDecoder.decode(capture3 as File)
                    LocalAudioPreview.showPreview(preview, decoded)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logger.tree.w(e, "Local audio preview failed")
                    // On a decode or preview failure the preview shows its error state, and
                    // cancellation is rethrown.
                    preview.showError()
                }
                Unit
            }
            11 -> {
                val pendingSync = capture3 as BooleanHolder
                val activity = capture2 as MainActivity
                val meetings = receiver as List<*>
                // Meetings are not synced in local-only mode, but the pending flag is cleared in
                // every case.
                if (!activity.workspace.state.settings.localOnly) {
                    activity.desktopMeetings.syncMeetings(meetings, pendingSync.value)
                }
                // Clearing the flag means only the first sync after it was set receives true.
                pendingSync.value = false
                Unit
            }
            12 -> {
                val query = receiver as String
                // The case returns the result of the query that runs on the IO dispatcher.
                CoroutineLauncher.runOn(
                    Dispatchers.IO,
                    QueryTask(capture2 as QueryRepository, capture3 as String, query, null)
                )
            }
            13 -> {
                val activity = capture1 as MainActivity
                // Collects the hub service state and gives each value to a collector built from
                // the activity, the holder and the highlights.
                activity.chatHubService.counter.collect(
                    CollectorTask(activity, capture2 as ObjectHolder, capture3 as MeetingHighlights, 4)
                )
            }
            14 -> {
                val update = capture3 as HighlightUpdate
                val highlights = AppInstance.get().meetingHighlights
                val saved = CoroutineLauncher.runOn(
                    Dispatchers.IO,
                    HighlightTask(highlights, update, null, 10)
                ) as Boolean
                // A successful save tells highlight listeners about the change; otherwise the note
                // is scheduled for sync if it is dirty.
                if (saved) {
                    MeetingHighlights.notifyChanged(highlights)
                } else {
                    (capture2 as MainActivity).noteSyncService.scheduleNoteIfDirty(update.noteId)
                }
                Unit
            }
            15 -> {
                val activity = capture1 as MainActivity
                val result = CoroutineLauncher.runOn(
                    Dispatchers.IO,
                    ActivityTask(activity, capture2 as String, null, 24)
                ) as Result<*>
                // The submitting flag is cleared before either outcome is handled, so a new
                // submission is possible even after a failure.
                activity.isSubmittingFeedback = false
                val prompt = capture3 as FeedbackPrompt
                val error = result.exceptionOrNull()
                if (error == null) {
                    prompt.popup.dismiss()
                    ToastUtils.showSuccessToast(activity, activity.getString(2131755239))
                } else {
                    // On failure the prompt stays open with an error message, and the toast falls
                    // back to a string resource when the error has no message.
                    prompt.setSubmitting(false)
                    val message = error.message ?: activity.getString(2131755237)
                    prompt.showError(message)
                    Logger.tree.w(error, "Feedback submission failed from user menu")
                    val detail = error.message ?: activity.getString(2131755774)
                    ToastUtils.showErrorToast(activity, activity.getString(2131755238, detail))
                }
                Unit
            }
            16 -> {
                val callback = capture3 as BooleanCallback
                val model = capture1 as MainViewModel
                val noteId = capture2 as String
                try {
                    CoroutineLauncher.runOn(Dispatchers.IO, NoteTask(model.noteRepository, noteId, null, 8))
                    val notes = model.notes
                    // After the delete succeeds, entries are removed from the list when either
                    // their noteId or their id matches.
                    val remaining = (notes.value as Iterable<*>).filter { item ->
                        val entry = item as NoteListEntry
                        entry.noteId != noteId && entry.id != noteId
                    }
                    notes.updateState(null, remaining)
                    callback.invoke(true)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logger.tree.e(e, "Failed to delete note %s", noteId)
                    callback.invoke(false)
                }
                Unit
            }
            17 -> {
                val repository = (capture1 as MainViewModel).noteRepository
                // Runs the favourite toggle, caseId 29, which lands in the else branch, on the IO
                // dispatcher, and passes the new favourite state to the callback.
                val favorite = CoroutineLauncher.runOn(
                    Dispatchers.IO,
                    ContinuationTask(repository, capture2 as String, null, 29)
                ) as Boolean
                (capture3 as BooleanCallback).invoke(favorite)
                Unit
            }
            18 -> {
                val controller = capture1 as MeetingHighlightsController
                val uploader = HighlightUploader(controller.activity, TaskCallback(controller, 18), 14)
                val meeting = capture3 as MeetingRef
                val scope = meeting.scope
                // Uploads the highlights in capture2 under the meeting scope's account and
                // workspace ids.
                uploader.upload(
                    capture2 as List<*>,
                    scope.accountId,
                    scope.workspaceId,
                    ResultCallback(controller, 11, meeting)
                )
            }
            19 -> handleMeetingHighlights()
            20 -> buildHighlightThumbnail()
            21 -> {
                val onError = capture3 as ErrorCallback
                val connection = capture2 as HubConnection
                try {
                    val config = HubConnection.fetchConfig(connection)
                    HubConnection.applyConfig(connection, config)
                    // After the fetched config is applied, the callback is posted to the main
                    // thread.
                    connection.mainThread.post(UiCallback(onError, 13, connection))
                } catch (e: Exception) {
                    // A cancellation is swallowed without calling onError; any other error is
                    // converted and reported.
                    if (e !is CancellationException) {
                        onError.invoke(HubConnection.toError(connection, e))
                    }
                }
                Unit
            }
            // Cases 22 and 23 (the mobile connection socket's failure and message) are WsConnectionListener's.
            // Case 24 (the page's connectRemoteDesktop) is RemoteConnectRoutine's.
            // Case 25 (the chat attachment's download) is HubAttachmentRoutine's.
            // Case 26 (the page's uploadFollowupOriginal) is NativeBridge's branch of that name.
            27 -> observeNetworkRequests(receiver as ProducerChannel)
            28 -> {
                val item = capture1 as NoteItem
                val binding = capture2 as ItemNoteCardBinding
                // The preview bitmap is decoded on the IO dispatcher, and views are changed only
                // after it returns.
                val bitmap = CoroutineLauncher.runOn(
                    Dispatchers.IO,
                    ImageTask(item.localPath, null, 1)
                ) as Bitmap?
                if (bitmap != null) {
                    // When a preview exists it replaces the document icon; otherwise the adapter
                    // shows the icon for the item.
                    binding.ivDocumentPreview.setImageBitmap(bitmap)
                    binding.ivDocumentPreview.visibility = View.VISIBLE
                    binding.ivDocumentIcon.visibility = View.GONE
                } else {
                    (capture3 as NoteCardAdapter).showDocumentIcon(item)
                }
                Unit
            }
            else -> {
                val noteId = capture3 as String
                val repository = capture2 as NoteRepository
                val notes: NoteDao = repository.noteDao
                val favorites: FavoriteDao = repository.favoriteDao
                // Toggles the favourite for the note: it returns false when the note is missing or
                // has just been unfavourited, and true when it has just become a favourite.
                val note = notes.getNote(noteId) ?: return false
                val favoriteId = note.favoriteId
                if (favoriteId.isNullOrBlank()) {
                    val entity = FavoriteEntity(noteId = noteId)
                    favorites.insert(entity)
                    // The id of the new favourite entity is written back to the note, so the next
                    // toggle sees a non-blank favoriteId and removes it.
                    notes.setFavorite(noteId, entity.favoriteId)
                    return true
                }
                // the note was already a favorite: remove it
                favorites.deleteByNote(noteId)
                notes.clearFavorite(noteId)
                false
            }
        }
    }
}
