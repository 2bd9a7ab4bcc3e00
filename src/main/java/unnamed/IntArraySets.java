/*
 * Exposes ContentLoader's factory for a new set of int arrays.
 */
package unnamed;

import java.util.Set;

public abstract class IntArraySets {

    public static Set<int[]> getEmptySet() {
        return ContentLoader.newIntArraySet();
    }
}
