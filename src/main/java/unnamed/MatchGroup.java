/*
 * Immutable pair of a matched string and its IntRange, with equality and hash covering both
 * fields.
 */
package unnamed;

import kotlin.ranges.IntRange;
public final class MatchGroup {
    public final String value;
    public final IntRange range;

    public MatchGroup(String value, IntRange range) {
        this.value = value;
        this.range = range;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MatchGroup)) return false;
        MatchGroup other = (MatchGroup) o;
        if (!value.equals(other.value)) return false;
        if (!range.equals(other.range)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the value hash plus the range hash. Both fields must be non-null,
        // or equals and hashCode throw NullPointerException.
        int result = value.hashCode() * 31;
        return range.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "MatchGroup(value=" + value + ", range=" + range + ")";
    }
}
