/*
 * Room implementation of FavoriteDao over the favorites table.
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.entity.FavoriteEntity
import ai.brironex.data.db.entity.NoteEntity
import androidx.room.RoomDatabase

class FavoriteDao_Impl(private val db: RoomDatabase) : FavoriteDao {
    override suspend fun deleteAll() {
        db.write { it.execute("DELETE FROM favorites") }
    }

    override suspend fun getAllFavorites(): List<FavoriteEntity> =
        db.read { it.queryList("SELECT * FROM favorites ORDER BY createdAt DESC", map = ::readFavorite) }

    override suspend fun getFavoriteNotes(): List<NoteEntity> = db.read {
        it.queryList(
            "SELECT note.* FROM note INNER JOIN favorites ON favorites.noteId = note.noteId ORDER BY favorites.createdAt DESC",
            map = NoteDao_Impl::readNote,
        )
    }

    override suspend fun insertFavorite(favorite: FavoriteEntity) = insertFavorites(listOf(favorite))

    override suspend fun deleteFavoriteByNoteId(noteId: String): Int =
        db.write { it.execute("DELETE FROM favorites WHERE noteId = ?", noteId) }

    override suspend fun getFavoriteByNoteId(noteId: String): FavoriteEntity? =
        db.read { it.queryFirst("SELECT * FROM favorites WHERE noteId = ? LIMIT 1", noteId, map = ::readFavorite) }

    override suspend fun insertFavorites(items: List<FavoriteEntity>) = db.write { connection ->
        for (item in items) {
            connection.execute(
                "INSERT OR REPLACE INTO favorites (favoriteId, noteId, createdAt, updatedAt) VALUES (?, ?, ?, ?)",
                item.favoriteId, item.noteId, item.createdAt, item.updatedAt,
            )
        }
    }

    private fun readFavorite(row: Row) =
        FavoriteEntity(row.text("favoriteId"), row.text("noteId"), row.long("createdAt"), row.long("updatedAt"))
}
