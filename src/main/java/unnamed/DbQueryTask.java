/*
 * Runs one of twenty-one fixed operations chosen by classId, each combining the single object
 * passed to invoke with the stored string argument. Most branches treat that object as a Database:
 * they prepare one SQL statement, bind the argument as parameter 1, step through the rows into
 * entities, lists, counts or a Unit result, and close the statement in a finally block. The other
 * branches resolve the argument against a File, hand it to NativeBridge together with a
 * MainActivity, or merge it with a String. invoke only reads the two fields, so the same instance
 * can be invoked repeatedly.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ai.brironex.MainActivity;
import ai.brironex.data.db.converters.RestrictionsTypeConverter;
import ai.brironex.data.db.entity.CollectionEntity;
import ai.brironex.data.db.entity.FavoriteEntity;
import ai.brironex.data.db.entity.InnerLinkEntity;
import ai.brironex.data.db.entity.NoteConfig;
import ai.brironex.data.db.entity.NoteEntity;
import ai.brironex.data.db.entity.SubLinkEntity;
import ai.brironex.data.sync.PendingCaptureReceipt;
import ai.brironex.recording.MeetingHighlightFileProvider;
import ai.brironex.ui.editor.NativeBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing SuspendFunction1 lets a caller run any branch through invoke without knowing which
 * one it holds; the branch is fixed at construction.
 */
public final class DbQueryTask implements Function1 {
    /**
     * In the Database branches this is the only SQL parameter. In the other branches it is the
     * value combined with obj: passed to ObjectUtils.resolve or NativeBridge, or merged as text in
     * case 18.
     */
    public final String argument;
    /**
     * Selects the branch of invoke: 0 to 19 pick a numbered case, and every other value, including
     * negatives, runs the sublinks listing in default.
     */
    public final int classId;

    /**
     * Stores both values without checks, so a null argument is not rejected here and only fails
     * later where a branch uses it, for example str.length or str.concat in case 18.
     */
    public DbQueryTask(String str, int i) {
        this.classId = i;
        this.argument = str;
    }

    /**
     * Returns Object because the branches yield different types: a List, an Integer, a nullable
     * entity, Unit.INSTANCE, a String or whatever the delegated call returns. Callers must
     * know which classId they built in order to cast the result.
     */
    @Override
    public final Object invoke(Object obj) {
        String str = this.argument;
        switch (this.classId) {
            // Lists the collectionId of every collection row for the note, newest createdDate
            // first. An unknown note gives an empty list, never null.
            case 0: {
                SQLiteConnection database = (SQLiteConnection) obj;
                // getClass() makes a null obj throw NullPointerException before prepare is
                // reached; every Database branch opens this way.
                database.getClass();
                SQLiteStatement statement = database.prepare("SELECT collectionId FROM collection WHERE noteId = ? ORDER BY createdDate DESC");
                try {
                    // Parameter indexes start at 1, so 1 is the single ? in the query.
                    statement.bindText(1, str);
                    ArrayList collectionIds = new ArrayList();
                    while (statement.step()) {
                        // Column 0 is collectionId, the only selected column.
                        collectionIds.add(statement.getText(0));
                    }
                    return collectionIds;
                } finally {
                    // Closing in finally releases the prepared statement on the normal return and
                    // also when binding or stepping throws; every Database branch follows this
                    // pattern.
                    statement.close();
                }
            }
            // Counts the rows that share a collectionId. COUNT(*) always yields one row, so the 0
            // fallback only matters if step reports none. The long is narrowed to int, so counts
            // above Integer.MAX_VALUE would wrap.
            case 1: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("SELECT COUNT(*) FROM collection WHERE collectionId = ?");
                try {
                    statement.bindText(1, str);
                    return Integer.valueOf(statement.step() ? (int) statement.getLong(0) : 0);
                } finally {
                    statement.close();
                }
            }
            // Deletes every collection row of one note and returns ContentLoader.changedRowCount
            // for the database.
            case 2: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("DELETE FROM collection WHERE noteId = ?");
                try {
                    statement.bindText(1, str);
                    statement.step();
                    // The count is read right after step and before close, so this DELETE is the
                    // last statement this branch ran on the connection.
                    return Integer.valueOf(ContentLoader.changedRowCount(database));
                } finally {
                    statement.close();
                }
            }
            // Works like case 2 but removes a whole collection by collectionId, so a single call
            // can clear the rows of many notes.
            case 3: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("DELETE FROM collection WHERE collectionId = ?");
                try {
                    statement.bindText(1, str);
                    statement.step();
                    return Integer.valueOf(ContentLoader.changedRowCount(database));
                } finally {
                    statement.close();
                }
            }
            // Loads full CollectionEntity rows for one collectionId, newest createdDate first.
            case 4: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("SELECT * FROM collection WHERE collectionId = ? ORDER BY createdDate DESC");
                try {
                    statement.bindText(1, str);
                    // Column positions are looked up by name once, before stepping. The loop then
                    // does no name lookups, and the mapping does not depend on the table's column
                    // order.
                    int idIndex = ColumnIndex.indexOf(statement, "id");
                    int collectionIdIndex = ColumnIndex.indexOf(statement, "collectionId");
                    int noteIdIndex = ColumnIndex.indexOf(statement, "noteId");
                    int createdDateIndex = ColumnIndex.indexOf(statement, "createdDate");
                    int modifiedDateIndex = ColumnIndex.indexOf(statement, "modifiedDate");
                    int accessDateIndex = ColumnIndex.indexOf(statement, "accessDate");
                    ArrayList collections = new ArrayList();
                    while (statement.step()) {
                        // All six columns are read without isNull: id and the three dates as long,
                        // the two ids as text.
                        collections.add(new CollectionEntity(statement.getLong(idIndex), statement.getText(collectionIdIndex), statement.getText(noteIdIndex), statement.getLong(createdDateIndex), statement.getLong(modifiedDateIndex), statement.getLong(accessDateIndex)));
                    }
                    return collections;
                } finally {
                    statement.close();
                }
            }
            // Fetches at most one favorite for the note. LIMIT 1 and a single step mean any
            // further rows are ignored, and no row gives null.
            case 5: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("SELECT * FROM favorites WHERE noteId = ? LIMIT 1");
                try {
                    statement.bindText(1, str);
                    int favoriteIdIndex = ColumnIndex.indexOf(statement, "favoriteId");
                    int noteIdIndex = ColumnIndex.indexOf(statement, "noteId");
                    int createdAtIndex = ColumnIndex.indexOf(statement, "createdAt");
                    int updatedAtIndex = ColumnIndex.indexOf(statement, "updatedAt");
                    FavoriteEntity favoriteEntity = null;
                    if (statement.step()) {
                        favoriteEntity = new FavoriteEntity(statement.getText(favoriteIdIndex), statement.getText(noteIdIndex), statement.getLong(createdAtIndex), statement.getLong(updatedAtIndex));
                    }
                    return favoriteEntity;
                } finally {
                    statement.close();
                }
            }
            // Removes the note's favorite rows and returns the changed-row count; clearing
            // note.favoriteId is a separate step done by case 12.
            case 6: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("DELETE FROM favorites WHERE noteId = ?");
                try {
                    statement.bindText(1, str);
                    statement.step();
                    return Integer.valueOf(ContentLoader.changedRowCount(database));
                } finally {
                    statement.close();
                }
            }
            // Treats obj as a File and returns ObjectUtils.resolve applied to that File and the
            // argument; no database work happens here.
            case 7: {
                File file = (File) obj;
                file.getClass();
                int i = MeetingHighlightFileProvider.initialValue;
                return ObjectUtils.resolve(file, str);
            }
            // Reverse lookup over innerlinks that finds which notes point at linkId, newest link
            // first. There is no DISTINCT, so several links from the same note give that noteId
            // several times.
            case 8: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("SELECT noteId FROM innerlinks WHERE linkId = ? ORDER BY createdDate DESC");
                try {
                    statement.bindText(1, str);
                    ArrayList noteIds = new ArrayList();
                    while (statement.step()) {
                        noteIds.add(statement.getText(0));
                    }
                    return noteIds;
                } finally {
                    statement.close();
                }
            }
            // Forward lookup over innerlinks that returns every link stored for the note, newest
            // first.
            case 9: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("SELECT * FROM innerlinks WHERE noteId = ? ORDER BY createdDate DESC");
                try {
                    statement.bindText(1, str);
                    int idIndex = ColumnIndex.indexOf(statement, "id");
                    int noteIdIndex = ColumnIndex.indexOf(statement, "noteId");
                    int linkIdIndex = ColumnIndex.indexOf(statement, "linkId");
                    int extIndex = ColumnIndex.indexOf(statement, "ext");
                    int createdDateIndex = ColumnIndex.indexOf(statement, "createdDate");
                    ArrayList innerLinks = new ArrayList();
                    while (statement.step()) {
                        // ext is the only column read through isNull, so it alone can be null in
                        // the InnerLinkEntity.
                        innerLinks.add(new InnerLinkEntity(statement.getLong(idIndex), statement.getText(noteIdIndex), statement.getText(linkIdIndex), statement.isNull(extIndex) ? null : statement.getText(extIndex), statement.getLong(createdDateIndex)));
                    }
                    return innerLinks;
                } finally {
                    statement.close();
                }
            }
            // Both NativeBridge cases cast obj to MainActivity and return the delegated call's
            // result unchanged.
            case 10:
                return NativeBridge.navigateToUrl((MainActivity) obj, str);
            case 11:
                return NativeBridge.dispatchAction((MainActivity) obj, str);
            // Clears the favoriteId column of one note. The result is always Unit.INSTANCE,
            // whether zero or one row matched.
            case 12: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("UPDATE note SET favoriteId = NULL WHERE noteId = ?");
                try {
                    statement.bindText(1, str);
                    statement.step();
                    return Unit.INSTANCE;
                } finally {
                    statement.close();
                }
            }
            // Finds notes of the given capture account whose captured upload has synced but whose
            // delivery is not yet recorded. A row needs an origin and a target device, a NULL
            // captureDelivery, and a syncDate that is positive and not older than modifiedDate.
            // For example, syncDate 100 with modifiedDate 120 is skipped because the note changed
            // after its last sync, while 120 with 120 passes. Ordering by createdDate and then
            // noteId keeps notes with equal createdDate in a stable order.
            case 13: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("\n        SELECT noteId, syncDate, captureUploadOrigin, targetDesktopDeviceId, targetFolderId\n        FROM note WHERE captureAccount = ? AND captureUploadOrigin IS NOT NULL\n            AND targetDesktopDeviceId IS NOT NULL AND captureDelivery IS NULL\n            AND syncDate > 0 AND syncDate >= modifiedDate\n        ORDER BY createdDate, noteId\n    ");
                try {
                    statement.bindText(1, str);
                    ArrayList receipts = new ArrayList();
                    while (statement.step()) {
                        // Columns follow the SELECT order. The WHERE clause already excludes a
                        // NULL origin or device, so only targetFolderId at index 4 needs an isNull
                        // check.
                        receipts.add(new PendingCaptureReceipt(statement.getText(0), statement.getLong(1), statement.getText(2), statement.getText(3), statement.isNull(4) ? null : statement.getText(4)));
                    }
                    return receipts;
                } finally {
                    statement.close();
                }
            }
            // Deletes only the note row; collection, favorite, innerlink and sublink rows are
            // untouched by this branch. Returns Unit.INSTANCE even when no row matched.
            case 14: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("DELETE FROM note WHERE noteId = ?");
                try {
                    statement.bindText(1, str);
                    statement.step();
                    return Unit.INSTANCE;
                } finally {
                    statement.close();
                }
            }
            // Searches titles using the argument as the whole LIKE pattern, so the caller supplies
            // any % or _ wildcards. Rows whose noteId starts with 'remote-recording:' are left
            // out. A NULL title never satisfies LIKE, so such notes are never returned. Results
            // come newest modifiedDate first.
            case 15: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("SELECT * FROM note WHERE noteId NOT LIKE 'remote-recording:%' AND title LIKE ? ORDER BY modifiedDate DESC");
                try {
                    statement.bindText(1, str);
                    int noteIdIndex = ColumnIndex.indexOf(statement, "noteId");
                    int relativePathIndex = ColumnIndex.indexOf(statement, "relativePath");
                    int absolutePathIndex = ColumnIndex.indexOf(statement, "absolutePath");
                    int noteTypeIndex = ColumnIndex.indexOf(statement, "noteType");
                    int noteSourceIndex = ColumnIndex.indexOf(statement, "noteSource");
                    int titleIndex = ColumnIndex.indexOf(statement, "title");
                    int parsedTitleIndex = ColumnIndex.indexOf(statement, "parsedTitle");
                    int topicIndex = ColumnIndex.indexOf(statement, "topic");
                    int keywordsIndex = ColumnIndex.indexOf(statement, "keywords");
                    int authorIndex = ColumnIndex.indexOf(statement, "author");
                    int summaryIndex = ColumnIndex.indexOf(statement, "summary");
                    int createdDateIndex = ColumnIndex.indexOf(statement, "createdDate");
                    int modifiedDateIndex = ColumnIndex.indexOf(statement, "modifiedDate");
                    int accessDateIndex = ColumnIndex.indexOf(statement, "accessDate");
                    int syncDateIndex = ColumnIndex.indexOf(statement, "syncDate");
                    int syncFailedCoreVersionIndex = ColumnIndex.indexOf(statement, "syncFailedCoreVersion");
                    int syncBlockedModifiedDateIndex = ColumnIndex.indexOf(statement, "syncBlockedModifiedDate");
                    int processedIndex = ColumnIndex.indexOf(statement, "processed");
                    int resourceIdIndex = ColumnIndex.indexOf(statement, "resourceId");
                    int favoriteIdIndex = ColumnIndex.indexOf(statement, "favoriteId");
                    int pinnedIdIndex = ColumnIndex.indexOf(statement, "pinnedId");
                    int resourcePathIndex = ColumnIndex.indexOf(statement, "resourcePath");
                    int restrictionsIndex = ColumnIndex.indexOf(statement, "restrictions");
                    int languageIndex = ColumnIndex.indexOf(statement, "language");
                    int captureAccountIndex = ColumnIndex.indexOf(statement, "captureAccount");
                    int targetDesktopDeviceIdIndex = ColumnIndex.indexOf(statement, "targetDesktopDeviceId");
                    int targetFolderIdIndex = ColumnIndex.indexOf(statement, "targetFolderId");
                    int captureDeliveryIndex = ColumnIndex.indexOf(statement, "captureDelivery");
                    int captureUploadOriginIndex = ColumnIndex.indexOf(statement, "captureUploadOrigin");
                    int configIndex = ColumnIndex.indexOf(statement, "config");
                    ArrayList notes = new ArrayList();
                    while (statement.step()) {
                        // The first five columns are read without isNull and are taken as always
                        // present; every optional text column goes through isNull and becomes null
                        // when the column is NULL.
                        String noteId = statement.getText(noteIdIndex);
                        String relativePath = statement.getText(relativePathIndex);
                        String absolutePath = statement.getText(absolutePathIndex);
                        String noteType = statement.getText(noteTypeIndex);
                        String noteSource = statement.getText(noteSourceIndex);
                        String title = statement.isNull(titleIndex) ? null : statement.getText(titleIndex);
                        String parsedTitle = statement.isNull(parsedTitleIndex) ? null : statement.getText(parsedTitleIndex);
                        String topic = statement.isNull(topicIndex) ? null : statement.getText(topicIndex);
                        String keywords = statement.isNull(keywordsIndex) ? null : statement.getText(keywordsIndex);
                        String author = statement.isNull(authorIndex) ? null : statement.getText(authorIndex);
                        String summary = statement.isNull(summaryIndex) ? null : statement.getText(summaryIndex);
                        long createdDate = statement.getLong(createdDateIndex);
                        long modifiedDate = statement.getLong(modifiedDateIndex);
                        long accessDate = statement.getLong(accessDateIndex);
                        long syncDate = statement.getLong(syncDateIndex);
                        long syncFailedCoreVersion = statement.getLong(syncFailedCoreVersionIndex);
                        long syncBlockedModifiedDate = statement.getLong(syncBlockedModifiedDateIndex);
                        // processed is stored as an integer: any non-zero value, such as 2, reads
                        // as true, and 0 reads as false.
                        boolean processed = ((int) statement.getLong(processedIndex)) != 0;
                        // resourceId is narrowed from long to Integer, so a stored 5 becomes
                        // Integer 5 and NULL becomes null.
                        Integer resourceId = statement.isNull(resourceIdIndex) ? null : Integer.valueOf((int) statement.getLong(resourceIdIndex));
                        String favoriteId = statement.isNull(favoriteIdIndex) ? null : statement.getText(favoriteIdIndex);
                        String pinnedId = statement.isNull(pinnedIdIndex) ? null : statement.getText(pinnedIdIndex);
                        String resourcePath = statement.isNull(resourcePathIndex) ? null : statement.getText(resourcePathIndex);
                        // restrictions is stored as text and turned into a list by
                        // RestrictionsTypeConverter.fromString, which receives null when the
                        // column is NULL.
                        List<String> restrictions = RestrictionsTypeConverter.fromString(statement.isNull(restrictionsIndex) ? null : statement.getText(restrictionsIndex));
                        String language = statement.isNull(languageIndex) ? null : statement.getText(languageIndex);
                        String captureAccount = statement.isNull(captureAccountIndex) ? null : statement.getText(captureAccountIndex);
                        String targetDesktopDeviceId = statement.isNull(targetDesktopDeviceIdIndex) ? null : statement.getText(targetDesktopDeviceIdIndex);
                        String targetFolderId = statement.isNull(targetFolderIdIndex) ? null : statement.getText(targetFolderIdIndex);
                        String captureDelivery = statement.isNull(captureDeliveryIndex) ? null : statement.getText(captureDeliveryIndex);
                        String captureUploadOrigin = statement.isNull(captureUploadOriginIndex) ? null : statement.getText(captureUploadOriginIndex);
                        // config text goes through NoteConfig.Converter.fromJson, which receives
                        // null for a NULL column. It is the last constructor argument, in the same
                        // NoteEntity parameter order used in case 17.
                        notes.add(new NoteEntity(noteId, relativePath, absolutePath, noteType, noteSource, title, parsedTitle, topic, keywords, author, summary, createdDate, modifiedDate, accessDate, syncDate, syncFailedCoreVersion, syncBlockedModifiedDate, processed, resourceId, favoriteId, pinnedId, resourcePath, restrictions, language, captureAccount, targetDesktopDeviceId, targetFolderId, captureDelivery, captureUploadOrigin, NoteConfig.Converter.fromJson(statement.isNull(configIndex) ? null : statement.getText(configIndex))));
                    }
                    return notes;
                } finally {
                    statement.close();
                }
            }
            // Prefix search: the query appends '%' to the argument, so 'Meet' matches both
            // 'Meeting notes' and 'Meet'. Wildcards inside the argument still act as wildcards.
            // Unlike case 15, remote-recording notes are included and only titles are returned.
            case 16: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("SELECT title FROM note WHERE title LIKE ? || '%'");
                try {
                    statement.bindText(1, str);
                    ArrayList titles = new ArrayList();
                    while (statement.step()) {
                        titles.add(statement.getText(0));
                    }
                    return titles;
                } finally {
                    statement.close();
                }
            }
            // Loads one note by noteId with the same column mapping as case 15. Only the first row
            // is read, and no matching row returns null.
            case 17: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("SELECT * FROM note WHERE noteId = ?");
                try {
                    statement.bindText(1, str);
                    int noteIdIndex = ColumnIndex.indexOf(statement, "noteId");
                    int relativePathIndex = ColumnIndex.indexOf(statement, "relativePath");
                    int absolutePathIndex = ColumnIndex.indexOf(statement, "absolutePath");
                    int noteTypeIndex = ColumnIndex.indexOf(statement, "noteType");
                    int noteSourceIndex = ColumnIndex.indexOf(statement, "noteSource");
                    int titleIndex = ColumnIndex.indexOf(statement, "title");
                    int parsedTitleIndex = ColumnIndex.indexOf(statement, "parsedTitle");
                    int topicIndex = ColumnIndex.indexOf(statement, "topic");
                    int keywordsIndex = ColumnIndex.indexOf(statement, "keywords");
                    int authorIndex = ColumnIndex.indexOf(statement, "author");
                    int summaryIndex = ColumnIndex.indexOf(statement, "summary");
                    int createdDateIndex = ColumnIndex.indexOf(statement, "createdDate");
                    int modifiedDateIndex = ColumnIndex.indexOf(statement, "modifiedDate");
                    int accessDateIndex = ColumnIndex.indexOf(statement, "accessDate");
                    int syncDateIndex = ColumnIndex.indexOf(statement, "syncDate");
                    int syncFailedCoreVersionIndex = ColumnIndex.indexOf(statement, "syncFailedCoreVersion");
                    int syncBlockedModifiedDateIndex = ColumnIndex.indexOf(statement, "syncBlockedModifiedDate");
                    int processedIndex = ColumnIndex.indexOf(statement, "processed");
                    int resourceIdIndex = ColumnIndex.indexOf(statement, "resourceId");
                    int favoriteIdIndex = ColumnIndex.indexOf(statement, "favoriteId");
                    int pinnedIdIndex = ColumnIndex.indexOf(statement, "pinnedId");
                    int resourcePathIndex = ColumnIndex.indexOf(statement, "resourcePath");
                    int restrictionsIndex = ColumnIndex.indexOf(statement, "restrictions");
                    int languageIndex = ColumnIndex.indexOf(statement, "language");
                    int captureAccountIndex = ColumnIndex.indexOf(statement, "captureAccount");
                    int targetDesktopDeviceIdIndex = ColumnIndex.indexOf(statement, "targetDesktopDeviceId");
                    int targetFolderIdIndex = ColumnIndex.indexOf(statement, "targetFolderId");
                    int captureDeliveryIndex = ColumnIndex.indexOf(statement, "captureDelivery");
                    int captureUploadOriginIndex = ColumnIndex.indexOf(statement, "captureUploadOrigin");
                    int configIndex = ColumnIndex.indexOf(statement, "config");
                    NoteEntity noteEntity = null;
                    if (statement.step()) {
                        String noteId = statement.getText(noteIdIndex);
                        String relativePath = statement.getText(relativePathIndex);
                        String absolutePath = statement.getText(absolutePathIndex);
                        String noteType = statement.getText(noteTypeIndex);
                        String noteSource = statement.getText(noteSourceIndex);
                        String title = statement.isNull(titleIndex) ? null : statement.getText(titleIndex);
                        String parsedTitle = statement.isNull(parsedTitleIndex) ? null : statement.getText(parsedTitleIndex);
                        String topic = statement.isNull(topicIndex) ? null : statement.getText(topicIndex);
                        String keywords = statement.isNull(keywordsIndex) ? null : statement.getText(keywordsIndex);
                        String author = statement.isNull(authorIndex) ? null : statement.getText(authorIndex);
                        String summary = statement.isNull(summaryIndex) ? null : statement.getText(summaryIndex);
                        // The arguments are built inline in the same order as the constructor call
                        // in case 15; when NoteEntity changes, both places must change together.
                        NoteEntity loaded = new NoteEntity(noteId, relativePath, absolutePath, noteType, noteSource, title, parsedTitle, topic, keywords, author, summary, statement.getLong(createdDateIndex), statement.getLong(modifiedDateIndex), statement.getLong(accessDateIndex), statement.getLong(syncDateIndex), statement.getLong(syncFailedCoreVersionIndex), statement.getLong(syncBlockedModifiedDateIndex), ((int) statement.getLong(processedIndex)) != 0, statement.isNull(resourceIdIndex) ? null : Integer.valueOf((int) statement.getLong(resourceIdIndex)), statement.isNull(favoriteIdIndex) ? null : statement.getText(favoriteIdIndex), statement.isNull(pinnedIdIndex) ? null : statement.getText(pinnedIdIndex), statement.isNull(resourcePathIndex) ? null : statement.getText(resourcePathIndex), RestrictionsTypeConverter.fromString(statement.isNull(restrictionsIndex) ? null : statement.getText(restrictionsIndex)), statement.isNull(languageIndex) ? null : statement.getText(languageIndex), statement.isNull(captureAccountIndex) ? null : statement.getText(captureAccountIndex), statement.isNull(targetDesktopDeviceIdIndex) ? null : statement.getText(targetDesktopDeviceIdIndex), statement.isNull(targetFolderIdIndex) ? null : statement.getText(targetFolderIdIndex), statement.isNull(captureDeliveryIndex) ? null : statement.getText(captureDeliveryIndex), statement.isNull(captureUploadOriginIndex) ? null : statement.getText(captureUploadOriginIndex), NoteConfig.Converter.fromJson(statement.isNull(configIndex) ? null : statement.getText(configIndex)));
                        noteEntity = loaded;
                    }
                    return noteEntity;
                } finally {
                    statement.close();
                }
            }
            // Merges the argument with a String obj. When StringChecks.matches(obj) holds, the
            // longer of the two wins and a tie keeps obj: argument 'abc' with obj 'ab' gives
            // 'abc'. Otherwise the argument is prefixed: argument 'ab' with obj 'x' gives 'abx'.
            case 18: {
                String part = (String) obj;
                part.getClass();
                if (StringChecks.matches(part)) {
                    if (part.length() < str.length()) {
                        part = str;
                    }
                } else {
                    part = str.concat(part);
                }
                return part;
            }
            // Counts the note's sublinks, with the same zero fallback and int narrowing as case 1.
            case 19: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("SELECT COUNT(*) FROM sublinks WHERE noteId = ?");
                try {
                    statement.bindText(1, str);
                    return Integer.valueOf(statement.step() ? (int) statement.getLong(0) : 0);
                } finally {
                    statement.close();
                }
            }
            // Lists the note's sublinks, newest first, mapping rows as case 9 does but into
            // SubLinkEntity. Reached by classId 20 or by any value not handled above.
            default: {
                SQLiteConnection database = (SQLiteConnection) obj;
                database.getClass();
                SQLiteStatement statement = database.prepare("SELECT * FROM sublinks WHERE noteId = ? ORDER BY createdDate DESC");
                try {
                    statement.bindText(1, str);
                    int idIndex = ColumnIndex.indexOf(statement, "id");
                    int noteIdIndex = ColumnIndex.indexOf(statement, "noteId");
                    int linkIdIndex = ColumnIndex.indexOf(statement, "linkId");
                    int extIndex = ColumnIndex.indexOf(statement, "ext");
                    int createdDateIndex = ColumnIndex.indexOf(statement, "createdDate");
                    ArrayList subLinks = new ArrayList();
                    while (statement.step()) {
                        subLinks.add(new SubLinkEntity(statement.getLong(idIndex), statement.getText(noteIdIndex), statement.getText(linkIdIndex), statement.isNull(extIndex) ? null : statement.getText(extIndex), statement.getLong(createdDateIndex)));
                    }
                    return subLinks;
                } finally {
                    statement.close();
                }
            }
        }
    }
}
