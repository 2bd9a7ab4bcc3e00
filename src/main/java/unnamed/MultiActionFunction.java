/*
 * Bundles thirty unrelated one-argument behaviours in one function object, chosen by the kind
 * fixed at construction: logging, running an action on the main thread, wrapping text as JSON,
 * small string formatters, and database reads and deletes on favorites, notes, collection,
 * innerlinks and a legacy import receipt. Each invoke casts its input to the type its branch
 * expects, so a mismatched kind and input fails with ClassCastException. Every database branch
 * closes its statement in finally, even when stepping throws. Any throwable leaves invoke
 * unchanged through sneakyThrow.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import ai.brironex.MainActivity;
import ai.brironex.data.db.converters.RestrictionsTypeConverter;
import ai.brironex.data.db.entity.FavoriteEntity;
import ai.brironex.data.db.entity.NoteConfig;
import ai.brironex.data.db.entity.NoteEntity;
import ai.brironex.ui.editor.NativeBridge;

import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class MultiActionFunction implements Function1 {
    /**
     * Values 0 to 28 pick a branch; any other value, negatives included, reaches the default,
     * which deletes every note row.
     */
    public final int kind;
    /**
     * The hub is not stored; this constructor only fixes kind 2, the JSON-wrapping branch.
     */
    public MultiActionFunction(ChatHub hub) { this.kind = 2; }
    public MultiActionFunction(int kind) { this.kind = kind; }
    @Override public Object invoke(Object input) {
        try {
        switch (kind) {
            case 0: { String it = (String) input; Logger2.INSTANCE.info(it); return Unit.INSTANCE; }
            // Runs inline when the caller is already on the main looper, so the action's effects
            // are visible when invoke returns; from any other thread it is posted through
            // MainThread.handler and runs later.
            case 1: { Function0 action = (Function0) input; if (Looper.myLooper() == Looper.getMainLooper()) { action.invoke(); } else { MainThread.handler.post(new ActionRunnable(0, action)); } return Unit.INSTANCE; }
            case 2: {
                String raw = (String) input; Object parsed = raw;
                // input that is not JSON is passed on as the raw string
                try { parsed = new JSONTokener(raw).nextValue(); } catch (Exception ignored) { }
                return ChatHub.successJson(parsed);
            }
            case 3: { String it = (String) input; return Unit.INSTANCE; }
            case 4: { String it = (String) input; Logger2.INSTANCE.info("Chat hub " + it); return Unit.INSTANCE; }
            case 5: { ChatHubEndpoint it = (ChatHubEndpoint) input; return it.httpBaseUrl; }
            // Deletes every collection row; a single o0 step executes the statement, and the
            // finally block closes it whether or not the step throws.
            case 6: { SQLiteConnection db0 = (SQLiteConnection) input; final SQLiteStatement _cursor6 = db0.prepare("DELETE FROM collection");
try {
  _cursor6.step();
} finally {
  _cursor6.close();
}
  return Unit.INSTANCE; }
            // Wraps the text in single quotes as given: abc becomes 'abc'.
            case 7: { String it = (String) input; return "'" + it + "'"; }
            case 8: { JsonSource it = (JsonSource) input; return new JSONObject(it.text()); }
            case 9: { CoroutineContext.Element it = (CoroutineContext.Element) input; return it instanceof CoroutineDispatcher ? (CoroutineDispatcher) it : null; }
            // Renders a pair as a line ending in CRLF: c "Accept" and A "text/html" give "Accept:
            // text/html\r\n"; either field not being a String throws ClassCastException.
            case 10: { Pair it = (Pair) input; return (String) it.getFirst() + ": " + (String) it.getSecond() + "\r\n"; }
            // Emits {"name":...,"size":...} with the file name passed through JsonEscaper.escape
            // and the size from File.length(), which reports 0 for a file that does not exist.
            case 11: { File it = (File) input; FileMeta defaults = JsonEscaper.DEFAULT; return "{\"name\":\"" + JsonEscaper.escape(it.getName()) + "\",\"size\":" + it.length() + "}"; }
            case 12: { ContentProperties it = (ContentProperties) input; return it.value; }
            // True once the referent of the weak reference has been cleared, for example after
            // garbage collection.
            case 13: { WeakHolder it = (WeakHolder) input; return it.getRegistry().get() == null; }
            // Produces key=value, where the value is the string form of what
            // WebViewFeature.isFeatureSupported returns for A.
            case 14: { Pair it = (Pair) input; return (String) it.getFirst() + "=" + androidx.webkit.WebViewFeature.isFeatureSupported((String) it.getSecond()); }
            // Masking with 0xff maps the signed byte into 0 to 255, so the result is always two
            // lowercase hex digits: byte -1 gives 255 and "ff", byte 10 gives "0a".
            case 15: return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) input).byteValue() & 0xff)}, 1));
            case 16: { SQLiteConnection db1 = (SQLiteConnection) input; final SQLiteStatement _cursor16 = db1.prepare("DELETE FROM favorites");
try {
  _cursor16.step();
} finally {
  _cursor16.close();
}
  return Unit.INSTANCE; }
            // Column indexes are resolved by name once, before the loop, so the mapping does not
            // depend on column order; rows come back newest createdAt first, and an empty table
            // yields an empty list.
            case 17: { SQLiteConnection db0 = (SQLiteConnection) input; final SQLiteStatement _cursor17 = db0.prepare("SELECT * FROM favorites ORDER BY createdAt DESC");
try {
  final int _cursorIndexOfFavoriteId = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor17, "favoriteId");
  final int _cursorIndexOfNoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor17, "noteId");
  final int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor17, "createdAt");
  final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor17, "updatedAt");
  final List<FavoriteEntity> _result = new ArrayList<FavoriteEntity>();
  while (_cursor17.step()) {
    final FavoriteEntity _item;
    final String _tmpFavoriteId;
    _tmpFavoriteId = _cursor17.getText(_cursorIndexOfFavoriteId);
    final String _tmpNoteId;
    _tmpNoteId = _cursor17.getText(_cursorIndexOfNoteId);
    final long _tmpCreatedAt;
    _tmpCreatedAt = _cursor17.getLong(_cursorIndexOfCreatedAt);
    final long _tmpUpdatedAt;
    _tmpUpdatedAt = _cursor17.getLong(_cursorIndexOfUpdatedAt);
    _item = new FavoriteEntity(_tmpFavoriteId,_tmpNoteId,_tmpCreatedAt,_tmpUpdatedAt);
    _result.add(_item);
  }
  return _result;
} finally {
  _cursor17.close();
} }
            // Only input that j11.a matches against "sandbox", after vv2.X0 and toString, is
            // replaced by the longer attribute string; everything else is returned unchanged.
            case 18: { String it = (String) input; return Intrinsics.areEqual(StringsKt.trim((CharSequence) it).toString(), "sandbox") ? "sandbox allow-scripts allow-same-origin" : it; }
            case 19: { SQLiteConnection db1 = (SQLiteConnection) input; final SQLiteStatement _cursor19 = db1.prepare("DELETE FROM innerlinks");
try {
  _cursor19.step();
} finally {
  _cursor19.close();
}
  return Unit.INSTANCE; }
            // The id is bound to parameter 1 before the first step; EXISTS yields one row holding
            // 0 or 1, read as a long, so any nonzero value gives true and a missing row gives
            // false.
            case 20: { SQLiteConnection db0 = (SQLiteConnection) input; final SQLiteStatement _cursor20 = db0.prepare("SELECT EXISTS(SELECT 1 FROM legacy_import_receipt WHERE id = ?)");
try {
  _cursor20.bindText(1, "unowned-legacy-workspace");
  final boolean _result;
  if (_cursor20.step()) {
    final int _tmp;
    _tmp = (int) (_cursor20.getLong(0));
    _result = _tmp != 0;
  } else {
    _result = false;
  }
  return _result;
} finally {
  _cursor20.close();
} }
            case 21: { String it = (String) input; return Unit.INSTANCE; }
            case 22: return NativeBridge.navigateToStart((MainActivity) input);
            case 23: return NativeBridge.prepareFromActivity((MainActivity) input);
            // The callback handed to ImageStats.process is a fresh kind-25 instance, which returns
            // null for every string.
            case 24: return ImageStats.process((String) input, null, new MultiActionFunction(25));
            case 25: { String it = (String) input; return null; }
            // Returns the registered extension without a dot, e.g. "image/png" gives "png"; an
            // unregistered type gives null.
            case 26: { String mimeType = (String) input; return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType); }
            // Picks notes whose restrictions text lacks the quoted token "sync", that were never
            // synced, recorded a failed core version or changed after the last sync, and that have
            // no block date or changed after it. Example: syncDate 100 and modifiedDate 150 is
            // pending, but with syncBlockedModifiedDate 150 it is skipped, since 150 is not
            // greater than 150; at modifiedDate 160 it returns. Results are newest modifiedDate
            // first.
            case 27: { SQLiteConnection db0 = (SQLiteConnection) input; final SQLiteStatement _cursor27 = db0.prepare("\n        SELECT * FROM note\n        WHERE (restrictions IS NULL OR restrictions NOT LIKE '%\"sync\"%')\n          AND (syncDate = 0 OR syncFailedCoreVersion > 0 OR modifiedDate > syncDate)\n          AND (syncBlockedModifiedDate = 0 OR modifiedDate > syncBlockedModifiedDate)\n        ORDER BY modifiedDate DESC\n    ");
try {
  final int _cursorIndexOfNoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "noteId");
  final int _cursorIndexOfRelativePath = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "relativePath");
  final int _cursorIndexOfAbsolutePath = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "absolutePath");
  final int _cursorIndexOfNoteType = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "noteType");
  final int _cursorIndexOfNoteSource = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "noteSource");
  final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "title");
  final int _cursorIndexOfParsedTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "parsedTitle");
  final int _cursorIndexOfTopic = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "topic");
  final int _cursorIndexOfKeywords = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "keywords");
  final int _cursorIndexOfAuthor = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "author");
  final int _cursorIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "summary");
  final int _cursorIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "createdDate");
  final int _cursorIndexOfModifiedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "modifiedDate");
  final int _cursorIndexOfAccessDate = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "accessDate");
  final int _cursorIndexOfSyncDate = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "syncDate");
  final int _cursorIndexOfSyncFailedCoreVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "syncFailedCoreVersion");
  final int _cursorIndexOfSyncBlockedModifiedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "syncBlockedModifiedDate");
  final int _cursorIndexOfProcessed = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "processed");
  final int _cursorIndexOfResourceId = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "resourceId");
  final int _cursorIndexOfFavoriteId = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "favoriteId");
  final int _cursorIndexOfPinnedId = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "pinnedId");
  final int _cursorIndexOfResourcePath = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "resourcePath");
  final int _cursorIndexOfRestrictions = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "restrictions");
  final int _cursorIndexOfLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "language");
  final int _cursorIndexOfCaptureAccount = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "captureAccount");
  final int _cursorIndexOfTargetDesktopDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "targetDesktopDeviceId");
  final int _cursorIndexOfTargetFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "targetFolderId");
  final int _cursorIndexOfCaptureDelivery = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "captureDelivery");
  final int _cursorIndexOfCaptureUploadOrigin = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "captureUploadOrigin");
  final int _cursorIndexOfConfig = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor27, "config");
  // The thirty reads below must stay in the NoteEntity constructor's parameter order; columns that
  // may be NULL are checked with isNull first, so they map to Java null rather than a default
  // value.
  final List<NoteEntity> _result = new ArrayList<NoteEntity>();
  while (_cursor27.step()) {
    final NoteEntity _item;
    final String _tmpNoteId;
    _tmpNoteId = _cursor27.getText(_cursorIndexOfNoteId);
    final String _tmpRelativePath;
    _tmpRelativePath = _cursor27.getText(_cursorIndexOfRelativePath);
    final String _tmpAbsolutePath;
    _tmpAbsolutePath = _cursor27.getText(_cursorIndexOfAbsolutePath);
    final String _tmpNoteType;
    _tmpNoteType = _cursor27.getText(_cursorIndexOfNoteType);
    final String _tmpNoteSource;
    _tmpNoteSource = _cursor27.getText(_cursorIndexOfNoteSource);
    final String _tmpTitle;
    if (_cursor27.isNull(_cursorIndexOfTitle)) {
      _tmpTitle = null;
    } else {
      _tmpTitle = _cursor27.getText(_cursorIndexOfTitle);
    }
    final String _tmpParsedTitle;
    if (_cursor27.isNull(_cursorIndexOfParsedTitle)) {
      _tmpParsedTitle = null;
    } else {
      _tmpParsedTitle = _cursor27.getText(_cursorIndexOfParsedTitle);
    }
    final String _tmpTopic;
    if (_cursor27.isNull(_cursorIndexOfTopic)) {
      _tmpTopic = null;
    } else {
      _tmpTopic = _cursor27.getText(_cursorIndexOfTopic);
    }
    final String _tmpKeywords;
    if (_cursor27.isNull(_cursorIndexOfKeywords)) {
      _tmpKeywords = null;
    } else {
      _tmpKeywords = _cursor27.getText(_cursorIndexOfKeywords);
    }
    final String _tmpAuthor;
    if (_cursor27.isNull(_cursorIndexOfAuthor)) {
      _tmpAuthor = null;
    } else {
      _tmpAuthor = _cursor27.getText(_cursorIndexOfAuthor);
    }
    final String _tmpSummary;
    if (_cursor27.isNull(_cursorIndexOfSummary)) {
      _tmpSummary = null;
    } else {
      _tmpSummary = _cursor27.getText(_cursorIndexOfSummary);
    }
    final long _tmpCreatedDate;
    _tmpCreatedDate = _cursor27.getLong(_cursorIndexOfCreatedDate);
    final long _tmpModifiedDate;
    _tmpModifiedDate = _cursor27.getLong(_cursorIndexOfModifiedDate);
    final long _tmpAccessDate;
    _tmpAccessDate = _cursor27.getLong(_cursorIndexOfAccessDate);
    final long _tmpSyncDate;
    _tmpSyncDate = _cursor27.getLong(_cursorIndexOfSyncDate);
    final long _tmpSyncFailedCoreVersion;
    _tmpSyncFailedCoreVersion = _cursor27.getLong(_cursorIndexOfSyncFailedCoreVersion);
    final long _tmpSyncBlockedModifiedDate;
    _tmpSyncBlockedModifiedDate = _cursor27.getLong(_cursorIndexOfSyncBlockedModifiedDate);
    final boolean _tmpProcessed;
    final int _tmp;
    // processed is stored as an integer and read as a long; any nonzero value means true.
    _tmp = (int) (_cursor27.getLong(_cursorIndexOfProcessed));
    _tmpProcessed = _tmp != 0;
    final Integer _tmpResourceId;
    if (_cursor27.isNull(_cursorIndexOfResourceId)) {
      _tmpResourceId = null;
    } else {
      final int _tmp_1;
      _tmp_1 = (int) (_cursor27.getLong(_cursorIndexOfResourceId));
      _tmpResourceId = _tmp_1;
    }
    final String _tmpFavoriteId;
    if (_cursor27.isNull(_cursorIndexOfFavoriteId)) {
      _tmpFavoriteId = null;
    } else {
      _tmpFavoriteId = _cursor27.getText(_cursorIndexOfFavoriteId);
    }
    final String _tmpPinnedId;
    if (_cursor27.isNull(_cursorIndexOfPinnedId)) {
      _tmpPinnedId = null;
    } else {
      _tmpPinnedId = _cursor27.getText(_cursorIndexOfPinnedId);
    }
    final String _tmpResourcePath;
    if (_cursor27.isNull(_cursorIndexOfResourcePath)) {
      _tmpResourcePath = null;
    } else {
      _tmpResourcePath = _cursor27.getText(_cursorIndexOfResourcePath);
    }
    final List<String> _tmpRestrictions;
    final String _tmp_2;
    if (_cursor27.isNull(_cursorIndexOfRestrictions)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = _cursor27.getText(_cursorIndexOfRestrictions);
    }
    // restrictions and config are stored as text and decoded by their converters, which receive
    // null when the column is NULL.
    _tmpRestrictions = RestrictionsTypeConverter.fromString(_tmp_2);
    final String _tmpLanguage;
    if (_cursor27.isNull(_cursorIndexOfLanguage)) {
      _tmpLanguage = null;
    } else {
      _tmpLanguage = _cursor27.getText(_cursorIndexOfLanguage);
    }
    final String _tmpCaptureAccount;
    if (_cursor27.isNull(_cursorIndexOfCaptureAccount)) {
      _tmpCaptureAccount = null;
    } else {
      _tmpCaptureAccount = _cursor27.getText(_cursorIndexOfCaptureAccount);
    }
    final String _tmpTargetDesktopDeviceId;
    if (_cursor27.isNull(_cursorIndexOfTargetDesktopDeviceId)) {
      _tmpTargetDesktopDeviceId = null;
    } else {
      _tmpTargetDesktopDeviceId = _cursor27.getText(_cursorIndexOfTargetDesktopDeviceId);
    }
    final String _tmpTargetFolderId;
    if (_cursor27.isNull(_cursorIndexOfTargetFolderId)) {
      _tmpTargetFolderId = null;
    } else {
      _tmpTargetFolderId = _cursor27.getText(_cursorIndexOfTargetFolderId);
    }
    final String _tmpCaptureDelivery;
    if (_cursor27.isNull(_cursorIndexOfCaptureDelivery)) {
      _tmpCaptureDelivery = null;
    } else {
      _tmpCaptureDelivery = _cursor27.getText(_cursorIndexOfCaptureDelivery);
    }
    final String _tmpCaptureUploadOrigin;
    if (_cursor27.isNull(_cursorIndexOfCaptureUploadOrigin)) {
      _tmpCaptureUploadOrigin = null;
    } else {
      _tmpCaptureUploadOrigin = _cursor27.getText(_cursorIndexOfCaptureUploadOrigin);
    }
    final NoteConfig _tmpConfig;
    final String _tmp_3;
    if (_cursor27.isNull(_cursorIndexOfConfig)) {
      _tmp_3 = null;
    } else {
      _tmp_3 = _cursor27.getText(_cursorIndexOfConfig);
    }
    _tmpConfig = NoteConfig.Converter.fromJson(_tmp_3);
    _item = new NoteEntity(_tmpNoteId,_tmpRelativePath,_tmpAbsolutePath,_tmpNoteType,_tmpNoteSource,_tmpTitle,_tmpParsedTitle,_tmpTopic,_tmpKeywords,_tmpAuthor,_tmpSummary,_tmpCreatedDate,_tmpModifiedDate,_tmpAccessDate,_tmpSyncDate,_tmpSyncFailedCoreVersion,_tmpSyncBlockedModifiedDate,_tmpProcessed,_tmpResourceId,_tmpFavoriteId,_tmpPinnedId,_tmpResourcePath,_tmpRestrictions,_tmpLanguage,_tmpCaptureAccount,_tmpTargetDesktopDeviceId,_tmpTargetFolderId,_tmpCaptureDelivery,_tmpCaptureUploadOrigin,_tmpConfig);
    _result.add(_item);
  }
  return _result;
} finally {
  _cursor27.close();
} }
            // Reads column 0 only and returns the ids in the order the query yields them, with no
            // sorting.
            case 28: { SQLiteConnection db0 = (SQLiteConnection) input; final SQLiteStatement _cursor28 = db0.prepare("SELECT noteId FROM note");
try {
  final List<String> _result = new ArrayList<String>();
  while (_cursor28.step()) {
    final String _item;
    _item = _cursor28.getText(0);
    _result.add(_item);
  }
  return _result;
} finally {
  _cursor28.close();
} }
            // Reached by every kind outside 0 to 28: deletes all rows from note and closes the
            // statement in finally.
            default: { SQLiteConnection db1 = (SQLiteConnection) input; final SQLiteStatement _cursorNote = db1.prepare("DELETE FROM note");
try {
  _cursorNote.step();
} finally {
  _cursorNote.close();
}
  return Unit.INSTANCE; }
        }
        } catch (Throwable undeclared) {
            // Rethrows the original throwable unchanged, so checked exceptions such as
            // JSONException from kind 8 reach the caller without wrapping.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The cast to T is unchecked and erased at runtime, so the throw compiles as unchecked while
     * keeping the real exception type.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
