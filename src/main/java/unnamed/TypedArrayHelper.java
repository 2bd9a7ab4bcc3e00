/*
 * Wraps TypedArray.getType to return the value type at an index.
 */
package unnamed;

import android.content.res.TypedArray;

public abstract class TypedArrayHelper {

    public static int typeOf(TypedArray typedArray, int index) {
        return typedArray.getType(index);
    }
}
