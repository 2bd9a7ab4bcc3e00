/*
 * An IndexMapper that copies the keys of the spec's SparseIntArray into an array, in the array's
 * index order, when it is constructed. With no array the key list is empty. Indices map to sparse
 * keys unchanged.
 */
package unnamed;

import android.util.SparseIntArray;

public class SparseKeyMapper extends IndexMapper {
    public final int[] keys;

    public SparseKeyMapper(RecoveryDialogs recoveryDialogs, SparseSpec sparseSpec, ContentHelper contentHelper) {
        super(recoveryDialogs, sparseSpec, contentHelper);
        recoveryDialogs.getClass();
        sparseSpec.getClass();
        contentHelper.getClass();
        // Keys are copied once, so later changes to the SparseIntArray are not reflected in keys.
        SparseIntArray sparseArray = sparseSpec.array;
        if (sparseArray != null) {
            this.keys = new int[sparseArray.size()];
            int size = sparseArray.size();
            for (int i = 0; i < size; i++) {
                this.keys[i] = sparseArray.keyAt(i);
            }
        } else {
            this.keys = new int[0];
        }
        this.owner.getClass();
        this.target.getClass();
    }

    @Override
    public final int toSparseKey(int i) {
        // Identity mapping: the index is returned as the key, and keys is not consulted.
        return i;
    }
}
