/*
 * One row of the collection table: puts the note noteId into the collection collectionId (itself
 * a note of type Collection). A pair is stored once; id is the row's own key.
 */
package ai.brironex.data.db.entity

data class CollectionEntity(
    val id: Long = 0,
    val collectionId: String,
    val noteId: String,
    val createdDate: Long = System.currentTimeMillis(),
    val modifiedDate: Long = System.currentTimeMillis(),
    val accessDate: Long = System.currentTimeMillis(),
)
