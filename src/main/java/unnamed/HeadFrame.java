/*
 * Immutable value holding a byte array and an upgrade flag, with equality, hashing and a readable
 * string form.
 */
package unnamed;

import java.util.Arrays;

public final class HeadFrame {
    public final byte[] bytes;
    public final boolean upgrade;

    public HeadFrame(byte[] bytes, boolean upgrade) {
        this.bytes = bytes;
        this.upgrade = upgrade;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HeadFrame)) {
            return false;
        }
        HeadFrame head = (HeadFrame) obj;
        return Arrays.equals(this.bytes, head.bytes) && this.upgrade == head.upgrade;
    }

    public final int hashCode() {
        // The hash multiplies the array's content hash by 31 and adds the flag's hash, so equal
        // contents and flag give the same hash.
        return Boolean.hashCode(this.upgrade) + (Arrays.hashCode(this.bytes) * 31);
    }

    public final String toString() {
        // Prints the array's elements, e.g. Head(bytes=[1, 2], upgrade=false).
        return "Head(bytes=" + Arrays.toString(this.bytes) + ", upgrade=" + this.upgrade + ")";
    }
}
