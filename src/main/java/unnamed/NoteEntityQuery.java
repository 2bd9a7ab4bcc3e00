/*
 * Executes a compiled note query against a Database and turns each result row into a NoteEntity.
 * Arguments are bound by position: the user id first, then every tag key, then offset and limit.
 * Column indices are resolved by name once, before any row is read, and reused for every row.
 * Nullable columns are checked before reading, while the others are read directly. The statement
 * is always closed, whether reading finishes or throws.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import ai.brironex.data.db.converters.RestrictionsTypeConverter;
import ai.brironex.data.db.entity.NoteConfig;
import ai.brironex.data.db.entity.NoteEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs a note query bound to a user id, a list of tag keys, an offset and a limit, and maps the
 * rows to {@link NoteEntity} objects.
 */
public final class NoteEntityQuery implements Function1 {
    public final String sql;
    public final String userId;
    /**
     * Bound in iteration order at positions 2 onward.
     */
    public final List tagKeys;
    /**
     * Must equal tagKeys.size(). The offset and limit positions are computed from this value, not
     * from the iterator, so a mismatch either leaves a gap or rebinds a tag's position.
     */
    public final int tagListSize;
    /**
     * offset and limit are bound as the second-to-last and last arguments.
     */
    public final int startOffset;
    public final int endLimit;

    public NoteEntityQuery(String sql, String userId, List tagKeys, int tagListSize, int startOffset, int endLimit) {
        this.sql = sql;
        this.userId = userId;
        this.tagKeys = tagKeys;
        this.tagListSize = tagListSize;
        this.startOffset = startOffset;
        this.endLimit = endLimit;
    }

    @Override
    public final Object invoke(Object o) {
        String userId = this.userId;
        List tagKeys = this.tagKeys;
        int tagCount = this.tagListSize;
        int offset = this.startOffset;
        int limit = this.endLimit;
        Database db = (Database) o;
        // The statement is compiled on each invoke call and serves both to bind arguments and to
        // step through rows.
        Cursor2 _stmt = db.compileStatement(this.sql);
        try {
            _stmt.bindString(1, userId);
            Iterator iterator = tagKeys.iterator();
            // Tag keys start at 2 because position 1 holds the user id.
            int _argIndex = 2;
            while (iterator.hasNext()) {
                Object item = iterator.next();
                _stmt.bindString(_argIndex, (String) item);
                _argIndex++;
            }
            // Example: with 3 tag keys bound at 2, 3 and 4, offset goes to position 5 and limit to
            // position 6.
            _stmt.bindLong(tagCount + 2, offset);
            _stmt.bindLong(tagCount + 3, limit);
            // Each index is looked up once by column name, so the row loop repeats no name
            // lookups. Only the name-to-index pairing matters, not the order of these lines.
            int _cursorIndexOfNoteId = ColumnIndex.columnIndex(_stmt, "noteId");
            int _cursorIndexOfRelativePath = ColumnIndex.columnIndex(_stmt, "relativePath");
            int _cursorIndexOfAbsolutePath = ColumnIndex.columnIndex(_stmt, "absolutePath");
            int _cursorIndexOfNoteType = ColumnIndex.columnIndex(_stmt, "noteType");
            int _cursorIndexOfNoteSource = ColumnIndex.columnIndex(_stmt, "noteSource");
            int _cursorIndexOfTitle = ColumnIndex.columnIndex(_stmt, "title");
            int _cursorIndexOfParsedTitle = ColumnIndex.columnIndex(_stmt, "parsedTitle");
            int _cursorIndexOfTopic = ColumnIndex.columnIndex(_stmt, "topic");
            int _cursorIndexOfKeywords = ColumnIndex.columnIndex(_stmt, "keywords");
            int _cursorIndexOfAuthor = ColumnIndex.columnIndex(_stmt, "author");
            int _cursorIndexOfSummary = ColumnIndex.columnIndex(_stmt, "summary");
            int _cursorIndexOfCreatedDate = ColumnIndex.columnIndex(_stmt, "createdDate");
            int _cursorIndexOfModifiedDate = ColumnIndex.columnIndex(_stmt, "modifiedDate");
            int _cursorIndexOfAccessDate = ColumnIndex.columnIndex(_stmt, "accessDate");
            int _cursorIndexOfSyncDate = ColumnIndex.columnIndex(_stmt, "syncDate");
            int _cursorIndexOfSyncFailedCoreVersion = ColumnIndex.columnIndex(_stmt, "syncFailedCoreVersion");
            int _cursorIndexOfSyncBlockedModifiedDate = ColumnIndex.columnIndex(_stmt, "syncBlockedModifiedDate");
            int _cursorIndexOfProcessed = ColumnIndex.columnIndex(_stmt, "processed");
            int _cursorIndexOfResourceId = ColumnIndex.columnIndex(_stmt, "resourceId");
            int _cursorIndexOfFavoriteId = ColumnIndex.columnIndex(_stmt, "favoriteId");
            int _cursorIndexOfPinnedId = ColumnIndex.columnIndex(_stmt, "pinnedId");
            int _cursorIndexOfResourcePath = ColumnIndex.columnIndex(_stmt, "resourcePath");
            int _cursorIndexOfRestrictions = ColumnIndex.columnIndex(_stmt, "restrictions");
            int _cursorIndexOfLanguage = ColumnIndex.columnIndex(_stmt, "language");
            int _cursorIndexOfCaptureAccount = ColumnIndex.columnIndex(_stmt, "captureAccount");
            int _cursorIndexOfTargetDesktopDeviceId = ColumnIndex.columnIndex(_stmt, "targetDesktopDeviceId");
            int _cursorIndexOfTargetFolderId = ColumnIndex.columnIndex(_stmt, "targetFolderId");
            int _cursorIndexOfCaptureDelivery = ColumnIndex.columnIndex(_stmt, "captureDelivery");
            int _cursorIndexOfCaptureUploadOrigin = ColumnIndex.columnIndex(_stmt, "captureUploadOrigin");
            int _cursorIndexOfConfig = ColumnIndex.columnIndex(_stmt, "config");
            // Stays empty when the query yields no rows; the method never returns null.
            List<NoteEntity> result = new ArrayList<>();
            while (_stmt.moveToNext()) {
                // noteId, the paths, type and source are read without an isNull check, as are the
                // date and counter columns below.
                String tmpNoteId = _stmt.getString(_cursorIndexOfNoteId);
                String tmpRelativePath = _stmt.getString(_cursorIndexOfRelativePath);
                String tmpAbsolutePath = _stmt.getString(_cursorIndexOfAbsolutePath);
                String tmpNoteType = _stmt.getString(_cursorIndexOfNoteType);
                String tmpNoteSource = _stmt.getString(_cursorIndexOfNoteSource);
                // The isNull guard maps a SQL NULL to a Java null explicitly; the same pattern
                // repeats for every nullable column.
                String tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getString(_cursorIndexOfTitle);
                String tmpParsedTitle = _stmt.isNull(_cursorIndexOfParsedTitle) ? null : _stmt.getString(_cursorIndexOfParsedTitle);
                String tmpTopic = _stmt.isNull(_cursorIndexOfTopic) ? null : _stmt.getString(_cursorIndexOfTopic);
                String tmpKeywords = _stmt.isNull(_cursorIndexOfKeywords) ? null : _stmt.getString(_cursorIndexOfKeywords);
                String tmpAuthor = _stmt.isNull(_cursorIndexOfAuthor) ? null : _stmt.getString(_cursorIndexOfAuthor);
                String tmpSummary = _stmt.isNull(_cursorIndexOfSummary) ? null : _stmt.getString(_cursorIndexOfSummary);
                // Dates and sync counters are stored as integers and read as long.
                long tmpCreatedDate = _stmt.getLong(_cursorIndexOfCreatedDate);
                long tmpModifiedDate = _stmt.getLong(_cursorIndexOfModifiedDate);
                long tmpAccessDate = _stmt.getLong(_cursorIndexOfAccessDate);
                long tmpSyncDate = _stmt.getLong(_cursorIndexOfSyncDate);
                long tmpSyncFailedCoreVersion = _stmt.getLong(_cursorIndexOfSyncFailedCoreVersion);
                long tmpSyncBlockedModifiedDate = _stmt.getLong(_cursorIndexOfSyncBlockedModifiedDate);
                // Stored as an integer flag: the value is narrowed to int first, so only its low
                // 32 bits decide. Any nonzero result reads as true and 0 reads as false.
                boolean tmpProcessed = (int) _stmt.getLong(_cursorIndexOfProcessed) != 0;
                // Narrowed to int and boxed, so a NULL column stays distinguishable from 0.
                Integer tmpResourceId = _stmt.isNull(_cursorIndexOfResourceId) ? null : Integer.valueOf((int) _stmt.getLong(_cursorIndexOfResourceId));
                String tmpFavoriteId = _stmt.isNull(_cursorIndexOfFavoriteId) ? null : _stmt.getString(_cursorIndexOfFavoriteId);
                String tmpPinnedId = _stmt.isNull(_cursorIndexOfPinnedId) ? null : _stmt.getString(_cursorIndexOfPinnedId);
                String tmpResourcePath = _stmt.isNull(_cursorIndexOfResourcePath) ? null : _stmt.getString(_cursorIndexOfResourcePath);
                // The converter receives null for a NULL column and builds the restriction list
                // from the stored text.
                List<String> tmpRestrictions = RestrictionsTypeConverter.fromString(_stmt.isNull(_cursorIndexOfRestrictions) ? null : _stmt.getString(_cursorIndexOfRestrictions));
                String tmpLanguage = _stmt.isNull(_cursorIndexOfLanguage) ? null : _stmt.getString(_cursorIndexOfLanguage);
                String tmpCaptureAccount = _stmt.isNull(_cursorIndexOfCaptureAccount) ? null : _stmt.getString(_cursorIndexOfCaptureAccount);
                String tmpTargetDesktopDeviceId = _stmt.isNull(_cursorIndexOfTargetDesktopDeviceId) ? null : _stmt.getString(_cursorIndexOfTargetDesktopDeviceId);
                String tmpTargetFolderId = _stmt.isNull(_cursorIndexOfTargetFolderId) ? null : _stmt.getString(_cursorIndexOfTargetFolderId);
                String tmpCaptureDelivery = _stmt.isNull(_cursorIndexOfCaptureDelivery) ? null : _stmt.getString(_cursorIndexOfCaptureDelivery);
                String tmpCaptureUploadOrigin = _stmt.isNull(_cursorIndexOfCaptureUploadOrigin) ? null : _stmt.getString(_cursorIndexOfCaptureUploadOrigin);
                // The config is parsed from JSON text, and a NULL column passes null to the
                // converter.
                NoteConfig tmpConfig = NoteConfig.Converter.fromJson(_stmt.isNull(_cursorIndexOfConfig) ? null : _stmt.getString(_cursorIndexOfConfig));
                // Every value is passed positionally, so this argument order must match the
                // NoteEntity constructor exactly.
                NoteEntity item = new NoteEntity(tmpNoteId, tmpRelativePath, tmpAbsolutePath, tmpNoteType, tmpNoteSource, tmpTitle, tmpParsedTitle, tmpTopic, tmpKeywords, tmpAuthor, tmpSummary, tmpCreatedDate, tmpModifiedDate, tmpAccessDate, tmpSyncDate, tmpSyncFailedCoreVersion, tmpSyncBlockedModifiedDate, tmpProcessed, tmpResourceId, tmpFavoriteId, tmpPinnedId, tmpResourcePath, tmpRestrictions, tmpLanguage, tmpCaptureAccount, tmpTargetDesktopDeviceId, tmpTargetFolderId, tmpCaptureDelivery, tmpCaptureUploadOrigin, tmpConfig);
                result.add(item);
            }
            return result;
        } finally {
            // Runs on success and on any exception, including a converter failure partway through
            // a row.
            _stmt.close();
        }
    }
}
