/*
 * Suspending access to favorite records keyed by note id. getFavoriteNotes returns the favorited
 * notes themselves, while getAllFavorites returns the favorite records.
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.entity.FavoriteEntity
import ai.brironex.data.db.entity.NoteEntity

interface FavoriteDao {
    suspend fun getAllFavorites(): List<FavoriteEntity>

    suspend fun getFavoriteNotes(): List<NoteEntity>

    suspend fun insertFavorite(favorite: FavoriteEntity)

    suspend fun deleteFavoriteByNoteId(noteId: String): Int

    suspend fun getFavoriteByNoteId(noteId: String): FavoriteEntity?

    suspend fun insertFavorites(items: List<FavoriteEntity>)

    suspend fun deleteAll()
}
