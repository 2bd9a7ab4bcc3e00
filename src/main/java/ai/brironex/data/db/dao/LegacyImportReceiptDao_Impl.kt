/*
 * Room implementation of LegacyImportReceiptDao over the legacy_import_receipt table.
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.entity.LegacyImportReceipt
import androidx.room.RoomDatabase

class LegacyImportReceiptDao_Impl(private val db: RoomDatabase) : LegacyImportReceiptDao {

    override suspend fun getLegacyImportReceipt(): LegacyImportReceipt? =
        db.read { it.queryFirst("SELECT * FROM legacy_import_receipt LIMIT 1") { row -> LegacyImportReceipt(row.text("id")) } }

    override suspend fun insertLegacyImportReceipt(receipt: LegacyImportReceipt) {
        db.write { it.execute("INSERT OR REPLACE INTO legacy_import_receipt (id) VALUES (?)", receipt.id) }
    }
}
