/*
 * Keeps the upload queue and the filter selection as mutable observable sources and derives the
 * values the screen shows from them. `filteredItems` combines the source filters with the selected
 * filters. `queueStats` combines the queue items, `filteredItems` and the selected filters.
 * `visibleStats` combines `filteredItems` with `queueStats`. Each derived value is tied to this
 * model's scope and has an initial value. The mutators never change a list in place: each one
 * publishes a whole new list as the new value.
 */
package ai.brironex.ui.main

import ai.brironex.data.model.NoteItem
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import unnamed.Logger4
import unnamed.NoteFilterContinuation
import unnamed.NoteItemListBuilder
import unnamed.NoteListItem
import unnamed.NoteRepository
import unnamed.SyncState
import unnamed.ToolMode
import unnamed.deleteNoteEverywhere
import unnamed.setNoteFavoriteItem

class MainViewModel(
    val noteRepository: NoteRepository,
) : ViewModel() {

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
    class Factory(private val noteRepository: NoteRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                MainViewModel(noteRepository) as T
            } else {
                Logger4.error("Unknown ViewModel class")
                null as T
            }
        }

        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            return create(modelClass)
        }
    }

    val sourceFilters: MutableStateFlow<List<Any>>

    val selectedFilters: MutableStateFlow<Set<ToolMode>>

    val queueItems: MutableStateFlow<List<NoteListItem>>

    val filteredItems: StateFlow<List<NoteItem>>

    val queueStats: StateFlow<List<Any>>

    val visibleStats: StateFlow<Int>

    /**
     * The sources must exist before the derived values that read them, and `filteredItems` must
     * exist before `queueStats` and `visibleStats`, which take it as an input.
     */
    init {
        sourceFilters = MutableStateFlow(emptyList())
        selectedFilters = MutableStateFlow(emptySet())
        queueItems = MutableStateFlow(emptyList())

        // The notes that the selected filters let through (none selected: every note).
        filteredItems = combine(sourceFilters, selectedFilters) { notes, filters ->
            notes.filterIsInstance<NoteItem>().filter { note -> filters.isEmpty() || filters.any { it.matches(note) } }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

        @Suppress("UNCHECKED_CAST")
        queueStats = combine(
            queueItems, filteredItems, selectedFilters,
            NoteFilterContinuation(4, null) as suspend (List<NoteListItem>, List<NoteItem>, Set<ToolMode>) -> List<Any>,
        ).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

        visibleStats = combine(filteredItems, queueStats) { notes, queued -> notes.size + queued.size }
            .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

        // The repository's notes, as list items with their previews and audio lengths (NoteItemListBuilder), are the source of the list.
        viewModelScope.launch {
            noteRepository.noteDao.observeAllNotes()
                .map { NoteItemListBuilder(noteRepository, it).build() }
                .flowOn(Dispatchers.IO)
                .collect { sourceFilters.value = it }
        }
    }

    /**
     * Any item with the same id is removed before the new one is appended, so an updated item
     * moves to the end. For example, upserting b2 into [a, b, c] gives [a, c, b2].
     */
    fun upsertItem(item: NoteListItem) {
        queueItems.value = (queueItems.value.filterNot { it.id == item.id } + listOf(item))
    }

    // A failed card leaves the upload queue (the list's retry callback, which no row fires yet).
    fun archiveNote(noteId: String) = removeItem(noteId)

    fun removeItem(id: String) {
        // An unknown id leaves the contents unchanged, but a new list is still published.
        queueItems.value = (queueItems.value.filter { it.id != id })
    }

    fun updateStatus(id: String, status: SyncState, noteId: String?) {
        // A `SavedPendingSync` status that carries its note's id drops the item from the queue
        // instead of updating it: the note itself is listed now.
        if (status == SyncState.SavedPendingSync && noteId != null) {
            removeItem(id)
            return
        }
        queueItems.value = (
            queueItems.value.map { item ->
                if (item.id == id) {
                    item.copy(
                        syncState = status,
                        noteId = noteId ?: item.noteId,
                    )
                } else {
                    item
                }
            }
        )
    }

    fun setFilters(sources: Set<ToolMode>) {
        // `All` is removed from the set, so {All} becomes the empty set and {All, X} becomes {X}.
        val normalized = sources - ToolMode.All
        selectedFilters.value = normalized
    }

    /**
     * Deletes the note everywhere (its row, folder and collection entries; the list follows the
     * repository) and the queue rows that name it, then reports whether it went; a failure is
     * logged and reported as false.
     */
    fun deleteNote(noteId: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val deleted = try {
                withContext(Dispatchers.IO) { deleteNoteEverywhere(noteId, noteRepository) }
                queueItems.value = queueItems.value.filter { it.noteId != noteId && it.id != noteId }
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger4.e(e, "Failed to delete note %s", noteId)
                false
            }
            onResult(deleted)
        }
    }

    /** Makes the note a favourite, or no longer one, and reports whether it is one now. */
    fun toggleFavorite(noteId: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val favorited = withContext(Dispatchers.IO) {
                // A missing note counts as no favourite and nothing is written.
                val note = noteRepository.noteDao.getNoteById(noteId) ?: return@withContext false
                val favorite = note.favoriteId.isNullOrBlank()
                // The first commit's favourite change: the favourite record and the note's flag.
                noteRepository.setNoteFavoriteItem(noteId, favorite) != null && favorite
            }
            onResult(favorited)
        }
    }
}
