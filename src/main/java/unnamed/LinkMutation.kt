/*
 * These functions change links and collection membership through the DAOs on a NoteRepository,
 * then set the changed note's time to the current time. Each one catches any Exception, logs it
 * through AppLogger and returns false; otherwise it returns true. Nothing is rolled back, so when
 * a later step throws, the writes made before it stay in place.
 */
package unnamed

import ai.brironex.data.db.entity.CollectionEntity
import ai.brironex.data.db.entity.InnerLinkEntity
import ai.brironex.data.db.entity.SubLinkEntity
import ai.brironex.data.model.NoteType

suspend fun addInnerLink(
    database: NoteRepository,
    primaryId: String,
    secondaryId: String,
): Boolean =
    try {
        // Only the two ids come from the caller; the other fields are fixed at 0L and null.
        InnerLinkEntity(0L, primaryId, secondaryId, null, 0L)
            .let { database.innerLinkDao.insertInnerLink(it) }
        // The time is stamped only after the insert returns, so if the insert throws, the primary
        // note keeps its old time.
        database.noteDao.updateNoteModifiedAt(primaryId, System.currentTimeMillis())
        true
    } catch (e: Exception) {
        AppLogger.e(e, "Failed to add inlink")
        false
    }

suspend fun addNoteToCollection(
    database: NoteRepository,
    collectionId: String,
    noteId: String,
): Boolean =
    try {
        // Any count above zero from this call counts as "already present", and zero leads to an
        // insert. For example, 1 skips the insert, while 0 adds one CollectionEntity.
        if (database.collectionDao.updateCollectionName(collectionId, noteId) > 0) {
            // Already present: nothing is inserted and the collection note is left untouched
            AppLogger.d("Note $noteId already in collection $collectionId")
            true
        } else {
            CollectionEntity(0L, collectionId, noteId, 0L, 0L, 0L)
                .let { database.collectionDao.insertCollection(it) }
            // Insert first, so a failed insert leaves the collection note's type and timestamp
            // unchanged.
            database.noteDao.updateType(collectionId, NoteType.Collection.value)
            database.noteDao.updateNoteModifiedAt(collectionId, System.currentTimeMillis())
            true
        }
    } catch (e: Exception) {
        AppLogger.e(e, "Failed to add note to collection")
        false
    }

suspend fun addSubLink(
    database: NoteRepository,
    primaryId: String,
    secondaryId: String,
): Boolean =
    try {
        SubLinkEntity(0L, primaryId, secondaryId, null, 0L)
            .let { database.subLinkDao.insertSubLink(it) }
        database.noteDao.updateNoteModifiedAt(primaryId, System.currentTimeMillis())
        true
    } catch (e: Exception) {
        AppLogger.e(e, "Failed to add sublink")
        false
    }

suspend fun deleteInnerLink(
    database: NoteRepository,
    primaryId: String,
    secondaryId: String,
): Boolean =
    try {
        // Only primaryId's note gets a new time; the note for secondaryId keeps its own.
        database.innerLinkDao.deleteInnerLinksBetween(primaryId, secondaryId)
        database.noteDao.updateNoteModifiedAt(primaryId, System.currentTimeMillis())
        true
    } catch (e: Exception) {
        AppLogger.e(e, "Failed to delete inlink")
        false
    }

suspend fun deleteSubLink(
    database: NoteRepository,
    primaryId: String,
    secondaryId: String,
): Boolean =
    try {
        // As in deleteInnerLink, only the primary note's time changes.
        database.subLinkDao.updateSubLink(primaryId, secondaryId)
        database.noteDao.updateNoteModifiedAt(primaryId, System.currentTimeMillis())
        true
    } catch (e: Exception) {
        AppLogger.e(e, "Failed to delete sublink")
        false
    }

// Moved from NotesCoroutine.kt (a merged file that stays out).
suspend fun NoteRepository.removeNoteFromCollection(noteId: String, collectionId: String): Boolean {
    return try {
        collectionDao.removeNote(noteId, collectionId)
        // This counts the entries left after the removal. Removing the only note gives 0, which
        // turns the collection back into a normal note.
        val collectionCount = collectionDao.getCollectionById(collectionId).size
        // A collection that holds no note any more becomes a normal note again (addNoteToCollection made it a Collection)
        if (collectionCount == 0) {
            noteDao.updateType(collectionId, NoteType.NormalNote.value)
        }
        // The collection's time is set whether or not its type changed above.
        noteDao.updateTimestamp(collectionId, System.currentTimeMillis())
        true
    } catch (e: Exception) {
        AppLogger.e(e, "Failed to remove note from collection")
        false
    }
}
