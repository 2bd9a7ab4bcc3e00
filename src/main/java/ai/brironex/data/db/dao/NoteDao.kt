/*
 * Data-access contract for notes. It offers suspending reads and writes, plus observe methods that
 * return QueryStream results. Two default methods, updateNoteConfig and updateNoteState, read and
 * then write: they load the note, copy its config with one field replaced, and pass the copy to
 * updateNoteFields or updateNoteConfigRecord. Every other config field is carried over from the
 * stored note. If the stored config is null, the copy starts from a default NoteConfig.
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.entity.NoteConfig
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.sync.CaptureUploadSummary
import ai.brironex.data.sync.PendingCaptureReceipt
import ai.brironex.data.model.NoteSource
import kotlinx.coroutines.flow.Flow as QueryStream
import unnamed.NoteContent as NoteState

interface NoteDao {
    suspend fun getAllNotes(): List<NoteEntity>

    suspend fun getNoteById(id: String): NoteEntity?

    fun observeAllNotes(): QueryStream<List<NoteEntity>>

    fun observeActiveNotes(): QueryStream<List<NoteEntity>>

    fun observeTrashedNotes(): QueryStream<List<NoteEntity>>

    fun observeNote(id: String): QueryStream<NoteEntity?>

    suspend fun getNotesPage(offset: Int, limit: Int): List<NoteEntity>

    suspend fun insertNote(note: NoteEntity)

    suspend fun insertNotes(notes: List<NoteEntity>)

    fun observeNotesInCollection(collectionId: String, trashPath: String): QueryStream<List<NoteEntity>>

    suspend fun setNoteCollection(id: String, collectionId: String?)

    suspend fun setPinned(id: String, pinned: Boolean)

    suspend fun setProcessed(id: String, processed: Boolean)

    /** Marks the note a favorite (a favorites row and its favoriteId) or clears both. */
    suspend fun setFavorite(id: String, favorite: Boolean)

    /** Titles that start with [prefix], remote recordings included. */
    suspend fun getAllCollectionTitles(prefix: String): List<String?>

    suspend fun renameNote(id: String, title: String)

    /** Puts [source] into the note's config and writes the given fields; returns 0 when the note does not exist. */
    suspend fun updateNoteConfig(
        id: String,
        title: String,
        content: String,
        folder: String,
        updatedAt: Long,
        source: NoteSource
    ): Int {
        val note = getNoteById(id) ?: return 0
        // When the stored config is null, a default NoteConfig gets `source` set, so the note
        // always has a config after this call returns.
        return updateNoteFields(
            id,
            title,
            content,
            folder,
            updatedAt,
            (note.config ?: NoteConfig()).copy(source = source)
        )
    }

    suspend fun updateFolder(id: String, folder: String)

    suspend fun updateContent(id: String, updatedAt: Long, content: String)

    /** Puts [noteState] into the note's config and writes it with [state]; does nothing when the note does not exist. */
    suspend fun updateNoteState(id: String, state: String, noteState: NoteState) {
        val note = getNoteById(id) ?: return
        // Uses the same copy pattern as updateNoteConfig. Only the `state` field changes and the
        // other stored config fields are kept.
        updateNoteConfigRecord(
            id,
            state,
            (note.config ?: NoteConfig()).copy(meetingHighlightsDelivery = noteState)
        )
    }

    suspend fun updateCollection(id: String)

    suspend fun updateNoteConfigRecord(id: String, title: String, config: NoteConfig)

    /**
     * Its Int result is what updateNoteConfig passes back to its own caller.
     */
    suspend fun updateNoteFields(
        id: String,
        title: String,
        content: String,
        folder: String,
        updatedAt: Long,
        config: NoteConfig,
    ): Int

    suspend fun updateNoteMetadata(id: String, title: String, content: String, updatedAt: Long, folder: String)

    suspend fun updateLastOpened(id: String, lastOpenedAt: Long)

    suspend fun getNoteSummaries(noteIds: List<String>, offset: Int, limit: Int): List<NoteEntity>

    suspend fun findByResourcePaths(resourcePaths: List<String>): List<NoteEntity>

    suspend fun searchNotes(query: String?, ids: List<String>, offset: Int, limit: Int): List<NoteEntity>

    suspend fun searchNotesOfTypes(query: String?, types: List<String>, offset: Int, limit: Int): List<NoteEntity>

    suspend fun countNotes(query: String): Int

    suspend fun getNotesInCollection(collectionId: String): List<NoteEntity>

    suspend fun updateSyncState(id: String, cloudUpdatedAt: Long, updatedVersion: Long)

    suspend fun markDeleted(id: String, updatedAt: Long)

    suspend fun deleteNote(id: String)

    suspend fun deleteNotesByIds(ids: ArrayList<String>)

    suspend fun clearNotes()

    /** Deletes the notes in the trash; the others stay (unbinding the phone and keeping its notes). */
    suspend fun purge()

    suspend fun deleteAllNotesBulk()

    suspend fun getDirtyNotes(): List<NoteEntity>


    /** Capture uploads of [account] aimed at a desktop: those still on their way and those that failed. */
    fun observeCaptureUploads(account: String, workspaceId: String?): QueryStream<CaptureUploadSummary>

    suspend fun setCaptureUploadOrigin(id: String, captureUploadOrigin: String)

    /** Uploaded captures of [account] whose desktop delivery is not known yet, oldest first. */
    fun observePendingCaptureReceipts(account: String): QueryStream<List<PendingCaptureReceipt>>

    /**
     * Stores a delivery status while the note is still the version the receipt was read for;
     * returns the rows changed (0 when it has changed since).
     */
    suspend fun upsertNote(id: String, authId: String, status: String, lastReceiptSyncDate: Long, captureUploadOrigin: String): Int

    /** The sync gave up on this version of the note (its row reads failed); a later edit makes it dirty again. */
    suspend fun markSyncBlocked(id: String, modifiedDate: Long)

    /** The user asks for the note again: the version the sync gave up on may go. */
    suspend fun clearSyncFailure(id: String)

    suspend fun getAllNoteIds(): List<String>

    suspend fun updateType(id: String, noteType: String)

    // The names other parts' code calls for the members above.
    suspend fun insert(note: NoteEntity) = insertNote(note)
    suspend fun getNote(id: String): NoteEntity? = getNoteById(id)
    fun observeAll(): QueryStream<List<NoteEntity>> = observeAllNotes()
    suspend fun deleteNoteById(id: String) = deleteNote(id)
    suspend fun deleteAll() = clearNotes()
    suspend fun updateNoteContent(id: String, noteType: String) = updateType(id, noteType)
    suspend fun updateTimestamp(id: String, modifiedAt: Long) = updateLastOpened(id, modifiedAt)
    suspend fun updateNoteModifiedAt(id: String, modifiedAt: Long) = updateLastOpened(id, modifiedAt)
    /** Records that the note was opened (its accessDate only: a visit is no change to sync). */
    suspend fun updateAccessAt(id: String, accessAt: Long)
    suspend fun updateNoteFolder(id: String, openedAt: Long) = updateAccessAt(id, openedAt)
    // The bridge's note search (NoteSearchPage): a page of a title search, and a page of
    // the notes of the page's categories (its note types; the ids searchNotes and getNoteSummaries take).
    suspend fun getNoteSummaries(query: String, limit: Int, offset: Int): List<NoteEntity> = searchNotes(query, emptyList(), offset, limit)
    suspend fun queryNotesInRange(noteIds: List<String>, limit: Int, offset: Int) = getNoteSummaries(noteIds, offset, limit)
}
