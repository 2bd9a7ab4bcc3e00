/*
 * Declares the database contract as six DAO accessors that the concrete subclass supplies. The
 * companion holds one SchemaMigration for each consecutive version step from 1 to 7, and an
 * initially empty map named `instances`.
 */
package ai.brironex.data.db

import ai.brironex.data.db.dao.CollectionDao
import ai.brironex.data.db.dao.FavoriteDao
import ai.brironex.data.db.dao.InnerLinkDao
import ai.brironex.data.db.dao.LegacyImportReceiptDao
import ai.brironex.data.db.dao.NoteDao
import ai.brironex.data.db.dao.SubLinkDao
import androidx.room.RoomDatabase as DatabaseBase
import unnamed.SchemaMigration

abstract class BrironexDatabase : DatabaseBase() {
    abstract fun noteDao(): NoteDao
    abstract fun innerLinkDao(): InnerLinkDao
    abstract fun subLinkDao(): SubLinkDao
    abstract fun collectionDao(): CollectionDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun legacyImportReceiptDao(): LegacyImportReceiptDao

    companion object {
        @JvmField
        val instances = LinkedHashMap<Any, Any>()

        /**
         * Each migration spans exactly one adjacent version pair, so an upgrade from an older
         * schema has to pass through every step in between.
         */
        @JvmField
        val MIGRATION_1_2 = SchemaMigration(1, 2, 10)

        @JvmField
        val MIGRATION_2_3 = SchemaMigration(2, 3, 11)

        @JvmField
        val MIGRATION_3_4 = SchemaMigration(3, 4, 12)

        @JvmField
        val MIGRATION_4_5 = SchemaMigration(4, 5, 13)

        @JvmField
        val MIGRATION_5_6 = SchemaMigration(5, 6, 14)

        @JvmField
        val MIGRATION_6_7 = SchemaMigration(6, 7, 15)
    }
}
