/*
 * Sets a note's favorite state to the requested value and returns the refreshed note as an item.
 * It returns null when the note is missing before or after the change.
 */
package unnamed

import ai.brironex.data.db.entity.FavoriteEntity

class NoteFavoriteUpdater(private val repository: NoteRepository, private val noteId: String, private val isFavorite: Boolean) {
    suspend fun updateFavorite(): Any? {
        val noteDao = repository.noteDao
        val favoriteDao = repository.favoriteDao
        val noteEntity = noteDao.getNoteById(noteId) ?: return null
        // A note counts as favorite only when its favoriteId is non-null and not blank; when that
        // already matches isFavorite, nothing is written.
        val hasFavorite = noteEntity.favoriteId?.let { !it.isBlank() } ?: false
        if (hasFavorite && !isFavorite) {
            favoriteDao.deleteFavoriteByNoteId(noteId)
            noteDao.setFavorite(noteId, false)
            noteDao.getNoteSnapshot(noteId)
        } else if (!hasFavorite && isFavorite) {
            val favoriteEntity = FavoriteEntity(noteId = noteId)
            favoriteDao.insertFavorite(favoriteEntity)
            noteDao.moveNoteToCollection(noteId, favoriteEntity.favoriteId)
        }
        val updatedNote = noteDao.getNoteById(noteId) ?: return null
        // Notes without a favorite row get createdAt 0.
        val createdAt = favoriteDao.getFavoriteByNoteId(noteId)?.createdAt ?: 0L
        return repository.toNoteItem(updatedNote, createdAt)
    }
}
