/*
 * Suspending data-access contract for collections. Collections nest through a nullable parent id,
 * which getChildCollections queries and moveCollection rewrites. Rename, move and delete each
 * return an Int result.
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.entity.CollectionEntity

interface CollectionDao {
    suspend fun getAllCollections(): List<CollectionEntity>

    suspend fun findCollectionById(id: String): CollectionEntity?

    suspend fun observeCollectionById(id: String): CollectionEntity?

    suspend fun getChildCollections(parentId: String?): List<CollectionEntity>

    suspend fun findCollectionByName(name: String): CollectionEntity?

    suspend fun insertCollection(collection: CollectionEntity)

    suspend fun renameCollection(id: String, name: String): Int

    suspend fun moveCollection(id: String, parentId: String?): Int

    suspend fun deleteCollectionById(id: String): Int

    /** Touches the note's row in the collection; a count above zero means it is already there. */
    suspend fun updateCollectionName(collectionId: String, noteId: String): Int

    /** Takes the note out of the collection (the bridge's removeNoteFromCollection). */
    suspend fun removeNote(noteId: String, collectionId: String): Int

    /** How many collections still hold the note. */
    suspend fun countCollectionsForNote(noteId: String): Int

    suspend fun deleteAll()

    /** The ids of the notes filed under the collection. */
    suspend fun getCollectionById(collectionId: String): List<String>

    suspend fun getCollectionFlow(id: String): CollectionEntity? = observeCollectionById(id)

    /** Drops the note's rows: the entries filed under it and its own entries in other collections. */
    suspend fun deleteCollectionsByNote(noteId: String): Int
}
