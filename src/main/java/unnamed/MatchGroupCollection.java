/*
 * Read-only collection over the groups of a regex Matcher. Its size is groupCount plus one,
 * because group 0 is the whole match. getGroup pairs each group's text with its start-to-end
 * range. Iteration maps each index of this collection through a callback bound to it.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Matcher;

public final class MatchGroupCollection extends BaseCollection {
    public final MatcherResult matcherResult;

    public MatchGroupCollection(final MatcherResult matcherResult) {
        super();
        this.matcherResult = matcherResult;
    }

    @Override
    public final int getSize() {
        return this.matcherResult.matcher.groupCount() + 1;
    }

    public final MatchedGroup getGroup(int index) {
        final Matcher matcher = this.matcherResult.matcher;
        final IndexRange until = MathUtils.until(matcher.start(index), matcher.end(index));
        // Matcher.start returns -1 for a group that took no part in the match, so a negative start
        // gives null instead of a group.
        if (until.first >= 0) {
            return new MatchedGroup(Objects.requireNonNull(matcher.group(index)), until);
        }
        return null;
    }

    @Override
    public final boolean contains(final Object o) {
        // Null is passed on to the superclass check, and any object that is not a MatchedGroup is
        // rejected at once.
        if ((o == null) ? false : (!(o instanceof MatchedGroup))) {
            return false;
        }
        return super.contains((MatchedGroup)o);
    }

    @Override
    public final boolean isEmpty() {
        // Always false, since group 0 is always present.
        return false;
    }

    @Override
    public final Iterator iterator() {
        final IndexRange indices = ArrayUtils.indices(this);
        return new ViewTreeIterator(new MappedSequence(new IndexMapper(indices, 1), new CallbackAdapter(this, 11)));
    }
}
