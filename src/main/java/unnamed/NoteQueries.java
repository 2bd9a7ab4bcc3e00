/*
 * Packs many unrelated one-argument functions into one Function1 class, with lambdaId picking
 * which body invoke runs. Several bodies run SQL on a SQLiteConnection: clearing tables, listing
 * note ids, loading note rows into NoteEntity objects and resetting sync state. Others format
 * strings for query parameters or JSON, build a Retrofit SyncApi client, or adapt sequences and
 * statements. Calls share no state beyond the fixed lambdaId, so an instance can be reused for the
 * body it was built for. The argument must have the type the chosen case casts to.
 */
package unnamed;
import okhttp3.OkHttpClient;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import kotlin.Pair;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;
import retrofit2.converter.moshi.MoshiConverterFactory;

import ai.brironex.data.db.converters.RestrictionsTypeConverter;
import ai.brironex.data.db.entity.NoteEntity;
import ai.brironex.data.remote.api.SyncApi;

import com.squareup.moshi.Moshi;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

public final class NoteQueries implements Function1 {
    // Selects which of the merged function bodies invoke runs.
    public final int lambdaId;

    /**
     * Ignores the client argument and fixes lambdaId at 0, so such an instance always formats a
     * Pair as a query parameter.
     */
    public NoteQueries(ChatHubClient chatHubClient) {
        this.lambdaId = 0;
    }

    @Override // unnamed.Function1
    public final Object invoke(Object obj) {
        // Each case casts obj to its own expected type, so a mismatched argument fails with
        // ClassCastException before any work is done.
        switch (this.lambdaId) {
            case 0:
                Pair p2 = (Pair) obj;
                // Only the value goes through ChatHubClient.urlEncode, so the key must already be
                // safe for a URL. A Pair of q and a value is joined as q=<encoded value>.
                return p2.getFirst() + "=" + ChatHubClient.urlEncode((String) p2.getSecond());
            case 1:
                // Cases 1, 5 and 6 ignore their argument and return Unit.
                return Unit.INSTANCE;
            case 2:
                // Cases that take a SQLiteConnection run on whatever connection the caller
                // supplies. Opening that connection, and any transaction around the call, happen
                // outside this class.
                SQLiteConnection database = (SQLiteConnection) obj;
                String i = "DELETE FROM collection";
                // A single step is enough for a DELETE, since it returns no rows. The finally
                // block closes the statement even when step throws.
                SQLiteStatement _stmt = database.prepare(i);
                try {
                    _stmt.step();
                    return Unit.INSTANCE;
                } finally {
                    _stmt.close();
                }
            case 3:
                File it = (File) obj;
                DateFormatHolder dateFormatHolder = FeedbackExporter.fileNameFormat;
                // Only the name is escaped. The size comes from File.length, which is 0 for a
                // missing file, so a 12-byte file a.txt yields {"name":"a.txt","size":12}.
                return "{\"name\":\"" + FeedbackExporter.escapeJson(it.getName()) + "\",\"size\":" + it.length() + '}';
            case 4:
                SQLiteConnection database2 = (SQLiteConnection) obj;
                // Same single-step delete pattern as case 2, for the favorites table.
                String i2 = "DELETE FROM favorites";
                SQLiteStatement _stmt2 = database2.prepare(i2);
                try {
                    _stmt2.step();
                    return Unit.INSTANCE;
                } finally {
                    _stmt2.close();
                }
            case 5:
                return Unit.INSTANCE;
            case 6:
                return Unit.INSTANCE;
            case 7:
                SQLiteConnection database3 = (SQLiteConnection) obj;
                // Same pattern, clearing the innerlinks table.
                String i3 = "DELETE FROM innerlinks";
                SQLiteStatement _stmt3 = database3.prepare(i3);
                try {
                    _stmt3.step();
                    return Unit.INSTANCE;
                } finally {
                    _stmt3.close();
                }
            case 8:
                SQLiteConnection database4 = (SQLiteConnection) obj;
                // Selects notes due for sync. The restrictions text must not contain the quoted
                // word "sync". The note must be never synced (syncDate 0), marked failed, or
                // modified since its last sync. Any block mark must be 0 or older than the latest
                // change. With syncDate 100, modifiedDate 150 and syncBlockedModifiedDate 150, the
                // row is left out because 150 > 150 is false. A later edit to 160 brings it back.
                String i4 = "\n        SELECT * FROM note\n        WHERE (restrictions IS NULL OR restrictions NOT LIKE '%\"sync\"%')\n          AND (syncDate = 0 OR syncFailedCoreVersion > 0 OR modifiedDate > syncDate)\n          AND (syncBlockedModifiedDate = 0 OR modifiedDate > syncBlockedModifiedDate)\n        ORDER BY modifiedDate DESC\n    ";
                SQLiteStatement _stmt4 = database4.prepare(i4);
                try {
                    // Columns are located by name, so the order in which SELECT * returns them
                    // does not matter. A missing column throws rather than reading the wrong
                    // field.
                    int i_noteid2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "noteId");
                    int i_relativepath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "relativePath");
                    int i_absolutepath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "absolutePath");
                    int i_notetype2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "noteType");
                    int i_notesource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "noteSource");
                    int i_title = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "title");
                    int i_parsedtitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "parsedTitle");
                    int i_topic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "topic");
                    int i_keywords = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "keywords");
                    int i_author = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "author");
                    int i_summary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "summary");
                    int i_createddate2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "createdDate");
                    int i_modifieddate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "modifiedDate");
                    int i_accessdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "accessDate");
                    int i_syncdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "syncDate");
                    int i_syncfailedcoreversion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "syncFailedCoreVersion");
                    int i_syncblockedmodifieddate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "syncBlockedModifiedDate");
                    int i_processed2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "processed");
                    int i_resourceid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "resourceId");
                    int i_favoriteid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "favoriteId");
                    int i_pinnedid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "pinnedId");
                    int i_resourcepath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "resourcePath");
                    int i_restrictions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt4, "restrictions");
                    ArrayList<NoteEntity> entities = new ArrayList<>();
                    // Each step moves to the next row and the loop ends when no rows remain, so an
                    // empty result gives an empty list.
                    while (_stmt4.step()) {
                        // The first five text columns are read with no null check, while the
                        // optional columns below map SQL NULL to Java null.
                        String noteId = _stmt4.getText(i_noteid2);
                        String relativePath = _stmt4.getText(i_relativepath);
                        String absolutePath = _stmt4.getText(i_absolutepath);
                        String noteType = _stmt4.getText(i_notetype2);
                        String noteSource = _stmt4.getText(i_notesource);
                        String title = _stmt4.isNull(i_title) ? null : _stmt4.getText(i_title);
                        String parsedTitle = _stmt4.isNull(i_parsedtitle) ? null : _stmt4.getText(i_parsedtitle);
                        String topic = _stmt4.isNull(i_topic) ? null : _stmt4.getText(i_topic);
                        String keywords = _stmt4.isNull(i_keywords) ? null : _stmt4.getText(i_keywords);
                        String author = _stmt4.isNull(i_author) ? null : _stmt4.getText(i_author);
                        String summary = _stmt4.isNull(i_summary) ? null : _stmt4.getText(i_summary);
                        long createdDate = _stmt4.getLong(i_createddate2);
                        long modifiedDate = _stmt4.getLong(i_modifieddate);
                        long accessDate = _stmt4.getLong(i_accessdate);
                        long syncDate = _stmt4.getLong(i_syncdate);
                        long syncFailedCoreVersion = _stmt4.getLong(i_syncfailedcoreversion);
                        long syncBlockedModifiedDate = _stmt4.getLong(i_syncblockedmodifieddate);
                        // processed is stored as an integer, and any non-zero value means true.
                        boolean processed = ((int) _stmt4.getLong(i_processed2)) != 0;
                        // resourceId is read as a 64-bit value and narrowed to int.
                        Integer resourceId = _stmt4.isNull(i_resourceid) ? null : Integer.valueOf((int) _stmt4.getLong(i_resourceid));
                        String favoriteId = _stmt4.isNull(i_favoriteid) ? null : _stmt4.getText(i_favoriteid);
                        String pinnedId = _stmt4.isNull(i_pinnedid) ? null : _stmt4.getText(i_pinnedid);
                        String resourcePath = _stmt4.isNull(i_resourcepath) ? null : _stmt4.getText(i_resourcepath);
                        String tmpRestrictions = _stmt4.isNull(i_restrictions) ? null : _stmt4.getText(i_restrictions);
                        // The restrictions text, or null when the column is NULL, is turned into
                        // its typed form by RestrictionsTypeConverter before the entity is built.
                        entities.add(new NoteEntity(noteId, relativePath, absolutePath, noteType, noteSource, title, parsedTitle, topic, keywords, author, summary, createdDate, modifiedDate, accessDate, syncDate, syncFailedCoreVersion, syncBlockedModifiedDate, processed, resourceId, favoriteId, pinnedId, resourcePath, RestrictionsTypeConverter.fromString(tmpRestrictions)));
                    }
                    // The list keeps the query's newest-modified-first order.
                    return entities;
                } finally {
                    // The statement is closed on the normal return and on any exception thrown
                    // while mapping rows.
                    _stmt4.close();
                }
            case 9:
                SQLiteConnection database5 = (SQLiteConnection) obj;
                String i5 = "SELECT noteId FROM note";
                SQLiteStatement _stmt5 = database5.prepare(i5);
                try {
                    ArrayList<String> noteIds = new ArrayList<>();
                    while (_stmt5.step()) {
                        // Index 0 is safe because the query selects only noteId.
                        noteIds.add(_stmt5.getText(0));
                    }
                    return noteIds;
                } finally {
                    _stmt5.close();
                }
            case 10:
                SQLiteConnection database6 = (SQLiteConnection) obj;
                // Same single-step delete, applied to every row of the note table.
                String i6 = "DELETE FROM note";
                SQLiteStatement _stmt6 = database6.prepare(i6);
                try {
                    _stmt6.step();
                    return Unit.INSTANCE;
                } finally {
                    _stmt6.close();
                }
            case 11:
                SQLiteConnection database7 = (SQLiteConnection) obj;
                // Lists every note except those whose id starts with remote-recording:, newest
                // modification first. An id such as remote-recording:7 is skipped, and any other
                // id is kept.
                String i7 = "SELECT * FROM note WHERE noteId NOT LIKE 'remote-recording:%' ORDER BY modifiedDate DESC";
                SQLiteStatement _stmt7 = database7.prepare(i7);
                try {
                    // Column lookup and row mapping match case 8; only the filter differs.
                    int i_noteid3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "noteId");
                    int i_relativepath2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "relativePath");
                    int i_absolutepath2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "absolutePath");
                    int i_notetype3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "noteType");
                    int i_notesource2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "noteSource");
                    int i_title2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "title");
                    int i_parsedtitle2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "parsedTitle");
                    int i_topic2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "topic");
                    int i_keywords2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "keywords");
                    int i_author2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "author");
                    int i_summary2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "summary");
                    int i_createddate3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "createdDate");
                    int i_modifieddate2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "modifiedDate");
                    int i_accessdate2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "accessDate");
                    int i_syncdate2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "syncDate");
                    int i_syncfailedcoreversion2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "syncFailedCoreVersion");
                    int i_syncblockedmodifieddate2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "syncBlockedModifiedDate");
                    int i_processed3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "processed");
                    int i_resourceid2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "resourceId");
                    int i_favoriteid2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "favoriteId");
                    int i_pinnedid2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "pinnedId");
                    int i_resourcepath2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "resourcePath");
                    int i_restrictions2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt7, "restrictions");
                    ArrayList<NoteEntity> entities2 = new ArrayList<>();
                    // Rows are mapped exactly as in case 8, with the same null handling and
                    // restrictions conversion.
                    while (_stmt7.step()) {
                        String noteId2 = _stmt7.getText(i_noteid3);
                        String relativePath2 = _stmt7.getText(i_relativepath2);
                        String absolutePath2 = _stmt7.getText(i_absolutepath2);
                        String noteType2 = _stmt7.getText(i_notetype3);
                        String noteSource2 = _stmt7.getText(i_notesource2);
                        String title2 = _stmt7.isNull(i_title2) ? null : _stmt7.getText(i_title2);
                        String parsedTitle2 = _stmt7.isNull(i_parsedtitle2) ? null : _stmt7.getText(i_parsedtitle2);
                        String topic2 = _stmt7.isNull(i_topic2) ? null : _stmt7.getText(i_topic2);
                        String keywords2 = _stmt7.isNull(i_keywords2) ? null : _stmt7.getText(i_keywords2);
                        String author2 = _stmt7.isNull(i_author2) ? null : _stmt7.getText(i_author2);
                        String summary2 = _stmt7.isNull(i_summary2) ? null : _stmt7.getText(i_summary2);
                        long createdDate2 = _stmt7.getLong(i_createddate3);
                        long modifiedDate2 = _stmt7.getLong(i_modifieddate2);
                        long accessDate2 = _stmt7.getLong(i_accessdate2);
                        long syncDate2 = _stmt7.getLong(i_syncdate2);
                        long syncFailedCoreVersion2 = _stmt7.getLong(i_syncfailedcoreversion2);
                        long syncBlockedModifiedDate2 = _stmt7.getLong(i_syncblockedmodifieddate2);
                        boolean processed2 = ((int) _stmt7.getLong(i_processed3)) != 0;
                        Integer resourceId2 = _stmt7.isNull(i_resourceid2) ? null : Integer.valueOf((int) _stmt7.getLong(i_resourceid2));
                        String favoriteId2 = _stmt7.isNull(i_favoriteid2) ? null : _stmt7.getText(i_favoriteid2);
                        String pinnedId2 = _stmt7.isNull(i_pinnedid2) ? null : _stmt7.getText(i_pinnedid2);
                        String resourcePath2 = _stmt7.isNull(i_resourcepath2) ? null : _stmt7.getText(i_resourcepath2);
                        String tmpRestrictions2 = _stmt7.isNull(i_restrictions2) ? null : _stmt7.getText(i_restrictions2);
                        entities2.add(new NoteEntity(noteId2, relativePath2, absolutePath2, noteType2, noteSource2, title2, parsedTitle2, topic2, keywords2, author2, summary2, createdDate2, modifiedDate2, accessDate2, syncDate2, syncFailedCoreVersion2, syncBlockedModifiedDate2, processed2, resourceId2, favoriteId2, pinnedId2, resourcePath2, RestrictionsTypeConverter.fromString(tmpRestrictions2)));
                    }
                    return entities2;
                } finally {
                    _stmt7.close();
                }
            case 12:
                SQLiteConnection database8 = (SQLiteConnection) obj;
                // Clears all three sync markers on every note. Afterwards each note passes both
                // sync conditions of cases 8 and 13, and only the restrictions filter still
                // decides whether it is picked.
                String i8 = "\n        UPDATE note\n        SET syncDate = 0,\n            syncFailedCoreVersion = 0,\n            syncBlockedModifiedDate = 0\n    ";
                SQLiteStatement _stmt8 = database8.prepare(i8);
                try {
                    _stmt8.step();
                    return Unit.INSTANCE;
                } finally {
                    _stmt8.close();
                }
            case 13:
                SQLiteConnection database9 = (SQLiteConnection) obj;
                // Same query and row mapping as case 8, so ids 8 and 13 return the same notes for
                // the same database state.
                String i9 = "\n        SELECT * FROM note\n        WHERE (restrictions IS NULL OR restrictions NOT LIKE '%\"sync\"%')\n          AND (syncDate = 0 OR syncFailedCoreVersion > 0 OR modifiedDate > syncDate)\n          AND (syncBlockedModifiedDate = 0 OR modifiedDate > syncBlockedModifiedDate)\n        ORDER BY modifiedDate DESC\n    ";
                SQLiteStatement _stmt9 = database9.prepare(i9);
                try {
                    int i_noteid4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "noteId");
                    int i_relativepath3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "relativePath");
                    int i_absolutepath3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "absolutePath");
                    int i_notetype4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "noteType");
                    int i_notesource3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "noteSource");
                    int i_title3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "title");
                    int i_parsedtitle3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "parsedTitle");
                    int i_topic3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "topic");
                    int i_keywords3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "keywords");
                    int i_author3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "author");
                    int i_summary3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "summary");
                    int i_createddate4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "createdDate");
                    int i_modifieddate3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "modifiedDate");
                    int i_accessdate3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "accessDate");
                    int i_syncdate3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "syncDate");
                    int i_syncfailedcoreversion3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "syncFailedCoreVersion");
                    int i_syncblockedmodifieddate3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "syncBlockedModifiedDate");
                    int i_processed4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "processed");
                    int i_resourceid3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "resourceId");
                    int i_favoriteid3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "favoriteId");
                    int i_pinnedid3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "pinnedId");
                    int i_resourcepath3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "resourcePath");
                    int i_restrictions3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt9, "restrictions");
                    ArrayList<NoteEntity> entities3 = new ArrayList<>();
                    // The loop, null handling and conversion below are identical to case 8's.
                    while (_stmt9.step()) {
                        String noteId3 = _stmt9.getText(i_noteid4);
                        String relativePath3 = _stmt9.getText(i_relativepath3);
                        String absolutePath3 = _stmt9.getText(i_absolutepath3);
                        String noteType3 = _stmt9.getText(i_notetype4);
                        String noteSource3 = _stmt9.getText(i_notesource3);
                        String title3 = _stmt9.isNull(i_title3) ? null : _stmt9.getText(i_title3);
                        String parsedTitle3 = _stmt9.isNull(i_parsedtitle3) ? null : _stmt9.getText(i_parsedtitle3);
                        String topic3 = _stmt9.isNull(i_topic3) ? null : _stmt9.getText(i_topic3);
                        String keywords3 = _stmt9.isNull(i_keywords3) ? null : _stmt9.getText(i_keywords3);
                        String author3 = _stmt9.isNull(i_author3) ? null : _stmt9.getText(i_author3);
                        String summary3 = _stmt9.isNull(i_summary3) ? null : _stmt9.getText(i_summary3);
                        long createdDate3 = _stmt9.getLong(i_createddate4);
                        long modifiedDate3 = _stmt9.getLong(i_modifieddate3);
                        long accessDate3 = _stmt9.getLong(i_accessdate3);
                        long syncDate3 = _stmt9.getLong(i_syncdate3);
                        long syncFailedCoreVersion3 = _stmt9.getLong(i_syncfailedcoreversion3);
                        long syncBlockedModifiedDate3 = _stmt9.getLong(i_syncblockedmodifieddate3);
                        boolean processed3 = ((int) _stmt9.getLong(i_processed4)) != 0;
                        Integer resourceId3 = _stmt9.isNull(i_resourceid3) ? null : Integer.valueOf((int) _stmt9.getLong(i_resourceid3));
                        String favoriteId3 = _stmt9.isNull(i_favoriteid3) ? null : _stmt9.getText(i_favoriteid3);
                        String pinnedId3 = _stmt9.isNull(i_pinnedid3) ? null : _stmt9.getText(i_pinnedid3);
                        String resourcePath3 = _stmt9.isNull(i_resourcepath3) ? null : _stmt9.getText(i_resourcepath3);
                        String tmpRestrictions3 = _stmt9.isNull(i_restrictions3) ? null : _stmt9.getText(i_restrictions3);
                        entities3.add(new NoteEntity(noteId3, relativePath3, absolutePath3, noteType3, noteSource3, title3, parsedTitle3, topic3, keywords3, author3, summary3, createdDate3, modifiedDate3, accessDate3, syncDate3, syncFailedCoreVersion3, syncBlockedModifiedDate3, processed3, resourceId3, favoriteId3, pinnedId3, resourcePath3, RestrictionsTypeConverter.fromString(tmpRestrictions3)));
                    }
                    return entities3;
                } finally {
                    _stmt9.close();
                }
            case 14:
                // Ignores its argument and returns the NullValue singleton.
                return NullValue.INSTANCE;
            case 15:
                ApiConfig config = (ApiConfig) obj;
                SyncEndpointResolver syncEndpointResolver = SyncEndpointResolver.instance;
                String baseUrl = config.baseUrl;
                // Retrofit rejects a base URL that does not end in a slash, so one is added. A
                // path ending in api becomes api/, and one already ending in a slash is left
                // alone.
                if (!StringsKt.endsWith(baseUrl, "/", false)) {
                    baseUrl = baseUrl + '/';
                }
                retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
                builder.baseUrl(baseUrl);
                // The HTTP client comes from the lazily held loginApi value. requireNonNull turns
                // a missing client into a NullPointerException with the message client == null
                // before Retrofit sees it.
                OkHttpClient client = (OkHttpClient) SyncEndpointResolver.loginApi.getValue();
                Objects.requireNonNull(client, "client == null");
                builder.client(client);
                Moshi moshi = SyncEndpointResolver.getMoshi();
                // Moshi converts request and response bodies to and from JSON.
                builder.addConverterFactory(new MoshiConverterFactory(moshi));
                // Each call builds a fresh Retrofit instance and SyncApi proxy; nothing is cached
                // here.
                Object create = builder.build().create(SyncApi.class);
                return (SyncApi) create;
            case 17:
                Map.Entry entry = (Map.Entry) obj;
                // Unlike case 0, neither the key nor the value is encoded, so an entry of a and 1
                // gives a=1.
                return entry.getKey() + "=" + entry.getValue();
            case 18:
                Sequence sequence = (Sequence) obj;
                // Adapts a Sequence to its iterator.
                return sequence.iterator();
            case 19:
                return obj;
            case 20:
                // Returns a boxed Boolean that is true only for a null argument.
                return obj == null;
            case 21:
                SQLiteConnection database10 = (SQLiteConnection) obj;
                // Same single-step delete, for the sublinks table.
                String i10 = "DELETE FROM sublinks";
                SQLiteStatement _stmt10 = database10.prepare(i10);
                try {
                    _stmt10.step();
                    return Unit.INSTANCE;
                } finally {
                    _stmt10.close();
                }
            case 22:
                // Steps the statement once and returns, boxed as a Boolean, whether a row is now
                // available. The caller still owns and closes the statement.
                return ((SQLiteStatement) obj).step();
            default:
                // Any other lambdaId lands here. It reads column 0 of each remaining row as an int
                // and returns the ids as an immutable list. The statement is not closed here, so
                // closing it stays with the caller.
                SQLiteStatement statement = (SQLiteStatement) obj;
                IntCollector ids = new IntCollector();
                while (statement.step()) {
                    // The long in column 0 is narrowed to int, so values outside the int range
                    // lose their upper bits.
                    ids.add((int) statement.getLong(0));
                }
                return ObjectUtils2.toImmutableList(ids);
        }
    }

    /**
     * The id picks the case that invoke runs; an id without its own case runs the default branch.
     */
    public NoteQueries(int lambdaId) {
        this.lambdaId = lambdaId;
    }
}
