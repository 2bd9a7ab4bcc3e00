/*
 * Room implementation of CollectionDao. A collection is a note of type Collection; the collection
 * table files a note (or a child collection) under it. Its name is that note's title.
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.entity.CollectionEntity
import androidx.room.RoomDatabase
import androidx.room.util.getTotalChangedRows
import unnamed.NoteDatabaseAction

class CollectionDao_Impl(private val db: RoomDatabase) : CollectionDao {
    override suspend fun deleteAll() {
        db.write { it.execute("DELETE FROM collection") }
    }

    override suspend fun getAllCollections(): List<CollectionEntity> =
        db.read { it.queryList("SELECT * FROM collection ORDER BY createdDate DESC", map = ::readCollection) }

    override suspend fun findCollectionById(id: String): CollectionEntity? =
        db.read { it.queryFirst("SELECT * FROM collection WHERE collectionId = ? ORDER BY createdDate DESC", id, map = ::readCollection) }

    override suspend fun observeCollectionById(id: String): CollectionEntity? = findCollectionById(id)

    override suspend fun getChildCollections(parentId: String?): List<CollectionEntity> = db.read {
        it.queryList("SELECT * FROM collection WHERE collectionId IS ? ORDER BY createdDate DESC", parentId, map = ::readCollection)
    }

    override suspend fun findCollectionByName(name: String): CollectionEntity? = db.read {
        it.queryFirst(
            "SELECT collection.* FROM collection INNER JOIN note ON note.noteId = collection.collectionId WHERE note.title = ?",
            name, map = ::readCollection,
        )
    }

    override suspend fun insertCollection(collection: CollectionEntity) {
        db.write {
            it.execute(
                "INSERT OR REPLACE INTO collection (collectionId, noteId, createdDate, modifiedDate, accessDate) VALUES (?, ?, ?, ?, ?)",
                collection.collectionId, collection.noteId, collection.createdDate, collection.modifiedDate, collection.accessDate,
            )
        }
    }

    override suspend fun renameCollection(id: String, name: String): Int = db.write {
        NoteDatabaseAction(3, name, id).invoke(it)
        getTotalChangedRows(it)
    }

    override suspend fun moveCollection(id: String, parentId: String?): Int = db.write {
        it.execute("UPDATE collection SET collectionId = ?, modifiedDate = ? WHERE noteId = ?", parentId, System.currentTimeMillis(), id)
    }

    override suspend fun deleteCollectionById(id: String): Int =
        db.write { it.execute("DELETE FROM collection WHERE collectionId = ?", id) }

    override suspend fun updateCollectionName(collectionId: String, noteId: String): Int = db.write {
        it.execute("UPDATE collection SET modifiedDate = ? WHERE collectionId = ? AND noteId = ?", System.currentTimeMillis(), collectionId, noteId)
    }

    override suspend fun removeNote(noteId: String, collectionId: String): Int =
        db.write { it.execute("DELETE FROM collection WHERE collectionId = ? AND noteId = ?", collectionId, noteId) }

    override suspend fun countCollectionsForNote(noteId: String): Int = db.read {
        it.statement("SELECT COUNT(*) FROM collection WHERE noteId = ?", noteId) { st -> if (st.step()) st.getLong(0).toInt() else 0 }
    }

    override suspend fun getCollectionById(collectionId: String): List<String> = db.read {
        it.queryList("SELECT noteId FROM collection WHERE collectionId = ? ORDER BY createdDate DESC", collectionId) { row -> row.text("noteId") }
    }

    override suspend fun deleteCollectionsByNote(noteId: String): Int =
        db.write { it.execute("DELETE FROM collection WHERE collectionId = ? OR noteId = ?", noteId, noteId) }

    private fun readCollection(row: Row) = CollectionEntity(
        row.long("id"), row.text("collectionId"), row.text("noteId"),
        row.long("createdDate"), row.long("modifiedDate"), row.long("accessDate"),
    )
}
