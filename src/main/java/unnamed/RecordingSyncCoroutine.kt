/*
 * Maps an integer kind to one of MainActivity's flow subscriptions. Kinds 1 to 8 each collect a
 * single flow from the view model, global or session events, the recorder, or note sync into
 * ActivityFlowCollector or SyncEventCollector. Kind 0 combines several flows first. Kinds 9 and
 * above tie collection to the activity lifecycle.
 */
package unnamed

import ai.brironex.MainActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

// Runs one of MainActivity's long-lived collection jobs, chosen by kind.
suspend fun runRecordingSync(activity: MainActivity, kind: Int) {
    when (kind) {
        0 -> {
            val source = activity.viewModel.recordingState
            // Kind 0 merges recording state with summaries and account, so the collector gets a
            // new value whenever any of the three changes.
            combine(
                source,
                activity.recordingSummaries,
                activity.recordingAccount,
                RecordingStateTransform(4, null, 0),
            ).collect(ActivityFlowCollector(activity, 0))
        }
        1 -> {
            activity.viewModel.uiState.collect(ActivityFlowCollector(activity, 1))
        }
        2 -> {
            activity.viewModel.noticeState.collect(ActivityFlowCollector(activity, 2))
        }
        3 -> {
            GlobalFlows.events.collect(ActivityFlowCollector(activity, 3))
        }
        4 -> {
            activity.audioRecorderManager.recorderState.collect(ActivityFlowCollector(activity, 4))
        }
        5 -> {
            SessionFlows.state.collect(ActivityFlowCollector(activity, 5))
        }
        6 -> {
            activity.noteSyncService.pendingSyncIds.collect(ActivityFlowCollector(activity, 6))
        }
        7 -> {
            activity.noteSyncService.syncProgress.collect(ActivityFlowCollector(activity, 7))
        }
        8 -> {
            activity.noteSyncService.syncEvent.collect(SyncEventCollector(activity))
        }
        9 -> {
            // Kind 9 runs SuspendBlock each time the activity reaches STARTED and cancels it when
            // the activity drops below that state.
            activity.repeatOnLifecycle(Lifecycle.State.STARTED, SuspendBlock(activity, null, 10))
        }
        10 -> {
            // collectLatest cancels a running AccountChangeBlock as soon as a new account value
            // arrives.
            activity.recordingAccount.collectLatest(AccountChangeBlock(activity, null, 1))
        }
        else -> {
            // Restarts the account collection (kind 10) each time the activity is resumed.
            activity.repeatOnLifecycle(Lifecycle.State.RESUMED) { runRecordingSync(activity, 10) }
        }
    }
}
