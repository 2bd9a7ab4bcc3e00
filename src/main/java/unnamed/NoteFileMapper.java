/*
 * A two-mode function over one map. Mode 0 rewrites a regex match into a notes path, and mode 1
 * deletes every mapped capture file after an error.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;
import java.util.Iterator;
import java.util.Map;

public final class NoteFileMapper implements Function1 {
    public final int kind;
    public final Map mapping;

    public NoteFileMapper(Map map, int kind) {
        this.kind = kind;
        this.mapping = map;
    }

    @Override
    public final Object invoke(Object obj) {
        Map map = this.mapping;
        switch (this.kind) {
            case 0:
                MatchResult match = (MatchResult) obj;
                match.getClass();
                // Group 1 is looked up in the map. If "img1" maps to "a.png" the result is
                // "notes/a.png"; with no mapping, the whole match is returned unchanged.
                String str = (String) map.get(match.getGroupValues().get(1));
                if (str != null) {
                    return "notes/".concat(str);
                }
                String group = match.getValue();
                group.getClass();
                return group;
            default:
                Throwable error = (Throwable) obj;
                Iterator iterator = map.values().iterator();
                // Every file in the map is deleted; the error passed in does not change what
                // happens.
                while (iterator.hasNext()) {
                    ((PhotoResource) iterator.next()).file.delete();
                }
                return Unit.INSTANCE;
        }
    }
}
