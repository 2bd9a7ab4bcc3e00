/*
 * Runs one fixed operation chosen by kind, parameterized by the single string argument, so an
 * instance can be handed around as a one-argument function. For every kind except 13, invoke
 * receives a SQLiteConnection, prepares one statement, binds argument to its only placeholder,
 * steps it and closes it in a finally block. The statements read or change the collection,
 * favorites, innerlinks, note and sublinks tables and return lists, counts, entities, changed-row
 * counts or Unit. Kind 13 instead joins argument with a string input. Any failure leaves invoke as
 * the same throwable.
 */
package unnamed;
import kotlin.jvm.functions.Function1;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

import ai.brironex.data.db.converters.RestrictionsTypeConverter;
import ai.brironex.data.db.entity.FavoriteEntity;
import ai.brironex.data.db.entity.NoteEntity;

import java.util.ArrayList;
import java.util.List;

public final class QueryFunction implements Function1 {

    /**
     * Selects the operation: 0 to 13 pick a matching case, and every other value, such as 14 or
     * -1, runs the sublinks count.
     */
    public final int kind;

    /**
     * Bound to the one placeholder of each statement, or joined with the input string for kind 13.
     */
    public final String argument;

    /**
     * The argument string comes first and the kind second, the reverse of the field order.
     */
    public QueryFunction(String str, int i) {
        this.kind = i;
        this.argument = str;
    }

    @Override
    public final Object invoke(Object obj) {
        // Catching Throwable lets checked exceptions from the database calls leave through invoke,
        // which declares none.
        try {
            int i = this.kind;
            // Returned by the update and delete kinds that report no count.
            Unit unit = Unit.INSTANCE;
            switch (i) {
                case 0: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    // One row per collection entry holding the note, newest createdDate first.
                    SQLiteStatement statement = connection.prepare("SELECT collectionId FROM collection WHERE noteId = ? ORDER BY createdDate DESC");
                    try {
                        // SQLite numbers placeholders from 1, so index 1 is the query's only
                        // parameter.
                        statement.bindText(1, this.argument);
                        List<String> arrayList = new ArrayList<>();
                        // step returns false once rows run out, so a note in no collection yields
                        // an empty list rather than null.
                        while (statement.step()) {
                            arrayList.add(statement.getText(0));
                        }
                        return arrayList;
                    } finally {
                        // Closing in finally releases the statement even when binding or reading
                        // throws.
                        statement.close();
                    }
                }
                case 1: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    SQLiteStatement statement = connection.prepare("SELECT COUNT(*) FROM collection WHERE collectionId = ?");
                    try {
                        statement.bindText(1, this.argument);
                        // COUNT(*) always produces one row; the 0 branch is only a fallback, and
                        // the long result is narrowed to int.
                        return Integer.valueOf(statement.step() ? (int) statement.getLong(0) : 0);
                    } finally {
                        statement.close();
                    }
                }
                case 2: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    SQLiteStatement statement = connection.prepare("DELETE FROM collection WHERE noteId = ?");
                    try {
                        statement.bindText(1, this.argument);
                        statement.step();
                        // Returns the changed-row count the connection reports right after the
                        // delete, e.g. 3 when the note sat in three collection rows.
                        return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(connection));
                    } finally {
                        statement.close();
                    }
                }
                case 3: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    // Removes every row of one collection, whichever notes they reference, and
                    // returns the changed-row count in the same way.
                    SQLiteStatement statement = connection.prepare("DELETE FROM collection WHERE collectionId = ?");
                    try {
                        statement.bindText(1, this.argument);
                        statement.step();
                        return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(connection));
                    } finally {
                        statement.close();
                    }
                }
                case 4: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    SQLiteStatement statement = connection.prepare("SELECT * FROM favorites WHERE noteId = ? LIMIT 1");
                    try {
                        statement.bindText(1, this.argument);
                        // Column indices are resolved by name before stepping, so the column order
                        // of SELECT * does not matter; a missing column throws before any row is
                        // read.
                        int i2 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "favoriteId");
                        int i3 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "noteId");
                        int i4 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "createdAt");
                        int i5 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "updatedAt");
                        FavoriteEntity favoriteEntity = null;
                        // LIMIT 1 gives at most one row; when the note has no favorite the result
                        // is null.
                        if (statement.step()) {
                            favoriteEntity = new FavoriteEntity(statement.getText(i2), statement.getText(i3), statement.getLong(i4), statement.getLong(i5));
                        }
                        return favoriteEntity;
                    } finally {
                        statement.close();
                    }
                }
                case 5: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    SQLiteStatement statement = connection.prepare("DELETE FROM favorites WHERE noteId = ?");
                    try {
                        statement.bindText(1, this.argument);
                        statement.step();
                        // Returns the count of favorite rows removed, 0 when the note had none.
                        return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(connection));
                    } finally {
                        statement.close();
                    }
                }
                case 6: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    // Lists the notes holding a link with the given linkId, newest createdDate
                    // first.
                    SQLiteStatement statement = connection.prepare("SELECT noteId FROM innerlinks WHERE linkId = ? ORDER BY createdDate DESC");
                    try {
                        statement.bindText(1, this.argument);
                        List<String> arrayList2 = new ArrayList<>();
                        while (statement.step()) {
                            arrayList2.add(statement.getText(0));
                        }
                        return arrayList2;
                    } finally {
                        statement.close();
                    }
                }
                case 7: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    // Clears the note's favorite reference; unlike the favorites delete it returns
                    // Unit, not a count.
                    SQLiteStatement statement = connection.prepare("UPDATE note SET favoriteId = NULL WHERE noteId = ?");
                    try {
                        statement.bindText(1, this.argument);
                        statement.step();
                        return unit;
                    } finally {
                        statement.close();
                    }
                }
                case 8: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    // Prefix match: argument Meet matches titles that start with Meet; a % or _
                    // inside argument still acts as a wildcard because nothing escapes it, and
                    // SQLite compares ASCII letters case-insensitively by default.
                    SQLiteStatement statement = connection.prepare("SELECT title FROM note WHERE title LIKE ? || '%'");
                    try {
                        statement.bindText(1, this.argument);
                        List<String> arrayList3 = new ArrayList<>();
                        while (statement.step()) {
                            arrayList3.add(statement.getText(0));
                        }
                        return arrayList3;
                    } finally {
                        statement.close();
                    }
                }
                case 9: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    // Deletes the note row only and returns Unit; rows in other tables that
                    // reference the note are handled by the other kinds.
                    SQLiteStatement statement = connection.prepare("DELETE FROM note WHERE noteId = ?");
                    try {
                        statement.bindText(1, this.argument);
                        statement.step();
                        return unit;
                    } finally {
                        statement.close();
                    }
                }
                case 10: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    // Resets both sync-blocking columns of one note to 0; the newlines and
                    // indentation in the text are ignored by SQLite.
                    SQLiteStatement statement = connection.prepare("\n        UPDATE note\n        SET syncFailedCoreVersion = 0,\n            syncBlockedModifiedDate = 0\n        WHERE noteId = ?\n    ");
                    try {
                        statement.bindText(1, this.argument);
                        statement.step();
                        return unit;
                    } finally {
                        statement.close();
                    }
                }
                case 11: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    SQLiteStatement statement = connection.prepare("SELECT * FROM note WHERE noteId = ?");
                    try {
                        statement.bindText(1, this.argument);
                        // Looks up all 23 columns the NoteEntity constructor needs before the
                        // first step.
                        int i6 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "noteId");
                        int i7 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "relativePath");
                        int i8 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "absolutePath");
                        int i9 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "noteType");
                        int i10 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "noteSource");
                        int i11 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title");
                        int i12 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "parsedTitle");
                        int i13 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "topic");
                        int i14 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keywords");
                        int i15 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "author");
                        int i16 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "summary");
                        int i17 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "createdDate");
                        int i18 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "modifiedDate");
                        int i19 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "accessDate");
                        int i20 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "syncDate");
                        int i21 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "syncFailedCoreVersion");
                        int i22 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "syncBlockedModifiedDate");
                        int i23 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "processed");
                        int i24 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "resourceId");
                        int i25 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "favoriteId");
                        int i26 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "pinnedId");
                        int i27 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "resourcePath");
                        int i28 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "restrictions");
                        NoteEntity noteEntity = null;
                        if (statement.step()) {
                            // The first five columns are read as non-null text; the other text
                            // columns and resourceId become null when the column is NULL;
                            // processed is true for any nonzero value; restrictions text, possibly
                            // null, goes through RestrictionsTypeConverter.
                            noteEntity = new NoteEntity(statement.getText(i6), statement.getText(i7), statement.getText(i8), statement.getText(i9), statement.getText(i10), statement.isNull(i11) ? null : statement.getText(i11), statement.isNull(i12) ? null : statement.getText(i12), statement.isNull(i13) ? null : statement.getText(i13), statement.isNull(i14) ? null : statement.getText(i14), statement.isNull(i15) ? null : statement.getText(i15), statement.isNull(i16) ? null : statement.getText(i16), statement.getLong(i17), statement.getLong(i18), statement.getLong(i19), statement.getLong(i20), statement.getLong(i21), statement.getLong(i22), (int) statement.getLong(i23) != 0, statement.isNull(i24) ? null : Integer.valueOf((int) statement.getLong(i24)), statement.isNull(i25) ? null : statement.getText(i25), statement.isNull(i26) ? null : statement.getText(i26), statement.isNull(i27) ? null : statement.getText(i27), RestrictionsTypeConverter.fromString(statement.isNull(i28) ? null : statement.getText(i28)));
                        }
                        return noteEntity;
                    } finally {
                        statement.close();
                    }
                }
                case 12: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    // argument is the whole LIKE pattern, so callers add their own wildcards:
                    // %plan% matches any title containing plan. Notes whose id starts with
                    // remote-recording: are left out, and the newest modifiedDate comes first.
                    SQLiteStatement statement = connection.prepare("SELECT * FROM note WHERE noteId NOT LIKE 'remote-recording:%' AND title LIKE ? ORDER BY modifiedDate DESC");
                    try {
                        statement.bindText(1, this.argument);
                        int i29 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "noteId");
                        int i30 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "relativePath");
                        int i31 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "absolutePath");
                        int i32 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "noteType");
                        int i33 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "noteSource");
                        int i34 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title");
                        int i35 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "parsedTitle");
                        int i36 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "topic");
                        int i37 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keywords");
                        int i38 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "author");
                        int i39 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "summary");
                        int i40 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "createdDate");
                        int i41 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "modifiedDate");
                        int i42 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "accessDate");
                        int i43 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "syncDate");
                        int i44 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "syncFailedCoreVersion");
                        int i45 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "syncBlockedModifiedDate");
                        int i46 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "processed");
                        int i47 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "resourceId");
                        int i48 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "favoriteId");
                        int i49 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "pinnedId");
                        int i50 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "resourcePath");
                        int i51 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "restrictions");
                        List<NoteEntity> arrayList4 = new ArrayList<>();
                        // Each row is mapped exactly as in kind 11; no match gives an empty list.
                        while (statement.step()) {
                            NoteEntity noteEntity2 = new NoteEntity(statement.getText(i29), statement.getText(i30), statement.getText(i31), statement.getText(i32), statement.getText(i33), statement.isNull(i34) ? null : statement.getText(i34), statement.isNull(i35) ? null : statement.getText(i35), statement.isNull(i36) ? null : statement.getText(i36), statement.isNull(i37) ? null : statement.getText(i37), statement.isNull(i38) ? null : statement.getText(i38), statement.isNull(i39) ? null : statement.getText(i39), statement.getLong(i40), statement.getLong(i41), statement.getLong(i42), statement.getLong(i43), statement.getLong(i44), statement.getLong(i45), (int) statement.getLong(i46) != 0, statement.isNull(i47) ? null : Integer.valueOf((int) statement.getLong(i47)), statement.isNull(i48) ? null : statement.getText(i48), statement.isNull(i49) ? null : statement.getText(i49), statement.isNull(i50) ? null : statement.getText(i50), RestrictionsTypeConverter.fromString(statement.isNull(i51) ? null : statement.getText(i51)));
                            arrayList4.add(noteEntity2);
                        }
                        return arrayList4;
                    } finally {
                        statement.close();
                    }
                }
                case 13: {
                    // Here obj is the string to join, not a connection.
                    String part = (String) obj;
                    if (!StringUtils2.isBlank(part)) {
                        // When StringUtils2.isBlank(part) is false, part is appended: argument
                        // Hello plus part world gives Helloworld, with no separator added.
                        return this.argument.concat(part);
                    }
                    String str = this.argument;
                    // A blank part makes the result the longer of the two strings, part winning
                    // ties: argument ab with part of one space gives ab, with part of three spaces
                    // gives part.
                    if (part.length() < str.length()) {
                        return str;
                    }
                    return part;
                }
                // Reached for every kind outside 0 to 13 and counts the note's sublinks rows, 0
                // when there are none.
                default: {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    SQLiteStatement statement = connection.prepare("SELECT COUNT(*) FROM sublinks WHERE noteId = ?");
                    try {
                        statement.bindText(1, this.argument);
                        return Integer.valueOf(statement.step() ? (int) statement.getLong(0) : 0);
                    } finally {
                        statement.close();
                    }
                }
            }
        } catch (Throwable th) {
            // The throwable is rethrown unchanged and unwrapped; any open statement has already
            // been closed by its finally block.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
