package unnamed

import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.SyncStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector with two behaviours selected by [variant]:
 *  - 0: forwards only [FilteredItem] values to [downstream].
 *  - otherwise: maps each emitted `List<NoteItem>` to the IDs of synced audio notes that
 *    carry no "sync" restriction and emits that list.
 */
class AudioNoteIdCollector(
    val downstream: FlowCollector<Any?>,
    val variant: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (variant) {
            // Values of any other type are dropped without being forwarded.
            0 -> if (value is FilteredItem) downstream.emit(value)
            else -> {
                @Suppress("UNCHECKED_CAST")
                val notes = value as List<NoteItem>
                val audioIds = notes
                    .asSequence()
                    .filter {
                        it.isAnyAudio() &&
                            it.syncStatus == SyncStatus.Synced &&
                            !it.hasRestriction("sync")
                    }
                    .map { it.noteId }
                    .toList()
                // An empty list is still emitted when no note qualifies.
                downstream.emit(audioIds)
            }
        }
    }
}
