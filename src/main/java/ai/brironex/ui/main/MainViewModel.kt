/*
 * Keeps the upload queue and the filter selection as mutable observable sources and derives the
 * values the screen shows from them. `filteredItems` combines the source filters with the selected
 * filters. `queueStats` combines the queue items, `filteredItems` and the selected filters.
 * `visibleStats` combines `filteredItems` with `queueStats`. Each derived value is tied to this
 * model's scope and has an initial value. The mutators never change a list in place: each one
 * publishes a whole new list through `updateState`.
 */
package ai.brironex.ui.main

import unnamed.AnalyticsSource
import unnamed.AwaitableFlow
import unnamed.ChannelFlowCollect
import unnamed.CoroutineLauncher
import unnamed.FlowCollectKt
import unnamed.FlowSource
import unnamed.KeyedCache
import unnamed.Logger4
import unnamed.MutableObservableValue
import unnamed.NoteFilterContinuation
import unnamed.NoteListItem
import unnamed.NoteRepository
import unnamed.ObservableValue
import unnamed.ParallelLambda
import unnamed.QueueStatsLambda
import unnamed.ResultUtils
import unnamed.RetryFlowOperator
import unnamed.ScopedResourceCache
import unnamed.SharingPolicy
import unnamed.SyncState
import unnamed.ToolMode

class MainViewModel(
    val noteRepository: NoteRepository,
) : ScopedResourceCache() {

    data class FileUploadResult(
        val successCount: Int,
        val duplicateNames: List<String>,
        val unsupportedCount: Int,
    )

    data class ImageUploadResult(
        val successCount: Int,
        val duplicateNames: List<String>,
    )

    /**
     * Builds a `MainViewModel` around the shared repository for any requested class that
     * `MainViewModel` can be assigned to. The overload that takes extras ignores them.
     */
    class Factory(private val noteRepository: NoteRepository) : AnalyticsSource {
        override fun <T : ScopedResourceCache> create(modelClass: Class<T>): T {
            return if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                MainViewModel(noteRepository) as T
            } else {
                Logger4.error("Unknown ViewModel class")
                null as T
            }
        }

        override fun <T : ScopedResourceCache> create(modelClass: Class<T>, extras: KeyedCache): T {
            return create(modelClass)
        }
    }

    val sourceFilters: MutableObservableValue<List<Any>>

    val selectedFilters: MutableObservableValue<Set<ToolMode>>

    val queueItems: MutableObservableValue<List<NoteListItem>>

    val filteredItems: ObservableValue<List<Any>>

    val queueStats: ObservableValue<List<Any>>

    val visibleStats: ObservableValue<Int>

    /**
     * The sources must exist before the derived values that read them, and `filteredItems` must
     * exist before `queueStats` and `visibleStats`, which take it as an input.
     */
    init {
        sourceFilters = ChannelFlowCollect.create(emptyList())
        val sourceFiltersView = ObservableValue(sourceFilters)
        selectedFilters = ChannelFlowCollect.create(emptySet())
        val selectedFiltersView = ObservableValue(selectedFilters)
        queueItems = ChannelFlowCollect.create(emptyList())
        val queueItemsView = ObservableValue(queueItems)

        filteredItems = FlowCollectKt.stateIn(
            NoteFilterContinuation(
                sourceFiltersView,
                selectedFiltersView,
                ParallelLambda(3, null, 1),
                0,
            ),
            ResultUtils.scopeOf(this),
            SharingPolicy(),
            emptyList(),
        )

        queueStats = FlowCollectKt.stateIn(
            RetryFlowOperator(
                arrayOf<FlowSource>(queueItemsView, filteredItems, selectedFiltersView),
                2,
                QueueStatsLambda(4, null),
            ),
            ResultUtils.scopeOf(this),
            SharingPolicy(),
            emptyList(),
        )

        visibleStats = FlowCollectKt.stateIn(
            NoteFilterContinuation(
                filteredItems,
                queueStats,
                ParallelLambda(3, null, 2),
                0,
            ),
            ResultUtils.scopeOf(this),
            SharingPolicy(),
            0,
        )

        // Starts a coroutine in this model's scope that is given this model.
        CoroutineLauncher.launch(
            ResultUtils.scopeOf(this),
            null,
            null,
            AwaitableFlow(this, null, 12),
            3,
        )
    }

    /**
     * Any item with the same id is removed before the new one is appended, so an updated item
     * moves to the end. For example, upserting b2 into [a, b, c] gives [a, c, b2].
     */
    fun upsertItem(item: NoteListItem) {
        queueItems.updateState(null, queueItems.value.filterNot { it.id == item.id } + listOf(item))
    }

    fun removeItem(id: String) {
        // An unknown id leaves the contents unchanged, but a new list is still published.
        queueItems.updateState(null, queueItems.value.filter { it.id != id })
    }

    fun updateStatus(id: String, status: SyncState, error: String?) {
        // A `SavedPendingSync` status that carries an error drops the item from the queue instead
        // of updating it.
        if (status == SyncState.SavedPendingSync && error != null) {
            removeItem(id)
            return
        }
        queueItems.updateState(
            null,
            queueItems.value.map { item ->
                if (item.id == id) {
                    item.copy(
                        status = status,
                        error = error ?: item.error,
                    )
                } else {
                    item
                }
            },
        )
    }

    fun setFilters(sources: Set<ToolMode>) {
        // `All` is removed from the set, so {All} becomes the empty set and {All, X} becomes {X}.
        val normalized = sources - ToolMode.All
        selectedFilters.updateState(null, normalized)
    }
}
