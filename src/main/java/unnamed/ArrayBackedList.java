/*
 * A list view over a ByteString array. size and get read the array directly, and contains, indexOf
 * and lastIndexOf answer false or -1 for any non-ByteString argument before delegating to the
 * superclass's typed searches. The indices array is stored but not read here.
 */
package unnamed;
import kotlin.collections.AbstractList;
import okio.ByteString;

import java.util.RandomAccess;

public final class ArrayBackedList extends AbstractList implements RandomAccess {
    public final ByteString[] items;
    public final int[] indices;

    public ArrayBackedList(ByteString[] byteStrArr, int[] iArr) {
        super();
        this.items = byteStrArr;
        this.indices = iArr;
    }

    @Override
    public final int getSize() {
        return this.items.length;
    }

    @Override
    public final boolean contains(Object obj) {
        // Checking the type first keeps the cast to ByteString from failing on other objects.
        if (obj instanceof ByteString) {
            return super.contains((ByteString) obj);
        }
        return false;
    }

    @Override
    public final Object get(int i) {
        // An index outside the array throws ArrayIndexOutOfBoundsException from the array access.
        return this.items[i];
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof ByteString) {
            return super.indexOf((ByteString) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof ByteString) {
            return super.lastIndexOf((ByteString) obj);
        }
        return -1;
    }
}
