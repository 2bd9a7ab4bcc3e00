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

import android.content.Intent

import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext

/** Runs one of the coroutine blocks that MainActivity launches, selected by [caseIndex]. */
public suspend fun runMainActivityCase(activity: MainActivity, caseIndex: Int): Unit {
   when (caseIndex) {
      0 -> {try {
               // The archive is built on the IO dispatcher, and the chooser is started back on the
               // caller's context.
               val archive = withContext(Dispatchers.IO) { activity.createExportArchive() }
               // A FileProvider content URI exposes the file. The read-permission flag lets the
               // chosen app open it.
               val uri = FileProvider.getUriForFile(activity, "ai.brironex.fileprovider", archive)
               activity.startActivity(Intent.createChooser(Intent("android.intent.action.SEND")
                     .setType("application/zip").putExtra("android.intent.extra.STREAM", uri)
                     .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), activity.getString(2131755223)))
            }
            catch (exception: Exception) {
               // Any Exception from building or sharing ends here with an error toast, and that
               // includes coroutine cancellation.
               ToastUtils.showErrorToast(activity, activity.getString(2131755730))
            }
      }
      1 -> {val recordingState = activity.audioRecorderManager
               .stateTracker
               val playbackState = activity.audioRecorderManager
               .playbackState
               // Once both flows have emitted, a new pair goes to the collector whenever either
               // flow changes.
               combine(recordingState, playbackState) { recording, playback -> recording to playback }
                  .collect(MainActivityCollector(activity, 0))
      }
      // Case 1 restarts each time the activity reaches STARTED.
      2 -> {activity.repeatOnLifecycle(Lifecycle.State.STARTED) { runMainActivityCase(activity, 1) }}
      3 -> {activity.getNoteSyncService()
            .getSyncEvent()
            .collect(SyncEventCollector(activity))}
      4 -> {GlobalState.stateFlow.collect(MainActivityCollector(activity, 1))}
      // The collector gets all four latest values as one list, in this order, after each of them
      // has emitted once.
      5 -> {combine(
               activity.viewModel.listState,
               activity.recordingSummaries,
               activity.recordingAccount,
               activity.desktopMeetings.meetings
            ) { list, summaries, account, meetings -> listOf(list, summaries, account, meetings) }
               .collect(MainActivityCollector(activity, 2))}
      6 -> {activity.viewModel.dialogState.collect(MainActivityCollector(activity, 3))}
      7 -> {activity.viewModel.navigationState.collect(MainActivityCollector(activity, 4))}
      8 -> {UiState.current.collect(MainActivityCollector(activity, 5))}
      9 -> {activity.audioRecorderManager
            .stateTracker
            .collect(MainActivityCollector(activity, 6))}
      10 -> {SessionState.current.collect(MainActivityCollector(activity, 7))}
      11 -> {activity.getNoteSyncService()
            .getPendingSyncIds()
            .collect(MainActivityCollector(activity, 8))}
      12 -> {activity.getNoteSyncService()
            .getSyncProgress()
            .collect(MainActivityCollector(activity, 9))}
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
            .collect(MainActivityCollector(activity, 10))}
      19 -> {try {
               LegacyNoteChecker.checkAvailability(activity)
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
      20 -> {RecordingService.playbackFeedback.collect(MainActivityCollector(activity, 11))}
      // Playback feedback is collected only while the activity is RESUMED.
      21 -> {activity.repeatOnLifecycle(Lifecycle.State.RESUMED) { runMainActivityCase(activity, 20) }}
      else -> {(activity.application as BrironexApp).remoteAccess
            .invokeAsDesktop { desktop -> desktop.refresh() }}
   }
}
