/*
 * Stores up to ten ints, with a bitmask in flags recording which indices were set.
 */
package unnamed;

public final class FlagValues {

    public final int[] values = new int[10];

    public int flags;

    // Value stored at index 7, or 65535 when it was never set.
    public final int getSeventhValue() {
        if ((this.flags & 0x80) != 0) {
            return this.values[7];
        }
        return 65535;
    }

    public final void set(int i, int i2) {
        if (i >= 0) {
            int[] iArr = this.values;
            if (i < iArr.length) {
                // Out-of-range indices are ignored; set(3, 9) stores 9 and sets bit 8, the same
                // bit-per-index scheme getSeventhValue tests with 0x80.
                this.flags = (1 << i) | this.flags;
                iArr[i] = i2;
            }
        }
    }
}
