/*
 * Keeps a six-table SQLite schema in step for the database object it wraps. a() creates every
 * table and index with IF NOT EXISTS and records an identity hash row, and c() drops the six
 * tables. v() builds an expected kz2 per table from column (hz2) and index (jz2) descriptions,
 * compares it with i11.x's result for that table name, and stops at the first mismatch with an
 * Expected/Found message. The DDL in a() and the expectations in v() describe the same schema, so
 * an edit to one needs the matching edit to the other. s() passes the connection to database.r and
 * u() to ii.n, while r() and t() do nothing.
 */
package unnamed;

import ai.brironex.data.db.BrironexDatabase_Impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public final class BrironexDatabaseOpenDelegate extends se0 {
    /**
     * The database this delegate was built for; only s() uses it, handing it the connection.
     */
    public final BrironexDatabase_Impl database;

    public BrironexDatabaseOpenDelegate(BrironexDatabase_Impl brironexDatabaseImpl) {
        // The first hash string is the same value that a() writes into room_master_table; the 7
        // and the second hash are only passed on to se0.
        super(7, "3ca480d8def13f4e0ea710fb0d9c71a5", "529e03b450e56df98abea44a8d2f7117");
        this.database = brironexDatabaseImpl;
    }

    /**
     * Passes each statement with the connection to s40.h in a fixed order: each table comes before
     * its indexes, and the bookkeeping table and its row come last. Every statement uses IF NOT
     * EXISTS, so a table that already exists is left as it is even when its columns differ, and
     * v() would then report the difference.
     */
    @Override
    public final void a(xm2 connection) {
        // noteId is the text primary key, so a second note with the same id is rejected. Five
        // columns get DEFAULTs ('Manual', 0, 0, 0 and 1), and v() repeats the same default texts,
        // e.g. "'Manual'" with its quotes and "1" for processed, so both places must be edited
        // together.
        s40.h(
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
        s40.h(
            connection,
            "CREATE TABLE IF NOT EXISTS `collection` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`collectionId` TEXT NOT NULL, `noteId` TEXT NOT NULL, "
            + "`createdDate` INTEGER NOT NULL, `modifiedDate` INTEGER NOT NULL, "
            + "`accessDate` INTEGER NOT NULL)"
        );
        // One plain index per lookup column; v() expects both as non-unique, ascending,
        // single-column indexes.
        s40.h(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_collection_collectionId` ON `collection` (`collectionId`)"
        );
        s40.h(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_collection_noteId` ON `collection` (`noteId`)"
        );
        // Lets each note appear at most once per collection: inserting the same collectionId and
        // noteId pair twice violates this index even though the id differs.
        s40.h(
            connection,
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_collection_collectionId_noteId` "
            + "ON `collection` (`collectionId`, `noteId`)"
        );
        // favoriteId is the primary key, while the unique index created next also limits each note
        // to one favorites row.
        s40.h(
            connection,
            "CREATE TABLE IF NOT EXISTS `favorites` (`favoriteId` TEXT NOT NULL, "
            + "`noteId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, "
            + "`updatedAt` INTEGER NOT NULL, PRIMARY KEY(`favoriteId`))"
        );
        s40.h(
            connection,
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_favorites_noteId` ON `favorites` (`noteId`)"
        );
        // innerlinks and sublinks share the same columns and index layout; ext is the only
        // nullable column, and createdDate has no default, so every insert must supply it.
        s40.h(
            connection,
            "CREATE TABLE IF NOT EXISTS `innerlinks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`noteId` TEXT NOT NULL, `linkId` TEXT NOT NULL, "
            + "`ext` TEXT, `createdDate` INTEGER NOT NULL)"
        );
        s40.h(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_innerlinks_noteId` ON `innerlinks` (`noteId`)"
        );
        s40.h(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_innerlinks_linkId` ON `innerlinks` (`linkId`)"
        );
        // A given noteId and linkId pair can be stored only once in innerlinks, and the same rule
        // is applied to sublinks below.
        s40.h(
            connection,
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_innerlinks_noteId_linkId` "
            + "ON `innerlinks` (`noteId`, `linkId`)"
        );
        s40.h(
            connection,
            "CREATE TABLE IF NOT EXISTS `sublinks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`noteId` TEXT NOT NULL, `linkId` TEXT NOT NULL, "
            + "`ext` TEXT, `createdDate` INTEGER NOT NULL)"
        );
        s40.h(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_sublinks_noteId` ON `sublinks` (`noteId`)"
        );
        s40.h(
            connection,
            "CREATE INDEX IF NOT EXISTS `index_sublinks_linkId` ON `sublinks` (`linkId`)"
        );
        s40.h(
            connection,
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_sublinks_noteId_linkId` "
            + "ON `sublinks` (`noteId`, `linkId`)"
        );
        // A single TEXT id as primary key, so each id can be recorded once and a repeated insert
        // fails unless it uses a conflict clause.
        s40.h(
            connection,
            "CREATE TABLE IF NOT EXISTS `legacy_import_receipt` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))"
        );
        // Created after the six data tables; v() never checks this table.
        s40.h(
            connection,
            "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
        );
        // INSERT OR REPLACE with a fixed id keeps this table at one row: running a() again
        // overwrites the hash instead of adding a second row.
        s40.h(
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
    public final void c(xm2 connection) {
        s40.h(connection, "DROP TABLE IF EXISTS `note`");
        s40.h(connection, "DROP TABLE IF EXISTS `collection`");
        s40.h(connection, "DROP TABLE IF EXISTS `favorites`");
        s40.h(connection, "DROP TABLE IF EXISTS `innerlinks`");
        s40.h(connection, "DROP TABLE IF EXISTS `sublinks`");
        s40.h(connection, "DROP TABLE IF EXISTS `legacy_import_receipt`");
    }

    @Override
    public final void r(xm2 connection) {
    }

    /**
     * Hands the connection to the owning database's r method.
     */
    @Override
    public final void s(xm2 connection) {
        int defaultIndex = BrironexDatabase_Impl.defaultIndex;
        this.database.r(connection);
    }

    @Override
    public final void t(xm2 connection) {
    }

    @Override
    public final void u(xm2 connection) {
        ii.n(connection);
    }

    /**
     * Checks the tables in a fixed order (note, collection, favorites, innerlinks, sublinks,
     * legacy_import_receipt) and returns at the first one whose expected kz2 differs, so a call
     * reports at most one mismatch. nm2(null, true) is returned only after all six compare equal.
     */
    @Override
    public final nm2 v(xm2 connection) {
        Map mapCreateMapBuilder = new LinkedHashMap();
        // Each hz2 takes the column name and declared type, true exactly for the NOT NULL columns,
        // 1 only for the primary-key column and 0 otherwise, and the DEFAULT text as written in
        // the DDL or null. For example, noteSource is NOT NULL with DEFAULT 'Manual', so it gets
        // true, 0 and "'Manual'".
        mapCreateMapBuilder.put("noteId", new hz2("noteId", "TEXT", true, 1, null, 1));
        mapCreateMapBuilder.put("relativePath", new hz2("relativePath", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder.put("absolutePath", new hz2("absolutePath", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder.put("noteType", new hz2("noteType", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder.put("noteSource", new hz2("noteSource", "TEXT", true, 0, "'Manual'", 1));
        mapCreateMapBuilder.put("title", new hz2("title", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("parsedTitle", new hz2("parsedTitle", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("topic", new hz2("topic", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("keywords", new hz2("keywords", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("author", new hz2("author", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("summary", new hz2("summary", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("createdDate", new hz2("createdDate", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder.put("modifiedDate", new hz2("modifiedDate", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder.put("accessDate", new hz2("accessDate", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder.put("syncDate", new hz2("syncDate", "INTEGER", true, 0, "0", 1));
        mapCreateMapBuilder.put("syncFailedCoreVersion", new hz2("syncFailedCoreVersion", "INTEGER", true, 0, "0", 1));
        mapCreateMapBuilder.put("syncBlockedModifiedDate", new hz2("syncBlockedModifiedDate", "INTEGER", true, 0, "0", 1));
        mapCreateMapBuilder.put("processed", new hz2("processed", "INTEGER", true, 0, "1", 1));
        mapCreateMapBuilder.put("resourceId", new hz2("resourceId", "INTEGER", false, 0, null, 1));
        mapCreateMapBuilder.put("favoriteId", new hz2("favoriteId", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("pinnedId", new hz2("pinnedId", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("resourcePath", new hz2("resourcePath", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("restrictions", new hz2("restrictions", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("language", new hz2("language", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("captureAccount", new hz2("captureAccount", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("targetDesktopDeviceId", new hz2("targetDesktopDeviceId", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("targetFolderId", new hz2("targetFolderId", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("captureDelivery", new hz2("captureDelivery", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("captureUploadOrigin", new hz2("captureUploadOrigin", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder.put("config", new hz2("config", "TEXT", false, 0, null, 1));
        // note declares no indexes in a(), so its index set stays empty, as does the third
        // argument for every table.
        kz2 tableInfo = new kz2("note", mapCreateMapBuilder, new LinkedHashSet(), new LinkedHashSet());
        kz2 tableInfoX = i11.x(connection, "note");
        // The failure message names the table and its entity class and prints both descriptions,
        // so the first differing column or index can be read off it.
        if (!tableInfo.equals(tableInfoX)) {
            return new nm2("note(ai.brironex.data.db.entity.NoteEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfoX, false);
        }
        Map mapCreateMapBuilder2 = new LinkedHashMap();
        mapCreateMapBuilder2.put("id", new hz2("id", "INTEGER", true, 1, null, 1));
        mapCreateMapBuilder2.put("collectionId", new hz2("collectionId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder2.put("noteId", new hz2("noteId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder2.put("createdDate", new hz2("createdDate", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder2.put("modifiedDate", new hz2("modifiedDate", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder2.put("accessDate", new hz2("accessDate", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        LinkedHashSet linkedHashSet2 = new LinkedHashSet();
        // Each jz2 takes the index name, its unique flag, the column list and a matching list of
        // sort orders; false here matches the plain CREATE INDEX in a().
        linkedHashSet2.add(new jz2("index_collection_collectionId", false, yf3.C("collectionId"), yf3.C("ASC")));
        linkedHashSet2.add(new jz2("index_collection_noteId", false, yf3.C("noteId"), yf3.C("ASC")));
        // The column order collectionId then noteId must match the composite unique index in a(),
        // with one ASC entry per column.
        linkedHashSet2.add(new jz2(
            "index_collection_collectionId_noteId",
            true,
            hv.R(new String[]{"collectionId", "noteId"}),
            hv.R(new String[]{"ASC", "ASC"})
        ));
        kz2 tableInfo2 = new kz2("collection", mapCreateMapBuilder2, linkedHashSet, linkedHashSet2);
        kz2 tableInfoX2 = i11.x(connection, "collection");
        if (!tableInfo2.equals(tableInfoX2)) {
            return new nm2(
                "collection(ai.brironex.data.db.entity.CollectionEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + tableInfoX2,
                false
            );
        }
        Map mapCreateMapBuilder3 = new LinkedHashMap();
        mapCreateMapBuilder3.put("favoriteId", new hz2("favoriteId", "TEXT", true, 1, null, 1));
        mapCreateMapBuilder3.put("noteId", new hz2("noteId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder3.put("createdAt", new hz2("createdAt", "INTEGER", true, 0, null, 1));
        mapCreateMapBuilder3.put("updatedAt", new hz2("updatedAt", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet3 = new LinkedHashSet();
        LinkedHashSet linkedHashSet4 = new LinkedHashSet();
        // Unique is true here because a() creates this index with CREATE UNIQUE INDEX.
        linkedHashSet4.add(new jz2("index_favorites_noteId", true, yf3.C("noteId"), yf3.C("ASC")));
        kz2 tableInfo3 = new kz2("favorites", mapCreateMapBuilder3, linkedHashSet3, linkedHashSet4);
        kz2 tableInfoX3 = i11.x(connection, "favorites");
        if (!tableInfo3.equals(tableInfoX3)) {
            return new nm2(
                "favorites(ai.brironex.data.db.entity.FavoriteEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfoX3,
                false
            );
        }
        // innerlinks and sublinks are described identically apart from their table and index
        // names, mirroring their DDL.
        Map mapCreateMapBuilder4 = new LinkedHashMap();
        mapCreateMapBuilder4.put("id", new hz2("id", "INTEGER", true, 1, null, 1));
        mapCreateMapBuilder4.put("noteId", new hz2("noteId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder4.put("linkId", new hz2("linkId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder4.put("ext", new hz2("ext", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder4.put("createdDate", new hz2("createdDate", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet5 = new LinkedHashSet();
        LinkedHashSet linkedHashSet6 = new LinkedHashSet();
        linkedHashSet6.add(new jz2("index_innerlinks_noteId", false, yf3.C("noteId"), yf3.C("ASC")));
        linkedHashSet6.add(new jz2("index_innerlinks_linkId", false, yf3.C("linkId"), yf3.C("ASC")));
        linkedHashSet6.add(new jz2(
            "index_innerlinks_noteId_linkId",
            true,
            hv.R(new String[]{"noteId", "linkId"}),
            hv.R(new String[]{"ASC", "ASC"})
        ));
        kz2 tableInfo4 = new kz2("innerlinks", mapCreateMapBuilder4, linkedHashSet5, linkedHashSet6);
        kz2 tableInfoX4 = i11.x(connection, "innerlinks");
        if (!tableInfo4.equals(tableInfoX4)) {
            return new nm2(
                "innerlinks(ai.brironex.data.db.entity.InnerLinkEntity).\n Expected:\n" + tableInfo4 + "\n Found:\n" + tableInfoX4,
                false
            );
        }
        Map mapCreateMapBuilder5 = new LinkedHashMap();
        mapCreateMapBuilder5.put("id", new hz2("id", "INTEGER", true, 1, null, 1));
        mapCreateMapBuilder5.put("noteId", new hz2("noteId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder5.put("linkId", new hz2("linkId", "TEXT", true, 0, null, 1));
        mapCreateMapBuilder5.put("ext", new hz2("ext", "TEXT", false, 0, null, 1));
        mapCreateMapBuilder5.put("createdDate", new hz2("createdDate", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet7 = new LinkedHashSet();
        LinkedHashSet linkedHashSet8 = new LinkedHashSet();
        linkedHashSet8.add(new jz2("index_sublinks_noteId", false, yf3.C("noteId"), yf3.C("ASC")));
        linkedHashSet8.add(new jz2("index_sublinks_linkId", false, yf3.C("linkId"), yf3.C("ASC")));
        linkedHashSet8.add(new jz2(
            "index_sublinks_noteId_linkId",
            true,
            hv.R(new String[]{"noteId", "linkId"}),
            hv.R(new String[]{"ASC", "ASC"})
        ));
        kz2 tableInfo5 = new kz2("sublinks", mapCreateMapBuilder5, linkedHashSet7, linkedHashSet8);
        kz2 tableInfoX5 = i11.x(connection, "sublinks");
        if (!tableInfo5.equals(tableInfoX5)) {
            return new nm2(
                "sublinks(ai.brironex.data.db.entity.SubLinkEntity).\n Expected:\n" + tableInfo5 + "\n Found:\n" + tableInfoX5,
                false
            );
        }
        Map mapCreateMapBuilder6 = new LinkedHashMap();
        mapCreateMapBuilder6.put("id", new hz2("id", "TEXT", true, 1, null, 1));
        kz2 tableInfo6 = new kz2("legacy_import_receipt", mapCreateMapBuilder6, new LinkedHashSet(), new LinkedHashSet());
        kz2 tableInfoX6 = i11.x(connection, "legacy_import_receipt");
        // The test is inverted for the last table: a match here means all six tables passed, so
        // success is returned, and a mismatch falls through to the failure result.
        if (tableInfo6.equals(tableInfoX6)) {
            return new nm2(null, true);
        }
        return new nm2(
            "legacy_import_receipt(ai.brironex.data.db.entity.LegacyImportReceipt).\n Expected:\n"
            + tableInfo6
            + "\n Found:\n"
            + tableInfoX6,
            false
        );
    }
}
