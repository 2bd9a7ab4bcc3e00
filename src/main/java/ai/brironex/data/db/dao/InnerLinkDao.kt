/*
 * Suspending access to inner links. Links are read and deleted by note id, and a single link's
 * `updatedAt` string is updated by its id.
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.entity.InnerLinkEntity

interface InnerLinkDao {
    suspend fun getInnerLinksForNote(noteId: String): List<InnerLinkEntity>

    suspend fun getAllInnerLinks(): List<InnerLinkEntity>

    suspend fun insertInnerLink(link: InnerLinkEntity)

    suspend fun updateInnerLink(id: String, updatedAt: String): Int

    suspend fun deleteInnerLinksForNote(noteId: String): Int

    suspend fun deleteInnerLinksBetween(noteId: String, linkId: String): Int

    suspend fun deleteAll()
}
