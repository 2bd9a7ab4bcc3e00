/*
 * Groups small suspend helpers that each hand work to one collaborator: polling the media player,
 * awaiting a list or a result, running a worker, a job or a task, and collecting flows. The object
 * holds no state of its own. pollPlayback reads AudioPlayback.mediaPlayer afresh on every pass,
 * and collectNotes builds a flow from the note repository and moves it onto the IO dispatcher
 * before collecting it into the view model.
 */
package unnamed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.EmptyCoroutineContext

import ai.brironex.BrironexApp
import ai.brironex.data.sync.endpoint.SyncEndpointManager
import ai.brironex.data.sync.endpoint.SyncNetworkChangeCoordinator
import ai.brironex.ui.main.MainViewModel

import androidx.work.impl.workers.ConstraintTrackingWorker

object CoroutineTaskRunner {
    /** Reports the playback position every 100 ms while [scope] is active. */
    suspend fun pollPlayback(scope: CoroutineScope) {
        // The loop stops only once the scope is no longer active; the delay below is the
        // suspension point where cancellation is noticed.
        while (scope.isActive) {
            // The player is read again on each pass, so a null or paused player just skips
            // reporting while the loop keeps waiting.
            val player = AudioPlayback.mediaPlayer
            if (player != null && player.isPlaying) {
                AudioPlayback.syncPosition(false, player.currentPosition, 11)
            }
            delay(100L)
        }
    }

    suspend fun awaitList(list: List<*>): Boolean {
        AwaitHelpers.awaitAll(list)
        // Returns true only when awaitAll returns normally.
        return true
    }

    suspend fun runWorker(worker: ConstraintTrackingWorker): Any? =
        ConstraintTrackingWorker.e(worker)

    suspend fun collectFlow(flow: FlowOperator) {
        flow.collect(NoOpCollector)
    }

    suspend fun runIfNeeded(job: ConditionalJob) {
        // The action runs when the state is either not ready or stale; a ready, fresh state skips
        // it.
        if (!job.state.isReady() || job.state.isStale()) {
            job.action.run()
        }
    }

    suspend fun collectNotes(viewModel: MainViewModel): Unit? {
        val repository = viewModel.noteRepository
        var flow: DataFlow = FlowOperator(repository.noteDao.observeAll(), 4, repository)
        val dispatcher = Dispatchers.IO
        // The collecting context must not carry a job of its own.
        if (dispatcher.get(JobElement.Key) == null) {
            // With an empty context the flow is collected as is; otherwise fusible flows take the
            // dispatcher directly instead of gaining another wrapping layer.
            if (dispatcher != EmptyCoroutineContext) {
                flow = if (flow is FusibleFlow) {
                    FlowFusion.fuse(flow, dispatcher, 0, null, 6)
                } else {
                    ContextFlow(flow, dispatcher, 0, null, 12)
                }
            }
            flow.collect(ViewModelCollector(viewModel, 1))
            return Unit
        }
        // This is reached only when the dispatcher carries a job, and null is returned only if
        // illegalArgument comes back without throwing.
        Errors.illegalArgument("Flow context cannot contain job in it. Had " + dispatcher)
        return null
    }

    suspend fun cleanUpNotes(repository: NoteRepository) {
        repository.noteDao.cleanUp()
    }

    suspend fun observeSync(app: BrironexApp) {
        val coordinator = SyncNetworkChangeCoordinator(
            app.getApplicationScope(),
            ServiceLocator.syncEndpointManager.value as SyncEndpointManager,
            AppSuppliers(15),
            ProbeCondition(1, null),
            3000L
        )
        coordinator.observe(ConnectivityMonitor.networkState, NetworkChangeHandler(app, null))
    }

    suspend fun awaitResult(job: CompletableResult): Any? = job.await()

    suspend fun runTask(task: SuspendTask) {
        task.execute()
    }
}
