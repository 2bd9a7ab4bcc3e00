/*
 * The legacy_import_receipt row recorded once the old notes were imported.
 */
package ai.brironex.data.db.entity

data class LegacyImportReceipt(val id: String)
