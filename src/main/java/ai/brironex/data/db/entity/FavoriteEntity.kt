/*
 * One row of the favorites table: the note noteId is a favorite since createdAt. A note has at
 * most one row.
 */
package ai.brironex.data.db.entity

data class FavoriteEntity(
    val favoriteId: String,
    val noteId: String,
    val createdAt: Long,
    val updatedAt: Long,
)
