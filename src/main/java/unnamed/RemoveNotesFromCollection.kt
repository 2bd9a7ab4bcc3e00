/*
 * Clears collection rows for each given note id, deletes those ids not present in existingNotes,
 * deletes existingNotes themselves, then inserts a collection row named collectionName for
 * existing notes; all steps run in sequence through the holder's database DAOs.
 */
package unnamed

import ai.brironex.data.db.entity.CollectionEntity
import ai.brironex.data.db.entity.NoteEntity

suspend fun removeNotesFromCollection(
    noteIds: ArrayList<String>,
    holder: RecordingCache,
    existingNotes: ArrayList<NoteEntity>,
    collectionName: String
) {
    val database = holder.database

    for (noteId in noteIds) {
        database.collectionDao.deleteCollectionsByNote(noteId)
    }

    val notesToDelete = ArrayList<String>()
    for (noteId in noteIds) {
        val isExisting = existingNotes.any { it.noteId == noteId }
        if (!isExisting) {
            notesToDelete.add(noteId)
        }
    }
    for (noteId in notesToDelete) {
        database.noteDao.deleteNoteById(noteId)
    }

    database.noteDao.deleteNotes(existingNotes)

    val collectionsToAdd = ArrayList<NoteEntity>()
    for (note in existingNotes) {
        // Notes whose id equals collectionName are skipped, so they get no row.
        if (note.noteId != collectionName) {
            collectionsToAdd.add(note)
        }
    }
    for (note in collectionsToAdd) {
        database.collectionDao.insertCollection(
            CollectionEntity(name = collectionName, collectionId = note.noteId)
        )
    }
}
