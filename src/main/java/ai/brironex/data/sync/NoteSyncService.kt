/*
 * Watches the note database and capture-delivery signals on the shared serviceScope and turns
 * changes into delayed sync work. Each changed note gets a delay from dirtySyncPolicy, and a
 * launched job enqueues it once that delay ends. Retries use a second kind of delayed job that
 * reloads the note before enqueueing it. Every job is launched first and then registered as a
 * schedule record that holds it, and the retry job checks that record so that a newer schedule for
 * the same note makes it exit.
 */
package ai.brironex.data.sync

import ai.brironex.data.db.dao.NoteDao
import ai.brironex.data.db.entity.NoteEntity
import android.content.Context
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import unnamed.CaptureDeliverySignals
import unnamed.CaptureDeliveryState
import unnamed.ConnectionKey
import unnamed.Logger

class NoteSyncService(
    private val context: Context,
    private val assetRepository: AssetRepository,
    private val syncHandle: SyncHandle,
    private val noteDao: NoteDao,
    private val assetMetadataSyncer: AssetMetadataSyncer,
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
                isForeground && isBound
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
                    if (!isBound) {
                        return@collect
                    }
                    Logger.i("NoteSync observed dirty note count=${notes.size}")
                    notes.forEach { note ->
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
        // The record is built from the job, so it can only be assigned after launch; the job reads
        // it only after its delay.
        lateinit var schedule: DirtySchedule
        val job = serviceScope.launch {
            delay(decision.delayMs)
            enqueueScheduledDirtyNote(note.noteId, schedule)
        }
        schedule = registerDirtySchedule(note, reason, job)
    }

    private fun scheduleAutoRetry(noteId: String, modifiedDate: Long?, delayMillis: Long) {
        lateinit var schedule: RetrySchedule
        val job = serviceScope.launch {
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
    }

}
