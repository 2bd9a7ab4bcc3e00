/*
 * Reads records from a binary buffer held by table's root. A per-thread cursor is placed on the
 * record at index inside a vector of the root, and that record's fields are then read by slot.
 * Slot 16 holds an int vector of codepoints and slot 4 holds an int id. Each read calls
 * obtainCursor first because every call on one thread reuses and repositions the same cursor.
 * toString joins both fields into a hex listing.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class CodepointTable {
    public final RecordingSessionManager table;
    public final int index;
    public static final ThreadLocal cache = new ThreadLocal();
    public volatile int version = 0;

    /**
     * A zero from field means slot 16 is absent, so 0 is returned for any index. Otherwise the
     * slot holds a relative offset to the vector, whose first 4 bytes are its length and whose
     * elements are 4-byte ints. For index 2 the value is read at vectorOffset + 4 + 8, so callers
     * must keep index below that length.
     */
    public final int getCodepoint(int index) {
        Table cursor = obtainCursor();
        int o = cursor.field(16);
        if (o != 0) {
            ByteBuffer bb = (ByteBuffer) cursor.buffer;
            int vectorIdx = index;
            int rootOffset = o + cursor.offset;
            int vectorOffset = rootOffset + bb.getInt(rootOffset);
            int vectorPositionOffset = vectorOffset + 4 + vectorIdx * 4;
            return bb.getInt(vectorPositionOffset);
        }
        return 0;
    }

    public final Cursor obtainCursor() {
        ThreadLocal threadLocal = cache;
        Cursor cursor = (Cursor) threadLocal.get();
        if (cursor == null) {
            cursor = new Cursor();
            threadLocal.set(cursor);
        }
        RootTable root = (RootTable) table.root;
        int o = root.field(6);
        if (o != 0) {
            int rootOffset = o + root.offset;
            int vectorIdx = index;
            int vectorOffset = rootOffset + ((ByteBuffer) root.buffer).getInt(rootOffset);
            int vectorPositionOffset = vectorOffset + 4 + vectorIdx * 4;
            // The root vector's element is itself a relative offset, so the record lies at the
            // element's position plus the stored int. start is found by subtracting the int stored
            // at the record, and size is the short read at start.
            int dataOffset = vectorPositionOffset + ((ByteBuffer) root.buffer).getInt(vectorPositionOffset);
            cursor.buffer = (ByteBuffer) root.buffer;
            if (cursor.buffer != null) {
                cursor.offset = dataOffset;
                cursor.start = dataOffset - ((ByteBuffer) cursor.buffer).getInt(dataOffset);
                cursor.size = ((ByteBuffer) cursor.buffer).getShort(cursor.start);
            } else {
                cursor.offset = 0;
                cursor.start = 0;
                cursor.size = 0;
            }
            return cursor;
        }
        return cursor;
    }

    public CodepointTable(RecordingSessionManager table, int index) {
        this.table = table;
        this.index = index;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", id:");
        Table cursor = obtainCursor();
        int idField = cursor.field(4);
        String id;
        if (idField != 0) {
            int idOffset = idField + cursor.offset;
            id = Integer.toHexString(((ByteBuffer) cursor.buffer).getInt(idOffset));
        } else {
            id = Integer.toHexString(0);
        }

        sb.append(id);
        sb.append(", codepoints:");
        Table codepointsCursor = this.obtainCursor();
        int codepointsField = codepointsCursor.field(16);
        int count;
        if (codepointsField != 0) {
            int fieldOffset = codepointsField + codepointsCursor.offset;
            int vectorOffset = fieldOffset + ((ByteBuffer) codepointsCursor.buffer).getInt(fieldOffset);
            count = ((ByteBuffer) codepointsCursor.buffer).getInt(vectorOffset);
        } else {
            count = 0;
        }

        // count is the vector length read from the vector's first int, or 0 when slot 16 is
        // absent. Each codepoint is appended in hex followed by a space, so a non-empty list ends
        // with one.
        for(int i = 0; i < count; ++i) {
            String h = Integer.toHexString(this.getCodepoint(i));
            sb.append(h);
            sb.append(" ");
        }

        String result = sb.toString();
        return result;
    }

}
