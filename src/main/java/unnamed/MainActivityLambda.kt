/*
 * Runs the coroutine body chosen by the index for the activity. One case exports and shares an
 * archive, one checks legacy notes, one asks the desktop for a refresh, and the rest collect
 * recorder, sync, view-model and shared state flows into collectors. Some cases only wrap another
 * case in repeatOnLifecycle, so the inner work is cancelled when the activity drops below that
 * state and restarted when it returns.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.BrironexApp
import ai.brironex.service.RecordingService
import ai.brironex.R

import android.content.Intent

import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/** Runs one of the coroutine blocks that MainActivity launches, selected by [caseIndex]. */
public suspend fun runMainActivityCase(activity: MainActivity, caseIndex: Int): Unit {
   when (caseIndex) {
      0 -> {try {
               // The archive is built on the IO dispatcher, and the chooser is started back on the
               // caller's context.
               val archive = withContext(Dispatchers.IO) { FeedbackExporter.createFeedbackZip(activity, SecureStorage.getWorkspaceCode().orEmpty(), "").file }
               // A FileProvider content URI exposes the file. The read-permission flag lets the
               // chosen app open it.
               val uri = FileProvider.getUriForFile(activity, "ai.brironex.fileprovider", archive)
               activity.startActivity(Intent.createChooser(Intent("android.intent.action.SEND")
                     .setType("application/zip").putExtra("android.intent.extra.STREAM", uri)
                     .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), activity.getString(R.string.share_logs)))
            }
            catch (exception: CancellationException) {
               throw exception
            }
            catch (exception: Exception) {
               // Any other Exception from building or sharing ends here with an error toast;
               // coroutine cancellation is rethrown above.
               ToastUtils.showErrorToast(activity, activity.getString(R.string.action_failed))
            }
      }
      1 -> {val recordingState = activity.audioRecorderManager
               .stateTracker
               val playbackState = activity.audioRecorderManager
               .elapsedTracker
               // Once both flows have emitted, a new pair goes to the collector whenever either
               // flow changes.
               combine(recordingState, playbackState) { recording, playback -> recording to playback }
                  .collect(UiStateCollector(activity, 0))
      }
      // Case 1 restarts each time the activity reaches STARTED.
      2 -> {activity.repeatOnLifecycle(Lifecycle.State.STARTED) { runMainActivityCase(activity, 1) }}
      3 -> {activity.noteSyncService
            .syncEvent
            .collect(SyncEventSink(activity))}
      4 -> {SecureStorage.statusFlow.collect(UiStateCollector(activity, 1))}
      // The queue cards go to the collector again whenever one of the four flows changes, once
      // each of them has emitted: the cards the filters show (queueStats: All or Audio, and not
      // once their note is listed).
      5 -> {combine(
               activity.viewModel.queueStats,
               activity.recordingSummaries,
               activity.recordingAccount,
               activity.desktopMeetings.entries
            ) { list, _, _, _ -> list }
               .collect(UiStateCollector(activity, 2))}
      // A recording note's row shows its desktop processing state (MeetingNoteSync, by note id).
      6 -> {combine(activity.viewModel.filteredItems, activity.desktopMeetings.entries) { notes, processing ->
               notes.map { note -> processing[note.noteId]?.let { note.copy(desktopProcessing = it) } ?: note }
            }.collect(UiStateCollector(activity, 3))}
      7 -> {activity.viewModel.visibleStats.collect(UiStateCollector(activity, 4))}
      8 -> {AudioPlaybackManager.playbackFlow.collect(UiStateCollector(activity, 5))}
      9 -> {activity.audioRecorderManager
            .stateTracker
            .collect(UiStateCollector(activity, 6))}
      10 -> {activity.noteSyncService.pendingSyncIds.map { it.isNotEmpty() }.collect(UiStateCollector(activity, 7))}
      11 -> {activity.noteSyncService
            .pendingSyncIds
            .collect(UiStateCollector(activity, 8))}
      12 -> {activity.noteSyncService
            .syncProgress
            .collect(UiStateCollector(activity, 9))}
      13 -> {activity.repeatOnLifecycle(Lifecycle.State.STARTED) { activity.collectWhileStarted() }}
      // collectLatest cancels an unfinished onTokenChanged call when a newer token arrives.
      14 -> {TokenManager.tokenFlow.collectLatest { token -> activity.onTokenChanged(token) }}
      // Case 14 runs only while the activity is RESUMED.
      15 -> {activity.repeatOnLifecycle(Lifecycle.State.RESUMED) { runMainActivityCase(activity, 14) }}
      16 -> {combine(
               activity.recordingAccount,
               activity.recordingListVisible,
               activity.meetingTarget
            ) { account, listVisible, target -> Triple(account, listVisible, target) }
               .collectLatest { state -> activity.onRecordingTargetChanged(state) }}
      17 -> {activity.repeatOnLifecycle(Lifecycle.State.RESUMED) { runMainActivityCase(activity, 16) }}
      18 -> {activity.audioRecorderManager
            .stateTracker
            .collect(UiStateCollector(activity, 10))}
      19 -> {try {
               RecoveryDialogs.getInstance().promptAccountSwitch(activity)
            }
            catch (exception: CancellationException) {
               // The exception is rethrown so that coroutine cancellation spreads instead of being
               // logged like an ordinary failure.
               throw exception
            }
            catch (exception: Exception) {
               AppLog.w(exception, "Legacy note availability could not be checked")
            }
      }
      20 -> {RecordingService.playbackFeedback.collect(UiStateCollector(activity, 11))}
      // Playback feedback is collected only while the activity is RESUMED.
      21 -> {activity.repeatOnLifecycle(Lifecycle.State.RESUMED) { runMainActivityCase(activity, 20) }}
      else -> {(activity.application as BrironexApp).remoteAccess
            .invokeAsDesktop { desktop -> desktop.refresh() }}
   }
}
