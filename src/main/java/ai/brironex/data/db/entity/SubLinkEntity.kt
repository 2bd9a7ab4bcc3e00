/*
 * Defines the Room table row that pairs a noteId with a linkId, with an optional ext payload and a
 * creation timestamp taken when the object is constructed.
 */
package ai.brironex.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * exchange_SubLink
 *
 * Links a note (noteId) to a sub-resource (linkId).
 */
@Entity(
    tableName = "exchange_SubLink",
    indices = [Index("noteId", "linkId")],
)
/**
 * The composite index serves lookups by noteId alone or by both columns; it is not unique, so the
 * same pair can be stored in several rows with different ids.
 */
data class SubLinkEntity(
    /** Auto-generated primary key */
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    /** Note.noteId */
    val noteId: String,

    /** Sub-resource linkId */
    val linkId: String,

    /** Extended payload */
    val ext: String? = null,

    /** Creation time, defaults to System.currentTimeMillis() */
    val createdDate: Long = System.currentTimeMillis(),
)
