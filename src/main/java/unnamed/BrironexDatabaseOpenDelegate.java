/*
 * Keeps a six-table SQLite schema in step for the database object it wraps. createAllTables() creates every
 * table and index with IF NOT EXISTS and records an identity hash row, and dropAllTables() drops the six
 * tables. onValidateSchema() builds an expected TableInfo per table from column (TableInfo.Column) and index (TableInfo.Index) descriptions,
 * compares it with TableInfo.read's result for that table name, and stops at the first mismatch with an
 * Expected/Found message. The DDL in createAllTables() and the expectations in onValidateSchema() describe the same schema, so
 * an edit to one needs the matching edit to the other. onOpen() starts the database's change tracker and
 * onPreMigrate() to DBUtil.dropFtsSyncTriggers, while onCreate() and onPostMigrate() do nothing.
 */
package unnamed;

import ai.brironex.data.db.BrironexDatabase_Impl;

import androidx.room.RoomOpenDelegate;
import androidx.room.RoomOpenDelegate.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public final class BrironexDatabaseOpenDelegate extends RoomOpenDelegate {
    /**
     * The database this delegate was built for; only onOpen() uses it, handing it the connection.
     */
    public final BrironexDatabase_Impl database;

    public BrironexDatabaseOpenDelegate(BrironexDatabase_Impl brironexDatabaseImpl) {
        // The first hash string is the same value that createAllTables() writes into room_master_table; the 7
        // and the second hash are only passed on to RoomOpenDelegate.
        super(7, "3ca480d8def13f4e0ea710fb0d9c71a5", "529e03b450e56df98abea44a8d2f7117");
        this.database = brironexDatabaseImpl;
    }

    /**
     * Passes each statement with the connection to SQLite.execSQL in a fixed order: each table comes before
     * its indexes, and the bookkeeping table and its row come last. Every statement uses IF NOT
     * EXISTS, so a table that already exists is left as it is even when its columns differ, and
     * onValidateSchema() would then report the difference.
     */
    @Override
    public final void createAllTables(SQLiteConnection connection) {
        // noteId is the text primary key, so a second note with the same id is rejected. Five
        // columns get DEFAULTs ('Manual', 0, 0, 0 and 1), and onValidateSchema() repeats the same default texts,
        // e.g. "'Manual'" with its quotes and "1" for processed, so both places must be edited
        // together.
        SQLite.execSQL(
            connection,
            "CREATE TABLE IF NOT EXISTS `note` (`noteId` TEXT NOT NULL, `relativePath` TEXT NOT NULL, "
            + "`absolutePath` TEXT NOT NULL, `noteType` TEXT NOT NULL, "
            + "`noteSource` TEXT NOT NULL DEFAULT 'Manual', `title` TEXT, `parsedTitle` TEXT, "
            + "`topic` TEXT, `keywords` TEXT, `author` TEXT, `summary` TEXT, "
            + "`createdDate` INTEGER NOT NULL, `modifiedDate` INTEGER NOT NULL, "
            + "`accessDate` INTEGER NOT NULL, "
            + "`syncDate` INTEGER NOT NULL DEFAULT 0, "
            + "`syncFailedCoreVersion` INTEGER NOT NULL DEFAULT 0, "
            + "`syncBlockedModifiedDate` INTEGER NOT NULL DEFAULT 0, "
            + "`processed` INTEGER NOT NULL DEFAULT 1, "
            + "`resourceId` INTEGER, `favoriteId` TEXT, `pinnedId` TEXT, "
            + "`resourcePath` TEXT, `restrictions` TEXT, `language` TEXT, "
            + "`captureAccount` TEXT, `targetDesktopDeviceId` TEXT, `targetFolderId` TEXT, "
            + "`captureDelivery` TEXT, `captureUploadOrigin` TEXT, "
            + "`config` TEXT, PRIMARY KEY(`noteId`))"
        );
        // Rows are keyed by an autoincrement id, so a row's identity is separate from the
        // collectionId and noteId pair it stores.
        SQLite.execSQL(
            connection,
            "CREATE TABLE IF NOT EXISTS `collection` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`collectionId` TEXT NOT NULL, `noteId` TEXT NOT NULL, "
            + "`createdDate` INTEGER NOT NULL, `modifiedDate` INTEGER NOT NULL, "
            + "`accessDate` INTEGER NOT NULL)"
        );
        // One plain index per lookup column; onValidateSchema() expects both as non-unique, ascending,
        // single-column indexes.
        SQLite.execSQL(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_collection_collectionId` ON `collection` (`collectionId`)"
        );
        SQLite.execSQL(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_collection_noteId` ON `collection` (`noteId`)"
        );
        // Lets each note appear at most once per collection: inserting the same collectionId and
        // noteId pair twice violates this index even though the id differs.
        SQLite.execSQL(
            connection,
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_collection_collectionId_noteId` "
            + "ON `collection` (`collectionId`, `noteId`)"
        );
        // favoriteId is the primary key, while the unique index created next also limits each note
        // to one favorites row.
        SQLite.execSQL(
            connection,
            "CREATE TABLE IF NOT EXISTS `favorites` (`favoriteId` TEXT NOT NULL, "
            + "`noteId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, "
            + "`updatedAt` INTEGER NOT NULL, PRIMARY KEY(`favoriteId`))"
        );
        SQLite.execSQL(
            connection,
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_favorites_noteId` ON `favorites` (`noteId`)"
        );
        // innerlinks and sublinks share the same columns and index layout; ext is the only
        // nullable column, and createdDate has no default, so every insert must supply it.
        SQLite.execSQL(
            connection,
            "CREATE TABLE IF NOT EXISTS `innerlinks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`noteId` TEXT NOT NULL, `linkId` TEXT NOT NULL, "
            + "`ext` TEXT, `createdDate` INTEGER NOT NULL)"
        );
        SQLite.execSQL(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_innerlinks_noteId` ON `innerlinks` (`noteId`)"
        );
        SQLite.execSQL(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_innerlinks_linkId` ON `innerlinks` (`linkId`)"
        );
        // A given noteId and linkId pair can be stored only once in innerlinks, and the same rule
        // is applied to sublinks below.
        SQLite.execSQL(
            connection,
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_innerlinks_noteId_linkId` "
            + "ON `innerlinks` (`noteId`, `linkId`)"
        );
        SQLite.execSQL(
            connection,
            "CREATE TABLE IF NOT EXISTS `sublinks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`noteId` TEXT NOT NULL, `linkId` TEXT NOT NULL, "
            + "`ext` TEXT, `createdDate` INTEGER NOT NULL)"
        );
        SQLite.execSQL(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_sublinks_noteId` ON `sublinks` (`noteId`)"
        );
        SQLite.execSQL(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_sublinks_linkId` ON `sublinks` (`linkId`)"
        );
        SQLite.execSQL(
            connection,
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_sublinks_noteId_linkId` "
            + "ON `sublinks` (`noteId`, `linkId`)"
        );
        // A single TEXT id as primary key, so each id can be recorded once and a repeated insert
        // fails unless it uses a conflict clause.
        SQLite.execSQL(
            connection,
            "CREATE TABLE IF NOT EXISTS `legacy_import_receipt` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))"
        );
        // Created after the six data tables; onValidateSchema() never checks this table.
        SQLite.execSQL(
            connection,
            "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
        );
        // INSERT OR REPLACE with a fixed id keeps this table at one row: running createAllTables() again
        // overwrites the hash instead of adding a second row.
        SQLite.execSQL(
            connection,
            "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3ca480d8def13f4e0ea710fb0d9c71a5')"
        );
    }

    /**
     * Drops only the six data tables and leaves room_master_table in place. SQLite removes a
     * table's indexes along with the table, so no DROP INDEX is needed, and IF EXISTS keeps the
     * call from failing when a table is already gone.
     */
    @Override
    public final void dropAllTables(SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `note`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `collection`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `favorites`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `innerlinks`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sublinks`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `legacy_import_receipt`");
    }

    @Override
    public final void onCreate(SQLiteConnection connection) {
    }

    /**
     * Starts the owning database's change tracker on the connection.
     */
    @Override
    public final void onOpen(SQLiteConnection connection) {
        this.database.initInvalidationTracker(connection);
    }

    @Override
    public final void onPostMigrate(SQLiteConnection connection) {
    }

    @Override
    public final void onPreMigrate(SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
    }

    /**
     * Checks the tables in a fixed order (note, collection, favorites, innerlinks, sublinks,
     * legacy_import_receipt) and returns at the first one whose expected TableInfo differs, so a call
     * reports at most one mismatch. ValidationResult(true, null) is returned only after all six compare equal.
     */
    @Override
    public final ValidationResult onValidateSchema(SQLiteConnection connection) {
        Map mapCreateMapBuilder = new LinkedHashMap();
        // Each TableInfo.Column takes the column name and declared type, true exactly for the NOT NULL columns,
        // 1 only for the primary-key column and 0 otherwise, and the DEFAULT text as written in
        // the DDL or null. For example, noteSource is NOT NULL with DEFAULT 'Manual', so it gets
        // true, 0 and "'Manual'".
        mapCreateMapBuilder.put("noteId", new TableInfo.Column("noteId", "TEXT", true, 1, null, 1));
        mapCreateMapBuilder.put("relativePath", new TableInfo.Column("relativePath", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder.put("absolutePath", new TableInfo.Column("absolutePath", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder.put("noteType", new TableInfo.Column("noteType", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder.put("noteSource", new TableInfo.Column("noteSource", "TEXT", true, 0, "'Manual'", 1));
        mapCreateMapBuilder.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("parsedTitle", new TableInfo.Column("parsedTitle", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("topic", new TableInfo.Column("topic", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("keywords", new TableInfo.Column("keywords", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder.put("modifiedDate", new TableInfo.Column("modifiedDate", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder.put("accessDate", new TableInfo.Column("accessDate", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder.put("syncDate", new TableInfo.Column("syncDate", "INTEGER", true, 0, "0", 1));
        mapCreateMapBuilder.put("syncFailedCoreVersion", new TableInfo.Column("syncFailedCoreVersion", "INTEGER", true, 0, "0", 1));
        mapCreateMapBuilder.put("syncBlockedModifiedDate", new TableInfo.Column("syncBlockedModifiedDate", "INTEGER", true, 0, "0", 1));
        mapCreateMapBuilder.put("processed", new TableInfo.Column("processed", "INTEGER", true, 0, "1", 1));
        mapCreateMapBuilder.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", false, 0, null, 1));
        mapCreateMapBuilder.put("favoriteId", new TableInfo.Column("favoriteId", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("pinnedId", new TableInfo.Column("pinnedId", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("resourcePath", new TableInfo.Column("resourcePath", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("restrictions", new TableInfo.Column("restrictions", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("captureAccount", new TableInfo.Column("captureAccount", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("targetDesktopDeviceId", new TableInfo.Column("targetDesktopDeviceId", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("targetFolderId", new TableInfo.Column("targetFolderId", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("captureDelivery", new TableInfo.Column("captureDelivery", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("captureUploadOrigin", new TableInfo.Column("captureUploadOrigin", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("config", new TableInfo.Column("config", "TEXT", false, 0, null, 1));
        // note declares no indexes in createAllTables(), so its index set stays empty, as does the third
        // argument for every table.
        TableInfo tableInfo = new TableInfo("note", mapCreateMapBuilder, new LinkedHashSet(), new LinkedHashSet());
        TableInfo tableInfoX = TableInfo.read(connection, "note");
        // The failure message names the table and its entity class and prints both descriptions,
        // so the first differing column or index can be read off it.
        if (!tableInfo.equals(tableInfoX)) {
            return new ValidationResult(false, "note(ai.brironex.data.db.entity.NoteEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfoX);
        }
        Map mapCreateMapBuilder2 = new LinkedHashMap();
        mapCreateMapBuilder2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        mapCreateMapBuilder2.put("collectionId", new TableInfo.Column("collectionId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder2.put("noteId", new TableInfo.Column("noteId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder2.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder2.put("modifiedDate", new TableInfo.Column("modifiedDate", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder2.put("accessDate", new TableInfo.Column("accessDate", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        LinkedHashSet linkedHashSet2 = new LinkedHashSet();
        // Each TableInfo.Index takes the index name, its unique flag, the column list and a matching list of
        // sort orders; false here matches the plain CREATE INDEX in createAllTables().
        linkedHashSet2.add(new TableInfo.Index("index_collection_collectionId", false, CollectionsKt.listOf("collectionId"), CollectionsKt.listOf("ASC")));
        linkedHashSet2.add(new TableInfo.Index("index_collection_noteId", false, CollectionsKt.listOf("noteId"), CollectionsKt.listOf("ASC")));
        // The column order collectionId then noteId must match the composite unique index in createAllTables(),
        // with one ASC entry per column.
        linkedHashSet2.add(new TableInfo.Index(
            "index_collection_collectionId_noteId",
            true,
            ArraysKt.asList(new String[]{"collectionId", "noteId"}),
            ArraysKt.asList(new String[]{"ASC", "ASC"})
        ));
        TableInfo tableInfo2 = new TableInfo("collection", mapCreateMapBuilder2, linkedHashSet, linkedHashSet2);
        TableInfo tableInfoX2 = TableInfo.read(connection, "collection");
        if (!tableInfo2.equals(tableInfoX2)) {
            return new ValidationResult(false,
                "collection(ai.brironex.data.db.entity.CollectionEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + tableInfoX2
            );
        }
        Map mapCreateMapBuilder3 = new LinkedHashMap();
        mapCreateMapBuilder3.put("favoriteId", new TableInfo.Column("favoriteId", "TEXT", true, 1, null, 1));
        mapCreateMapBuilder3.put("noteId", new TableInfo.Column("noteId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder3.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder3.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet3 = new LinkedHashSet();
        LinkedHashSet linkedHashSet4 = new LinkedHashSet();
        // Unique is true here because createAllTables() creates this index with CREATE UNIQUE INDEX.
        linkedHashSet4.add(new TableInfo.Index("index_favorites_noteId", true, CollectionsKt.listOf("noteId"), CollectionsKt.listOf("ASC")));
        TableInfo tableInfo3 = new TableInfo("favorites", mapCreateMapBuilder3, linkedHashSet3, linkedHashSet4);
        TableInfo tableInfoX3 = TableInfo.read(connection, "favorites");
        if (!tableInfo3.equals(tableInfoX3)) {
            return new ValidationResult(false,
                "favorites(ai.brironex.data.db.entity.FavoriteEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfoX3
            );
        }
        // innerlinks and sublinks are described identically apart from their table and index
        // names, mirroring their DDL.
        Map mapCreateMapBuilder4 = new LinkedHashMap();
        mapCreateMapBuilder4.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        mapCreateMapBuilder4.put("noteId", new TableInfo.Column("noteId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder4.put("linkId", new TableInfo.Column("linkId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder4.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder4.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet5 = new LinkedHashSet();
        LinkedHashSet linkedHashSet6 = new LinkedHashSet();
        linkedHashSet6.add(new TableInfo.Index("index_innerlinks_noteId", false, CollectionsKt.listOf("noteId"), CollectionsKt.listOf("ASC")));
        linkedHashSet6.add(new TableInfo.Index("index_innerlinks_linkId", false, CollectionsKt.listOf("linkId"), CollectionsKt.listOf("ASC")));
        linkedHashSet6.add(new TableInfo.Index(
            "index_innerlinks_noteId_linkId",
            true,
            ArraysKt.asList(new String[]{"noteId", "linkId"}),
            ArraysKt.asList(new String[]{"ASC", "ASC"})
        ));
        TableInfo tableInfo4 = new TableInfo("innerlinks", mapCreateMapBuilder4, linkedHashSet5, linkedHashSet6);
        TableInfo tableInfoX4 = TableInfo.read(connection, "innerlinks");
        if (!tableInfo4.equals(tableInfoX4)) {
            return new ValidationResult(false,
                "innerlinks(ai.brironex.data.db.entity.InnerLinkEntity).\n Expected:\n" + tableInfo4 + "\n Found:\n" + tableInfoX4
            );
        }
        Map mapCreateMapBuilder5 = new LinkedHashMap();
        mapCreateMapBuilder5.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        mapCreateMapBuilder5.put("noteId", new TableInfo.Column("noteId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder5.put("linkId", new TableInfo.Column("linkId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder5.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder5.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet7 = new LinkedHashSet();
        LinkedHashSet linkedHashSet8 = new LinkedHashSet();
        linkedHashSet8.add(new TableInfo.Index("index_sublinks_noteId", false, CollectionsKt.listOf("noteId"), CollectionsKt.listOf("ASC")));
        linkedHashSet8.add(new TableInfo.Index("index_sublinks_linkId", false, CollectionsKt.listOf("linkId"), CollectionsKt.listOf("ASC")));
        linkedHashSet8.add(new TableInfo.Index(
            "index_sublinks_noteId_linkId",
            true,
            ArraysKt.asList(new String[]{"noteId", "linkId"}),
            ArraysKt.asList(new String[]{"ASC", "ASC"})
        ));
        TableInfo tableInfo5 = new TableInfo("sublinks", mapCreateMapBuilder5, linkedHashSet7, linkedHashSet8);
        TableInfo tableInfoX5 = TableInfo.read(connection, "sublinks");
        if (!tableInfo5.equals(tableInfoX5)) {
            return new ValidationResult(false,
                "sublinks(ai.brironex.data.db.entity.SubLinkEntity).\n Expected:\n" + tableInfo5 + "\n Found:\n" + tableInfoX5
            );
        }
        Map mapCreateMapBuilder6 = new LinkedHashMap();
        mapCreateMapBuilder6.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        TableInfo tableInfo6 = new TableInfo("legacy_import_receipt", mapCreateMapBuilder6, new LinkedHashSet(), new LinkedHashSet());
        TableInfo tableInfoX6 = TableInfo.read(connection, "legacy_import_receipt");
        // The test is inverted for the last table: a match here means all six tables passed, so
        // success is returned, and a mismatch falls through to the failure result.
        if (tableInfo6.equals(tableInfoX6)) {
            return new ValidationResult(true, null);
        }
        return new ValidationResult(false,
            "legacy_import_receipt(ai.brironex.data.db.entity.LegacyImportReceipt).\n Expected:\n"
            + tableInfo6
            + "\n Found:\n"
            + tableInfoX6
        );
    }
}
