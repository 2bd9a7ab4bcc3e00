/*
 * Reads and stores a legacy import receipt. The getter returns at most one receipt, or null.
 */
package ai.brironex.data.db.dao

import ai.brironex.data.db.entity.LegacyImportReceipt

interface LegacyImportReceiptDao {
    suspend fun getLegacyImportReceipt(): LegacyImportReceipt?

    suspend fun insertLegacyImportReceipt(receipt: LegacyImportReceipt)
}
