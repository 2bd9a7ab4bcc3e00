/*
 * A single Function1 whose job is chosen by $arity. With 0 it advances a cursor. With 1 it
 * collects column 0 of every remaining row into an unmodifiable int list. Any other value turns a
 * locale string into a Locale.
 */
package unnamed;
import kotlin.jvm.functions.Function1;

import java.util.Locale;

public final class ModeMapper implements Function1 {

    public final int $arity;

    @Override
    public Object invoke(Object value) {
        switch(this.$arity) {
            case 0: {
                Cursor2 q = (Cursor2)value;
                return q.moveToNext();
            }
            case 1: {
                Cursor2 q = (Cursor2)value;
                IntList messageIds = new IntList();
                while(q.moveToNext()) {
                    // The long is narrowed to int, so ids outside the int range wrap around.
                    int messageId = (int)q.getLong(0);
                    messageIds.add(messageId);
                }
                return ListUtils.unmodifiable(messageIds);
            }
        }

        String modifier = (String)value;
        // Locale.forLanguageTag needs hyphens, so "en_US" becomes "en-US" before parsing.
        String languageTag = modifier.replace('_', '-');
        return Locale.forLanguageTag(languageTag);
    }

    public ModeMapper(int arity) {
        this.$arity = arity;
    }
}
