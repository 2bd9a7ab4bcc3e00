/*
 * Base mapper that, once at construction, copies the keys of an IndexSet's SparseIntArray into
 * indexMap, while mapIndex passes indices through unchanged.
 */
package unnamed;

import android.util.SparseIntArray;

/** [IndexMapper] that keeps the keys of an [IndexSet] in [indexMap]. */
public abstract class IndexMappingAdapter extends IndexMapper {
    public final int[] indexMap;

    public IndexMappingAdapter(IndexMapperOwner c, IndexSet b, IndexMapperConfig c2) {
        super(c, b, c2);
        int n = 0;

        SparseIntArray indices = b.indices;
        indices.getClass();
        // An empty SparseIntArray gives an empty indexMap.
        int[] nArray = new int[indices.size()];

        while (true) {
            int[] nArray2 = nArray;
            if (n >= nArray2.length) {
                this.indexMap = nArray2;
                return;
            }
            // keyAt walks the keys in ascending order, so indexMap ends up sorted.
            nArray[n] = indices.keyAt(n);

            ++n;
        }
    }

    @Override
    public final int mapIndex(int n) {
        // Identity mapping: indexMap is not consulted here.
        return n;
    }
}
