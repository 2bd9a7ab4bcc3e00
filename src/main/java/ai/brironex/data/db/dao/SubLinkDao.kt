/*
 * Suspending access to sub-links stored per note. One method returns an offset and limit slice of
 * a single note's links. Updates rewrite one link's `createdAt` string by its id.
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.entity.SubLinkEntity

interface SubLinkDao {
    suspend fun getSubLinksForNote(noteId: String): List<SubLinkEntity>

    suspend fun getAllSubLinks(): List<SubLinkEntity>

    suspend fun getSubLinksInRange(noteId: String, offset: Int, limit: Int): List<SubLinkEntity>

    suspend fun insertSubLink(link: SubLinkEntity)

    suspend fun updateSubLink(id: String, createdAt: String): Int

    suspend fun deleteSubLinksForNote(noteId: String): Int

    suspend fun deleteAll()
}
