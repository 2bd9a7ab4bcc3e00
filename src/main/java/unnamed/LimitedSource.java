/*
 * Declares an integer progression source that supports limit and take.
 */
package unnamed;

import kotlin.sequences.Sequence;

public interface LimitedSource extends Sequence {
    Sequence limit(int i);

    Sequence take();
}
