/*
 * Room implementation of NoteDao over the note table (and collection and favorites where a note
 * method touches them). Reads map rows by column name; lists hide notes whose id starts with
 * "remote-recording:". A note is in the trash while its relativePath starts with "trash/".
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.converters.RestrictionsTypeConverter
import ai.brironex.data.db.entity.NoteConfig
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.sync.CaptureUploadSummary
import ai.brironex.data.sync.PendingCaptureReceipt
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.sqlite.SQLiteConnection
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import unnamed.NoteDatabaseAction

class NoteDao_Impl(private val db: RoomDatabase) : NoteDao {

    override suspend fun getAllNotes(): List<NoteEntity> = db.read { it.queryList(ALL_LOCAL, map = ::readNote) }

    override suspend fun getNoteById(id: String): NoteEntity? =
        db.read { it.queryFirst("SELECT * FROM note WHERE noteId = ?", id, map = ::readNote) }

    override fun observeAllNotes(): Flow<List<NoteEntity>> = observe { it.queryList(ALL_LOCAL, map = ::readNote) }

    override fun observeActiveNotes(): Flow<List<NoteEntity>> = observe {
        it.queryList(
            "SELECT * FROM note WHERE noteId NOT LIKE 'remote-recording:%' AND relativePath NOT LIKE ? || '%' ORDER BY modifiedDate DESC",
            TRASH_PREFIX, map = ::readNote,
        )
    }

    override fun observeTrashedNotes(): Flow<List<NoteEntity>> = observe {
        it.queryList("SELECT * FROM note WHERE relativePath LIKE ? || '%' ORDER BY modifiedDate DESC", TRASH_PREFIX, map = ::readNote)
    }

    override fun observeNote(id: String): Flow<NoteEntity?> =
        observe { it.queryFirst("SELECT * FROM note WHERE noteId = ?", id, map = ::readNote) }

    override suspend fun getNotesPage(offset: Int, limit: Int): List<NoteEntity> = db.read {
        it.queryList(
            "SELECT * FROM note WHERE noteId NOT LIKE 'remote-recording:%' ORDER BY modifiedDate DESC LIMIT ? OFFSET ?",
            limit, offset, map = ::readNote,
        )
    }

    override suspend fun insertNote(note: NoteEntity) = db.write { insert(it, note) }

    override suspend fun insertNotes(notes: List<NoteEntity>) = db.write { connection -> notes.forEach { insert(connection, it) } }

    override fun observeNotesInCollection(collectionId: String, trashPath: String): Flow<List<NoteEntity>> =
        observe("note", "collection") {
            it.queryList(
                "SELECT note.* FROM note INNER JOIN collection ON collection.noteId = note.noteId " +
                    "WHERE collection.collectionId = ? AND note.relativePath NOT LIKE ? || '%' ORDER BY note.modifiedDate DESC",
                collectionId, trashPath, map = ::readNote,
            )
        }

    override suspend fun setNoteCollection(id: String, collectionId: String?) = db.write {
        it.execute("DELETE FROM collection WHERE noteId = ?", id)
        if (collectionId != null) {
            val now = System.currentTimeMillis()
            it.execute(
                "INSERT INTO collection (collectionId, noteId, createdDate, modifiedDate, accessDate) VALUES (?, ?, ?, ?, ?)",
                collectionId, id, now, now, now,
            )
        }
        Unit
    }

    override suspend fun setPinned(id: String, pinned: Boolean) {
        db.write { it.execute("UPDATE note SET pinnedId = ? WHERE noteId = ?", if (pinned) id else null, id) }
    }

    override suspend fun setProcessed(id: String, processed: Boolean) {
        db.write { it.execute("UPDATE note SET processed = ? WHERE noteId = ?", processed, id) }
    }

    override suspend fun setFavorite(id: String, favorite: Boolean) = db.write {
        if (favorite) {
            val favoriteId = it.queryFirst("SELECT favoriteId FROM favorites WHERE noteId = ?", id) { row -> row.text("favoriteId") }
                ?: UUID.randomUUID().toString()
            val now = System.currentTimeMillis()
            it.execute(
                "INSERT OR REPLACE INTO favorites (favoriteId, noteId, createdAt, updatedAt) VALUES (?, ?, ?, ?)",
                favoriteId, id, now, now,
            )
            NoteDatabaseAction(5, favoriteId, id).invoke(it)
        } else {
            it.execute("DELETE FROM favorites WHERE noteId = ?", id)
            it.execute("UPDATE note SET favoriteId = NULL WHERE noteId = ?", id)
        }
        Unit
    }

    override suspend fun getAllCollectionTitles(prefix: String): List<String?> =
        db.read { it.queryList("SELECT title FROM note WHERE title LIKE ? || '%'", prefix) { row -> row.textOrNull("title") } }

    override suspend fun renameNote(id: String, title: String) {
        db.write { NoteDatabaseAction(3, title, id).invoke(it) }
    }

    override suspend fun updateFolder(id: String, folder: String) {
        db.write { it.execute("UPDATE note SET relativePath = ? WHERE noteId = ?", folder, id) }
    }

    override suspend fun updateContent(id: String, updatedAt: Long, content: String) {
        db.write { it.execute("UPDATE note SET summary = ?, modifiedDate = ? WHERE noteId = ?", content, updatedAt, id) }
    }

    override suspend fun updateCollection(id: String) {
        db.write { it.execute("UPDATE collection SET modifiedDate = ? WHERE collectionId = ?", System.currentTimeMillis(), id) }
    }

    override suspend fun updateNoteConfigRecord(id: String, title: String, config: NoteConfig) {
        db.write {
            it.execute("UPDATE note SET noteSource = ?, config = ? WHERE noteId = ?", title, NoteConfig.Converter.toJson(config), id)
        }
    }

    override suspend fun updateNoteFields(
        id: String,
        title: String,
        content: String,
        folder: String,
        updatedAt: Long,
        config: NoteConfig,
    ): Int = db.write {
        it.execute(
            "UPDATE note SET title = ?, summary = ?, relativePath = ?, modifiedDate = ?, config = ? WHERE noteId = ?",
            title, content, folder, updatedAt, NoteConfig.Converter.toJson(config), id,
        )
    }

    override suspend fun updateNoteMetadata(id: String, title: String, content: String, updatedAt: Long, folder: String) {
        db.write {
            it.execute(
                "UPDATE note SET title = ?, summary = ?, modifiedDate = ?, relativePath = ? WHERE noteId = ?",
                title, content, updatedAt, folder, id,
            )
        }
    }

    /** Stamps both the open time and the modification time, so the change is seen by sync. */
    override suspend fun updateLastOpened(id: String, lastOpenedAt: Long) {
        db.write { it.execute("UPDATE note SET accessDate = ?, modifiedDate = ? WHERE noteId = ?", lastOpenedAt, lastOpenedAt, id) }
    }

    override suspend fun updateAccessAt(id: String, accessAt: Long) {
        db.write { it.execute("UPDATE note SET accessDate = ? WHERE noteId = ?", accessAt, id) }
    }

    override suspend fun getNoteSummaries(noteIds: List<String>, offset: Int, limit: Int): List<NoteEntity> = db.read {
        it.queryList(
            "SELECT * FROM note WHERE noteType IN (${placeholders(noteIds.size)}) ORDER BY modifiedDate DESC LIMIT ? OFFSET ?",
            *noteIds.toTypedArray(), limit, offset, map = ::readNote,
        )
    }

    override suspend fun findByResourcePaths(resourcePaths: List<String>): List<NoteEntity> = db.read {
        it.queryList("SELECT * FROM note WHERE resourcePath IN (${placeholders(resourcePaths.size)})", *resourcePaths.toTypedArray(), map = ::readNote)
    }

    override suspend fun searchNotes(query: String?, ids: List<String>, offset: Int, limit: Int): List<NoteEntity> =
        db.read { it.search(query, "noteType", ids, offset, limit) }

    override suspend fun searchNotesOfTypes(query: String?, types: List<String>, offset: Int, limit: Int): List<NoteEntity> =
        db.read { it.search(query, "noteType", types, offset, limit) }

    /** Local notes whose title holds query (any when null), narrowed to column IN values when there are any. */
    private fun SQLiteConnection.search(query: String?, column: String, values: List<String>, offset: Int, limit: Int): List<NoteEntity> {
        val filter = if (values.isEmpty()) "" else " AND $column IN (${placeholders(values.size)})"
        return queryList(
            "SELECT * FROM note WHERE noteId NOT LIKE 'remote-recording:%' AND (? IS NULL OR title LIKE '%' || ? || '%')" +
                filter + " ORDER BY modifiedDate DESC LIMIT ? OFFSET ?",
            query, query, *values.toTypedArray(), limit, offset, map = ::readNote,
        )
    }

    override suspend fun countNotes(query: String): Int = db.read {
        it.statement("SELECT COUNT(*) FROM note WHERE noteId NOT LIKE 'remote-recording:%' AND title LIKE '%' || ? || '%'", query) { st ->
            if (st.step()) st.getLong(0).toInt() else 0
        }
    }

    override suspend fun getNotesInCollection(collectionId: String): List<NoteEntity> = db.read {
        it.queryList(
            "SELECT note.* FROM note INNER JOIN collection ON collection.noteId = note.noteId " +
                "WHERE collection.collectionId = ? ORDER BY note.modifiedDate DESC",
            collectionId, map = ::readNote,
        )
    }

    override suspend fun updateSyncState(id: String, cloudUpdatedAt: Long, updatedVersion: Long) {
        db.write {
            it.execute(
                "UPDATE note SET syncDate = ?, syncFailedCoreVersion = 0, syncBlockedModifiedDate = 0 WHERE noteId = ?",
                cloudUpdatedAt, id,
            )
        }
    }

    /** Moves the note into the trash; a note already there stays as it is. */
    override suspend fun markDeleted(id: String, updatedAt: Long) {
        db.write {
            it.execute(
                "UPDATE note SET relativePath = ? || relativePath, modifiedDate = ? WHERE noteId = ? AND relativePath NOT LIKE ? || '%'",
                TRASH_PREFIX, updatedAt, id, TRASH_PREFIX,
            )
        }
    }

    override suspend fun deleteNote(id: String) {
        db.write { it.execute("DELETE FROM note WHERE noteId = ?", id) }
    }

    override suspend fun deleteNotesByIds(ids: ArrayList<String>) {
        if (ids.isEmpty()) return
        db.write { it.execute("DELETE FROM note WHERE noteId IN (${placeholders(ids.size)})", *ids.toTypedArray()) }
    }

    override suspend fun getAllNoteIds(): List<String> = db.read { it.queryList("SELECT noteId FROM note") { row -> row.text("noteId") } }

    override suspend fun updateType(id: String, noteType: String) {
        db.write { NoteDatabaseAction(4, noteType, id).invoke(it) }
    }

    override suspend fun clearNotes() {
        db.write { it.execute("DELETE FROM note") }
    }

    override suspend fun purge() {
        db.write { it.execute("DELETE FROM note WHERE relativePath LIKE ? || '%'", TRASH_PREFIX) }
    }

    override suspend fun deleteAllNotesBulk() {
        db.write { connection ->
            for (table in listOf("note", "collection", "favorites", "innerlinks", "sublinks")) {
                connection.execute("DELETE FROM $table")
            }
        }
    }

    override suspend fun getDirtyNotes(): List<NoteEntity> = db.read { it.queryList(DIRTY, map = ::readNote) }

    override fun observeCaptureUploads(account: String, workspaceId: String?): Flow<CaptureUploadSummary> = observe {
        it.queryFirst(
            "SELECT COUNT(CASE WHEN syncBlockedModifiedDate = 0 AND captureDelivery IS NULL THEN 1 END) AS active, " +
                "COUNT(CASE WHEN syncBlockedModifiedDate > 0 OR captureDelivery = 'delivery_failed' THEN 1 END) AS failed " +
                "FROM note WHERE captureAccount = ? AND captureAccount = ? AND targetDesktopDeviceId IS NOT NULL",
            account, workspaceId,
        ) { row -> CaptureUploadSummary(row.long("active").toInt(), row.long("failed").toInt()) } ?: CaptureUploadSummary()
    }

    override suspend fun setCaptureUploadOrigin(id: String, captureUploadOrigin: String) {
        db.write { it.execute("UPDATE note SET captureUploadOrigin = ? WHERE noteId = ?", captureUploadOrigin, id) }
    }

    override fun observePendingCaptureReceipts(account: String): Flow<List<PendingCaptureReceipt>> = observe {
        it.queryList(PENDING_RECEIPTS, account) { row ->
            PendingCaptureReceipt(
                row.text("noteId"), row.long("syncDate"), row.text("captureUploadOrigin"),
                row.text("targetDesktopDeviceId"), row.textOrNull("targetFolderId"),
            )
        }
    }

    override suspend fun upsertNote(id: String, authId: String, status: String, lastReceiptSyncDate: Long, captureUploadOrigin: String): Int =
        db.write {
            it.execute(
                "UPDATE note SET captureDelivery = ? WHERE noteId = ? AND captureAccount = ? AND syncDate = ? AND captureUploadOrigin = ? AND captureDelivery IS NULL",
                status, id, authId, lastReceiptSyncDate, captureUploadOrigin,
            )
        }

    override suspend fun markSyncBlocked(id: String, modifiedDate: Long) {
        db.write { it.execute("UPDATE note SET syncFailedCoreVersion = ?, syncBlockedModifiedDate = ? WHERE noteId = ?", modifiedDate, modifiedDate, id) }
    }

    override suspend fun clearSyncFailure(id: String) {
        db.write { it.execute("\n        UPDATE note\n        SET syncFailedCoreVersion = 0,\n            syncBlockedModifiedDate = 0\n        WHERE noteId = ?\n    ", id) }
    }

    private fun <T> observe(vararg tables: String = arrayOf("note"), block: (SQLiteConnection) -> T): Flow<T> =
        createFlow(db, false, arrayOf(*tables), block)

    private fun insert(connection: SQLiteConnection, note: NoteEntity) {
        connection.execute(
            "INSERT OR REPLACE INTO note (noteId, relativePath, absolutePath, noteType, noteSource, title, parsedTitle, topic, " +
                "keywords, author, summary, createdDate, modifiedDate, accessDate, syncDate, syncFailedCoreVersion, " +
                "syncBlockedModifiedDate, processed, resourceId, favoriteId, pinnedId, resourcePath, restrictions, language, " +
                "captureAccount, targetDesktopDeviceId, targetFolderId, captureDelivery, captureUploadOrigin, config) " +
                "VALUES (${placeholders(30)})",
            note.noteId, note.relativePath, note.absolutePath, note.noteType, note.noteSource, note.title, note.parsedTitle,
            note.topic, note.keywords, note.author, note.summary, note.createdDate, note.modifiedDate, note.accessDate,
            note.syncDate, note.syncFailedCoreVersion, note.syncBlockedModifiedDate, note.processed, note.resourceId,
            note.favoriteId, note.pinnedId, note.resourcePath, RestrictionsTypeConverter.toString(note.restrictions),
            note.language, note.captureAccount, note.targetDesktopDeviceId, note.targetFolderId, note.captureDelivery,
            note.captureUploadOrigin, NoteConfig.Converter.toJson(note.config),
        )
    }

    companion object {
        const val TRASH_PREFIX = "trash/"

        private const val ALL_LOCAL = "SELECT * FROM note WHERE noteId NOT LIKE 'remote-recording:%' ORDER BY modifiedDate DESC"

        private const val PENDING_RECEIPTS = "\n        SELECT noteId, syncDate, captureUploadOrigin, targetDesktopDeviceId, targetFolderId\n        FROM note WHERE captureAccount = ? AND captureUploadOrigin IS NOT NULL\n            AND targetDesktopDeviceId IS NOT NULL AND captureDelivery IS NULL\n            AND syncDate > 0 AND syncDate >= modifiedDate\n        ORDER BY createdDate, noteId\n    "

        private const val DIRTY = "\n        SELECT * FROM note\n        WHERE (restrictions IS NULL OR restrictions NOT LIKE '%\"sync\"%')\n          AND (syncDate = 0 OR syncFailedCoreVersion > 0 OR modifiedDate > syncDate)\n          AND (syncBlockedModifiedDate = 0 OR modifiedDate > syncBlockedModifiedDate)\n        ORDER BY modifiedDate DESC\n    "

        internal fun readNote(row: Row): NoteEntity = NoteEntity(
            noteId = row.text("noteId"),
            relativePath = row.text("relativePath"),
            absolutePath = row.text("absolutePath"),
            noteType = row.text("noteType"),
            noteSource = row.text("noteSource"),
            title = row.textOrNull("title"),
            parsedTitle = row.textOrNull("parsedTitle"),
            topic = row.textOrNull("topic"),
            keywords = row.textOrNull("keywords"),
            author = row.textOrNull("author"),
            summary = row.textOrNull("summary"),
            createdDate = row.long("createdDate"),
            modifiedDate = row.long("modifiedDate"),
            accessDate = row.long("accessDate"),
            syncDate = row.long("syncDate"),
            syncFailedCoreVersion = row.long("syncFailedCoreVersion"),
            syncBlockedModifiedDate = row.long("syncBlockedModifiedDate"),
            processed = row.long("processed") != 0L,
            resourceId = row.longOrNull("resourceId")?.toInt(),
            favoriteId = row.textOrNull("favoriteId"),
            pinnedId = row.textOrNull("pinnedId"),
            resourcePath = row.textOrNull("resourcePath"),
            restrictions = RestrictionsTypeConverter.fromString(row.textOrNull("restrictions")),
            language = row.textOrNull("language"),
            captureAccount = row.textOrNull("captureAccount"),
            targetDesktopDeviceId = row.textOrNull("targetDesktopDeviceId"),
            targetFolderId = row.textOrNull("targetFolderId"),
            captureDelivery = row.textOrNull("captureDelivery"),
            captureUploadOrigin = row.textOrNull("captureUploadOrigin"),
            config = NoteConfig.Converter.fromJson(row.textOrNull("config")),
        )
    }
}
