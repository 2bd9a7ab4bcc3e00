/*
 * One row of the innerlinks table: the note noteId links to the note linkId, with an optional ext
 * payload. A pair is stored once.
 */
package ai.brironex.data.db.entity

data class InnerLinkEntity(
    val id: Long = 0,
    val noteId: String,
    val linkId: String,
    val ext: String? = null,
    val createdDate: Long = System.currentTimeMillis(),
)
