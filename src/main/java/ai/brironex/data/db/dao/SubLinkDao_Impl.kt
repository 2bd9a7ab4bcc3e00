/*
 * Room implementation of SubLinkDao over the sublinks table.
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.entity.SubLinkEntity
import androidx.room.RoomDatabase

class SubLinkDao_Impl(private val db: RoomDatabase) : SubLinkDao {
    override suspend fun deleteAll() {
        db.write { it.execute("DELETE FROM sublinks") }
    }

    override suspend fun getSubLinksForNote(noteId: String): List<SubLinkEntity> =
        db.read { it.queryList("SELECT * FROM sublinks WHERE noteId = ? ORDER BY createdDate DESC", noteId, map = ::readLink) }

    override suspend fun getAllSubLinks(): List<SubLinkEntity> =
        db.read { it.queryList("SELECT * FROM sublinks ORDER BY createdDate DESC", map = ::readLink) }

    override suspend fun getSubLinksInRange(noteId: String, offset: Int, limit: Int): List<SubLinkEntity> = db.read {
        it.queryList(
            "SELECT * FROM sublinks WHERE noteId = ? ORDER BY createdDate DESC LIMIT ? OFFSET ?",
            noteId, limit, offset, map = ::readLink,
        )
    }

    override suspend fun insertSubLink(link: SubLinkEntity) {
        db.write {
            it.execute(
                "INSERT OR REPLACE INTO sublinks (noteId, linkId, ext, createdDate) VALUES (?, ?, ?, ?)",
                link.noteId, link.linkId, link.ext, link.createdDate,
            )
        }
    }

    // Its one caller, LinkMutation.deleteSubLink, passes the note and the linked note: their link goes.
    override suspend fun updateSubLink(id: String, createdAt: String): Int =
        db.write { it.execute("DELETE FROM sublinks WHERE noteId = ? AND linkId = ?", id, createdAt) }

    override suspend fun deleteSubLinksForNote(noteId: String): Int =
        db.write { it.execute("DELETE FROM sublinks WHERE noteId = ?", noteId) }

    private fun readLink(row: Row) =
        SubLinkEntity(row.long("id"), row.text("noteId"), row.text("linkId"), row.textOrNull("ext"), row.long("createdDate"))
}
