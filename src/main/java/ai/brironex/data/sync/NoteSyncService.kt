/*
 * Watches the note database and capture-delivery signals on the shared serviceScope and turns
 * changes into delayed sync work. Each changed note gets a delay from dirtySyncPolicy, and a
 * launched job enqueues it once that delay ends. Retries use a second kind of delayed job that
 * reloads the note before enqueueing it. Every job is created first, registered as a schedule
 * record that holds it and then started, and the retry job checks that record so that a newer
 * schedule for the same note makes it exit.
 */
package ai.brironex.data.sync

import ai.brironex.data.db.dao.NoteDao
import ai.brironex.R
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.data.sync.failure.SyncFailure
import ai.brironex.data.sync.failure.SyncNetworkFailureReason
import ai.brironex.data.sync.policy.SyncFailureDecision
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import unnamed.CaptureDeliverySignals
import unnamed.CaptureDeliveryState
import unnamed.AppLogger
import kotlinx.coroutines.Job as ConnectionKey
import unnamed.Logger
import unnamed.NoteFileUtils
import unnamed.SecureStorage
import unnamed.WorkspaceGraph

class NoteSyncService internal constructor(
    internal val context: Context,
    internal val noteDao: NoteDao,
    internal val serviceScope: CoroutineScope,
    internal val dependencies: NoteSyncServiceDependencies =
        NoteSyncServiceDependencies.production(DEFAULT_RETRY_DELAY_MS, context),
) {
    private data class DirtySchedule(
        val modifiedDate: Long,
        val stableKey: ConnectionKey,
        val reason: SyncRequestReason,
    )

    private data class RetrySchedule(
        val jobKey: Int,
        val deadlineTimestamp: Long,
        val modifiedDate: Long?,
    )

    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeCaptureUploadSummary(account: String) =
        activeWorkspaceIds.flatMapLatest { workspaceId ->
            noteDao.observeCaptureUploads(account, workspaceId)
        }

    private fun observeCaptureDelivery(foreground: StateFlow<Boolean>) {
        serviceScope.launch {
            // The combined value is re-evaluated whenever any source emits, and isBound is read at
            // that moment; because of distinctUntilChanged, the refresh runs only when the value
            // turns true, not on every signal.
            combine(
                foreground,
                CaptureDeliveryState.current,
                // Emit once up front so the combination starts without waiting for a signal.
                CaptureDeliverySignals.events.onStart { emit(Unit) },
            ) { isForeground, _, _ ->
                isForeground && isBound()
            }
                .distinctUntilChanged()
                .collectLatest { active ->
                    if (active) {
                        refreshCaptureDelivery()
                    }
                }
        }
    }

    private fun observeDirtyNotes() {
        serviceScope.launch {
            // Modification dates from the last emission handled while bound, so only changed notes are scheduled.
            var seenDates = emptyMap<String, Long>()
            noteDao.observeActiveNotes()
                // Only react when the set of notes or their modification dates changed.
                .distinctUntilChanged { old, new ->
                    old.map { it.noteId to it.modifiedDate } == new.map { it.noteId to it.modifiedDate }
                }
                .collect { notes ->
                    if (enterpriseWorkspace != null) {
                        scheduleEnterpriseRecordings()
                        return@collect
                    }
                    if (!isBound()) {
                        return@collect
                    }
                    Logger.i("NoteSync observed dirty note count=${notes.size}")
                    val previous = seenDates
                    seenDates = notes.associate { it.noteId to it.modifiedDate }
                    notes.filter { previous[it.noteId] != it.modifiedDate && shouldSync(it) }.forEach { note ->
                        scheduleDirtyNote(
                            note = note,
                            reason = "observe",
                        )
                    }
                }
        }
    }

    private fun scheduleDirtyNote(note: NoteEntity, reason: String) {
        val decision = dirtySyncPolicy.decide(note, reason)
        // The record is built from the job, so the job starts only once the record is assigned
        // (a zero delay would otherwise read it before then on another thread).
        lateinit var schedule: DirtySchedule
        val job = serviceScope.launch(start = CoroutineStart.LAZY) {
            delay(decision.delayMs)
            enqueueScheduledDirtyNote(note.noteId, schedule)
        }
        schedule = registerDirtySchedule(note, reason, job)
        job.start()
    }

    private fun scheduleAutoRetry(noteId: String, modifiedDate: Long?, delayMillis: Long) {
        lateinit var schedule: RetrySchedule
        val job = serviceScope.launch(start = CoroutineStart.LAZY) {
            delay(delayMillis)
            // A newer schedule for this note has replaced this one, so this job stops.
            if (!ownsRetrySchedule(noteId, schedule)) {
                return@launch
            }
            val note = noteDao.getNoteById(noteId)
            // The schedule may have been replaced while the note was loading.
            if (!ownsRetrySchedule(noteId, schedule)) {
                return@launch
            }
            if (note != null && shouldSync(note)) {
                // The flag is true only when a date was recorded and the note has changed since:
                // recorded 100 and stored 120 gives true, while a null record gives false.
                enqueueSync(noteId, modifiedDate != null && note.modifiedDate != modifiedDate)
            } else if (removeRetrySchedule(noteId, schedule)) {
                attemptCoordinator.reset(noteId)
                removeFromPendingSet(noteId)
                removeProgress(noteId)
            }
        }
        schedule = registerRetrySchedule(noteId, modifiedDate, job)
        job.start()
    }


    private val syncQueue = SyncTaskQueue()
    private val dirtySchedules = ConcurrentHashMap<String, DirtySchedule>()
    private val retrySchedules = ConcurrentHashMap<String, RetrySchedule>()
    private val firstDirtyAt = ConcurrentHashMap<String, Long>()
    private val onMainPage = MutableStateFlow(false)
    private val _pendingSyncIds = MutableStateFlow<Set<String>>(emptySet())
    val pendingSyncIds: StateFlow<Set<String>> = _pendingSyncIds.asStateFlow()
    private val _syncProgress = MutableStateFlow<Map<String, SyncProgress>>(emptyMap())
    val syncProgress: StateFlow<Map<String, SyncProgress>> = _syncProgress.asStateFlow()
    private val _syncEvent = MutableSharedFlow<SyncEvent>(extraBufferCapacity = 64)
    val syncEvent: SharedFlow<SyncEvent> = _syncEvent.asSharedFlow()
    internal val _captureUploadSaved = MutableSharedFlow<CaptureUploadSaved>(extraBufferCapacity = 16)
    val captureUploadSaved: SharedFlow<CaptureUploadSaved> = _captureUploadSaved.asSharedFlow()

    internal val attemptCoordinator =
        SyncAttemptCoordinator(dependencies.endpointManager, MAX_FAILURE_COUNT, dependencies.retryDelayMillis)
    private val attemptExecutor = NoteSyncAttemptExecutor(
        syncApiFor = { route -> checkNotNull(dependencies.syncApiFor(route)) { "No sync API for ${route.endpoint.id}" } },
        markdownFileFor = { noteId -> NoteFileUtils.getNoteFile(context, noteId) },
        defaultTitle = context.getString(R.string.sync_default_title),
        elapsedRealtime = ElapsedRealtimeSupplier,
        onProgress = AttemptProgressUpdater(this),
    )

    /** Spreads a note's edits over DirtySyncPolicy: the first edit of a run is remembered per note. */
    private val dirtySyncPolicy = object {
        fun decide(note: NoteEntity, reason: String): DirtySyncPolicy.Decision =
            DirtySyncPolicy.decide(dependencies.currentTimeMillis(), note.modifiedDate, firstDirtyAt[note.noteId])
                .also {
                    firstDirtyAt[note.noteId] = it.firstDirtyAt
                    Logger.i("NoteSync schedule noteId=${note.noteId} reason=$reason delayMs=${it.delayMs}")
                }
    }

    /** The workspace whose capture uploads are counted, read when the summary is collected. */
    private val activeWorkspaceIds = flow { emit(SecureStorage.getWorkspaceId()) }

    /** The selected mobile (workspace) account; while one is active only recordings are scheduled. */
    private val enterpriseWorkspace: String?
        get() = SecureStorage.getConfig().currentAccount.activeAccountId

    private fun start() {
        observeDirtyNotes()
        observeCaptureDelivery(onMainPage)
    }

    fun isBound(): Boolean = dependencies.isBound()

    fun setOnMainPage(onMainPage: Boolean) {
        this.onMainPage.value = onMainPage
    }

    /** Schedules every note that the database lists as not synced yet. */
    fun scheduleDirtyNotes() {
        serviceScope.launch {
            if (!isBound()) return@launch
            noteDao.getDirtyNotes().filter(::shouldSync).forEach { scheduleDirtyNote(it, "dirty") }
        }
    }

    fun scheduleNoteIfDirty(noteId: String) {
        serviceScope.launch {
            val note = noteDao.getNoteById(noteId) ?: return@launch
            if (isBound() && shouldSync(note)) scheduleDirtyNote(note, "edit")
        }
    }

    /**
     * A sync the user asked for: pending schedules give way, the failure count starts again and a
     * version the sync gave up on goes again (the row shows it pending at once).
     */
    fun syncNote(noteId: String) {
        dirtySchedules.remove(noteId)?.stableKey?.cancel()
        retrySchedules.remove(noteId)
        firstDirtyAt.remove(noteId)
        attemptCoordinator.reset(noteId)
        _pendingSyncIds.update { it + noteId }
        serviceScope.launch {
            noteDao.clearSyncFailure(noteId)
            enqueueSync(noteId, false)
        }
    }

    suspend fun captureUploadSummary(account: String): CaptureUploadSummary =
        observeCaptureUploadSummary(account).first()

    internal fun shouldSync(note: NoteEntity): Boolean =
        SyncAutoSchedulePolicy.shouldSync(note) && dependencies.canUpload(note)

    private fun scheduleEnterpriseRecordings() {
        serviceScope.launch {
            noteDao.getDirtyNotes()
                .filter { it.noteSource in setOf(NoteSource.Audio.value, NoteSource.MeetingRecording.value) && shouldSync(it) }
                .forEach { scheduleDirtyNote(it, "enterprise") }
        }
    }

    /** Polls the delivery receipts of the signed-in account's captures until the screen leaves. */
    private suspend fun refreshCaptureDelivery() {
        deliverCaptureReceipts(dependencies.credentials?.invoke())
    }

    private fun registerDirtySchedule(note: NoteEntity, reason: String, job: Job): DirtySchedule {
        val schedule = DirtySchedule(note.modifiedDate, job, reason)
        dirtySchedules.put(note.noteId, schedule)?.stableKey?.takeIf { it !== job }?.cancel()
        return schedule
    }

    private fun enqueueScheduledDirtyNote(noteId: String, schedule: DirtySchedule) {
        if (!dirtySchedules.remove(noteId, schedule)) return
        firstDirtyAt.remove(noteId)
        // A retry of this same version waits out its delay (a Retry-After included) and sends it then.
        if (retrySchedules[noteId]?.modifiedDate == schedule.modifiedDate) return
        enqueueSync(noteId, false)
    }

    private fun registerRetrySchedule(noteId: String, modifiedDate: Long?, job: Job): RetrySchedule {
        val schedule = RetrySchedule(System.identityHashCode(job), dependencies.currentTimeMillis(), modifiedDate)
        retrySchedules[noteId] = schedule
        return schedule
    }

    private fun ownsRetrySchedule(noteId: String, schedule: RetrySchedule): Boolean = retrySchedules[noteId] == schedule

    private fun removeRetrySchedule(noteId: String, schedule: RetrySchedule): Boolean = retrySchedules.remove(noteId, schedule)

    /** Queues the note; [contentChanged] means it was edited since its last attempt, so its count restarts. */
    internal fun enqueueSync(noteId: String, contentChanged: Boolean) {
        retrySchedules.remove(noteId)
        if (contentChanged) attemptCoordinator.reset(noteId)
        _pendingSyncIds.update { it + noteId }
        if (syncQueue.enqueueIfAbsent(noteId).added) {
            updateProgress(noteId, SyncProgress(SyncProgressStage.QUEUED))
        }
        serviceScope.launch(dependencies.workDispatcher) {
            while (true) {
                val next = syncQueue.startNext() ?: return@launch
                try {
                    runAttempt(next)
                } finally {
                    syncQueue.finish(next)
                }
            }
        }
    }

    private suspend fun runAttempt(noteId: String) {
        val note = noteDao.getNoteById(noteId)
        if (note == null || !shouldSync(note)) {
            attemptCoordinator.reset(noteId)
            finishNote(noteId)
            return
        }
        val result = when {
            // Another workspace's service (its account no longer current) sends nothing as this one.
            !isBound() || WorkspaceGraph.appGraph(context).database().noteDao() !== noteDao -> SyncAttemptResult.AwaitingAuthorization
            !dependencies.isNetworkAvailable() ->
                SyncAttemptResult.Failure(SyncFailure.Network(SyncNetworkFailureReason.UNAVAILABLE), null, note.modifiedDate)
            else -> attemptCoordinator.routeFor(noteId)?.let { route ->
                dependencies.attemptOverride?.invoke(note)
                    ?.let { SyncAttemptResult.Success(note.modifiedDate, route) }
                    ?: attemptExecutor.execute(note, "$noteId#${attemptCoordinator.nextAttemptNumber(noteId)}", route)
            } ?: SyncAttemptResult.Failure(SyncFailure.Unexpected, null, note.modifiedDate)
        }
        when (result) {
            SyncAttemptResult.AwaitingAuthorization -> {
                finishNote(noteId)
                _syncEvent.emit(SyncEvent.AuthorizationRequired(noteId))
            }
            is SyncAttemptResult.Success -> {
                attemptCoordinator.completeSuccess(noteId, result.endpointRoute)
                noteDao.updateSyncState(noteId, result.syncedContentAt, result.syncedContentAt)
                result.remotePath?.let { noteDao.setCaptureUploadOrigin(noteId, it) }
                finishNote(noteId)
                Logger.i("NoteSync success noteId=$noteId endpoint=${result.endpointRoute.endpoint.id}")
                _syncEvent.emit(SyncEvent.Success(noteId))
                // An edit saved during the attempt found the note active, so nothing queued it.
                scheduleNoteIfDirty(noteId)
            }
            is SyncAttemptResult.Failure -> {
                val decision = attemptCoordinator.decideAfterFailure(noteId, result.failure, result.endpointRoute)
                Logger.i("NoteSync failure noteId=$noteId failure=${result.failure} decision=$decision")
                when (decision) {
                    is SyncFailureDecision.Retry -> {
                        removeProgress(noteId)
                        scheduleAutoRetry(noteId, result.syncedContentAt, decision.delayMillis)
                    }
                    // The note stays pending; the next network change or screen visit queues it again.
                    SyncFailureDecision.WaitForNetwork -> removeProgress(noteId)
                    is SyncFailureDecision.Stop -> {
                        noteDao.markSyncBlocked(noteId, result.syncedContentAt ?: note.modifiedDate)
                        finishNote(noteId)
                        _syncEvent.emit(SyncEvent.Failed(noteId, result.failure.toString()))
                        scheduleNoteIfDirty(noteId)
                    }
                }
            }
        }
    }

    /**
     * Decodes a gallery image (HEIC/HEIF) and writes it as a JPEG at quality 95 to
     * cache/heic_converted, returning the file's content Uri (authority package + ".fileprovider").
     * A null stream, an image that does not decode or any failure gives null, and the caller
     * uploads the original.
     */
    fun convertHeicToJpeg(heicUri: Uri): Uri? {
        try {
            val input = context.contentResolver.openInputStream(heicUri) ?: return null
            val bitmap = BitmapFactory.decodeStream(input)
            input.close()
            if (bitmap == null) {
                AppLogger.logger.warn("Failed to decode HEIC image")
                return null
            }
            val directory = File(context.cacheDir, "heic_converted")
            directory.mkdirs()
            // The millisecond time keeps repeated conversions apart in the cache folder.
            val file = File(directory, "converted_" + System.currentTimeMillis() + ".jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            bitmap.recycle()
            return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } catch (e: Exception) {
            AppLogger.logger.error(e, "HEIC to JPEG conversion failed")
            return null
        }
    }

    private fun finishNote(noteId: String) {
        // The queue lets the note go at once, so that an edit queued from here on (scheduleNoteIfDirty) is not
        // refused as the active note's before the worker loop's own finish.
        syncQueue.finish(noteId)
        removeFromPendingSet(noteId)
        removeProgress(noteId)
    }

    internal fun updateProgress(noteId: String, progress: SyncProgress) {
        _syncProgress.update { it + (noteId to progress) }
    }

    private fun removeProgress(noteId: String) {
        _syncProgress.update { it - noteId }
    }

    private fun removeFromPendingSet(noteId: String) {
        _pendingSyncIds.update { it - noteId }
    }

    companion object {
        private const val DEFAULT_RETRY_DELAY_MS = 5_000L
        private const val MAX_FAILURE_COUNT = 3

        @Volatile
        private var instance: NoteSyncService? = null

        private val instances = HashMap<NoteDao, NoteSyncService>()

        /** One service per workspace database: the current workspace's is the instance. */
        fun getInstance(context: Context, noteDao: NoteDao, scope: CoroutineScope): NoteSyncService =
            synchronized(this) {
                instances.getOrPut(noteDao) {
                    NoteSyncService(context.applicationContext ?: context, noteDao, scope).also { it.start() }
                }.also { instance = it }
            }

        fun getInstanceOrNull(): NoteSyncService? = instance
    }
}
