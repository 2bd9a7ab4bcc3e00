/*
 * Sets or clears a note's favorite record, then rereads the note and returns it as a NoteItem with
 * the favorite's creation time. It returns null when the note is missing before or after the
 * change.
 */
package unnamed

import ai.brironex.data.db.entity.FavoriteEntity
import ai.brironex.data.model.NoteItem
import java.util.UUID

suspend fun NoteRepository.setNoteFavoriteItem(noteId: String, favorite: Boolean): NoteItem? {
        val favoriteDao = this.favoriteDao
        val noteEntity = noteDao.getNoteById(noteId) ?: return null

        val hasFavorite = !noteEntity.favoriteId.isNullOrBlank()
        // If the note is already in the requested state, nothing is written, but the refreshed
        // item is still returned.
        if (hasFavorite != favorite) {
            if (favorite) {
                val created = FavoriteEntity(UUID.randomUUID().toString(), noteId, System.currentTimeMillis(), System.currentTimeMillis())
                favoriteDao.insertFavorite(created)
                noteDao.setFavorite(noteId, true)
            } else {
                favoriteDao.deleteFavoriteByNoteId(noteId)
                noteDao.setFavorite(noteId, false)
            }
        }

        val updated = noteDao.getNoteById(noteId) ?: return null
        // Falls back to 0L when no favorite row exists.
        val favoriteCreatedAt = favoriteDao.getFavoriteByNoteId(noteId)?.createdAt ?: 0L
        return toNoteItem(updated, favoriteCreatedAt)
    }
