/*
 * Room implementation of InnerLinkDao over the innerlinks table; a link's update stamp is kept in
 * its ext column.
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.entity.InnerLinkEntity
import androidx.room.RoomDatabase

class InnerLinkDao_Impl(private val db: RoomDatabase) : InnerLinkDao {
    override suspend fun deleteAll() {
        db.write { it.execute("DELETE FROM innerlinks") }
    }

    override suspend fun getInnerLinksForNote(noteId: String): List<InnerLinkEntity> =
        db.read { it.queryList("SELECT * FROM innerlinks WHERE noteId = ? ORDER BY createdDate DESC", noteId, map = ::readLink) }

    override suspend fun getAllInnerLinks(): List<InnerLinkEntity> =
        db.read { it.queryList("SELECT * FROM innerlinks ORDER BY createdDate DESC", map = ::readLink) }

    override suspend fun insertInnerLink(link: InnerLinkEntity) {
        db.write {
            it.execute(
                "INSERT OR REPLACE INTO innerlinks (noteId, linkId, ext, createdDate) VALUES (?, ?, ?, ?)",
                link.noteId, link.linkId, link.ext, link.createdDate,
            )
        }
    }

    override suspend fun updateInnerLink(id: String, updatedAt: String): Int =
        db.write { it.execute("UPDATE innerlinks SET ext = ? WHERE id = ?", updatedAt, id) }

    override suspend fun deleteInnerLinksForNote(noteId: String): Int =
        db.write { it.execute("DELETE FROM innerlinks WHERE noteId = ?", noteId) }

    override suspend fun deleteInnerLinksBetween(noteId: String, linkId: String): Int =
        db.write { it.execute("DELETE FROM innerlinks WHERE noteId = ? AND linkId = ?", noteId, linkId) }

    private fun readLink(row: Row) =
        InnerLinkEntity(row.long("id"), row.text("noteId"), row.text("linkId"), row.textOrNull("ext"), row.long("createdDate"))
}
