/*
 * Turns one integer, fixed at construction, into one of about thirty small one-argument callbacks,
 * so a single class can stand in for many function objects. Most branches take an SQLiteConnection and
 * run one statement against the note or sublinks tables: list notes, count them, reset sync
 * markers, list notes due for sync, or delete detections. The other branches build SyncApi
 * clients, format log or summary text, rewrite a loopback websocket URL, save a connection string,
 * or unwrap a Throwable. Every database branch prepares its statement, steps it, and closes it in
 * a finally block, so the statement is released even when reading a row throws.
 */
package unnamed;
import kotlin.sequences.Sequence;
import okhttp3.OkHttpClient;
import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

import ai.brironex.data.db.converters.RestrictionsTypeConverter;
import ai.brironex.data.db.entity.NoteConfig;
import ai.brironex.data.db.entity.NoteEntity;
import ai.brironex.data.remote.api.SyncApi;
import ai.brironex.data.sync.NoteSyncServiceDependencies;

import androidx.pdf.view.PdfView;

import java.net.InetAddress;
import java.net.URI;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class NoteDatabaseFunction implements Function1 {
    /**
     * Chooses the branch in invoke and never changes; 0 to 28 pick a named case, and any other
     * value falls through to the default branch.
     */
    public final int kind;

    public NoteDatabaseFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(final Object p) {
        // Each case casts the untyped argument to the type its helper expects, so passing an
        // argument that does not match kind throws ClassCastException before any work is done.
        switch (this.kind) {
            case 0: return getAllNotes$lambda$0((SQLiteConnection) p);
            case 1: return getNotesCount$lambda$21((SQLiteConnection) p);
            case 2: return clearAllSyncData$lambda$31((SQLiteConnection) p);
            case 3: return getNotesNeedingSync$lambda$42((SQLiteConnection) p);
            case 4: return NoteSyncServiceDependencies.resolveFileUrlForUri$lambda$5((NoteEntity) p);
            case 5: return NoteSyncServiceDependencies.Companion.isRemoteNote$lambda$6((NoteEntity) p);
            // Case 6 only forces a NullPointerException on a null argument through getClass and
            // returns null; case 7 casts without even that check.
            case 6: {
                ((String) p).getClass();
                return null;
            }
            case 7: {
                String ignored = (String) p;
                return null;
            }
            case 8: return buildUpon$lambda$1((UriParts) p);
            case 9: return cropSummary$lambda$0((FrameContactCandidate) p);
            case 10: return consumeEvent$lambda$32((RelayEvent) p);
            case 11: return removeEvent$lambda$33((RelayEvent) p);
            case 12: {
                Void ignored = (Void) p;
                return Placeholders.EMPTY;
            }
            case 13: return onStartCommand$lambda$5((AppConfig) p);
            case 14: return clientForEndpoint((ChatHubEndpoint) p);
            case 15: return clientForUrl((String) p);
            case 16: return addressToIp$lambda$17((InetAddress) p);
            case 17: return onConnectionClosed$lambda$18$lambda$17((ConnectionHolder) p);
            case 18: return append$lambda$5((String) p);
            case 19: return logUpdateCycleDecision$lambda$10((Map) p);
            case 20: return normalizeStreamName$lambda$3((String) p);
            // Cases 21 and 28 both return the wrapped cause, which is null when the Throwable has
            // none.
            case 21: return ((Throwable) p).getCause();
            case 22: return arr$lambda$2((Map.Entry) p);
            case 23: return saveMobileConnections((String) p);
            case 24: return iterator$lambda$1((Sequence) p);
            case 25: return serialize$lambda$0(p);
            case 26: return Cachified$lambda$1(p);
            case 27: return clearDetections$lambda$27((SQLiteConnection) p);
            case 28: return ((Throwable) p).getCause();
            // Every kind outside 0 to 28 lands here and returns the argument's class name, so an
            // unexpected kind never throws for its own sake; a non-Throwable argument still throws
            // ClassCastException.
            default: {
                Throwable error = (Throwable) p;
                error.getClass();
                return error.getClass().getName();
            }
        }
    }
    
    /**
     * Lists every local note, newest first by modifiedDate, and skips rows whose noteId begins
     * with "remote-recording:"; for example "remote-recording:7" is left out while "n1" is kept.
     * getNotesCount uses the same filter, so its count matches the size of this list.
     */
    public static Object getAllNotes$lambda$0(final SQLiteConnection driver) {
        driver.getClass();
        final SQLiteStatement statement = driver.prepare("SELECT * FROM note WHERE noteId NOT LIKE 'remote-recording:%' ORDER BY modifiedDate DESC");
        final ArrayList result;
        try {
            // Column positions are looked up by name once, before the loop, so the mapping does
            // not depend on the column order that SELECT * returns, and each row reuses the same
            // indexes.
            final int noteIdIndex = ColumnIndex.indexOf(statement, "noteId");
            final int relativePathIndex = ColumnIndex.indexOf(statement, "relativePath");
            final int absolutePathIndex = ColumnIndex.indexOf(statement, "absolutePath");
            final int noteTypeIndex = ColumnIndex.indexOf(statement, "noteType");
            final int noteSourceIndex = ColumnIndex.indexOf(statement, "noteSource");
            final int titleIndex = ColumnIndex.indexOf(statement, "title");
            final int parsedTitleIndex = ColumnIndex.indexOf(statement, "parsedTitle");
            final int topicIndex = ColumnIndex.indexOf(statement, "topic");
            final int keywordsIndex = ColumnIndex.indexOf(statement, "keywords");
            final int authorIndex = ColumnIndex.indexOf(statement, "author");
            final int summaryIndex = ColumnIndex.indexOf(statement, "summary");
            final int createdDateIndex = ColumnIndex.indexOf(statement, "createdDate");
            final int modifiedDateIndex = ColumnIndex.indexOf(statement, "modifiedDate");
            final int accessDateIndex = ColumnIndex.indexOf(statement, "accessDate");
            final int syncDateIndex = ColumnIndex.indexOf(statement, "syncDate");
            final int syncFailedCoreVersionIndex = ColumnIndex.indexOf(statement, "syncFailedCoreVersion");
            final int syncBlockedModifiedDateIndex = ColumnIndex.indexOf(statement, "syncBlockedModifiedDate");
            final int processedIndex = ColumnIndex.indexOf(statement, "processed");
            final int resourceIdIndex = ColumnIndex.indexOf(statement, "resourceId");
            final int favoriteIdIndex = ColumnIndex.indexOf(statement, "favoriteId");
            final int pinnedIdIndex = ColumnIndex.indexOf(statement, "pinnedId");
            final int resourcePathIndex = ColumnIndex.indexOf(statement, "resourcePath");
            final int restrictionsIndex = ColumnIndex.indexOf(statement, "restrictions");
            final int languageIndex = ColumnIndex.indexOf(statement, "language");
            final int captureAccountIndex = ColumnIndex.indexOf(statement, "captureAccount");
            final int targetDesktopDeviceIdIndex = ColumnIndex.indexOf(statement, "targetDesktopDeviceId");
            final int targetFolderIdIndex = ColumnIndex.indexOf(statement, "targetFolderId");
            final int captureDeliveryIndex = ColumnIndex.indexOf(statement, "captureDelivery");
            final int captureUploadOriginIndex = ColumnIndex.indexOf(statement, "captureUploadOrigin");
            final int configIndex = ColumnIndex.indexOf(statement, "config");
            // The list is created inside the try, so a failure while resolving columns leaves no
            // result; a query with no matching rows returns an empty list, never null.
            result = new ArrayList<>();
            while (statement.step()) {
                // These five text columns are read without an isNull check, so the mapping treats
                // them as always present; every other text column is guarded and becomes null when
                // the row stores NULL.
                final String noteId = statement.getText(noteIdIndex);
                final String relativePath = statement.getText(relativePathIndex);
                final String absolutePath = statement.getText(absolutePathIndex);
                final String noteType = statement.getText(noteTypeIndex);
                final String noteSource = statement.getText(noteSourceIndex);
                final String title = statement.isNull(titleIndex) ? null : statement.getText(titleIndex);
                final String parsedTitle = statement.isNull(parsedTitleIndex) ? null : statement.getText(parsedTitleIndex);
                final String topic = statement.isNull(topicIndex) ? null : statement.getText(topicIndex);
                final String keywords = statement.isNull(keywordsIndex) ? null : statement.getText(keywordsIndex);
                final String author = statement.isNull(authorIndex) ? null : statement.getText(authorIndex);
                final String summary = statement.isNull(summaryIndex) ? null : statement.getText(summaryIndex);
                // Dates and sync markers are read as raw longs with no null handling;
                // getNotesNeedingSync and clearAllSyncData treat 0 in the three sync columns as
                // meaning not set.
                final long createdDate = statement.getLong(createdDateIndex);
                final long modifiedDate = statement.getLong(modifiedDateIndex);
                final long accessDate = statement.getLong(accessDateIndex);
                final long syncDate = statement.getLong(syncDateIndex);
                final long syncFailedCoreVersion = statement.getLong(syncFailedCoreVersionIndex);
                final long syncBlockedModifiedDate = statement.getLong(syncBlockedModifiedDateIndex);
                // The flag is stored as an integer, and any nonzero value maps to true, for
                // example 1 gives true and 0 gives false.
                final boolean processed = (int) statement.getLong(processedIndex) != 0;
                // resourceId stays a boxed Integer so that a NULL column becomes null rather than
                // 0, and a stored long is narrowed to int.
                final Integer resourceId;
                if (statement.isNull(resourceIdIndex)) {
                    resourceId = null;
                }
                else {
                    resourceId = (int) statement.getLong(resourceIdIndex);
                }
                final String favoriteId = statement.isNull(favoriteIdIndex) ? null : statement.getText(favoriteIdIndex);
                final String pinnedId = statement.isNull(pinnedIdIndex) ? null : statement.getText(pinnedIdIndex);
                final String resourcePath = statement.isNull(resourcePathIndex) ? null : statement.getText(resourcePathIndex);
                // The raw restrictions text, or null for a NULL column, goes straight to
                // RestrictionsTypeConverter; config is handled the same way through
                // NoteConfig.Converter.
                final List<String> restrictions = RestrictionsTypeConverter.fromString(statement.isNull(restrictionsIndex) ? null
                        : statement.getText(restrictionsIndex));
                final String language = statement.isNull(languageIndex) ? null : statement.getText(languageIndex);
                final String captureAccount = statement.isNull(captureAccountIndex) ? null : statement.getText(captureAccountIndex);
                final String targetDesktopDeviceId = statement.isNull(targetDesktopDeviceIdIndex) ? null : statement.getText(targetDesktopDeviceIdIndex);
                final String targetFolderId = statement.isNull(targetFolderIdIndex) ? null : statement.getText(targetFolderIdIndex);
                final String captureDelivery = statement.isNull(captureDeliveryIndex) ? null : statement.getText(captureDeliveryIndex);
                final String captureUploadOrigin = statement.isNull(captureUploadOriginIndex) ? null : statement.getText(captureUploadOriginIndex);
                final NoteConfig noteConfig = NoteConfig.Converter.fromJson(statement.isNull(configIndex) ? null : statement.getText(configIndex));
                // The constructor arguments follow the column reads in order; getNotesNeedingSync
                // repeats this exact mapping, so a schema change must update both methods
                // together.
                result.add(
                        new NoteEntity(
                                noteId,
                                relativePath,
                                absolutePath,
                                noteType,
                                noteSource,
                                title,
                                parsedTitle,
                                topic,
                                keywords,
                                author,
                                summary,
                                createdDate,
                                modifiedDate,
                                accessDate,
                                syncDate,
                                syncFailedCoreVersion,
                                syncBlockedModifiedDate,
                                processed,
                                resourceId,
                                favoriteId,
                                pinnedId,
                                resourcePath,
                                restrictions,
                                language,
                                captureAccount,
                                targetDesktopDeviceId,
                                targetFolderId,
                                captureDelivery,
                                captureUploadOrigin,
                                noteConfig
                        )
                );
            }
        }
        finally {
            statement.close();
        }
        return result;
    }
    
    /**
     * Builds a one-line description such as "Crop C: left and top" for candidate C with edges left
     * and top, joining the edges with " and ".
     */
    public static Object cropSummary$lambda$0(final FrameContactCandidate frame) {
        return "Crop " + frame.candidate + ": " + CollectionUtils.joinToString(frame.edges, " and ", null, null, null, 62);
    }
    
    public static Object onStartCommand$lambda$5(final AppConfig config) {
        config.getClass();
        return Unit.INSTANCE;
    }
    
    /**
     * Forwards the holder's signaling object to RpcClient.onConnectionClosed and returns Unit so
     * the call fits the function interface.
     */
    public static Object onConnectionClosed$lambda$18$lambda$17(final ConnectionHolder connectionHolder) {
        RpcClient.onConnectionClosed(connectionHolder.signaling);
        return Unit.INSTANCE;
    }
    
    public static Object append$lambda$5(final String value) {
        value.getClass();
        return Unit.INSTANCE;
    }
    
    /**
     * Resets syncDate, syncFailedCoreVersion and syncBlockedModifiedDate to 0 on every note row,
     * because the UPDATE has no WHERE clause. Afterwards getNotesNeedingSync returns every note
     * whose restrictions do not contain "sync", since syncDate = 0 and syncBlockedModifiedDate = 0
     * both pass. A single step is enough because an UPDATE returns no rows.
     */
    public static Object clearAllSyncData$lambda$31(final SQLiteConnection driver) {
        driver.getClass();
        final SQLiteStatement statement = driver.prepare("\n        UPDATE note\n        SET syncDate = 0,\n            syncFailedCoreVersion = 0,\n            syncBlockedModifiedDate = 0\n    ");
        try {
            statement.step();
        }
        finally {
            statement.close();
        }
        return Unit.INSTANCE;
    }
    
    /**
     * Selects notes due for upload, newest first; a note must pass all three conditions. First,
     * its restrictions are NULL or do not contain the quoted word "sync". Second, it was never
     * synced (syncDate 0), its last attempt failed (syncFailedCoreVersion above 0), or it changed
     * since the last sync. Third, it is not blocked, or it was edited after the block. Example:
     * syncDate 100, modifiedDate 150, syncFailedCoreVersion 0 and syncBlockedModifiedDate 0 is
     * selected because 150 > 100. With syncBlockedModifiedDate 150 it is skipped until
     * modifiedDate passes 150. Unlike getAllNotes, this query does not exclude remote-recording
     * ids.
     */
    public static Object getNotesNeedingSync$lambda$42(final SQLiteConnection driver) {
        driver.getClass();
        final SQLiteStatement statement = driver.prepare("\n        SELECT * FROM note\n        WHERE (restrictions IS NULL OR restrictions NOT LIKE '%\"sync\"%')\n          AND (syncDate = 0 OR syncFailedCoreVersion > 0 OR modifiedDate > syncDate)\n          AND (syncBlockedModifiedDate = 0 OR modifiedDate > syncBlockedModifiedDate)\n        ORDER BY modifiedDate DESC\n    ");
        final ArrayList result;
        try {
            // Same name-based column lookup and row mapping as getAllNotes, repeated so that this
            // query returns full NoteEntity rows.
            final int noteIdIndex = ColumnIndex.indexOf(statement, "noteId");
            final int relativePathIndex = ColumnIndex.indexOf(statement, "relativePath");
            final int absolutePathIndex = ColumnIndex.indexOf(statement, "absolutePath");
            final int noteTypeIndex = ColumnIndex.indexOf(statement, "noteType");
            final int noteSourceIndex = ColumnIndex.indexOf(statement, "noteSource");
            final int titleIndex = ColumnIndex.indexOf(statement, "title");
            final int parsedTitleIndex = ColumnIndex.indexOf(statement, "parsedTitle");
            final int topicIndex = ColumnIndex.indexOf(statement, "topic");
            final int keywordsIndex = ColumnIndex.indexOf(statement, "keywords");
            final int authorIndex = ColumnIndex.indexOf(statement, "author");
            final int summaryIndex = ColumnIndex.indexOf(statement, "summary");
            final int createdDateIndex = ColumnIndex.indexOf(statement, "createdDate");
            final int modifiedDateIndex = ColumnIndex.indexOf(statement, "modifiedDate");
            final int accessDateIndex = ColumnIndex.indexOf(statement, "accessDate");
            final int syncDateIndex = ColumnIndex.indexOf(statement, "syncDate");
            final int syncFailedCoreVersionIndex = ColumnIndex.indexOf(statement, "syncFailedCoreVersion");
            final int syncBlockedModifiedDateIndex = ColumnIndex.indexOf(statement, "syncBlockedModifiedDate");
            final int processedIndex = ColumnIndex.indexOf(statement, "processed");
            final int resourceIdIndex = ColumnIndex.indexOf(statement, "resourceId");
            final int favoriteIdIndex = ColumnIndex.indexOf(statement, "favoriteId");
            final int pinnedIdIndex = ColumnIndex.indexOf(statement, "pinnedId");
            final int resourcePathIndex = ColumnIndex.indexOf(statement, "resourcePath");
            final int restrictionsIndex = ColumnIndex.indexOf(statement, "restrictions");
            final int languageIndex = ColumnIndex.indexOf(statement, "language");
            final int captureAccountIndex = ColumnIndex.indexOf(statement, "captureAccount");
            final int targetDesktopDeviceIdIndex = ColumnIndex.indexOf(statement, "targetDesktopDeviceId");
            final int targetFolderIdIndex = ColumnIndex.indexOf(statement, "targetFolderId");
            final int captureDeliveryIndex = ColumnIndex.indexOf(statement, "captureDelivery");
            final int captureUploadOriginIndex = ColumnIndex.indexOf(statement, "captureUploadOrigin");
            final int configIndex = ColumnIndex.indexOf(statement, "config");
            result = new ArrayList<>();
            while (statement.step()) {
                final String noteId = statement.getText(noteIdIndex);
                final String relativePath = statement.getText(relativePathIndex);
                final String absolutePath = statement.getText(absolutePathIndex);
                final String noteType = statement.getText(noteTypeIndex);
                final String noteSource = statement.getText(noteSourceIndex);
                final String title = statement.isNull(titleIndex) ? null : statement.getText(titleIndex);
                final String parsedTitle = statement.isNull(parsedTitleIndex) ? null : statement.getText(parsedTitleIndex);
                final String topic = statement.isNull(topicIndex) ? null : statement.getText(topicIndex);
                final String keywords = statement.isNull(keywordsIndex) ? null : statement.getText(keywordsIndex);
                final String author = statement.isNull(authorIndex) ? null : statement.getText(authorIndex);
                final String summary = statement.isNull(summaryIndex) ? null : statement.getText(summaryIndex);
                final long createdDate = statement.getLong(createdDateIndex);
                final long modifiedDate = statement.getLong(modifiedDateIndex);
                final long accessDate = statement.getLong(accessDateIndex);
                final long syncDate = statement.getLong(syncDateIndex);
                final long syncFailedCoreVersion = statement.getLong(syncFailedCoreVersionIndex);
                final long syncBlockedModifiedDate = statement.getLong(syncBlockedModifiedDateIndex);
                final boolean processed = (int) statement.getLong(processedIndex) != 0;
                final Integer resourceId;
                if (statement.isNull(resourceIdIndex)) {
                    resourceId = null;
                }
                else {
                    resourceId = (int) statement.getLong(resourceIdIndex);
                }
                final String favoriteId = statement.isNull(favoriteIdIndex) ? null : statement.getText(favoriteIdIndex);
                final String pinnedId = statement.isNull(pinnedIdIndex) ? null : statement.getText(pinnedIdIndex);
                final String resourcePath = statement.isNull(resourcePathIndex) ? null : statement.getText(resourcePathIndex);
                final List<String> restrictions = RestrictionsTypeConverter.fromString(statement.isNull(restrictionsIndex) ? null
                        : statement.getText(restrictionsIndex));
                final String language = statement.isNull(languageIndex) ? null : statement.getText(languageIndex);
                final String captureAccount = statement.isNull(captureAccountIndex) ? null : statement.getText(captureAccountIndex);
                final String targetDesktopDeviceId = statement.isNull(targetDesktopDeviceIdIndex) ? null : statement.getText(targetDesktopDeviceIdIndex);
                final String targetFolderId = statement.isNull(targetFolderIdIndex) ? null : statement.getText(targetFolderIdIndex);
                final String captureDelivery = statement.isNull(captureDeliveryIndex) ? null : statement.getText(captureDeliveryIndex);
                final String captureUploadOrigin = statement.isNull(captureUploadOriginIndex) ? null : statement.getText(captureUploadOriginIndex);
                final NoteConfig noteConfig = NoteConfig.Converter.fromJson(statement.isNull(configIndex) ? null : statement.getText(configIndex));
                result.add(
                        new NoteEntity(
                                noteId,
                                relativePath,
                                absolutePath,
                                noteType,
                                noteSource,
                                title,
                                parsedTitle,
                                topic,
                                keywords,
                                author,
                                summary,
                                createdDate,
                                modifiedDate,
                                accessDate,
                                syncDate,
                                syncFailedCoreVersion,
                                syncBlockedModifiedDate,
                                processed,
                                resourceId,
                                favoriteId,
                                pinnedId,
                                resourcePath,
                                restrictions,
                                language,
                                captureAccount,
                                targetDesktopDeviceId,
                                targetFolderId,
                                captureDelivery,
                                captureUploadOrigin,
                                noteConfig
                        )
                );
            }
        }
        finally {
            statement.close();
        }
        return result;
    }
    
    /**
     * Counts with the same remote-recording filter as getAllNotes. A COUNT query always yields one
     * row, and the 0 fallback only covers a step that returns no row; the long result is narrowed
     * to int.
     */
    public static Object getNotesCount$lambda$21(final SQLiteConnection driver) {
        driver.getClass();
        final SQLiteStatement statement = driver.prepare("SELECT COUNT(*) FROM note WHERE noteId NOT LIKE 'remote-recording:%'");
        int count;
        try {
            if (statement.step()) {
                count = (int) statement.getLong(0);
            }
            else {
                count = 0;
            }
        }
        finally {
            statement.close();
        }
        return count;
    }
    
    public static Object buildUpon$lambda$1(final UriParts uri) {
        uri.getClass();
        return uri.authority;
    }
    
    /**
     * Builds a SyncApi client whose base URL comes from the endpoint's httpBaseUrlWithSlash, using
     * the primary HTTP client. clientForUrl differs only in taking the URL as given and using the
     * secondary client.
     */
    public static Object clientForEndpoint(final ChatHubEndpoint endpoint) {
        endpoint.getClass();
        final ApiClients clients = ApiClients.INSTANCE;
        final Object create = ApiClients.createRetrofit(endpoint.httpBaseUrlWithSlash(), (OkHttpClient) ApiClients.primaryClient.getValue()).create(SyncApi.class);
        create.getClass();
        return (SyncApi) create;
    }
    
    /**
     * The URL string is passed through unchanged, so any normalization or trailing slash must
     * already be in place in the caller's value.
     */
    public static Object clientForUrl(final String url) {
        url.getClass();
        final ApiClients clients = ApiClients.INSTANCE;
        return (SyncApi) ApiClients.createRetrofit(url, (OkHttpClient) ApiClients.secondaryClient.getValue()).create(SyncApi.class);
    }
    
    /**
     * consumeEvent and removeEvent only null-check the event and return Unit; neither one changes
     * any state visible here.
     */
    public static Object consumeEvent$lambda$32(final RelayEvent event) {
        final Set pdfViewKeys = PdfView.t1;
        event.getClass();
        return Unit.INSTANCE;
    }
    
    public static Object removeEvent$lambda$33(final RelayEvent event) {
        final Set pdfViewKeys = PdfView.t1;
        event.getClass();
        return Unit.INSTANCE;
    }
    
    public static Object iterator$lambda$1(final Sequence iterable) {
        iterable.getClass();
        return iterable.iterator();
    }
    
    /**
     * Prefers the textual IP from getHostAddress and falls back to the address's toString only
     * when that returns null.
     */
    public static Object addressToIp$lambda$17(final InetAddress addr) {
        final String hostAddress = addr.getHostAddress();
        if (hostAddress == null) {
            return addr.toString();
        }
        return hostAddress;
    }
    
    /**
     * Logs a reconnect request with null-valued entries removed, keeping the caller's iteration
     * order through LinkedHashMap. For example, {reason=timeout, host=null} is logged as
     * "remote_relay_reconnect_requested {reason=timeout}". Each value is cast to String, so a
     * non-String value throws ClassCastException.
     */
    public static Object logUpdateCycleDecision$lambda$10(final Map values) {
        final LogTree log = Logger.sink;
        final AbstractMap filtered = new LinkedHashMap<>();
        for (final Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
            if ((String) entry.getValue() != null) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }
        log.i("remote_relay_reconnect_requested " + filtered);
        return Unit.INSTANCE;
    }
    
    public static Object normalizeStreamName$lambda$3(final String streamName) {
        final URI uri;
        try {
            uri = new URI(streamName);
        }
        catch (Exception ex) {
            return streamName;
        }
        final String scheme = uri.getScheme();
        String normalizedScheme = null;
        if (scheme != null) {
            normalizedScheme = scheme.toLowerCase(Locale.ROOT);
        }
        // A secure scheme on the loopback address without user info is downgraded to plain "ws://"
        if (ObjectUtils.areEqual(normalizedScheme, "wss")) {
            final String host = uri.getHost();
            if (ObjectUtils.areEqual(host, "127.0.0.1")) {
                final String userInfo = uri.getUserInfo();
                if (userInfo == null) {
                    return "ws://" + StringUtils2.drop(6, streamName);
                }
            }
        }
        return streamName;
    }
    
    /**
     * Renders an entry as "key=value"; string concatenation prints a null key or value as "null".
     */
    public static Object arr$lambda$2(final Map.Entry entry) {
        return entry.getKey() + "=" + entry.getValue();
    }
    
    /**
     * Stores the raw string under "mobile_connections_v1" and calls sync only after encode reports
     * success. It returns Unit on success and null after logging a warning on failure, so callers
     * tell the two outcomes apart by the null.
     */
    public static Object saveMobileConnections(final String raw) {
        raw.getClass();
        final ConnectionStorage storage = ConnectionStorage.INSTANCE;
        if (ConnectionStorage.store().encode("mobile_connections_v1", raw)) {
            ConnectionStorage.store().sync();
            return Unit.INSTANCE;
        }
        AppLog.warn("Unable to save mobile connection");
        return null;
    }
    
    public static Object serialize$lambda$0(final Object it) {
        return it;
    }
    
    /**
     * Returns a Boolean that is true only when the argument is null.
     */
    public static Object Cachified$lambda$1(final Object it) {
        return it == null;
    }
    
    /**
     * Deletes every row in sublinks because there is no WHERE clause; one step runs the statement.
     */
    public static Object clearDetections$lambda$27(final SQLiteConnection driver) {
        driver.getClass();
        final SQLiteStatement statement = driver.prepare("DELETE FROM sublinks");
        try {
            statement.step();
        }
        finally {
            statement.close();
        }
        return Unit.INSTANCE;
    }
}
