/*
 * A one-argument function with two behaviours, chosen by the constructor used. The two-argument
 * form sets processed to 1 or 0 on the note row for the captured noteId, using the
 * SQLiteConnection it is invoked with. The three-argument form parses a JSON response string into
 * NoteItem objects. It wraps the outcome, a list or a ResultFailure, in SuccessResult and hands it
 * to the captured callback. captured holds either the noteId or the callback, so the casts in
 * invoke depend on variant matching the constructor that set it.
 */
package unnamed;
import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteProcessingCallback implements Function1 {
    public final int variant;
    public final boolean aiOnly;
    public final Object captured;

    public NoteProcessingCallback(String noteId, boolean processed) {
        this.variant = 1;
        this.aiOnly = processed;
        this.captured = noteId;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.variant) {
                case 0:
                    // In this variant the argument must be the response String.
                    parseItems((String) obj);
                    return Unit.INSTANCE;
                default:
                    int processed = this.aiOnly ? 1 : 0;
                    String noteId = (String) this.captured;
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    connection.getClass();
                    // The statement is closed in the finally block even if binding or the update
                    // throws. A noteId that matches no row updates nothing and raises no error.
                    SQLiteStatement statement = connection.prepare("UPDATE note SET processed = ? WHERE noteId = ?");
                    long value = processed;
                    try {
                        statement.bindLong(1, value);
                        statement.bindString(2, noteId);
                        statement.executeUpdateDelete();
                    } finally {
                        statement.close();
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable error) {
            // Any error, checked or not, reaches the caller unchanged.
            throw rethrow(error);
        }
    }

    public NoteProcessingCallback(Function1 callback, JsonResponses responses, boolean aiOnly) {
        this.variant = 0;
        this.captured = callback;
        this.aiOnly = aiOnly;
    }

    private void parseItems(String responseJson) {
        Object result;
        Function1 callback = (Function1) this.captured;
        boolean aiOnly = this.aiOnly;
        responseJson.getClass();
        try {
            JSONObject root = JsonResponses.parse(responseJson);
            // When aiOnly is set, a root whose "mode" is not "ai" fails with "ai_unsupported".
            // Like every parse error, this becomes a failure result rather than a thrown
            // exception.
            if (aiOnly && !DirectoryChecker.areEqual(root.optString("mode"), "ai")) {
                throw new IllegalStateException("ai_unsupported");
            }
            // A missing "items" array or a missing "item_id" throws JSONException, which is caught
            // below.
            JSONArray items = root.getJSONArray("items");
            IntSpan indices = Ranges.until(0, items.length());
            ArrayList notes = new ArrayList(CollectionUtils.collectionSizeOrDefault(indices));
            result = notes;
            Iterator it = indices.iterator();
            while (((IntSpanIterator) it).hasNext) {
                JSONObject item = items.getJSONObject(((IntSpanIterator) it).nextInt());
                String itemId = item.getString("item_id");
                Objects.requireNonNull(itemId);
                // optString gives "" for a missing field, so only item_id is required.
                String title = item.optString("title");
                Objects.requireNonNull(title);
                // note_type falls back to "type", and to "" when both are missing.
                String noteType = item.optString("note_type", item.optString("type"));
                Objects.requireNonNull(noteType);
                String snippet = item.optString("snippet");
                Objects.requireNonNull(snippet);
                String noteSource = item.optString("note_source");
                Objects.requireNonNull(noteSource);
                notes.add(new NoteItem(itemId, title, noteType, snippet, noteSource));
            }
        } catch (Throwable error) {
            // On failure the partly built list is discarded, and the callback gets only the error.
            result = new ResultFailure(error);
        }
        // Called once per parse, outside the try block, so an exception thrown by the callback
        // itself propagates to the caller.
        callback.invoke(new SuccessResult(result));
    }

    // passes checked exceptions through without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
