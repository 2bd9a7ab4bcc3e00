/*
 * Presents an int array as a read-only `List` of `Integer` values, boxing on `get` and searching
 * the raw array for `contains`, `indexOf` and `lastIndexOf`.
 */
package unnamed;

import java.util.RandomAccess;

public final class PrimitiveIntList extends AbstractPrimitiveList implements RandomAccess {

    /**
     * The array passed in is kept as is, not copied, so later writes to it show through this list.
     */
    public final int[] values;

    public PrimitiveIntList(int[] values) {
        super(0);
        this.values = values;
    }

    @Override // java.util.List, java.util.Collection
    public final boolean contains(Object obj) {
        // Only `Integer` arguments can match; a `Long` 5 gives false even when 5 is stored.
        if (!(obj instanceof Integer)) {
            return false;
        }
        int value = ((Number) obj).intValue();
        return ArrayUtils.contains(this.values, value);
    }

    @Override // java.util.List
    public final Object get(int index) {
        // An index outside the array throws `ArrayIndexOutOfBoundsException`.
        return Integer.valueOf(this.values[index]);
    }

    @Override // java.util.List, java.util.Collection
    public final boolean isEmpty() {
        return this.values.length == 0;
    }

    @Override // java.util.List
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Integer)) {
            return -1;
        }
        int value = ((Number) obj).intValue();
        int[] array = this.values;
        // Scans from the last slot down to 0, so for {4, 7, 4} a search for 4 returns 2; an empty
        // array returns -1 at once.
        int length = array.length - 1;
        if (length < 0) {
            return -1;
        }
        while (true) {
            int next = length - 1;
            if (value == array[length]) {
                return length;
            }
            if (next < 0) {
                return -1;
            }
            length = next;
        }
    }

    @Override
    public final int getSize() {
        return this.values.length;
    }

    @Override // java.util.List
    public final int indexOf(Object obj) {
        // Scans forward and returns the first match, so for {4, 7, 4} a search for 4 returns 0; a
        // non-Integer returns -1.
        if (!(obj instanceof Integer)) {
            return -1;
        }
        int value = ((Number) obj).intValue();
        int[] array = this.values;
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (value == array[i]) {
                return i;
            }
        }
        return -1;
    }
}
