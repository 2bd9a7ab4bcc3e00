/*
 * Implements the database by creating each DAO lazily and at most once, with each DAO receiving
 * this database. It names the six tables the change tracker watches and supplies the schema
 * delegate used when the database is opened. It reports no auto-migration specs, no auto
 * migrations and no type converters for any DAO.
 */
package ai.brironex.data.db

import ai.brironex.data.db.dao.CollectionDao
import ai.brironex.data.db.dao.CollectionDao_Impl
import ai.brironex.data.db.dao.FavoriteDao
import ai.brironex.data.db.dao.FavoriteDao_Impl
import ai.brironex.data.db.dao.InnerLinkDao
import ai.brironex.data.db.dao.InnerLinkDao_Impl
import ai.brironex.data.db.dao.LegacyImportReceiptDao
import ai.brironex.data.db.dao.LegacyImportReceiptDao_Impl
import ai.brironex.data.db.dao.NoteDao
import ai.brironex.data.db.dao.NoteDao_Impl
import ai.brironex.data.db.dao.SubLinkDao
import ai.brironex.data.db.dao.SubLinkDao_Impl
import androidx.room.InvalidationTracker as TableChangeTracker
import androidx.room.RoomOpenDelegate as SchemaDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass
import unnamed.BrironexDatabaseOpenDelegate as BrironexSchemaDelegate

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
internal class BrironexDatabase_Impl : BrironexDatabase() {
    /**
     * SYNCHRONIZED lazy means concurrent first calls to noteDao() still share a single
     * NoteDao_Impl. The same holds for each DAO below.
     */
    private val _noteDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        NoteDao_Impl(this)
    }

    private val _collectionDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CollectionDao_Impl(this)
    }

    private val _favoriteDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        FavoriteDao_Impl(this)
    }

    private val _innerLinkDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        InnerLinkDao_Impl(this)
    }

    private val _subLinkDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SubLinkDao_Impl(this)
    }

    private val _legacyImportReceiptDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LegacyImportReceiptDao_Impl(this)
    }

    /**
     * The six table names listed here correspond one to one with the six DAOs. Both maps are
     * passed in empty.
     */
    override fun createInvalidationTracker(): TableChangeTracker = TableChangeTracker(this, LinkedHashMap<String, String>(), LinkedHashMap<String, Set<String>>(), "note", "collection", "favorites", "innerlinks", "sublinks", "legacy_import_receipt")

    /** Lets the open delegate start the change tracker on a newly opened connection. */
    fun initInvalidationTracker(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
    }

    override fun clearAllTables() {
        super.performClear(false, "note", "collection", "favorites", "innerlinks", "sublinks", "legacy_import_receipt")
    }

    override fun createOpenDelegate(): SchemaDelegate {
        return BrironexSchemaDelegate(this)
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        return LinkedHashSet()
    }

    /**
     * Every DAO maps to an empty list, so no DAO is registered as needing a type converter.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val map = LinkedHashMap<KClass<*>, List<KClass<*>>>()
        map.put(NoteDao::class, emptyList())
        map.put(CollectionDao::class, emptyList())
        map.put(FavoriteDao::class, emptyList())
        map.put(InnerLinkDao::class, emptyList())
        map.put(SubLinkDao::class, emptyList())
        map.put(LegacyImportReceiptDao::class, emptyList())
        return map
    }

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList()
    }

    override fun noteDao(): NoteDao {
        return _noteDao
    }

    override fun collectionDao(): CollectionDao {
        return _collectionDao
    }

    override fun favoriteDao(): FavoriteDao {
        return _favoriteDao
    }

    override fun innerLinkDao(): InnerLinkDao {
        return _innerLinkDao
    }

    override fun subLinkDao(): SubLinkDao {
        return _subLinkDao
    }

    override fun legacyImportReceiptDao(): LegacyImportReceiptDao {
        return _legacyImportReceiptDao
    }
}
