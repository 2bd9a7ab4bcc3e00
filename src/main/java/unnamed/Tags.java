/*
 * Wraps a tag map so that equality, hash code and string form all come from the map. EMPTY is one
 * shared instance backed by MapsKt.emptyMap().
 */
package unnamed;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

public final class Tags {
    public static final Tags EMPTY = new Tags(MapsKt.emptyMap());
    public final Map tags;

    public Tags(Map map) {
        this.tags = map;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Tags) && Intrinsics.areEqual(this.tags, ((Tags) obj).tags);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null map makes this throw NullPointerException.
        return this.tags.hashCode();
    }

    @Override
    public final String toString() {
        return "Tags(tags=" + this.tags + ")";
    }
}
